package unnamed;

/** Stand-in for the Flutter embedding's MethodChannel: registers its handler with the messenger. */
public final class MethodChannel {
    private final BinaryMessenger messenger;
    private final String name;
    private final TaskQueue taskQueue;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this(messenger, name, StandardMethodCodec.INSTANCE, null);
    }

    /**
     * The codec is ignored, so arguments pass as plain Java objects and are never encoded.
     */
    public MethodChannel(BinaryMessenger messenger, String name, StandardMethodCodec codec, TaskQueue taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.taskQueue = taskQueue;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler, taskQueue);
    }
}
