/*
 * Lists encoders from MediaCodecList with ALL_CODECS, which includes codecs outside the regular
 * set. For each encoder it gathers one capability map per MIME type that has video capabilities.
 * Encoders with no such type are left out, so audio-only encoders vanish. Each range goes out as a
 * two-element list of lower and upper bound.
 */
package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.util.Range;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * life_side/video_encoder_capabilities: getVideoEncoders answers the device's video encoders with
 * their types and capabilities. It runs on the channel's background task queue.
 */
public final class EncoderCallHandler implements MethodCallHandler {
    public EncoderCallHandler(int behaviour) {
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        if (!call.method.equals("getVideoEncoders")) {
            result.notImplemented();
            return;
        }
        ArrayList<HashMap<String, Object>> encoders = new ArrayList<>();
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            ArrayList<HashMap<String, Object>> types = new ArrayList<>();
            for (String type : info.getSupportedTypes()) {
                // Audio types give null VideoCapabilities and are skipped.
                MediaCodecInfo.VideoCapabilities video = info.getCapabilitiesForType(type).getVideoCapabilities();
                if (video == null) {
                    continue;
                }
                HashMap<String, Object> capabilities = new HashMap<>();
                capabilities.put("mimeType", type);
                capabilities.put("widths", bounds(video.getSupportedWidths()));
                capabilities.put("heights", bounds(video.getSupportedHeights()));
                // Bitrate bounds are in bits per second; frame rates are in frames per second.
                capabilities.put("bitrates", bounds(video.getBitrateRange()));
                capabilities.put("frameRates", bounds(video.getSupportedFrameRates()));
                types.add(capabilities);
            }
            if (types.isEmpty()) {
                continue;
            }
            HashMap<String, Object> encoder = new HashMap<>();
            encoder.put("name", info.getName());
            // Known from API 29 only.
            encoder.put("hardwareAccelerated", Build.VERSION.SDK_INT >= 29 ? info.isHardwareAccelerated() : null);
            encoder.put("types", types);
            encoders.add(encoder);
        }
        result.success(encoders);
    }

    /**
     * Example: a width range from 176 to 1920 becomes [176, 1920].
     */
    private static List<Integer> bounds(Range<Integer> range) {
        return Arrays.asList(range.getLower(), range.getUpper());
    }
}
