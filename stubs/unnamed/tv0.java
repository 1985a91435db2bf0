package unnamed;

/** Stand-in for the Flutter engine's FlutterUiDisplayListener (c: UI displayed, b: no longer displayed). */
public interface tv0 {
    void b();

    void c();
}
