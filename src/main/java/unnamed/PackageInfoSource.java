/*
 * Reads the app's package name and launcher activity from the context on each call, and checks
 * whether a provider authority is installed.
 */
package unnamed;

import android.content.ContentProviderClient;
import android.content.Context;

/** What launchers are told about the app: its package and launcher activity names. */
public final class PackageInfoSource {
    public final Context context;

    public PackageInfoSource(Context context) {
        this.context = context;
    }

    public String packageName() {
        return context.getPackageName();
    }

    public String launcherClass() {
        // A package with no launch activity makes this throw; inside a badger's set, that becomes
        // failed.
        return context.getPackageManager().getLaunchIntentForPackage(packageName()).getComponent().getClassName();
    }

    public boolean hasProvider(String authority) {
        ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(authority);
        if (client == null) {
            return false;
        }
        // The client is released at once, because only its existence matters.
        client.release();
        return true;
    }
}
