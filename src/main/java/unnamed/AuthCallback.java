/*
 * Runnable that WeChatBridge schedules for a pending authorization. It turns behaviour into a
 * status string and passes it, with the session it was built for, to completeAuth.
 */
package unnamed;

import java.util.Collections;

/**
 * Ends an authorization that got no answer: 0 when focus came back without one (cancelled), 1
 * after the two-minute timeout (timeout). An answered session is left alone.
 */
public final class AuthCallback implements Runnable {
    private final WeChatBridge bridge;
    private final AuthSession session;
    private final int behaviour;

    public AuthCallback(WeChatBridge bridge, AuthSession session, int behaviour) {
        this.bridge = bridge;
        this.session = session;
        this.behaviour = behaviour;
    }

    @Override
    public void run() {
        // Every behaviour other than 0 reports timeout. The immutable empty map means no data goes
        // with either status.
        bridge.completeAuth(session, behaviour == 0 ? "cancelled" : "timeout", Collections.EMPTY_MAP);
    }
}
