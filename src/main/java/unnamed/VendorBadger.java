/*
 * vendor.authority picks one of two ways to set the badge: a count broadcast when it is null,
 * otherwise a content-provider call to the launcher. apply() runs the launcher work on the
 * executor and posts the outcome to AppBadgePlugin.mainHandler, so BadgeTask.finish runs through
 * the main handler rather than on the executor thread.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import java.util.Locale;
import java.util.concurrent.ExecutorService;

/** A maker's launcher badge, keyed on Build.MANUFACTURER; the launcher is called on the executor. */
public final class VendorBadger extends Badger {
    private final BadgeVendor vendor;
    private final PackageInfoSource packageSource;
    private final ExecutorService executor;

    public VendorBadger(BadgeVendor vendor, PackageInfoSource packageSource, ExecutorService executor) {
        this.vendor = vendor;
        this.packageSource = packageSource;
        this.executor = executor;
    }

    @Override
    public String name() {
        // The lowercased enum name is both the mechanism reported to callers and the maker name
        // handed to BadgeProvider.madeBy.
        return vendor.name().toLowerCase(Locale.ROOT);
    }

    @Override
    public boolean supports() {
        // A provider-based vendor also needs its authority to resolve on this device; matching the
        // maker alone is not enough.
        return BadgeProvider.madeBy(name())
            && (vendor.authority == null || packageSource.hasProvider(vendor.authority));
    }

    @Override
    void set(int count) {
        if (vendor.authority == null) {
            // Broadcast path: the intent comes from BadgeProvider.countUpdate, and nothing is
            // returned to check.
            packageSource.context.sendBroadcast(BadgeProvider.countUpdate(packageSource, count));
            return;
        }
        Bundle extras = new Bundle();
        extras.putString("package", packageSource.packageName());
        extras.putString("class", packageSource.launcherClass());
        extras.putInt("badgenumber", count);
        // The method name and the package, class and badgenumber extras form the launcher's call;
        // the test's Launcher reads back exactly these.
        packageSource.context.getContentResolver()
            .call(Uri.parse("content://" + vendor.authority + "/badge/"), "change_badge", null, extras);
    }

    @Override
    public void apply(int count, BadgeTask task) {
        executor.execute(() -> {
            // The launcher call happens here, off the main thread; only the finished outcome goes
            // back through the main handler.
            String outcome = outcome(count);
            AppBadgePlugin.mainHandler.post(() -> task.finish(outcome));
        });
    }
}
