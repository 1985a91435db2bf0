package unnamed;

/** Stand-in for the Flutter embedding's GeneratedPluginRegister: registers the app's generated plugin list. */
public final class GeneratedPluginRegister {
    public static void registerGeneratedPlugins(FlutterEngine engine) {
        GeneratedPluginRegistrant.registerWith(engine);
    }
}
