/*
 * Gives the badgers the app context and package names, plus manufacturer and receiver checks and
 * the common count-update intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** The launcher mechanisms that IndexedBadger and OrderedBadger use. */
public final class BadgeProvider {
    public static final String COUNT_UPDATE = "android.intent.action.BADGE_COUNT_UPDATE";
    public final Context context;
    public final PackageInfoSource names;

    public BadgeProvider(Context context, int behaviour) {
        this.context = context;
        names = new PackageInfoSource(context);
    }

    /**
     * The comparison ignores case, so "vivo" matches however the device capitalises its
     * manufacturer.
     */
    public static boolean madeBy(String maker) {
        return maker.equalsIgnoreCase(Build.MANUFACTURER);
    }

    /** Whether a launcher listens to this broadcast. */
    public boolean hasReceiver(String action) {
        // An empty list means no installed receiver declares the action, and the generic badger is
        // then not offered; flags 0 adds no filter.
        return !context.getPackageManager().queryBroadcastReceivers(new Intent(action), 0).isEmpty();
    }

    /** The common badge count broadcast. */
    public static Intent countUpdate(PackageInfoSource names, int count) {
        // The package and launcher class names tell the launcher which icon gets the count.
        // launcherClass reads the launch intent on every call.
        return new Intent(COUNT_UPDATE)
            .putExtra("badge_count", count)
            .putExtra("badge_count_package_name", names.packageName())
            .putExtra("badge_count_class_name", names.launcherClass());
    }
}
