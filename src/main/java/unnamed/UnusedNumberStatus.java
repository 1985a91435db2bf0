/*
 * Exact match for "cancelled" and "skip", prefix match for any "switchTo" status: "switchToOther"
 * passes, "failed" does not.
 */
package unnamed;

import java.util.function.Predicate;

/** For PreInfoCache: the statuses that leave the prefetched number unused (the user went elsewhere). */
public final class UnusedNumberStatus implements Predicate<String> {
    public UnusedNumberStatus(int behaviour) {
    }

    @Override
    public boolean test(String status) {
        return "cancelled".equals(status) || "skip".equals(status) || status.startsWith("switchTo");
    }
}
