package unnamed;

/** CloseTimer's timeout: ends the wait for its operation. */
public final class ee1 implements Runnable {
    private final CloseTimer timer;
    private final String id;

    public ee1(int behaviour, CloseTimer timer, String id) {
        this.timer = timer;
        this.id = id;
    }

    @Override
    public void run() {
        timer.complete(id);
    }
}
