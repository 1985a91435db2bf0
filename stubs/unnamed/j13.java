package unnamed;

/** Stand-in for the Flutter embedding's GeneratedPluginRegister: registers the app's generated plugin list. */
public final class j13 {
    public static void O(wt0 engine) {
        GeneratedPluginRegistrant.registerWith(engine);
    }
}
