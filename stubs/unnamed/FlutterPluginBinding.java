/*
 * Carries the application context and messenger that a plugin receives on attach.
 */
package unnamed;

import android.content.Context;

/** Stand-in for the Flutter embedding's FlutterPlugin.FlutterPluginBinding. */
public final class FlutterPluginBinding {
    public final Context applicationContext;
    public final BinaryMessenger binaryMessenger;

    public FlutterPluginBinding(Context applicationContext, BinaryMessenger binaryMessenger) {
        this.applicationContext = applicationContext;
        this.binaryMessenger = binaryMessenger;
    }
}
