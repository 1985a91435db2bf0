/*
 * Builds the branded top section of the number-auth page as an AuthView: a vertical layout with an
 * optional button bar over a fixed-height artwork image. create also hides the SDK's navigation
 * bar through the config builder, so the builder must be built after create for that to apply.
 * prepare is called on its own and only colours the page activity's status bar.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mobile.auth.gatewayauth.AuthUIConfig;

/**
 * The branded login page: a bar with back and skip, then the artwork (image bytes; without them a
 * plain placeholder), over the SDK's page, whose own bar it hides.
 */
public final class BrandedAuthPage {
    /** Null for artwork that cannot be shown (not image bytes, or bytes that do not decode). */
    public static AuthView create(Activity activity, AuthUIConfig.Builder builder, Object artwork, Object layout, boolean showBack, boolean allowSkip, Runnable onBack, Runnable onSkip) {
        // With no artwork, a solid opaque colour serves as the placeholder. Given artwork goes
        // through IconDecoder, which returns null for anything but decodable image bytes.
        Drawable art = artwork == null ? new ColorDrawable(0xFFE3EEDB) : IconDecoder.decode(activity, artwork);
        // Returning before setNavHidden leaves the builder untouched when the artwork is rejected,
        // so the SDK keeps its own bar.
        if (art == null) return null;
        builder.setNavHidden(true);
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        // The bar is added even with both buttons off; it then has no children and takes no
        // height.
        if (showBack) bar.addView(button(activity, "返回", onBack));
        if (allowSkip) bar.addView(button(activity, "跳过", onSkip));
        page.addView(bar);
        ImageView image = new ImageView(activity);
        image.setImageDrawable(art);
        // Height is 160 dp converted with the display density; at density 2.75 that gives 440
        // pixels.
        page.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, (int) (160 * activity.getResources().getDisplayMetrics().density));
        return new AuthView(page);
    }

    /** A white status bar over the white page. */
    public static void prepare(Activity page) {
        page.getWindow().setStatusBarColor(0xFFFFFFFF);
    }

    private static Button button(Activity activity, String text, Runnable action) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(v -> action.run());
        return button;
    }
}
