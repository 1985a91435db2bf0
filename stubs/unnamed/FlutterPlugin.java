package unnamed;

/** Stand-in for the Flutter embedding's FlutterPlugin (the Flutter host is not here). */
public interface FlutterPlugin {
    void onAttachedToEngine(FlutterPluginBinding binding);

    void onDetachedFromEngine(FlutterPluginBinding binding);
}
