package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;

import com.mobile.auth.gatewayauth.LoginAuthActivity;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.pelnotra.littlecomma.douhao.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NumberAuthPluginTest {
    private ActivityController<MainActivity> host;
    private px0 dart;

    @Before
    public void freshProcess() {
        NumberAuthPlugin.activePlugin = new WeakReference<NumberAuthPlugin>(null);
        NumberAuthPlugin.sdkClosed = false;
        PhoneNumberAuthHelper.instance = null;
        host = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        dart = host.get().engine.c.e;
    }

    private MethodResult send(String method, Object... pairs) throws Exception {
        HashMap<String, Object> args = new HashMap<>();
        args.put("operationId", "op");
        for (int i = 0; i < pairs.length; i += 2) args.put((String) pairs[i], pairs[i + 1]);
        return dart.send("lifeside/number_auth", method, args);
    }

    private MethodResult call(String method, Object... pairs) throws Exception {
        MethodResult result = send(method, pairs);
        idle(Duration.ZERO);
        return result;
    }

    /** Runs what is due now, then what falls due in the time given. */
    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static Object answer(MethodResult result, String key) {
        return ((Map<?, ?>) result.value).get(key);
    }

    private MethodResult configure(String privacyUrl) throws Exception {
        return call("configure", "privacyConsentGranted", true, "sdkAuthInfo", "info", "privacyUrl", privacyUrl, "termsUrl", "https://example.com/terms");
    }

    /** Opens the login page that the plugin asked Android to start. */
    private static LoginAuthActivity page() {
        LoginAuthActivity page = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle(Duration.ZERO);
        return page;
    }

    private static void setSim(int state) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(state);
    }

    @Test
    public void configureChecksItsArguments() throws Exception {
        assertEquals("invalid_arguments", call("configure", "operationId", null).errorCode);
        assertEquals("unavailable", answer(configure("http://example.com/privacy"), "status"));
        assertEquals("ready", answer(configure("https://example.com/privacy"), "status"));
    }

    @Test
    public void checkAvailabilityAnswersFromTheSim() throws Exception {
        assertEquals("unavailable", answer(call("checkAvailability"), "status"));
        configure("https://example.com/privacy");
        MethodResult ready = call("checkAvailability");
        assertEquals("ready", answer(ready, "status"));
        assertEquals("600024", answer(ready, "sdkCode"));
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("unavailable", answer(call("checkAvailability"), "status"));
    }

    @Test
    public void prefetchRecordsTheSimItIsFor() throws Exception {
        configure("https://example.com/privacy");
        assertEquals("ready", answer(call("prefetch", "timeoutMs", 2000), "status"));
        PreInfoCache cache = ((NumberAuthPlugin) NumberAuthPlugin.activePlugin.get()).preInfoCache;
        assertEquals(TelephonyManager.SIM_STATE_READY + ":", cache.preparedKey);
        assertTrue(cache.hasValidPreInfo());
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(cache.hasValidPreInfo());
    }

    @Test
    public void authorizeGivesATokenOnceThePrivacyBoxIsChecked() throws Exception {
        configure("https://example.com/privacy");
        EventSinkImplementation progress = dart.listen("lifeside/number_auth/progress", null);
        MethodResult result = call("authorize");
        LoginAuthActivity page = page();
        assertEquals("pageOpened", ((Map<?, ?>) progress.events.get(0)).get("stage"));
        page.loginButton.performClick();
        idle(Duration.ZERO);
        assertFalse(result.answered);
        assertEquals("请先阅读并同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        page.checkBox.setChecked(true);
        page.loginButton.performClick();
        idle(Duration.ofSeconds(3));
        assertEquals("token", answer(result, "status"));
        assertEquals(36, ((String) answer(result, "token")).length());
        assertEquals(false, answer(result, "canReusePreparation"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backCancelsAndTheSwitchLinkSwitchesToSms() throws Exception {
        configure("https://example.com/privacy");
        call("prefetch");
        MethodResult back = call("authorize");
        page().onBackPressed();
        idle(Duration.ofSeconds(3));
        assertEquals("cancelled", answer(back, "status"));
        assertEquals(true, answer(back, "canReusePreparation"));
        MethodResult sms = call("authorize");
        page().switchLink.performClick();
        idle(Duration.ofSeconds(3));
        assertEquals("switchToSms", answer(sms, "status"));
    }

    @Test
    public void brandedPageEndsWithItsOwnStatuses() throws Exception {
        configure("https://example.com/privacy");
        assertEquals("unavailable", answer(call("authorize", "branded", true, "artwork", "https://example.com/art.png"), "status"));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MethodResult wechat = call("authorize", "branded", true, "layout", Map.of("compact", 1), "showBack", true, "showWechat", true, "wechatIcon", png.toByteArray());
        click(page(), "微信登录");
        assertEquals("switchToWechat", answer(wechat, "status"));
        // With skip on offer, leaving the page closes the SDK.
        MethodResult skip = call("authorize", "branded", true, "allowSkip", true);
        click(page(), "跳过");
        assertEquals("skip", answer(skip, "status"));
        assertEquals("restartRequired", answer(call("checkAvailability"), "status"));
    }

    private static void click(LoginAuthActivity page, String text) {
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(Duration.ofSeconds(3));
    }

    @Test
    public void waitForPresentationClosesOnPresentationReadyOrAfter500Ms() throws Exception {
        configure("https://example.com/privacy");
        EventSinkImplementation progress = dart.listen("lifeside/number_auth/progress", null);
        MethodResult result = call("authorize", "waitForPresentation", true);
        LoginAuthActivity page = page();
        page.onBackPressed();
        idle(Duration.ZERO);
        Map<?, ?> closing = (Map<?, ?>) progress.events.get(1);
        assertEquals("pageClosing", closing.get("stage"));
        assertEquals("cancelled", closing.get("status"));
        assertFalse(page.isFinishing());
        call("presentationReady");
        assertTrue(page.isFinishing());
        idle(Duration.ofSeconds(3));
        assertEquals("cancelled", answer(result, "status"));
        call("authorize", "waitForPresentation", true);
        LoginAuthActivity second = page();
        second.onBackPressed();
        idle(Duration.ofMillis(499));
        assertFalse(second.isFinishing());
        idle(Duration.ofMillis(1));
        assertTrue(second.isFinishing());
    }

    @Test
    public void dismissCancelsThePendingOperationAndIsAnsweredAfterIt() throws Exception {
        configure("https://example.com/privacy");
        MethodResult prefetch = send("prefetch");
        MethodResult dismiss = call("dismiss");
        assertEquals("cancelled", answer(prefetch, "status"));
        assertTrue(dismiss.answered);
        assertNull(dismiss.value);
    }

    @Test
    public void preparationContextNeedsConsentAndIsReusedUntilCleared() throws Exception {
        assertEquals("unavailable", answer(call("preparationContext"), "status"));
        MethodResult first = call("preparationContext", "privacyConsentGranted", true);
        assertEquals("ready", answer(first, "status"));
        Object id = answer(first, "preparationContextId");
        assertEquals(id, answer(call("preparationContext", "privacyConsentGranted", true), "preparationContextId"));
        // With every activity stopped, the context is cleared.
        host.pause().stop();
        assertNotEquals(id, answer(call("preparationContext", "privacyConsentGranted", true), "preparationContextId"));
    }

    @Test
    public void oneOperationAtATimeAndTheStageTimeoutEndsAStuckOne() throws Exception {
        configure("https://example.com/privacy");
        MethodResult stuck = call("authorize");
        assertEquals("busy", answer(call("checkAvailability"), "status"));
        idle(Duration.ofSeconds(15));
        assertEquals("unavailable", answer(stuck, "status"));
        // A dismiss before the page opened closes the SDK.
        call("authorize");
        call("dismiss");
        assertEquals("restartRequired", answer(call("checkAvailability"), "status"));
    }
}
