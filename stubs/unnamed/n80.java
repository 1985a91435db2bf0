package unnamed;

/** Stand-in for the Flutter engine's DartExecutor (e: its BinaryMessenger). */
public final class n80 {
    public final px0 e = new px0();
}
