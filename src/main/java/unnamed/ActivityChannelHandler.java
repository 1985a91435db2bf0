/*
 * Answers device questions from the Flutter side for one of two channels, chosen by the index
 * given at construction. Channel 0 walks every camera through CameraManager and returns one map
 * per camera. Any other index forwards getDeviceInfo to the activity. A wrong method name gets
 * notImplemented, so the Dart side can tell it apart from a real error.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.graphics.ImageFormat;
import android.util.Size;

import com.pelnotra.littlecomma.douhao.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Serves two channels of the activity: 0, life_side/android_camera_capabilities
 * (getCameraCapabilities); 1, life_side/world_canvas_performance (getDeviceInfo).
 */
public final class ActivityChannelHandler implements MethodCallHandler {
    /**
     * Source of both the camera system service and getDeviceInfo.
     */
    private final MainActivity activity;
    /**
     * 0 selects the camera branch; every other value falls to the default branch in onMethodCall.
     */
    private final int channel;

    public ActivityChannelHandler(MainActivity activity, int channel) {
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        switch (channel) {
            case 0:
                if (!call.method.equals("getCameraCapabilities")) {
                    result.notImplemented();
                    return;
                }
                // CameraManager calls throw, for example CameraAccessException, when the camera
                // service cannot be reached. Any exception becomes a camera_unavailable error
                // carrying its message, so the caller always gets an answer.
                try {
                    result.success(cameras());
                } catch (Exception e) {
                    result.error("camera_unavailable", e.getMessage(), null);
                }
                return;
            default:
                if (!call.method.equals("getDeviceInfo")) {
                    result.notImplemented();
                    return;
                }
                result.success(activity.getDeviceInfo());
        }
    }

    /**
     * Returns one map per camera id, in the order the manager lists them. facing, hardwareLevel
     * and sensorOrientation are the raw integer values from CameraCharacteristics, or null when
     * the key is absent.
     */
    private ArrayList<HashMap<String, Object>> cameras() throws Exception {
        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        ArrayList<HashMap<String, Object>> cameras = new ArrayList<>();
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            StreamConfigurationMap streams = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            ArrayList<String> sizes = new ArrayList<>();
            // A camera with no stream configuration map, or no YUV_420_888 sizes, still appears,
            // with an empty size list.
            Size[] outputSizes = streams != null ? streams.getOutputSizes(ImageFormat.YUV_420_888) : null;
            if (outputSizes != null) {
                for (Size size : outputSizes) {
                    // Size.toString gives width x height, for example 1920x1080, so sizes travel
                    // as strings.
                    sizes.add(size.toString());
                }
            }
            HashMap<String, Object> camera = new HashMap<>();
            camera.put("id", id);
            camera.put("facing", characteristics.get(CameraCharacteristics.LENS_FACING));
            camera.put("hardwareLevel", characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL));
            camera.put("sensorOrientation", characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));
            camera.put("outputSizes", sizes);
            cameras.add(camera);
        }
        return cameras;
    }
}
