package unnamed;

/** Stand-in for the Flutter embedding's FlutterFragment (b.g: the engine came from the host). */
public final class lu0 {
    public final Delegate b = new Delegate();

    public static final class Delegate {
        public boolean g;
    }
}
