package unnamed;

/** Stand-in for the Flutter embedding's MethodChannel: registers its handler with the messenger. */
public final class MethodChannel {
    private final px0 messenger;
    private final String name;
    private final zj1 taskQueue;

    public MethodChannel(px0 messenger, String name) {
        this(messenger, name, rn2.b, null);
    }

    public MethodChannel(px0 messenger, String name, rn2 codec, zj1 taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.taskQueue = taskQueue;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        messenger.setMessageHandler(name, handler, taskQueue);
    }
}
