package unnamed;

/** Stand-in for the Flutter embedding's FlutterInjector, which holds the FlutterLoader. */
public final class FlutterInjector {
    private static final FlutterInjector instance = new FlutterInjector();
    public final FlutterLoader flutterLoader = new FlutterLoader();

    public static FlutterInjector instance() {
        return instance;
    }
}
