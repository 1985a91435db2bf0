/*
 * Lifecycle callbacks for plugins bound to the host activity.
 */
package unnamed;

/** Stand-in for the Flutter embedding's ActivityAware. */
public interface ActivityAware {
    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
