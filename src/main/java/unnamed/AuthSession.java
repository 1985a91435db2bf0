/*
 * Immutable holder built once per authorize call. It keeps the Flutter result to answer later,
 * together with the call's arguments and the state string.
 */
package unnamed;

import java.util.Map;

/** One authorize call waiting for WeChat's answer: its result, its arguments and the state sent. */
public final class AuthSession {
    public final Result result;
    public final Map<?, ?> arguments;
    public final String state;

    public AuthSession(Result result, Map<?, ?> arguments, String state) {
        this.result = result;
        this.arguments = arguments;
        this.state = state;
    }
}
