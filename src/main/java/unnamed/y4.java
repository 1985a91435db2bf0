package unnamed;

import java.util.function.Predicate;

/** For PreInfoCache: the statuses that leave the prefetched number unused (the user went elsewhere). */
public final class y4 implements Predicate<String> {
    public y4(int behaviour) {
    }

    @Override
    public boolean test(String status) {
        return "cancelled".equals(status) || "skip".equals(status) || status.startsWith("switchTo");
    }
}
