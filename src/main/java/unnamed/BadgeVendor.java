package unnamed;

/**
 * Device makers whose launchers have their own badge mechanism: Huawei's and Honor's launcher
 * providers take the call "change_badge"; Meizu gets the common badge count broadcast.
 */
public enum BadgeVendor {
    HUAWEI("com.huawei.android.launcher.settings"),
    HONOR("com.hihonor.android.launcher.settings"),
    MEIZU(null);

    /** The launcher provider's authority, or null for the broadcast. */
    public final String authority;

    BadgeVendor(String authority) {
        this.authority = authority;
    }
}
