package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for a Kotlin standard library function: mapOf, an ordered map of pairs. */
public final class lm1 {
    public static Map W(iz1[] pairs) {
        LinkedHashMap<Object, Object> map = new LinkedHashMap<>();
        for (iz1 pair : pairs) {
            map.put(pair.a, pair.b);
        }
        return map;
    }
}
