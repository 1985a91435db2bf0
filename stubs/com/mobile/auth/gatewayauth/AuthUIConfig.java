package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/** Stand-in for the login SDK's page settings, which LoginAuthActivity shows (heights in dp). */
public final class AuthUIConfig {
    public String navText, logBtnText, switchAccText, privacyOneName, privacyOneUrl, privacyTwoName, privacyTwoUrl;
    public int navColor, navTextColor, numberColor, sloganTextColor, logBtnTextColor, logBtnHeight, switchAccTextColor, privacyColor, privacyLinkColor;
    public boolean navHidden, logoHidden, switchAccHidden, checkboxHidden, privacyState;
    public Drawable pageBackground, logBtnBackground;

    public static final class Builder {
        private final AuthUIConfig c = new AuthUIConfig();

        public Builder setNavText(String v) { c.navText = v; return this; }
        public Builder setNavColor(int v) { c.navColor = v; return this; }
        public Builder setNavTextColor(int v) { c.navTextColor = v; return this; }
        public Builder setNavHidden(boolean v) { c.navHidden = v; return this; }
        public Builder setPageBackgroundDrawable(Drawable v) { c.pageBackground = v; return this; }
        public Builder setNumberColor(int v) { c.numberColor = v; return this; }
        public Builder setSloganTextColor(int v) { c.sloganTextColor = v; return this; }
        public Builder setLogoHidden(boolean v) { c.logoHidden = v; return this; }
        public Builder setLogBtnText(String v) { c.logBtnText = v; return this; }
        public Builder setLogBtnTextColor(int v) { c.logBtnTextColor = v; return this; }
        public Builder setLogBtnHeight(int v) { c.logBtnHeight = v; return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable v) { c.logBtnBackground = v; return this; }
        public Builder setSwitchAccHidden(boolean v) { c.switchAccHidden = v; return this; }
        public Builder setSwitchAccText(String v) { c.switchAccText = v; return this; }
        public Builder setSwitchAccTextColor(int v) { c.switchAccTextColor = v; return this; }
        public Builder setCheckboxHidden(boolean v) { c.checkboxHidden = v; return this; }
        public Builder setPrivacyState(boolean v) { c.privacyState = v; return this; }
        /** The stand-in shows no alert for an unchecked box. */
        public Builder setPrivacyAlertIsNeedShow(boolean v) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { c.privacyOneName = name; c.privacyOneUrl = url; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { c.privacyTwoName = name; c.privacyTwoUrl = url; return this; }
        public Builder setAppPrivacyColor(int base, int link) { c.privacyColor = base; c.privacyLinkColor = link; return this; }

        public AuthUIConfig create() {
            return c;
        }
    }
}
