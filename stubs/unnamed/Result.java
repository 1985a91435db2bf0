package unnamed;

/** Stand-in for the Flutter embedding's MethodChannel.Result. */
public interface Result {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    void notImplemented();
}
