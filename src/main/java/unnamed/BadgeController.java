/*
 * Mutable state shared through AppBadgePlugin.badgeController by every BadgeTask. It has no
 * locking, because BadgeHelper.checkThread keeps every access on the main thread.
 */
package unnamed;

import java.util.HashSet;

/** The process-wide badge state of the session that holds it; main thread only. */
public final class BadgeController {
    public final BadgeChain chain;
    public final BadgeHelper helper;
    /**
     * Compared with each task's session; a mismatch answers stale_session.
     */
    public String sessionId;
    /**
     * Returned to Dart as badge and result: initialize clears them and a finished apply sets them.
     */
    public Integer lastBadge;
    public String lastResult;
    /** Apply calls waiting on a launcher; a new session drops them. */
    public final HashSet<BadgeTask> pendingCalls = new HashSet<>();

    public BadgeController(BadgeChain chain, BadgeHelper helper) {
        this.chain = chain;
        this.helper = helper;
    }
}
