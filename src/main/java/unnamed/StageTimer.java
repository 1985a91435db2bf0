/*
 * cancel() removes the posted timeout and resets timeout, onTimeout and stage together, stage 0
 * meaning nothing pending.
 */
package unnamed;

import android.os.Handler;

/** The pending operation's timeout (StageTimeout) runs onTimeout; stage 2 awaits the SDK, 3 the page, 4 none. */
public final class StageTimer {
    public final Handler handler;
    public Runnable onTimeout;
    public StageTimeout timeout;
    public int stage;

    public StageTimer(Handler handler) {
        this.handler = handler;
    }

    public void cancel() {
        if (timeout != null) handler.removeCallbacks(timeout);
        timeout = null;
        onTimeout = null;
        stage = 0;
    }
}
