package unnamed;

/** StageTimer's timeout: runs its onTimeout once, unless the timer has moved on. */
public final class vo0 implements Runnable {
    private final StageTimer timer;

    public vo0(int behaviour, StageTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        if (timer.timeout != this) return;
        Runnable action = timer.onTimeout;
        timer.cancel();
        if (action != null) action.run();
    }
}
