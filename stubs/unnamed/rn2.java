package unnamed;

/** Stand-in for the Flutter engine's StandardMethodCodec (b: its instance). */
public final class rn2 {
    public static final rn2 b = new rn2();
}
