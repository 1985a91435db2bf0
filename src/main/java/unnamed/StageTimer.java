package unnamed;

import android.os.Handler;

/**
 * The pending operation's stage timeout: timeout (a vo0 on handler) runs onTimeout. stage is 2
 * while an SDK answer is expected, 3 while the login page is expected, 4 once it is open (no
 * timeout), 0 when cancelled.
 */
public final class StageTimer {
    public final Handler handler;
    public Runnable onTimeout;
    public vo0 timeout;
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
