package com.netease.ntunisdk;

public final class R {
    public static final class attr {
    }

    public static final class bool {
        public static final int unisdk__config_landscape = 2131099648;
        public static final int unisdk_common_isTablet = 2131099649;
    }

    public static final class color {
        public static final int unisdk__anti_addiction_font_13 = 2131165188;
        public static final int unisdk__anti_addiction_font_15 = 2131165189;
        public static final int unisdk__font_h15 = 2131165185;
        public static final int unisdk__font_h15_pressed = 2131165186;
        public static final int unisdk__font_h16 = 2131165187;
        public static final int unisdk__transparent = 2131165184;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2131165202;
    }

    public static final class dimen {
        public static final int unisdk__anti_addiction_dialog_width = 2131230735;
        public static final int unisdk__anti_addiction_font_13 = 2131230736;
        public static final int unisdk__anti_addiction_font_15 = 2131230737;
        public static final int unisdk__btn_02_height = 2131230731;
        public static final int unisdk__btn_02_width = 2131230730;
        public static final int unisdk__dialog_content_max_height = 2131230727;
        public static final int unisdk__font_h15 = 2131230728;
        public static final int unisdk__font_h16 = 2131230729;
        public static final int unisdk__shadow_btn_02_landscape_height = 2131230732;
        public static final int unisdk__space_10 = 2131230723;
        public static final int unisdk__space_15 = 2131230724;
        public static final int unisdk__space_20 = 2131230725;
        public static final int unisdk__space_5 = 2131230720;
        public static final int unisdk__space_53 = 2131230726;
        public static final int unisdk__space_6 = 2131230721;
        public static final int unisdk__space_9 = 2131230722;
        public static final int unisdk__window_inner_02_height = 2131230734;
        public static final int unisdk__window_inner_02_width = 2131230733;
    }

    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 2130837522;
        public static final int unisdk_alert_dialog__negative_btn = 2130837523;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2130837524;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2130837525;
        public static final int unisdk_alert_dialog__positive_btn = 2130837526;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2130837527;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2130837528;
        public static final int unisdk_webview_close = 2130837539;
    }

    public static final class id {
        public static final int progressBar1 = 2131427368;
        public static final int unisdk__alert_btn_divider = 2131427350;
        public static final int unisdk__alert_dialog_footer = 2131427345;
        public static final int unisdk__alert_dialog_selector = 2131427348;
        public static final int unisdk__alert_message = 2131427347;
        public static final int unisdk__alert_negative = 2131427349;
        public static final int unisdk__alert_positive = 2131427351;
        public static final int unisdk__alert_title = 2131427346;
    }

    public static final class layout {
        public static final int unisdk_alert_dialog_view = 2130903044;
        public static final int unisdk_webview_progressdialog = 2130903046;
    }

    public static final class string {
        public static final int unisdk_alert_dialog_info = 2131034117;
        public static final int unisdk_alert_dialog_positive = 2131034118;
        public static final int unisdk_alert_dialog_tips = 2131034116;
        public static final int unisdk_lbs_permission_deny = 2131034146;
        public static final int unisdk_lbs_permission_deny_dialog_pos_btn = 2131034148;
        public static final int unisdk_lbs_permission_deny_more = 2131034147;
        public static final int unisdk_lbs_permission_message = 2131034149;
        public static final int unisdk_lbs_permission_tips = 2131034150;
    }

    public static final class style {
        public static final int NeteaseUniSDK = 2131296273;
        public static final int NeteaseUniSDK_AlertDialog = 2131296286;
        public static final int NeteaseUniSDK_AntiAddiction = 2131296274;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme = 2131296275;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H13 = 2131296276;
        public static final int NeteaseUniSDK_AntiAddiction_FontTheme_H15 = 2131296277;
        public static final int NeteaseUniSDK_FontTheme = 2131296278;
        public static final int NeteaseUniSDK_FontTheme_H15 = 2131296279;
        public static final int NeteaseUniSDK_FontTheme_H16 = 2131296280;
        public static final int NeteaseUniSDK_Shadow = 2131296281;
        public static final int NeteaseUniSDK_Shadow_02 = 2131296282;
        public static final int NeteaseUniSDK_Window = 2131296283;
        public static final int NeteaseUniSDK_Window_02 = 2131296284;
        public static final int NeteaseUniSDK_Window_02_Dialog = 2131296285;
        public static final int unisdk_webview_dialog = 2131296271;
    }
}
