/*
 * Runnable posted on CloseTimer's handler. When it fires it completes its own operation id, which
 * CloseTimer ignores if that wait already ended or belongs to another operation.
 */
package unnamed;

/** CloseTimer's timeout: ends the wait for its operation. */
public final class CloseTimeout implements Runnable {
    private final CloseTimer timer;
    private final String id;

    public CloseTimeout(int behaviour, CloseTimer timer, String id) {
        this.timer = timer;
        this.id = id;
    }

    @Override
    public void run() {
        timer.complete(id);
    }
}
