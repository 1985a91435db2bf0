package unnamed;

import java.util.HashSet;

/**
 * The process-wide badge state, owned by the engine whose session id it holds. Read and written on
 * the main thread only.
 */
public final class BadgeController {
    public final BadgeChain chain;
    public final BadgeHelper helper;
    public String sessionId;
    /** The count of this session's last apply, and its outcome ("applied", "failed", "unsupported"). */
    public Integer lastBadge;
    public String lastResult;
    /** Apply calls waiting on a launcher; a new session drops them. */
    public final HashSet<BadgeTask> pendingCalls = new HashSet<>();

    public BadgeController(BadgeChain chain, BadgeHelper helper) {
        this.chain = chain;
        this.helper = helper;
    }
}
