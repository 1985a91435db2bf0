package unnamed;

/** Stand-in for the Flutter embedding's FlutterFragment. */
public final class FlutterFragment {
    public final Delegate delegate = new Delegate();

    public static final class Delegate {
        public boolean isFlutterEngineFromHost;
    }
}
