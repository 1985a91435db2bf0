package unnamed;

/** Stand-in for the Flutter engine's FlutterUiDisplayListener. */
public interface FlutterUiDisplayListener {
    void onFlutterUiNoLongerDisplayed();

    void onFlutterUiDisplayed();
}
