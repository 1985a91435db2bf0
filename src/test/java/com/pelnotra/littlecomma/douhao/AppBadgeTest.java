/*
 * Robolectric tests that drive the badge plugin over its "life_side/app_badge" channel from a real
 * MainActivity engine, checking both the answer maps and what reached the launcher. Launcher is a
 * content provider that records the extras of the last call. huawei() sets the maker and registers
 * Launcher under that maker's authority, so the provider path is taken, while a maker without a
 * provider takes the broadcast path. send() drains the main looper and the badge executor, so
 * answers are complete before any assertion.
 */
package com.pelnotra.littlecomma.douhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.util.Map;
import java.util.concurrent.CountDownLatch;

import unnamed.AppBadgePlugin;
import unnamed.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class AppBadgeTest {
    /** A launcher's badge provider: keeps the last call's extras. */
    public static class Launcher extends ContentProvider {
        /**
         * Stays null until a call arrives, which badCountIsAnErrorWithoutLauncherCall relies on.
         */
        Bundle called;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            called = extras;
            // The method name goes into the same bundle, so tests read it together with the
            // extras.
            called.putString("method", method);
            return null;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private MainActivity activity;

    @Before
    public void freshProcess() {
        // Drops the static controller so each test starts as a new process would.
        AppBadgePlugin.badgeController = null;
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private MethodResult send(MainActivity engineActivity, String method, Object arguments) throws Exception {
        MethodResult result = engineActivity.engine.dartExecutor.binaryMessenger.send("life_side/app_badge", method, arguments);
        // Order matters: this idle delivers the call, the empty task's get() waits until the
        // executor reaches it, and the second idle runs the answer posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        AppBadgePlugin.executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    private Launcher huawei() {
        ShadowBuild.setManufacturer("HUAWEI");
        // Registering under this authority makes VendorBadger's content calls land in this
        // instance.
        return Robolectric.buildContentProvider(Launcher.class).create("com.huawei.android.launcher.settings").get();
    }

    @Test
    public void initializeStartsTheSessionState() throws Exception {
        send(activity, "apply", Map.of("count", 2));
        // initialize answers with an empty state even after an earlier apply in the same session.
        assertEquals("{result=null, badge=null}", send(activity, "initialize", null).value.toString());
    }

    @Test
    public void probeNamesTheSupportedMechanism() throws Exception {
        // No supported mechanism before the maker is set; after huawei() the lowercased vendor
        // name is reported.
        assertEquals("{mechanism=null}", send(activity, "probe", null).value.toString());
        huawei();
        assertEquals("{mechanism=huawei}", send(activity, "probe", null).value.toString());
    }

    @Test
    public void applySetsTheLauncherBadge() throws Exception {
        Launcher launcher = huawei();
        // The provider gets the method, the launcher class and the count exactly as VendorBadger
        // put them.
        assertEquals("{result=applied, badge=7}", send(activity, "apply", Map.of("count", 7)).value.toString());
        assertEquals("change_badge", launcher.called.getString("method"));
        assertEquals(MainActivity.class.getName(), launcher.called.getString("class"));
        assertEquals(7, launcher.called.getInt("badgenumber"));
    }

    @Test
    public void readExecutionStateAnswersTheLastApply() throws Exception {
        ShadowBuild.setManufacturer("vivo");
        send(activity, "apply", Map.of("count", 3));
        // This maker has no provider, so the count goes out as a broadcast carrying
        // notificationNum.
        assertEquals(3, shadowOf(activity.getApplication()).getBroadcastIntents().get(0).getIntExtra("notificationNum", -1));
        assertEquals("{result=applied, badge=3}", send(activity, "readExecutionState", null).value.toString());
    }

    @Test
    public void reattachTakesTheControllerOver() throws Exception {
        Launcher launcher = huawei();
        // The launcher call stays on the executor until the second engine has attached.
        CountDownLatch slowLauncher = new CountDownLatch(1);
        // Occupies the executor, so the first apply's launcher call waits until countDown.
        AppBadgePlugin.executor.submit(() -> { slowLauncher.await(); return null; });
        MethodResult inFlight = activity.engine.dartExecutor.binaryMessenger.send("life_side/app_badge", "apply", Map.of("count", 6));
        shadowOf(Looper.getMainLooper()).idle();
        // The second apply is sent without draining, so neither call has answered when the new
        // engine attaches.
        MethodResult queued = activity.engine.dartExecutor.binaryMessenger.send("life_side/app_badge", "apply", Map.of("count", 4));
        // A second activity's engine attaches and takes the badge controller over.
        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        slowLauncher.countDown();
        assertEquals("{result=null, badge=null}", send(second, "readExecutionState", null).value.toString());
        // Both old calls end with stale_session, yet the launcher call already in flight still
        // ran, and the last count it saw was 6.
        assertEquals("stale_session", inFlight.errorCode);
        assertEquals("stale_session", queued.errorCode);
        assertEquals(6, launcher.called.getInt("badgenumber"));
    }

    @Test
    public void badCountIsAnErrorWithoutLauncherCall() throws Exception {
        Launcher launcher = huawei();
        // A negative count and a count sent as a string are both rejected before any launcher
        // work.
        assertEquals("bad_count", send(activity, "apply", Map.of("count", -1)).errorCode);
        assertEquals("bad_count", send(activity, "apply", Map.of("count", "5")).errorCode);
        assertNull(launcher.called);
    }
}
