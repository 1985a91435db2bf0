/*
 * Two broadcast badgers chosen by order. Order 1 is offered on HTC devices by manufacturer; any
 * other value is offered only when some receiver declares the common count-update action.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Intent;

/** 1: HTC's launcher broadcast; 0: the generic fallback, the common broadcast, when a launcher receives it. */
public final class OrderedBadger extends Badger {
    private final int order;
    private final BadgeProvider provider;

    public OrderedBadger(int order, BadgeProvider provider) {
        this.order = order;
        this.provider = provider;
    }

    @Override
    public String name() {
        return order == 1 ? "htc" : "badge_count_update";
    }

    @Override
    public boolean supports() {
        return order == 1 ? BadgeProvider.madeBy("htc") : provider.hasReceiver(BadgeProvider.COUNT_UPDATE);
    }

    @Override
    void set(int count) {
        // The HTC intent names the component in short form, for example com.example/.MainActivity
        // when the class sits in the package. The generic path reuses BadgeProvider.countUpdate.
        provider.context.sendBroadcast(order == 1
            ? new Intent("com.htc.launcher.action.SET_NOTIFICATION")
                .putExtra("com.htc.launcher.extra.COMPONENT",
                    new ComponentName(provider.names.packageName(), provider.names.launcherClass()).flattenToShortString())
                .putExtra("com.htc.launcher.extra.COUNT", count)
            : BadgeProvider.countUpdate(provider.names, count));
    }
}
