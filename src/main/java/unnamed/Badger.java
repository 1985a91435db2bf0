/*
 * Base for badge mechanisms. Subclasses supply name, supports and set; apply turns the success or
 * exception of set into the outcome string handed to BadgeTask.finish.
 */
package unnamed;

/** One launcher badge mechanism. */
public abstract class Badger {
    public abstract String name();

    /** Whether this device and its launcher take this mechanism. */
    public abstract boolean supports();

    abstract void set(int count) throws Exception;

    /**
     * Any exception, such as a SecurityException from a provider, becomes failed instead of
     * propagating.
     */
    String outcome(int count) {
        try {
            set(count);
            return "applied";
        } catch (Exception e) {
            return "failed";
        }
    }

    /** Hands the outcome to the task on the main thread. */
    public void apply(int count, BadgeTask task) {
        // Runs set synchronously on the caller's thread, so finish sees the main thread that
        // BadgeTask is running on.
        task.finish(outcome(count));
    }
}
