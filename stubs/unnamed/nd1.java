package unnamed;

import java.util.Objects;

/** Stand-in for a Kotlin standard library function: null-safe equals. */
public final class nd1 {
    public static boolean a(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
