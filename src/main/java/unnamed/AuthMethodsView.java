/*
 * Builds the links to other login methods, one TextView per method, each running the Runnable
 * given for it on click. The SMS and Apple links are always added. The WeChat link exists only
 * when an icon was decoded, and that icon sits at the link's left edge.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mobile.auth.gatewayauth.AuthUIConfig;

/**
 * The branded page's other ways to log in: another number by SMS, Apple and, with its icon,
 * WeChat. Compact puts them in one row, else in a column.
 */
public final class AuthMethodsView {
    /**
     * Returns the container for the caller to place. Orientation follows compact, and centre
     * gravity lines the links up in either direction.
     */
    public static LinearLayout create(Activity activity, AuthUIConfig config, boolean compact, Object layout, BitmapDrawable wechatIcon, Runnable onSms, Runnable onApple, Runnable onWechat) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(compact ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        method(view, config, "其他手机号登录", onSms);
        method(view, config, "Apple 登录", onApple);
        if (wechatIcon != null) method(view, config, "微信登录", onWechat).setCompoundDrawablesWithIntrinsicBounds(wechatIcon, null, null, null);
        return view;
    }

    private static TextView method(LinearLayout parent, AuthUIConfig config, String text, Runnable action) {
        TextView method = new TextView(parent.getContext());
        method.setText(text);
        // Link colour comes from the SDK config's switchAccTextColor, so the links match the
        // page's own switch-account text.
        method.setTextColor(config.switchAccTextColor);
        // These padding values are raw pixels.
        method.setPadding(24, 24, 24, 24);
        method.setOnClickListener(v -> action.run());
        parent.addView(method);
        // Returned so the caller can decorate the view further, as create does with the WeChat
        // icon.
        return method;
    }
}
