/*
 * Holds shared constants: integer message codes that GameHandler switches on, integer request
 * codes, and string callback names. The handler codes run from 1 to 7, and the request codes reuse
 * 4 to 6. Each group must therefore stay on its own channel, Message.what or request code, or the
 * values will be confused.
 */
package com.netease.common;

public class Const {
    /**
     * Each handler_ value is a case in GameHandler.handleMessage; a new code needs a matching case
     * there, or the message is ignored.
     */
    public static final int handler_open_netsetting = 0X0001;
    public static final int handler_register_device_state = 0X0002;
    public static final int handler_unregister_device_state = 0X0003;
    public static final int handler_start_choose_image = 0X0004;
    public static final int handler_setClipBoradData = 0X0005;
    public static final int handler_open_url = 0x0006;
    public static final int handler_invoke_platform = 0x0007;

    /**
     * These share numeric values with handler_start_choose_image, handler_setClipBoradData and
     * handler_open_url, so they must not be mixed with handler codes.
     */
    public static final int request_code_pick_gallery = 0X0004;
    public static final int reuqest_code_take_photo = 0X0005;
    public static final int request_code_crop_photo = 0X0006;
    
    // 回调函数
    public static final String cb_voice_record_finish = "cb_voice_record_finish";
    public static final String cb_voice_playback_finish = "cb_voice_playback_finish";
    public static final String cb_voice_upload_finish = "cb_voice_upload_finish";
    public static final String cb_voice_download_finish = "cb_voice_download_finish";
    public static final String cb_voice_translated_finish = "cb_voice_translated_finish";
    public static final String cb_voice_request_permission = "cb_voice_request_permission";
    
    public static final String cb_storage_request_permission = "cb_storage_request_permission";

    public static final String cb_screen_shot_callback = "cb_screen_shot_callback";
    public static final String cb_share_token = "cb_share_token";

    public static final String cb_create_qrcode = "cb_create_qrcode";

    public static final String cb_on_update_lbs_info = "cb_on_update_lbs_info";
    public static final String cb_on_contact_get = "cb_on_contact_get";

    public static final String cb_daren_update = "cb_daren_update";
    public static final String cb_quest = "cb_quest";

    public static final String cb_talk_speak_begin = "cb_talk_speak_begin";
    public static final String cb_talk_speak_end = "cb_talk_speak_end";
    public static final String cb_talk_error = "cb_talk_error";
    public static final String cb_talk_reconnect_success = "cb_talk_reconnect_success";
    public static final String cb_talk_connect_success = "cb_talk_connect_success";
    public static final String cb_talk_resume = "cb_talk_resume";
    /**
     * Unlike the others, this value differs from its field name by an _android suffix, so code
     * that matches on the string must use the value.
     */
    public static final String cb_extend_func = "cb_extend_func_android";
    public static final String cb_network_state_changed = "cb_network_state_changed";

    public static final String cb_patchUpdate_merge_apk = "cb_patchUpdate_merge_apk";
}
