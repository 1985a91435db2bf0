package unnamed;

/** Stand-in for the Flutter embedding's EventChannel.EventSink. */
public interface EventSink {
    /**
     * The Flutter EventSink also declares endOfStream, which this stub lacks.
     */
    void success(Object event);

    void error(String errorCode, String errorMessage, Object errorDetails);
}
