/*
 * Vendors with a launcher-specific badge path. Each constant stores its content-provider
 * authority, or null for MEIZU.
 */
package unnamed;

/** Makers with their own launcher badge: a provider taking "change_badge", or (null) the common broadcast. */
public enum BadgeVendor {
    HUAWEI("com.huawei.android.launcher.settings"),
    HONOR("com.hihonor.android.launcher.settings"),
    MEIZU(null);

    public final String authority;

    BadgeVendor(String authority) {
        this.authority = authority;
    }
}
