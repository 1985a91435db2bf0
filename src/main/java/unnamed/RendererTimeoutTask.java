/*
 * The recovery lock is held across the whole check and clear, so a pause's cancelObservation
 * either runs first, leaving no snapshot to match, or runs after, finding nothing left to cancel.
 */
package unnamed;

/**
 * Runs 30 s after an observed resume: the renderer has proved itself in this process, so the
 * window closes and observation stops. A stale task (older generation, snapshot no longer pending,
 * not resumed) does nothing.
 */
public final class RendererTimeoutTask implements Runnable {
    private final RendererFaultSnapshot snapshot;
    private final RendererRecovery recovery;
    private final long generation;

    public RendererTimeoutTask(RendererFaultSnapshot snapshot, RendererRecovery recovery, long generation, int behaviour) {
        this.snapshot = snapshot;
        this.recovery = recovery;
        this.generation = generation;
    }

    @Override
    public void run() {
        synchronized (recovery) {
            // Example: a task built with generation 4 does nothing once a later resume has raised
            // state.generation to 5, even when the snapshot still matches.
            if (!recovery.resumed || recovery.state.generation != generation || recovery.pendingSnapshot != snapshot) {
                return;
            }
            recovery.pendingSnapshot = null;
            recovery.timeoutFuture = null;
            // Later resumes check suppressed; once it is set, this process starts no more
            // observations.
            recovery.state.suppressed = true;
            // commit, as in the watcher, so the close reaches disk before the lock is released.
            recovery.closeWindow().commit();
        }
    }
}
