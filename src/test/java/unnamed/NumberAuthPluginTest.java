/*
 * Checks the number-auth plugin end to end through the lifeside/number_auth channel of a
 * MainActivity built under Robolectric. Each test resets the plugin's static state and sends calls
 * whose arguments always carry an operationId. It then drains the main looper, advancing its clock
 * where a delay matters. Where a page is involved, it builds the LoginAuthActivity the plugin
 * asked Android to start and taps its views. Outcomes are read from the status key of the answered
 * map, or from errorCode when the call fails outright, and progress from a listener on the
 * progress channel.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
    private BinaryMessenger dart;

    @Before
    public void freshProcess() {
        // Static fields outlive a test, so a closed SDK or a plugin or helper kept from one test
        // would otherwise change the answers in the next. Skip and an early dismiss both leave the
        // SDK closed.
        NumberAuthPlugin.activePlugin = new WeakReference<NumberAuthPlugin>(null);
        NumberAuthPlugin.sdkClosed = false;
        PhoneNumberAuthHelper.instance = null;
        host = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        dart = host.get().engine.dartExecutor.binaryMessenger;
    }

    /**
     * operationId op goes in first so a pair can replace it, as the null-operationId check does.
     * Pairs must come in even numbers, or the loop reads past the array. There is no idling here,
     * so the answer can still be pending.
     */
    private MethodResult send(String method, Object... pairs) throws Exception {
        HashMap<String, Object> args = new HashMap<>();
        args.put("operationId", "op");
        for (int i = 0; i < pairs.length; i += 2) args.put((String) pairs[i], pairs[i + 1]);
        return dart.send("lifeside/number_auth", method, args);
    }

    private MethodResult call(String method, Object... pairs) throws Exception {
        MethodResult result = send(method, pairs);
        idle(0);
        return result;
    }

    /** Runs what is due now, then what falls due in the time given. */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idle();
        // idleFor moves the clock and runs timers due within ms, so idle(0) runs only what is
        // already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Casts value to Map, so use this only on calls answered with a map.
     */
    private static Object answer(MethodResult result, String key) {
        return ((Map<?, ?>) result.value).get(key);
    }

    private static Object status(MethodResult result) {
        return answer(result, "status");
    }

    private MethodResult configure(Object consent) throws Exception {
        return call("configure", "privacyConsentGranted", consent, "sdkAuthInfo", "info", "privacyUrl", "https://a.example/p", "termsUrl", "https://a.example/t");
    }

    private static LoginAuthActivity page() {
        // Robolectric only records the start, so the page is built from the recorded intent. The
        // idle afterwards delivers work posted during onCreate.
        LoginAuthActivity page = Robolectric.buildActivity(LoginAuthActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        idle(0);
        return page;
    }

    private static void setSim(int state) {
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setSimState(state);
    }

    @Test
    public void configureChecksItsArguments() throws Exception {
        // A null operationId fails the call itself, so the code is on errorCode, not in a status.
        assertEquals("invalid_arguments", call("configure", "operationId", null).errorCode);
        // Consent must be the boolean true; the string yes is answered unavailable.
        assertEquals("unavailable", status(configure("yes")));
        assertEquals("ready", status(configure(true)));
    }

    @Test
    public void checkAvailabilityAnswersFromTheSim() throws Exception {
        assertEquals("unavailable", status(call("checkAvailability")));
        configure(true);
        MethodResult ready = call("checkAvailability");
        assertEquals("ready", status(ready));
        assertEquals("600024", answer(ready, "sdkCode"));
        // Robolectric's default SIM state lets the check pass; making the SIM absent turns the
        // same call unavailable.
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals("unavailable", status(call("checkAvailability")));
    }

    @Test
    public void prefetchRecordsTheSimItIsFor() throws Exception {
        configure(true);
        assertEquals("ready", status(call("prefetch", "timeoutMs", 2000)));
        PreInfoCache cache = ((NumberAuthPlugin) NumberAuthPlugin.activePlugin.get()).preInfoCache;
        // The key is the SIM state and a colon: SIM_STATE_READY is 5, so the key is 5: with
        // nothing after the colon here.
        assertEquals(TelephonyManager.SIM_STATE_READY + ":", cache.preparedKey);
        assertTrue(cache.hasValidPreInfo());
        setSim(TelephonyManager.SIM_STATE_ABSENT);
        // No call happens between the SIM change and this check, yet the same cache turns invalid,
        // so validity follows the current SIM state.
        assertFalse(cache.hasValidPreInfo());
    }

    @Test
    public void authorizeGivesATokenOnceThePrivacyBoxIsChecked() throws Exception {
        configure(true);
        // Listens before authorize so the pageOpened event sent when the page shows is caught as
        // the first event.
        EventSinkImplementation progress = dart.listen("lifeside/number_auth/progress", null);
        MethodResult result = call("authorize");
        LoginAuthActivity page = page();
        assertEquals("pageOpened", ((Map<?, ?>) progress.events.get(0)).get("stage"));
        // With the box unchecked the page only reports the tap, so the call must stay unanswered.
        // The toast comes from the plugin, since the page shows no alert of its own.
        page.loginButton.performClick();
        idle(0);
        assertFalse(result.answered);
        assertEquals("请先阅读并同意隐私政策和用户协议", ShadowToast.getTextOfLatestToast());
        page.checkBox.setChecked(true);
        page.loginButton.performClick();
        idle(3000);
        assertEquals("token", status(result));
        // The page's token is a random UUID string of 36 characters: 32 hex digits and 4 hyphens.
        assertEquals(36, ((String) answer(result, "token")).length());
        // false after a token, while a cancel after prefetch gives true below.
        assertEquals(false, answer(result, "canReusePreparation"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void backCancelsAndTheSwitchLinkSwitchesToSms() throws Exception {
        configure(true);
        call("prefetch");
        MethodResult back = call("authorize");
        // Back reports 700000 and the switch link 700001; each leaves the page.
        page().onBackPressed();
        idle(3000);
        assertEquals("cancelled", status(back));
        assertEquals(true, answer(back, "canReusePreparation"));
        MethodResult sms = call("authorize");
        page().switchLink.performClick();
        idle(3000);
        assertEquals("switchToSms", status(sms));
    }

    @Test
    public void brandedPageEndsWithItsOwnStatuses() throws Exception {
        configure(true);
        // An artwork URL instead of image bytes is answered unavailable.
        assertEquals("unavailable", status(call("authorize", "branded", true, "artwork", "https://example.com/art.png")));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8x8 bitmap compressed to PNG gives real image bytes for wechatIcon.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        MethodResult wechat = call("authorize", "branded", true, "layout", Map.of("compact", 1), "showBack", true, "showWechat", true, "wechatIcon", png.toByteArray());
        click(page(), "微信登录");
        assertEquals("switchToWechat", status(wechat));
        // With skip on offer, leaving the page closes the SDK.
        MethodResult skip = call("authorize", "branded", true, "allowSkip", true);
        click(page(), "跳过");
        assertEquals("skip", status(skip));
        // After the skip the SDK stays closed, so even checkAvailability answers restartRequired
        // from then on.
        assertEquals("restartRequired", status(call("checkAvailability")));
    }

    private static void click(LoginAuthActivity page, String text) {
        // Looks up views by their visible text across the page's whole window and clicks the first
        // match; if nothing matches, get(0) throws IndexOutOfBoundsException.
        ArrayList<View> found = new ArrayList<>();
        page.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle(3000);
    }

    @Test
    public void waitForPresentationClosesOnPresentationReadyOrAfter500Ms() throws Exception {
        configure(true);
        EventSinkImplementation progress = dart.listen("lifeside/number_auth/progress", null);
        MethodResult result = call("authorize", "waitForPresentation", true);
        LoginAuthActivity page = page();
        page.onBackPressed();
        idle(0);
        // Event 0 is pageOpened, so the close after back is the second event; the page stays open
        // until the plugin lets it go.
        Map<?, ?> closing = (Map<?, ?>) progress.events.get(1);
        assertEquals("pageClosing", closing.get("stage"));
        assertEquals("cancelled", closing.get("status"));
        assertFalse(page.isFinishing());
        // presentationReady finishes the held page at once; the 500 ms path is checked with a
        // second page below.
        call("presentationReady");
        assertTrue(page.isFinishing());
        idle(3000);
        assertEquals("cancelled", status(result));
        call("authorize", "waitForPresentation", true);
        LoginAuthActivity second = page();
        second.onBackPressed();
        // Exactly 500 ms of clock is enough for the held page to finish without presentationReady.
        idle(500);
        assertTrue(second.isFinishing());
    }

    @Test
    public void dismissCancelsThePendingOperationAndIsAnsweredAfterIt() throws Exception {
        configure(true);
        // Uses send, not call, so the prefetch is still running when dismiss arrives, and it ends
        // as cancelled.
        MethodResult prefetch = send("prefetch");
        MethodResult dismiss = call("dismiss");
        assertEquals("cancelled", status(prefetch));
        assertEquals("success null", dismiss.toString());
    }

    @Test
    public void preparationContextNeedsConsentAndIsReusedUntilCleared() throws Exception {
        // Without consent in the arguments, no context is made.
        assertEquals("unavailable", status(call("preparationContext")));
        MethodResult first = call("preparationContext", "privacyConsentGranted", true);
        assertEquals("ready", status(first));
        Object id = answer(first, "preparationContextId");
        assertEquals(id, answer(call("preparationContext", "privacyConsentGranted", true), "preparationContextId"));
        // With every activity stopped, the context is cleared.
        host.pause().stop();
        assertNotEquals(id, answer(call("preparationContext", "privacyConsentGranted", true), "preparationContextId"));
    }

    @Test
    public void oneOperationAtATimeAndTheStageTimeoutEndsAStuckOne() throws Exception {
        configure(true);
        MethodResult stuck = call("authorize");
        assertEquals("busy", status(call("checkAvailability")));
        // The page is never built, so authorize stays stuck until 15 s of clock let the stage
        // timeout end it as unavailable.
        idle(15000);
        assertEquals("unavailable", status(stuck));
        // A dismiss before the page opened closes the SDK.
        call("authorize");
        call("dismiss");
        assertEquals("restartRequired", status(call("checkAvailability")));
    }
}
