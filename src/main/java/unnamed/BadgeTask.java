/*
 * Dispatches one badge call by method name against the shared BadgeController, after checking the
 * thread and the caller's session. initialize clears the stored state and probe reports the first
 * supported mechanism. apply validates the count, registers the task in pendingCalls and hands it
 * to the Badger, which calls finish with the outcome. Any other method name falls through and
 * answers the current state unchanged.
 */
package unnamed;

import java.util.Collections;
import java.util.HashMap;

/**
 * Runs one life_side/app_badge call on the main thread. A task whose session no longer holds the
 * controller is answered "stale_session" without touching the launcher.
 */
public final class BadgeTask implements Runnable {
    private final String session;
    private final Result result;
    private final MethodCall call;
    /**
     * Set only by apply, and kept so that finish can record it as lastBadge.
     */
    private Integer count;

    public BadgeTask(String session, Result result, MethodCall call, int behaviour) {
        this.session = session;
        this.result = result;
        this.call = call;
    }

    @Override
    public void run() {
        BadgeHelper.checkThread();
        BadgeController controller = AppBadgePlugin.badgeController;
        // A null session always counts as stale, so such a call never reaches the launcher.
        if (session == null || !session.equals(controller.sessionId)) {
            result.error("stale_session", null, null);
            return;
        }
        switch (call.method) {
            case "initialize":
                // After the break, initialize answers the cleared state, with badge and result
                // both null.
                controller.lastBadge = null;
                controller.lastResult = null;
                break;
            case "probe":
                Badger found = controller.chain.find();
                result.success(Collections.singletonMap("mechanism", found == null ? null : found.name()));
                return;
            case "apply":
                count = controller.helper.count(call.argument("count"));
                if (count == null) {
                    result.error("bad_count", null, null);
                    return;
                }
                Badger badger = controller.chain.find();
                // Registered before the badger runs, because Badger.apply calls finish
                // synchronously and finish accepts only tasks still in pendingCalls.
                controller.pendingCalls.add(this);
                if (badger == null) {
                    // With no mechanism, the count is still recorded, with outcome unsupported.
                    finish("unsupported");
                } else {
                    badger.apply(count, this);
                }
                return;
        }
        result.success(state(controller));
    }

    /** The launcher's outcome, on the main thread; a call that a newer session dropped is not recorded. */
    public void finish(String outcome) {
        BadgeHelper.checkThread();
        BadgeController controller = AppBadgePlugin.badgeController;
        // remove returns false once the set no longer holds this task, and then neither count nor
        // outcome is written. Example: apply with count 5 that succeeds leaves badge 5 and result
        // applied.
        if (!controller.pendingCalls.remove(this)) {
            result.error("stale_session", null, null);
            return;
        }
        controller.lastBadge = count;
        controller.lastResult = outcome;
        result.success(state(controller));
    }

    /**
     * Builds a fresh map on every call, so each answer is a snapshot; null values are kept under
     * their keys.
     */
    private static HashMap<String, Object> state(BadgeController controller) {
        HashMap<String, Object> state = new HashMap<>();
        state.put("badge", controller.lastBadge);
        state.put("result", controller.lastResult);
        return state;
    }
}
