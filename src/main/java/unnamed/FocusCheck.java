/*
 * Check bound to one FocusWaiter generation. It runs only if it is still the waiter's pendingCheck
 * and the generation has not moved on, so an older post does nothing.
 */
package unnamed;

/**
 * Runs a moment after focus came back, so an answer that arrives with the return is handled
 * first; it runs the waiter's callback if no newer generation or check replaced it.
 */
public final class FocusCheck implements Runnable {
    private final FocusWaiter waiter;
    private final long generation;

    public FocusCheck(FocusWaiter waiter, long generation) {
        this.waiter = waiter;
        this.generation = generation;
    }

    @Override
    public void run() {
        if (waiter.pendingCheck != this || waiter.generation != generation) {
            return;
        }
        // Both fields are cleared before the callback runs, so the callback can start a new wait
        // and the same check never runs it twice.
        waiter.pendingCheck = null;
        Runnable callback = waiter.callback;
        waiter.callback = null;
        if (callback != null) {
            callback.run();
        }
    }
}
