/*
 * The key is rebuilt from TelephonyManager on every get(), so a swapped SIM or a changed operator
 * gives a different key and the cached info no longer matches.
 */
package unnamed;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.function.Supplier;

/** PreInfoCache's key: prefetched info belongs to the SIM (state and operator) it came from. */
public final class SimKeySupplier implements Supplier<String> {
    private final NumberAuthPlugin plugin;

    public SimKeySupplier(NumberAuthPlugin plugin) {
        this.plugin = plugin;
    }

    @Override
    public String get() {
        TelephonyManager telephony = (TelephonyManager) plugin.application.getSystemService(Context.TELEPHONY_SERVICE);
        // Example: SIM state 5 with operator "12345" gives "5:12345".
        return telephony.getSimState() + ":" + telephony.getSimOperator();
    }
}
