/*
 * Badger whose index picks one of three launcher paths. Path 1 calls a provider method with the
 * count in a Bundle, path 2 inserts a row carrying the count, package and launcher activity, and
 * any other index broadcasts the same data. supports looks for the installed provider authority on
 * paths 1 and 2, and checks the manufacturer otherwise. Exceptions thrown by set reach
 * Badger.outcome and become failed.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * 1: OPPO-style launchers' provider content://com.android.badge/badge ("setAppBadgeCount");
 * 2: Sony's home provider content://com.sonymobile.home.resourceprovider/badge (insert);
 * 3: vivo's launcher broadcast launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM.
 */
public final class IndexedBadger extends Badger {
    private static final String OPPO = "com.android.badge";
    private static final String SONY = "com.sonymobile.home.resourceprovider";
    /**
     * 1 and 2 select providers; every other value behaves as vivo in all three methods.
     */
    private final int index;
    private final BadgeProvider provider;

    public IndexedBadger(int index, BadgeProvider provider) {
        this.index = index;
        this.provider = provider;
    }

    @Override
    public String name() {
        return index == 1 ? "oppo" : index == 2 ? "sony" : "vivo";
    }

    @Override
    public boolean supports() {
        switch (index) {
            case 1:
                // Acquiring a client proves the authority is installed without calling into it.
                return provider.names.hasProvider(OPPO);
            case 2:
                return provider.names.hasProvider(SONY);
            default:
                return BadgeProvider.madeBy("vivo");
        }
    }

    @Override
    void set(int count) {
        switch (index) {
            case 1:
                Bundle extras = new Bundle();
                extras.putInt("app_badge_count", count);
                // Only the extras Bundle carries the count; the string argument is null.
                provider.context.getContentResolver()
                    .call(Uri.parse("content://" + OPPO + "/badge"), "setAppBadgeCount", null, extras);
                break;
            case 2:
                ContentValues values = new ContentValues();
                values.put("badge_count", count);
                values.put("package_name", provider.names.packageName());
                values.put("activity_name", provider.names.launcherClass());
                // The Uri returned by insert is not checked; only an exception counts as failure.
                provider.context.getContentResolver().insert(Uri.parse("content://" + SONY + "/badge"), values);
                break;
            default:
                // sendBroadcast returns nothing, so this path reports applied whether or not a
                // receiver acts on it.
                provider.context.sendBroadcast(new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM")
                    .putExtra("packageName", provider.names.packageName())
                    .putExtra("className", provider.names.launcherClass())
                    .putExtra("notificationNum", count));
        }
    }
}
