/*
 * Connects the SDK's TokenResultListener to NumberAuthPlugin for one operation id. Both callbacks
 * go through answer, which posts all work to the plugin's main handler.
 */
package unnamed;

import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.TokenRet;

/** The SDK's answers, on the main thread: 0 ends the prefetch, 1 hands code and token to handleSdkResult. */
public final class AuthTokenListener implements TokenResultListener {
    private final NumberAuthPlugin plugin;
    private final String id;
    private final int behaviour;

    public AuthTokenListener(NumberAuthPlugin plugin, String id, int behaviour) {
        this.plugin = plugin;
        this.id = id;
        this.behaviour = behaviour;
    }

    @Override
    public void onTokenSuccess(String ret) {
        answer(ret, true);
    }

    @Override
    public void onTokenFailed(String ret) {
        answer(ret, false);
    }

    /**
     * Parsing runs inside the posted runnable, so the SDK's thread only posts. A null parse gives
     * null code and token instead of throwing.
     */
    private void answer(String ret, boolean ok) {
        plugin.mainHandler.post(() -> {
            TokenRet result = TokenRet.fromJson(ret);
            String code = result == null ? null : result.code;
            if (behaviour == 1) {
                plugin.handleSdkResult(id, code, result == null ? null : result.token);
                return;
            }
            // Only a failed prefetch for the current operation drops the cached pre-info, so a
            // late failure from an older operation keeps the newer cache.
            if (!ok && id.equals(plugin.operationId)) plugin.preInfoCache.invalidate();
            // Success reports ready and failure reports unavailable; the SDK code goes along
            // either way.
            plugin.finishWithStatus(id, ok ? "ready" : "unavailable", null, code);
        });
    }
}
