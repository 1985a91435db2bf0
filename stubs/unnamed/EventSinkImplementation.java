package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Stand-in for the Flutter engine's event sink. As the Dart side, it records the events it receives. */
public final class EventSinkImplementation implements EventSink {
    public final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    public String errorCode;

    @Override
    public void success(Object event) {
        events.add(event);
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return errorCode != null ? "error " + errorCode : "events " + events;
    }
}
