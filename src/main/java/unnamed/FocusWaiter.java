/*
 * State of one focus wait, shared with FocusCheck. Bumping generation invalidates every check
 * already posted. pendingCheck names the only check allowed to act, and callback is taken and
 * cleared on use.
 */
package unnamed;

/**
 * Waits for the owner's window to get focus back after WeChat came to the front (triggered), then
 * runs callback once through a FocusCheck. A new generation makes older checks stale.
 */
public final class FocusWaiter {
    public final Host host;
    public long generation;
    public FocusCheck pendingCheck;
    public boolean triggered;
    public Runnable callback;

    public FocusWaiter(WeChatBridge bridge) {
        host = new Host(bridge);
    }

    /** Holds the bridge whose handler runs the checks. */
    public static final class Host {
        public final WeChatBridge value;

        public Host(WeChatBridge value) {
            this.value = value;
        }
    }
}
