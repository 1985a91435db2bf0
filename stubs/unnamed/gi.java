package unnamed;

/** Stand-in for a Kotlin standard library function: String equals, ignoring case. */
public final class gi {
    public static boolean r(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
