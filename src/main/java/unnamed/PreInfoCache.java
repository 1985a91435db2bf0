package unnamed;

import java.util.function.Predicate;
import java.util.function.Supplier;

/**
 * Whether the SDK's prefetched info (from prefetch) still applies: it was fetched for
 * preparedKey, and keySupplier gives the current key.
 */
public final class PreInfoCache {
    public final Supplier<String> keySupplier;
    /** Statuses after which a shown login page has left the prefetched number unused. */
    public final Predicate<String> unusedBy;
    public String preparedKey;
    public boolean prepared;

    public PreInfoCache(Supplier<String> keySupplier, Predicate<String> unusedBy) {
        this.keySupplier = keySupplier;
        this.unusedBy = unusedBy;
    }

    public void invalidate() {
        prepared = false;
        preparedKey = null;
    }

    public boolean hasValidPreInfo() {
        return prepared && preparedKey != null && preparedKey.equals(keySupplier.get());
    }

    /**
     * Reusable while valid, with the SDK open and no dismiss, when the page never showed, or when
     * it offered no skip and was left with a status that did not use the number.
     */
    public boolean canReuse(String status, boolean pageShown, boolean allowSkip, boolean dismissRequested, boolean sdkClosed) {
        return hasValidPreInfo() && !sdkClosed && !dismissRequested && (!pageShown || !allowSkip && unusedBy.test(status));
    }
}
