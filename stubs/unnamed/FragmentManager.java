package unnamed;

import java.util.HashMap;

/** Stand-in for androidx's FragmentManager: only the lookup by tag (D). */
public final class FragmentManager {
    public final HashMap<String, Object> fragments = new HashMap<>();

    public Object D(String tag) {
        return fragments.get(tag);
    }
}
