/*
 * Decides whether the number-auth SDK's prefetched info may be reused. It keeps the prepared flag
 * and the key the info was prepared under, and compares that key with keySupplier on every check.
 * invalidate clears both, for example after a failed prefetch for the current operation.
 */
package unnamed;

import java.util.function.Predicate;
import java.util.function.Supplier;

/** Whether the SDK's prefetched info still applies: it is valid for preparedKey, and keySupplier gives the current key. */
public final class PreInfoCache {
    public final Supplier<String> keySupplier;
    /** Statuses with which a shown page left the prefetched number unused. */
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
        // Example: info prepared under key A while the supplier now returns B counts as invalid,
        // even though nothing cleared it.
        return prepared && preparedKey != null && preparedKey.equals(keySupplier.get());
    }

    /** Valid, SDK open, no dismiss, and the page never shown or left unused with no skip on offer. */
    public boolean canReuse(String status, boolean pageShown, boolean allowSkip, boolean dismissRequested, boolean sdkClosed) {
        // Example: valid info, SDK open, no dismiss, page shown, allowSkip false and a status
        // unusedBy accepts gives true; the same with allowSkip true gives false.
        return hasValidPreInfo() && !sdkClosed && !dismissRequested && (!pageShown || !allowSkip && unusedBy.test(status));
    }
}
