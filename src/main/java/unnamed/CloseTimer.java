/*
 * Keeps at most one pending close action, keyed by operation id. Whichever completion path comes
 * first runs it; later calls find action null and return.
 */
package unnamed;

import android.os.Handler;

/** The wait for Flutter's close animation: complete(id) runs action once (presentationReady or CloseTimeout). */
public final class CloseTimer {
    public final Handler handler;
    public String operationId;
    public Runnable action;
    public CloseTimeout timeout;

    public CloseTimer(Handler handler) {
        this.handler = handler;
    }

    /**
     * The action is copied before cancel clears the fields, so it can start a new wait without
     * that wait being wiped afterwards.
     */
    public void complete(String id) {
        if (action == null || !id.equals(operationId)) return;
        Runnable run = action;
        cancel();
        run.run();
    }

    /**
     * Removing the posted timeout keeps a stale CloseTimeout from firing after the wait ended.
     */
    public void cancel() {
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = null;
        action = null;
        operationId = null;
    }
}
