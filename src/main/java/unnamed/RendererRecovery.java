/*
 * The instance monitor guards pendingSnapshot, timeoutFuture and the window keys, and the watcher
 * and timeout tasks lock on it too. The constructor runs the start-time check, turning a leftover
 * window into failure_epoch. cancelObservation undoes an observation when the activity pauses.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;

/**
 * Learns of native renderer faults across starts. A fault kills the process, so an observed
 * resume opens a watch window on disk for the installed build (activeEpoch); the timeout or a
 * pause closes it. A window still open at the next start means the process died while rendering:
 * failure_epoch is then stored, and onCreate picks the Skia path.
 */
public final class RendererRecovery {
    /**
     * One static background thread shared by every instance, so watcher writes and timeout tasks
     * never run at the same time as each other.
     */
    public static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    public final String activeEpoch;
    public final SharedPreferences preferences;
    public final RendererState state = new RendererState();
    public volatile boolean resumed;
    public RendererFaultSnapshot pendingSnapshot;
    public ScheduledFuture<?> timeoutFuture;

    public RendererRecovery(Context context) {
        preferences = context.getSharedPreferences("renderer_recovery", Context.MODE_PRIVATE);
        String epoch;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Example: versionCode 42 with lastUpdateTime 5000 gives "42:5000"; an update changes
            // the epoch, so a fault recorded for one build does not carry over to the next.
            epoch = info.versionCode + ":" + info.lastUpdateTime;
        } catch (Exception e) {
            // A null epoch never equals a stored window, so the start-time check is simply
            // skipped.
            epoch = null;
        }
        activeEpoch = epoch;
        // The window is still open from the previous process, so that process died while observed;
        // closing the window and setting failure_epoch go into one edit.
        if (activeEpoch != null && activeEpoch.equals(preferences.getString("watch_epoch", null))) {
            closeWindow().putString("failure_epoch", activeEpoch).apply();
        }
    }

    /**
     * Clearing pendingSnapshot here makes any watcher or timeout still queued return without
     * writing.
     */
    public synchronized void cancelObservation() {
        if (timeoutFuture != null) {
            // false leaves an already running task uninterrupted; that task then blocks on this
            // lock and finds the snapshot gone.
            timeoutFuture.cancel(false);
        }
        timeoutFuture = null;
        pendingSnapshot = null;
        closeWindow().apply();
    }

    /**
     * Returns the editor unapplied so callers can add keys such as failure_epoch and choose apply
     * or commit.
     */
    SharedPreferences.Editor closeWindow() {
        return preferences.edit().remove("watch_epoch").remove("watch_started_at");
    }
}
