/*
 * Robolectric tests for MainActivity's startup: the launch view and channels, the choice between
 * Impeller and the Skia fallback, the fault-watch window RendererRecovery keeps across simulated
 * restarts, and the camera and encoder channels. freshProcess() resets the statics that outlive an
 * activity, so calling it in the middle of a test stands for a new process while SharedPreferences
 * keep their data.
 */
package com.pelnotra.littlecomma.douhao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.FeatureInfo;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.media.MediaFormat;
import android.os.Looper;
import android.util.Size;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.util.List;
import java.util.Map;

import unnamed.RendererFaultSnapshot;
import unnamed.RendererFaultWatcher;
import unnamed.RendererPolicy;
import unnamed.RendererRecovery;
import unnamed.RendererTimeoutTask;
import unnamed.FlutterInjector;
import unnamed.BinaryMessenger;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void freshProcess() {
        // Both values live beyond one activity; resetting them makes the next start behave like a
        // cold process.
        RendererPolicy.skiaFallback = null;
        FlutterInjector.instance().flutterLoader.initialized = false;
    }

    private static MainActivity start() {
        // Impeller is requested through the intent extra, so a fallback shows up as an override in
        // shellArgs.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("enable-impeller", true);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Object call(MainActivity activity, String channel, String method) throws Exception {
        // Returns only the success value; callers cast it to the shape they expect.
        return activity.engine.dartExecutor.binaryMessenger.send(channel, method, null).value;
    }

    @Test
    public void startsWithChannelsAndLaunchViewUntilFirstFrame() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // Created but not yet started, so the launch view is still attached.
        assertNotNull(activity.launchView.getParent());
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // After resume and a drained looper the first frame has come, so the launch view is
        // released and fullyDrawn is set.
        assertNull(activity.launchView);
        assertTrue(activity.fullyDrawn);
        BinaryMessenger messenger = activity.engine.dartExecutor.binaryMessenger;
        assertEquals(3, activity.engine.plugins.size());
        assertTrue(messenger.handlers.keySet().containsAll(List.of("life_side/device_compatibility",
                "life_side/video_encoder_capabilities", "life_side/android_camera_capabilities", "life_side/world_canvas_performance")));
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        vulkan.version = 0x403000;
        // Adds only a Vulkan version feature, so getDeviceInfo reports that version and the level
        // entry stays null.
        shadowOf(activity.getPackageManager()).addSystemAvailableFeature(vulkan);
        Map<?, ?> info = (Map<?, ?>) call(activity, "life_side/world_canvas_performance", "getDeviceInfo");
        assertEquals(32, info.size());
        assertEquals(0x403000, info.get("vulkanHardwareVersion"));
        assertNull(info.get("vulkanHardwareLevel"));
        // A method the channel does not know answers notImplemented rather than an error.
        assertTrue(messenger.send("life_side/device_compatibility", "other", null).notImplemented);
    }

    @Test
    public void affectedVivoAsksForSkiaOncePerProcess() throws Exception {
        // Brand and model together select the affected device.
        ShadowBuild.setBrand("vivo");
        ShadowBuild.setModel("V2219A");
        MainActivity activity = start();
        // The first start makes the decision and passes the Skia override to the loader.
        assertEquals(Boolean.TRUE, RendererPolicy.skiaFallback);
        assertArrayEquals(new String[]{"--enable-impeller=false"}, FlutterInjector.instance().flutterLoader.shellArgs);
        assertEquals(Map.of("skiaFallback", true), call(activity, "life_side/device_compatibility", "getRendererPolicy"));
        ShadowBuild.setModel("other");
        // A second start in the same process, now with another model, is still allowed to render.
        assertTrue(start().rendererAllowed);
    }

    @Test
    public void skiaWaitsForColdStartOnceTheLoaderRuns() throws Exception {
        // Marks the Flutter loader as already run, so shell arguments can no longer change in this
        // process.
        FlutterInjector.instance().flutterLoader.initialized = true;
        ShadowBuild.setManufacturer("VIVO");
        ShadowBuild.setDevice("PD2219");
        // The device matches by manufacturer and device name, but with the loader already running
        // rendering is held back, the policy stays FALSE, and the log records the wait for a cold
        // start.
        assertFalse(start().rendererAllowed);
        assertEquals(Boolean.FALSE, RendererPolicy.skiaFallback);
        assertTrue(ShadowLog.getLogsForTag("RendererCompatibility").get(0).msg.contains("fallback=awaiting_cold_start"));
    }

    @Test
    public void otherDevicesKeepImpeller() throws Exception {
        MainActivity activity = start();
        assertEquals(Boolean.FALSE, RendererPolicy.skiaFallback);
        // No match, so the requested Impeller flag passes through unchanged.
        assertArrayEquals(new String[]{"--enable-impeller=true"}, FlutterInjector.instance().flutterLoader.shellArgs);
        assertEquals(Map.of("skiaFallback", false), call(activity, "life_side/device_compatibility", "getRendererPolicy"));
    }

    /** Waits for the watcher thread to open the watch window of the activity's resume. */
    private static RendererRecovery awaitWindow(MainActivity activity) throws InterruptedException {
        SharedPreferences preferences = activity.rendererRecovery.preferences;
        // Polls up to 500 times at 10 ms, about 5 s, because the watcher writes on the recovery
        // executor and not on the main looper.
        for (int i = 0; i < 500 && !preferences.contains("watch_epoch"); i++) {
            Thread.sleep(10);
        }
        assertTrue(preferences.contains("watch_epoch"));
        return activity.rendererRecovery;
    }

    @Test
    public void faultWhileResumedMakesTheNextStartUseSkia() throws Exception {
        // An open window means the resume was observed and written to disk.
        RendererRecovery recovery = awaitWindow(start());
        // The process dies with the window open; the next process starts.
        freshProcess();
        // The new RendererRecovery finds watch_epoch equal to its own epoch and records
        // failure_epoch, and MainActivity then picks Skia.
        start();
        assertEquals(recovery.activeEpoch, recovery.preferences.getString("failure_epoch", null));
        assertEquals(Boolean.TRUE, RendererPolicy.skiaFallback);
    }

    @Test
    public void rendererThatOutlastsTheTimeoutIsNoLongerWatched() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RendererRecovery recovery = awaitWindow(controller.get());
        RendererFaultSnapshot snapshot = recovery.pendingSnapshot;
        // One generation behind: this stale task leaves the window open.
        new RendererTimeoutTask(snapshot, recovery, recovery.state.generation - 1, 0).run();
        assertTrue(recovery.preferences.contains("watch_epoch"));
        // Matching generation and snapshot: the window closes and observation is suppressed.
        new RendererTimeoutTask(snapshot, recovery, recovery.state.generation, 0).run();
        assertFalse(recovery.preferences.contains("watch_epoch"));
        // With suppression set, a new resume starts no observation and leaves no snapshot.
        controller.pause().resume();
        assertFalse(recovery.state.observing);
        assertNull(recovery.pendingSnapshot);
    }

    @Test
    public void pauseClosesTheWindowAndAStaleWatcherWritesNothing() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        RendererRecovery recovery = awaitWindow(controller.get());
        RendererFaultSnapshot snapshot = recovery.pendingSnapshot;
        // Pause runs cancelObservation, closing the window and clearing pendingSnapshot.
        controller.pause();
        assertFalse(recovery.preferences.contains("watch_epoch"));
        // Replaying the watcher with the old snapshot fails its identity check, so nothing is
        // written.
        new RendererFaultWatcher(recovery, snapshot, 0).run();
        assertFalse(recovery.preferences.contains("watch_epoch"));
    }

    @Test
    public void cameraAndEncoderChannelsReadTheDevice() throws Exception {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // A front camera at 270 degrees with one YUV output size.
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, 270);
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.YUV_420_888, new Size(1920, 1080)).build());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).addCamera("1", characteristics);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080);
        // Registers a single hardware encoder for AVC.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true).setIsHardwareAccelerated(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(format).setIsEncoder(true).setColorFormats(new int[]{0x7f420888}).build()).build());
        MainActivity activity = start();

        // Each channel answers a list of maps; the first entry is the device registered above.
        Map<?, ?> camera = (Map<?, ?>) ((List<?>) call(activity, "life_side/android_camera_capabilities", "getCameraCapabilities")).get(0);
        assertEquals(CameraCharacteristics.LENS_FACING_FRONT, camera.get("facing"));
        assertEquals(270, camera.get("sensorOrientation"));
        // Sizes come back as width "x" height strings.
        assertEquals(List.of("1920x1080"), camera.get("outputSizes"));
        Map<?, ?> encoder = (Map<?, ?>) ((List<?>) call(activity, "life_side/video_encoder_capabilities", "getVideoEncoders")).get(0);
        assertEquals("avc.encoder", encoder.get("name"));
        assertEquals(true, encoder.get("hardwareAccelerated"));
        assertEquals(MediaFormat.MIMETYPE_VIDEO_AVC, ((Map<?, ?>) ((List<?>) encoder.get("types")).get(0)).get("mimeType"));
    }
}
