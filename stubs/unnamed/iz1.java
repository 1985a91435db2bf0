package unnamed;

/** Stand-in for Kotlin's Pair: a (key, value) pair. */
public final class iz1 {
    public final Object a;
    public final Object b;

    public iz1(Object a, Object b) {
        this.a = a;
        this.b = b;
    }
}
