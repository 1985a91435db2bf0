/*
 * Check and write both happen under the RendererRecovery monitor, the lock that cancelObservation
 * and RendererTimeoutTask also take, so a pause or timeout cannot slip between them.
 */
package unnamed;

/**
 * Opens the watch window for the active epoch, on its own thread since it writes to disk. A
 * snapshot that is no longer pending, or a recovery no longer resumed, writes nothing.
 */
public final class RendererFaultWatcher implements Runnable {
    private final RendererRecovery recovery;
    private final RendererFaultSnapshot snapshot;

    public RendererFaultWatcher(RendererRecovery recovery, RendererFaultSnapshot snapshot, int behaviour) {
        this.recovery = recovery;
        this.snapshot = snapshot;
    }

    @Override
    public void run() {
        synchronized (recovery) {
            // A pause nulls pendingSnapshot and a later resume installs a new one, so either one
            // turns this run into a no-op.
            if (!recovery.resumed || recovery.pendingSnapshot != snapshot) {
                return;
            }
            // commit() writes synchronously, so the window is on disk before the lock is released.
            recovery.preferences.edit()
                    .putString("watch_epoch", recovery.activeEpoch)
                    .putLong("watch_started_at", snapshot.startedAt)
                    .commit();
        }
    }
}
