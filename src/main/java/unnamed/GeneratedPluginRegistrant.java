/*
 * Adds the badge, number-auth and WeChat plugins to the engine's plugin list in that order; it
 * keeps no state of its own.
 */
package unnamed;

/**
 * The app's generated plugin list: adds each plugin to the engine, which attaches it.
 */
public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.plugins.add(new AppBadgePlugin());
        flutterEngine.plugins.add(new NumberAuthPlugin());
        flutterEngine.plugins.add(new WeChatPlugin());
    }
}
