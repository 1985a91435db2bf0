package unnamed;

import android.content.Intent;
import android.os.Bundle;

import java.util.HashSet;

/** Stand-in for the Flutter embedding's FlutterShellArgs: each extra of the intent as a "--key=value" shell argument. */
public final class FlutterShellArgs {
    public final HashSet<String> args = new HashSet<>();

    public static FlutterShellArgs fromIntent(Intent intent) {
        FlutterShellArgs shellArgs = new FlutterShellArgs();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Every extra is passed on here, whereas Flutter reads only the flags it knows.
            for (String key : extras.keySet()) {
                shellArgs.args.add("--" + key + "=" + extras.get(key));
            }
        }
        return shellArgs;
    }
}
