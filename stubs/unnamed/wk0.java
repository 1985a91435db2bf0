package unnamed;

import java.util.Collections;
import java.util.List;

/** Stand-in for Kotlin's EmptyList (a: its instance). */
public final class wk0 {
    public static final List a = Collections.emptyList();
}
