/*
 * Checks the WeChat plugin through life_side/wechat and its launches channel on a MainActivity
 * built under Robolectric. Requests are maps of version 1, connection c1, a request id and a data
 * map, built by call; answers are maps that echo the request with a status. WeChat is faked by
 * installing a package named com.tencent.mm with the SDK's own signature and an API level. Its
 * replies travel through the SDK's MMessageActV2 into a WXEntryActivity built from the recorded
 * start. initialize must succeed before the other methods, and WeChatBridge.instance is cleared
 * before each test so queued intents and an earlier owner don't carry over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;

import com.pelnotra.littlecomma.douhao.MainActivity;
import com.pelnotra.littlecomma.douhao.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class WeChatPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> controller;
    private BinaryMessenger messenger;

    @Before
    public void freshProcess() {
        WeChatBridge.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true);
        messenger = controller.get().engine.dartExecutor.binaryMessenger;
    }

    @Test
    public void initializeNeedsConsentAppIdAndWeChatThenAnswersCapabilities() throws Exception {
        assertEquals("privacyRequired", send("initialize", "privacyConsentGranted", "true"));
        // Boolean consent, but with no app id yet and no WeChat package installed, the expected
        // answer is sendFailed.
        assertEquals("sendFailed", send("initialize", "privacyConsentGranted", true));
        // The package manager's own mutable metaData for this app, so changes here are seen by
        // later calls without reinstalling.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
        // A five-character id is answered notConfigured, while the 18-character one below passes.
        metaData.putString("life_side.wechat.APP_ID", "wx123");
        assertEquals("notConfigured", send("initialize", "privacyConsentGranted", true));
        metaData.putString("life_side.wechat.APP_ID", "wx0000000000000000");
        initialize(Build.MIN_SDK_INT);
        // Calls the messenger directly to read the whole answer map, not only its status.
        Map<?, ?> answer = (Map<?, ?>) messenger.send("life_side/wechat", "capabilities", call("r9")).value;
        assertEquals(List.of("r9", "ok", true, true), List.of(answer.get("request"), answer.get("status"), answer.get("installed"), answer.get("apiSupported")));
    }

    @Test
    public void authorizeAnswersWithWeChatsCodeAndRefusesASecondRequest() throws Exception {
        MethodResult auth = authorize();
        // authorize starts an activity in WeChat's package, which Robolectric only records.
        assertEquals("com.tencent.mm", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        // While the first authorization is pending, a second one is refused with busy.
        assertEquals("busy", send("authorize", "state", "s2"));
        // Paused as when WeChat is in front. The reply arrives before resume, so resuming doesn't
        // end the request as cancelled, as it does in the next test.
        controller.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "the-code";
        resp.state = "s1";
        fromWeChat(resp);
        controller.resume();
        // The reply's state s1 matches what authorize sent, and the answer carries the request id
        // r2 of the original call.
        assertEquals("{request=r2, code=the-code, status=ok}", auth.value.toString());
    }

    @Test
    public void authorizeEndsWhenFocusComesBackWithoutAnswerOrAfterTwoMinutes() throws Exception {
        MethodResult auth = authorize();
        // A pause and resume with no reply in between end the request as cancelled within the
        // second of clock below.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("cancelled", ((Map<?, ?>) auth.value).get("status"));
        auth = authorize();
        // With no pause or reply, two minutes of clock end it as timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals("timeout", ((Map<?, ?>) auth.value).get("status"));
    }

    @Test
    public void sharesAreHandedToWeChatWithCheckedDataAndScene() throws Exception {
        // WeChat is installed at Build.MIN_SDK_INT, where the timeline scene is expected to be
        // unsupported while session and favorite pass.
        initialize(Build.MIN_SDK_INT);
        assertEquals("ok", send("shareWebpage", "url", "https://example.com", "title", "Title", "scene", "session"));
        assertEquals("ok", send("shareImage", "image", new byte[]{1, 2, 3}, "scene", "favorite"));
        // An empty url and an image that isn't bytes are each refused as invalidArgument.
        assertEquals("invalidArgument", send("shareWebpage", "url", "", "scene", "session"));
        assertEquals("invalidArgument", send("shareImage", "image", "not bytes", "scene", "session"));
        assertEquals("unsupported", send("shareWebpage", "url", "https://example.com", "scene", "timeline"));
    }

    @Test
    public void deactivateCancelsTheAuthorizationReleasesTheApiAndDropsQueuedIntents() throws Exception {
        MethodResult auth = authorize();
        // deactivate ends the pending authorization as cancelled, and capabilities after it needs
        // a new initialize.
        assertEquals("ok", send("deactivate"));
        assertEquals("cancelled", ((Map<?, ?>) auth.value).get("status"));
        assertEquals("notInitialized", send("capabilities"));
        // A launch arriving while deactivated is held in queuedIntents; a second deactivate
        // empties the queue.
        fromWeChat(new LaunchFromWX.Req());
        assertEquals(1, WeChatBridge.instance.queuedIntents.size());
        send("deactivate");
        assertEquals(0, WeChatBridge.instance.queuedIntents.size());
    }

    @Test
    public void launchesReachTheListenerIncludingThoseQueuedBeforeInitialize() throws Exception {
        installWeChat(Build.MIN_SDK_INT);
        LaunchFromWX.Req launch = new LaunchFromWX.Req();
        launch.messageExt = "page=1";
        fromWeChat(launch);
        // Listening before initialize gives no events yet; the queued launch is delivered once
        // initialize succeeds.
        EventSinkImplementation sink = messenger.listen("life_side/wechat/launches", call("l1"));
        assertEquals("events []", sink.toString());
        initialize(Build.MIN_SDK_INT);
        Map<?, ?> event = (Map<?, ?>) sink.events.get(0);
        // One event, of type launch, with the messageExt and the listener's connection c1.
        assertEquals(List.of(1, "launch", "page=1", "c1"), List.of(sink.events.size(), event.get("type"), event.get("messageExt"), event.get("connection")));
        // A second engine's listener is refused with busy while the first holds the launches
        // channel.
        BinaryMessenger other = Robolectric.buildActivity(MainActivity.class).setup().get().engine.dartExecutor.binaryMessenger;
        assertEquals("busy", other.listen("life_side/wechat/launches", call("l2")).errorCode);
    }

    @Test
    public void badArgumentsAndAnotherEnginesInstanceAreRefused() throws Exception {
        Map<String, Object> arguments = call("r1");
        // Only version 1 is accepted; the request id is still echoed.
        arguments.put("version", 2);
        assertEquals("{request=r1, status=invalidArgument}", messenger.send("life_side/wechat", "initialize", arguments).value.toString());
        // Arguments that aren't a map give invalidArgument with request null, as there is no id to
        // echo.
        assertEquals("{request=null, status=invalidArgument}", messenger.send("life_side/wechat", "initialize", "text").value.toString());
        assertEquals("invalidArgument", messenger.listen("life_side/wechat/launches", "text").errorCode);
        initialize(Build.MIN_SDK_INT);
        // A 513-character state is refused.
        assertEquals("invalidArgument", send("authorize", "state", "s".repeat(513)));
        // A second engine can't initialize while the first engine's instance is live, and its
        // capabilities call finds the plugin uninitialized.
        messenger = Robolectric.buildActivity(MainActivity.class).setup().get().engine.dartExecutor.binaryMessenger;
        assertEquals("busy", send("initialize", "privacyConsentGranted", true));
        assertEquals("notInitialized", send("capabilities"));
    }

    private void initialize(int apiLevel) throws Exception {
        installWeChat(apiLevel);
        assertEquals("ok", send("initialize", "privacyConsentGranted", true));
    }

    private MethodResult authorize() throws Exception {
        // Installs WeChat at Build.TIMELINE_SUPPORTED_SDK_INT; pending means the MethodResult has
        // no answer yet.
        initialize(Build.TIMELINE_SUPPORTED_SDK_INT);
        MethodResult auth = messenger.send("life_side/wechat", "authorize", call("r2", "state", "s1"));
        assertEquals("pending", auth.toString());
        return auth;
    }

    /**
     * The outer map is copied into a HashMap because Map.of is immutable and a test puts a new
     * version into it. Map.of also throws on a null request id, while null data values are allowed
     * in the inner map.
     */
    private static Map<String, Object> call(String request, Object... data) {
        HashMap<String, Object> values = new HashMap<>();
        for (int i = 0; i < data.length; i += 2) {
            values.put((String) data[i], data[i + 1]);
        }
        return new HashMap<>(Map.of("version", 1, "connection", "c1", "request", request, "data", values));
    }

    private Object send(String method, Object... data) throws Exception {
        // The value is read before idling, so this expects the answer to be set by the time send
        // returns.
        Map<?, ?> answer = (Map<?, ?>) messenger.send("life_side/wechat", method, call("r1", data)).value;
        shadowOf(Looper.getMainLooper()).idle();
        return answer.get("status");
    }

    /** WeChat as the host: its package with the signature the SDK expects and an API level. */
    private void installWeChat(int apiLevel) throws Exception {
        // The signature string is read from the SDK's private field by reflection, so the fake
        // package carries exactly what the SDK compares against.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.tencent.mm";
        info.applicationInfo.metaData = new Bundle();
        // The API level WeChat advertises is put under this metaData key.
        info.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", apiLevel);
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat sends an answer or a request to the app's entry activity, which Android starts. */
    private void fromWeChat(Object message) throws Exception {
        Bundle bundle = new Bundle();
        // toBundle is called by reflection so one helper takes both replies and requests.
        message.getClass().getMethod("toBundle", Bundle.class).invoke(message, bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.content = "wechat";
        args.bundle = bundle;
        // Sent from a context of WeChat's package, so the message goes out as from WeChat.
        MMessageActV2.send(app.createPackageContext("com.tencent.mm", 0), args);
        Intent started = shadowOf(app).getNextStartedActivity();
        // Adds the extra the SDK's intent check looks for to the recorded intent, before the entry
        // activity is built from it.
        started.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        // Built by hand because Robolectric only records the start; the idle delivers what the
        // entry activity posts on to the plugin.
        Robolectric.buildActivity(WXEntryActivity.class, started).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
