package com.netease.sr101Startup;

public final class R {
    public static final class array {
        public static final int unisdk_country_codes = 2131361792;
    }
    public static final class bool {
        public static final int unisdk__config_landscape = 2131099648;
        public static final int unisdk_common_isTablet = 2131099649;
    }
    public static final class color {
        public static final int netease_mpay__login_codescan_possible_result_points = 2131165195;
        public static final int netease_mpay__login_codescan_result_points = 2131165196;
        public static final int netease_mpay__login_codescan_result_view = 2131165197;
        public static final int netease_mpay__login_codescan_viewfinder_laser = 2131165198;
        public static final int netease_mpay__login_codescan_viewfinder_mask = 2131165199;
        public static final int unisdk__anti_addiction_font_13 = 2131165188;
        public static final int unisdk__anti_addiction_font_15 = 2131165189;
        public static final int unisdk__font_h15 = 2131165185;
        public static final int unisdk__font_h15_pressed = 2131165186;
        public static final int unisdk__font_h16 = 2131165187;
        public static final int unisdk__transparent = 2131165184;
        public static final int unisdk_alert_dialog__selector_font_h15 = 2131165202;
        public static final int unisdk_protocol_color_dark_green = 2131165192;
        public static final int unisdk_protocol_color_dark_red = 2131165194;
        public static final int unisdk_protocol_color_light_green = 2131165191;
        public static final int unisdk_protocol_color_light_red = 2131165193;
        public static final int unisdk_protocol_color_white = 2131165190;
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
        public static final int unisdk_protocol_view_bottom_height = 2131230739;
        public static final int unisdk_protocol_view_btn_width = 2131230740;
        public static final int unisdk_protocol_view_top_height = 2131230738;
    }
    public static final class drawable {
        public static final int unisdk_alert_dialog__img_bg = 2130837522;
        public static final int unisdk_alert_dialog__negative_btn = 2130837523;
        public static final int unisdk_alert_dialog__negative_btn_normal = 2130837524;
        public static final int unisdk_alert_dialog__negative_btn_pressed = 2130837525;
        public static final int unisdk_alert_dialog__positive_btn = 2130837526;
        public static final int unisdk_alert_dialog__positive_btn_normal = 2130837527;
        public static final int unisdk_alert_dialog__positive_btn_pressed = 2130837528;
        public static final int unisdk_protocol_green_btn_selector = 2130837529;
        public static final int unisdk_protocol_left = 2130837530;
        public static final int unisdk_protocol_left_white = 2130837531;
        public static final int unisdk_protocol_line = 2130837532;
        public static final int unisdk_protocol_logo = 2130837533;
        public static final int unisdk_protocol_logo_envoy = 2130837534;
        public static final int unisdk_protocol_logo_long = 2130837535;
        public static final int unisdk_protocol_red_btn_selector = 2130837536;
        public static final int unisdk_protocol_right = 2130837537;
        public static final int unisdk_protocol_right_white = 2130837538;
        public static final int unisdk_webview_close = 2130837539;
    }
    public static final class id {
        public static final int netease_mpay__codescanner_decode = 2131427328;
        public static final int netease_mpay__codescanner_decode_failed = 2131427329;
        public static final int netease_mpay__codescanner_decode_succeeded = 2131427330;
        public static final int netease_mpay__codescanner_launch_product_query = 2131427331;
        public static final int netease_mpay__codescanner_quit = 2131427332;
        public static final int netease_mpay__codescanner_restart_preview = 2131427333;
        public static final int netease_mpay__codescanner_return_scan_result = 2131427334;
        public static final int progressBar1 = 2131427368;
        public static final int protocol_agree_tv = 2131427363;
        public static final int protocol_center_layout = 2131427364;
        public static final int unisdk__alert_btn_divider = 2131427350;
        public static final int unisdk__alert_dialog_footer = 2131427345;
        public static final int unisdk__alert_dialog_selector = 2131427348;
        public static final int unisdk__alert_message = 2131427347;
        public static final int unisdk__alert_negative = 2131427349;
        public static final int unisdk__alert_positive = 2131427351;
        public static final int unisdk__alert_title = 2131427346;
        public static final int unisdk_protocol_accept_btn = 2131427362;
        public static final int unisdk_protocol_accept_ll = 2131427361;
        public static final int unisdk_protocol_botttom_layout = 2131427356;
        public static final int unisdk_protocol_confirm_btn = 2131427358;
        public static final int unisdk_protocol_confirm_ll = 2131427357;
        public static final int unisdk_protocol_left_btn = 2131427365;
        public static final int unisdk_protocol_logo_iv = 2131427353;
        public static final int unisdk_protocol_page_tv = 2131427355;
        public static final int unisdk_protocol_reject_btn = 2131427360;
        public static final int unisdk_protocol_reject_ll = 2131427359;
        public static final int unisdk_protocol_right_btn = 2131427366;
        public static final int unisdk_protocol_title_tv = 2131427354;
        public static final int unisdk_protocol_top_layout = 2131427352;
        public static final int unisdk_protocol_tv = 2131427367;
    }
    public static final class layout {
        public static final int unisdk_alert_dialog_view = 2130903044;
        public static final int unisdk_protocol_view = 2130903045;
        public static final int unisdk_webview_progressdialog = 2130903046;
    }
    public static final class string {
        public static final int export_ef_alert_cancel = 2131034115;
        public static final int export_ef_alert_confirm = 2131034114;
        public static final int export_ef_alert_message = 2131034113;
        public static final int export_ef_alert_title = 2131034112;
        public static final int netease_mpay__login_scancode_msg_camera_open_error = 2131034123;
        public static final int netease_mpay__login_scancode_msg_camera_set_mask_error = 2131034124;
        public static final int unisdk_alert_dialog_info = 2131034117;
        public static final int unisdk_alert_dialog_positive = 2131034118;
        public static final int unisdk_alert_dialog_tips = 2131034116;
        public static final int unisdk_protocol_accept = 2131034121;
        public static final int unisdk_protocol_confirm = 2131034120;
        public static final int unisdk_protocol_reject = 2131034122;
        public static final int unisdk_protocol_title = 2131034119;
    }
    public static final class style {
        public static final int UniAlertDialog = 2131296256;
        public static final int UniAlertDialog_AlertDialog = 2131296260;
        public static final int UniAlertDialog_AntiAddiction = 2131296266;
        public static final int UniAlertDialog_AntiAddiction_FontTheme = 2131296267;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H13 = 2131296268;
        public static final int UniAlertDialog_AntiAddiction_FontTheme_H15 = 2131296269;
        public static final int UniAlertDialog_FontTheme = 2131296261;
        public static final int UniAlertDialog_FontTheme_H15 = 2131296262;
        public static final int UniAlertDialog_FontTheme_H16 = 2131296263;
        public static final int UniAlertDialog_Shadow = 2131296264;
        public static final int UniAlertDialog_Shadow_02 = 2131296265;
        public static final int UniAlertDialog_Window = 2131296257;
        public static final int UniAlertDialog_Window_02 = 2131296258;
        public static final int UniAlertDialog_Window_02_Dialog = 2131296259;
        public static final int unisdk_protocol_dialog = 2131296270;
        public static final int unisdk_webview_dialog = 2131296271;
    }
}
