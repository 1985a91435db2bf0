/*
 * White, opaque View built in code; it draws nothing but its background.
 */
package unnamed;

import android.content.Context;
import android.view.View;

/**
 * The launch overlay: a plain solid-colour view that covers the Flutter view until its first
 * frame.
 */
public final class LaunchView extends View {
    public LaunchView(Context context) {
        super(context);
        setBackgroundColor(0xFFFFFFFF);
    }
}
