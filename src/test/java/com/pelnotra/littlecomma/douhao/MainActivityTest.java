package com.pelnotra.littlecomma.douhao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.FeatureInfo;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

import unnamed.RendererPolicy;
import unnamed.k9;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void freshProcess() {
        RendererPolicy.skiaFallback = null;
        k9.E().a.b = false;
    }

    @Test
    public void startsWithChannelsAndLaunchViewUntilFirstFrame() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        assertNotNull(activity.launchView.getParent());
        controller.start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.launchView);
        assertTrue(activity.fullyDrawn);
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        vulkan.version = 0x403000;
        shadowOf(activity.getPackageManager()).addSystemAvailableFeature(vulkan);
        Map<?, ?> info = (Map<?, ?>) activity.engine.c.e.send("life_side/world_canvas_performance", "getDeviceInfo", null).value;
        assertEquals(32, info.size());
        assertEquals(0x403000, info.get("vulkanHardwareVersion"));
        assertNull(info.get("vulkanHardwareLevel"));
    }
}
