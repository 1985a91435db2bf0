/*
 * Replays a script of platform-channel traffic against the real MainActivity inside Robolectric
 * and prints what comes back. Each script line is split into a channel, a method or listen, and
 * JSON arguments. toJava turns the arguments into Java maps and lists, and they go to the engine's
 * BinaryMessenger. After each line the main looper is drained and every activity the app started
 * is built in turn, so a call that opens a page gets that page's own reports before the next line
 * runs. Listen answers are printed again at the end, with everything they gathered.
 */
package com.pelnotra.littlecomma.douhao;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import unnamed.BinaryMessenger;

/**
 * The README's example (not a test): starts MainActivity under Robolectric and plays the Dart side
 * from the file named by -Dcalls, one "<channel> <method> <JSON arguments>" or
 * "listen <channel> <JSON arguments>" a line. It prints each reply and the events received, and
 * starts each activity that the app asks Android to start, as the launcher would.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {
    /**
     * Runs as a JUnit test only so the Robolectric runner can host it; it asserts nothing. Without
     * -Dcalls, System.getProperty gives null and Paths.get throws a NullPointerException.
     */
    @Test
    public void run() throws Exception {
        // The simulated device reports Vulkan, as a real one does.
        FeatureInfo vulkan = new FeatureInfo();
        vulkan.name = "android.hardware.vulkan.version";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addSystemAvailableFeature(vulkan);
        // With window focus, as a device gives the launched activity.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
        BinaryMessenger messenger = activity.engine.dartExecutor.binaryMessenger;
        // Keyed by the whole script line, in script order. A line that repeats word for word keeps
        // its first place but holds the newer answer.
        LinkedHashMap<String, Object> answers = new LinkedHashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            // Splits into at most three parts, so spaces inside the JSON stay in the last one:
            // listen ch {"a": 1} gives listen, ch and {"a": 1}.
            String[] words = line.trim().split(" ", 3);
            // A blank line splits into one word and is skipped. Only a # at the very first
            // character marks a comment.
            if (words.length < 2 || line.startsWith("#")) {
                continue;
            }
            // nextValue reads one JSON value from the third part; a line with only two words sends
            // null arguments.
            Object arguments = words.length > 2 ? toJava(new JSONTokener(words[2]).nextValue()) : null;
            answers.put(line, words[0].equals("listen")
                    ? messenger.listen(words[1], arguments)
                    : messenger.send(words[0], words[1], arguments));
            // Drains posted work first, so any starts that the call caused are recorded before the
            // loop looks for them.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            // Each built activity may start another, so the loop runs until Robolectric has no
            // recorded start left, idling after each build.
            while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                System.out.println("started " + started.getComponent());
                // asSubclass throws ClassCastException if the started component is not an
                // Activity.
                Robolectric.buildActivity(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Activity.class), started).setup();
                shadowOf(Looper.getMainLooper()).idle();
            }
            System.out.println(line + "\n  -> " + answers.get(line));
        }
        // Listen answers are printed again because their sinks keep collecting events after their
        // own line; send answers are not repeated.
        answers.forEach((line, answer) -> System.out.print(line.startsWith("listen") ? "at the end, " + line + "\n  -> " + answer + "\n" : ""));
        System.out.println("RendererCompatibility shell arguments: " + String.join(" ", unnamed.FlutterInjector.instance().flutterLoader.shellArgs));
    }

    /**
     * Turns org.json values into HashMap, ArrayList and plain values, recursing into nested
     * objects and arrays. JSONObject.NULL becomes Java null, and key order is not kept.
     */
    private static Object toJava(Object json) throws Exception {
        if (json instanceof JSONObject) {
            HashMap<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, toJava(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) {
                list.add(toJava(((JSONArray) json).get(i)));
            }
            return list;
        }
        return json == JSONObject.NULL ? null : json;
    }
}
