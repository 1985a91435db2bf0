package unnamed;

import java.util.HashMap;

/** Stand-in for androidx's FragmentManager: only the lookup by tag. */
public final class FragmentManager {
    public final HashMap<String, Object> fragments = new HashMap<>();

    public Object findFragmentByTag(String tag) {
        return fragments.get(tag);
    }
}
