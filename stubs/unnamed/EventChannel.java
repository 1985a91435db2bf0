package unnamed;

/** Stand-in for the Flutter embedding's EventChannel: registers its stream handler with the messenger. */
public final class EventChannel {
    private final px0 messenger;
    private final String name;

    public EventChannel(px0 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        if (handler == null) {
            messenger.streamHandlers.remove(name);
        } else {
            messenger.streamHandlers.put(name, handler);
        }
    }
}
