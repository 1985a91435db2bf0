package com.mobile.auth.gatewayauth;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.UUID;

/**
 * Stand-in for the login SDK's login page: shows the AuthUIConfig (nav bar, a masked number, login
 * button, switch link, privacy box and links) and the registered custom views. It reports 600001
 * when shown; a login tap reports the click 700002 and, with the box checked, 600000 and a new
 * token; back reports 700000, the switch link 700001.
 */
public class LoginAuthActivity extends Activity {
    public Button loginButton;
    public CheckBox checkBox;
    public TextView switchLink;
    private PhoneNumberAuthHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        helper = PhoneNumberAuthHelper.instance;
        helper.page = this;
        AuthUIConfig config = helper.config;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        root.setBackground(config.pageBackground);
        if (!config.navHidden) {
            TextView nav = text(config.navText, config.navTextColor, root);
            nav.setBackgroundColor(config.navColor);
            nav.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));
        }
        if (!config.logoHidden) {
            // Placeholder logo: one solid square.
            View logo = new View(this);
            logo.setBackgroundColor(config.numberColor);
            root.addView(logo, dp(64), dp(64));
        }
        // Always eleven asterisks here, where the SDK's page shows the carrier's masked number for
        // the SIM.
        text("***********", config.numberColor, root).setTextSize(24);
        text("本机号码认证", config.sloganTextColor, root);
        loginButton = new Button(this);
        loginButton.setText(config.logBtnText);
        loginButton.setTextColor(config.logBtnTextColor);
        loginButton.setBackground(config.logBtnBackground);
        loginButton.setOnClickListener(v -> {
            boolean checked = checkBox.isChecked();
            if (helper.clickListener != null) helper.clickListener.onClick("700002", this, "{\"isChecked\":" + checked + "}");
            if (checked) {
                loginButton.setEnabled(false);
                // The token here is a random UUID made at once, while the SDK's token comes back
                // from the carrier's network.
                helper.answer(helper.authListener, "600000", UUID.randomUUID().toString());
            }
        });
        root.addView(loginButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(config.logBtnHeight)));
        switchLink = text(config.switchAccText, config.switchAccTextColor, root);
        switchLink.setVisibility(config.switchAccHidden ? View.GONE : View.VISIBLE);
        switchLink.setOnClickListener(v -> leave("700001"));
        for (View custom : helper.customViews.values()) {
            if (custom.getParent() instanceof ViewGroup) ((ViewGroup) custom.getParent()).removeView(custom);
            root.addView(custom);
        }
        LinearLayout privacy = new LinearLayout(this);
        checkBox = new CheckBox(this);
        checkBox.setChecked(config.privacyState);
        checkBox.setVisibility(config.checkboxHidden ? View.GONE : View.VISIBLE);
        privacy.addView(checkBox);
        text("我已阅读并同意", config.privacyColor, privacy);
        link(config.privacyOneName, config.privacyOneUrl, privacy);
        link(config.privacyTwoName, config.privacyTwoUrl, privacy);
        root.addView(privacy);
        setContentView(root);
        helper.answer(helper.authListener, "600001", null);
    }

    @Override
    public void onBackPressed() {
        leave("700000");
    }

    /** Reports the code; the page closes itself unless the app controls that. */
    private void leave(String code) {
        helper.answer(helper.authListener, code, null);
        if (!helper.userControlCancel) finish();
    }

    private void link(String name, String url, LinearLayout parent) {
        text("《" + name + "》", helper.config.privacyLinkColor, parent).setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))));
    }

    private TextView text(String value, int color, LinearLayout parent) {
        TextView view = new TextView(this);
        view.setText(value);
        view.setTextColor(color);
        view.setGravity(Gravity.CENTER);
        parent.addView(view);
        return view;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
