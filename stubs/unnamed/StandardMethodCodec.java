package unnamed;

/** Stand-in for the Flutter engine's StandardMethodCodec. */
public final class StandardMethodCodec {
    public static final StandardMethodCodec INSTANCE = new StandardMethodCodec();
}
