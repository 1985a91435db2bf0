package unnamed;

/** Stand-in for the Flutter engine's DartExecutor. */
public final class DartExecutor {
    public final BinaryMessenger binaryMessenger = new BinaryMessenger();
}
