package unnamed;

/** Stand-in for the Flutter embedding's binding that hands the host activity to ActivityAware plugins. */
public final class FlutterEngineActivityPluginBinding implements ActivityPluginBinding {
    public final ActivityBinding activity;

    public FlutterEngineActivityPluginBinding(ActivityBinding activity) {
        this.activity = activity;
    }
}
