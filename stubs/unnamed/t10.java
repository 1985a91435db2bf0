package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Stand-in for Kotlin standard library collection functions: toSet (v0), toList (s0), sorted (p0). */
public final class t10 {
    public static Set v0(Iterable items) {
        LinkedHashSet set = new LinkedHashSet();
        items.forEach(set::add);
        return set;
    }

    public static List s0(Iterable items) {
        ArrayList list = new ArrayList();
        items.forEach(list::add);
        return list;
    }

    public static List p0(Iterable items) {
        List list = s0(items);
        Collections.sort(list);
        return list;
    }
}
