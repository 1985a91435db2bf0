/*
 * Holds the branded page's view and pins it to the top of the activity's content frame, full width
 * and as tall as its content.
 */
package unnamed;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** The branded page's own view, laid over the top of the SDK's login page. */
public final class AuthView {
    public View view;

    public AuthView(View view) {
        this.view = view;
    }

    /**
     * Does nothing when there is no view or it already sits in this frame, so repeated calls are
     * harmless. A view still held by another parent is removed first, because Android throws when
     * a child that already has a parent is added.
     */
    public void attach(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (view == null || view.getParent() == content) return;
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        content.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }
}
