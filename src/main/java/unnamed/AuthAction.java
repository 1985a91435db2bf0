/*
 * Runnable bound to one operation id that calls into NumberAuthPlugin. Behaviour picks which
 * plugin call runs; for the status cases it also indexes STATUS directly.
 */
package unnamed;

/**
 * The plugin's actions for one operation: 0 close the login page, 2 finish the session, and the
 * others end it with a status (3 the stage timeout, 4 back, 5 skip, and the alternative methods
 * 6 SMS, 7 Apple, 1 WeChat).
 */
public final class AuthAction implements Runnable {
    /**
     * Indexed by behaviour, so behaviour must lie in 0 to 7. Slots 0 and 2 are null because those
     * behaviours never reach finishWithStatus.
     */
    private static final String[] STATUS = {null, "switchToWechat", null, "unavailable", "cancelled", "skip", "switchToSms", "switchToApple"};
    private final NumberAuthPlugin plugin;
    private final String id;
    private final int behaviour;

    public AuthAction(NumberAuthPlugin plugin, String id, int behaviour) {
        this.plugin = plugin;
        this.id = id;
        this.behaviour = behaviour;
    }

    @Override
    public void run() {
        if (behaviour == 0) plugin.closeLoginPage(id);
        else if (behaviour == 2) plugin.finishSession(id);
        else plugin.finishWithStatus(id, STATUS[behaviour], null, null);
    }
}
