package unnamed;

/** Stand-in for the Flutter embedding's FlutterInjector (E(): the instance; a: its FlutterLoader). */
public final class k9 {
    private static final k9 instance = new k9();
    public final tu0 a = new tu0();

    public static k9 E() {
        return instance;
    }
}
