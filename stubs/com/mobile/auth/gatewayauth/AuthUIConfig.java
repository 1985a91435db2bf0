/*
 * Builder setters write directly into a single AuthUIConfig that create returns as is, so every
 * create call on one builder gives the same object, and setters called afterwards still change it.
 */
package com.mobile.auth.gatewayauth;

import android.graphics.drawable.Drawable;

/** Stand-in for the login SDK's page settings, which LoginAuthActivity shows (heights in dp). */
public final class AuthUIConfig {
    public String navText, logBtnText, switchAccText, privacyOneName, privacyOneUrl, privacyTwoName, privacyTwoUrl;
    public int navColor, navTextColor, numberColor, sloganTextColor, logBtnTextColor, logBtnHeight, switchAccTextColor, privacyColor, privacyLinkColor;
    public boolean navHidden, logoHidden, switchAccHidden, checkboxHidden, privacyState;
    public Drawable pageBackground, logBtnBackground;

    public static final class Builder {
        private final AuthUIConfig config = new AuthUIConfig();

        public Builder setNavText(String v) { config.navText = v; return this; }
        public Builder setNavColor(int v) { config.navColor = v; return this; }
        public Builder setNavTextColor(int v) { config.navTextColor = v; return this; }
        public Builder setNavHidden(boolean v) { config.navHidden = v; return this; }
        public Builder setPageBackgroundDrawable(Drawable v) { config.pageBackground = v; return this; }
        public Builder setNumberColor(int v) { config.numberColor = v; return this; }
        public Builder setSloganTextColor(int v) { config.sloganTextColor = v; return this; }
        public Builder setLogoHidden(boolean v) { config.logoHidden = v; return this; }
        public Builder setLogBtnText(String v) { config.logBtnText = v; return this; }
        public Builder setLogBtnTextColor(int v) { config.logBtnTextColor = v; return this; }
        public Builder setLogBtnHeight(int v) { config.logBtnHeight = v; return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable v) { config.logBtnBackground = v; return this; }
        public Builder setSwitchAccHidden(boolean v) { config.switchAccHidden = v; return this; }
        public Builder setSwitchAccText(String v) { config.switchAccText = v; return this; }
        public Builder setSwitchAccTextColor(int v) { config.switchAccTextColor = v; return this; }
        public Builder setCheckboxHidden(boolean v) { config.checkboxHidden = v; return this; }
        public Builder setPrivacyState(boolean v) { config.privacyState = v; return this; }
        /** The stand-in shows no alert for an unchecked box. */
        public Builder setPrivacyAlertIsNeedShow(boolean v) { return this; }
        public Builder setAppPrivacyOne(String name, String url) { config.privacyOneName = name; config.privacyOneUrl = url; return this; }
        public Builder setAppPrivacyTwo(String name, String url) { config.privacyTwoName = name; config.privacyTwoUrl = url; return this; }
        public Builder setAppPrivacyColor(int base, int link) { config.privacyColor = base; config.privacyLinkColor = link; return this; }

        public AuthUIConfig create() {
            return config;
        }
    }
}
