/*
 * Runs on StageTimer's handler.
 */
package unnamed;

/** StageTimer's timeout: runs its onTimeout once, unless the timer has moved on. */
public final class StageTimeout implements Runnable {
    private final StageTimer timer;

    public StageTimeout(int behaviour, StageTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        // A cancelled or rescheduled timer no longer points at this instance, so a late run is
        // ignored.
        if (timer.timeout != this) return;
        Runnable action = timer.onTimeout;
        // onTimeout is read before cancel() nulls it; cancelling first leaves the timer idle while
        // the action runs.
        timer.cancel();
        if (action != null) action.run();
    }
}
