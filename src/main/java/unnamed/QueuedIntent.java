/*
 * Immutable pair; time must come from SystemClock.elapsedRealtime(), because
 * WeChatBridge.discardExpired ages queued entries against that clock.
 */
package unnamed;

import android.content.Intent;

/** An intent from WeChat that arrived while the bridge was not active, with its arrival time. */
public final class QueuedIntent {
    public final Intent intent;
    public final long time;

    public QueuedIntent(Intent intent, long time) {
        this.intent = intent;
        this.time = time;
    }
}
