/*
 * Listener for taps on the number-auth SDK's page; it shows a short toast only when all three
 * checks in onClick hold.
 */
package unnamed;

import android.content.Context;
import android.widget.Toast;

import com.mobile.auth.gatewayauth.AuthUIControlClickListener;

/** Taps on the SDK's login page: a login tap with the privacy box unchecked asks for consent. */
public final class AuthClickListener implements AuthUIControlClickListener {
    private final NumberAuthPlugin plugin;
    private final String id;

    public AuthClickListener(int behaviour, NumberAuthPlugin plugin, String id) {
        this.plugin = plugin;
        this.id = id;
    }

    @Override
    public void onClick(String code, Context context, String info) {
        // The tap code must match, the privacy-box state parsed from info must be unchecked, and
        // id must equal the plugin's current operationId. Taps on a page left over from an earlier
        // operation therefore stay silent.
        if ("700002".equals(code) && !NumberAuthPlugin.parseIsChecked(info) && id.equals(plugin.operationId)) {
            Toast.makeText(context, "请先阅读并同意隐私政策和用户协议", Toast.LENGTH_SHORT).show();
        }
    }
}
