package unnamed;

/**
 * Stand-in for the Flutter engine's reply to a method call. As the Dart side, it records the
 * answer that the app's code gives.
 */
public final class MethodResult implements Result {
    public volatile boolean answered;
    public Object value;
    public String errorCode;
    public boolean notImplemented;

    @Override
    public void success(Object result) {
        value = result;
        answered = true;
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
        answered = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answered = true;
    }

    @Override
    public String toString() {
        return !answered ? "pending" : notImplemented ? "notImplemented" : errorCode != null ? "error " + errorCode : "success " + value;
    }
}
