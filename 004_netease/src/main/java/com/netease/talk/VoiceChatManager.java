/*
 * Shares one NgVoiceManager across the app through static methods. create fetches it once for an
 * activity and attaches a VoiceChatCallback. destory clears it and resets the init flag, so a
 * later create builds a new one. Every other method forwards straight to the stored instance, so
 * create must have succeeded first; otherwise those calls throw NullPointerException.
 * setVoiceSetting packs its four arguments into a new NgVoiceSettings object and hands it to the
 * manager.
 */
package com.netease.talk;

import android.app.Activity;

import com.netease.unisdk.ngvoice.NgVoiceManager;
import com.netease.unisdk.ngvoice.NgVoiceSettings;

public class VoiceChatManager {

    /**
     * Null until create succeeds and again after destory; every forwarding method below
     * dereferences it without a check.
     */
    private static NgVoiceManager m_instance = null;
    private static Boolean m_isInit = false;

    private VoiceChatManager() {
    }


    /**
     * Returns the cached instance on repeat calls without touching the activity. An exception is
     * only printed and m_isInit stays false, so the next call retries. The return value may be
     * null, or may be an instance that has no callback if setCallback was the call that threw.
     */
    public static NgVoiceManager create(Activity activity) {

        try {
            if (!m_isInit) {
                m_instance = NgVoiceManager.getInstance(activity);
                m_instance.setCallback(new VoiceChatCallback());
                m_isInit = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return m_instance;
    }

    /**
     * Does nothing when no instance exists. Resetting both fields lets a following create call
     * getInstance and setCallback again.
     */
    public static void destory() {
        if (m_instance != null) {
            NgVoiceManager.clear();
            m_instance = null;
            m_isInit = false;
        }
    }

    /**
     * Builds a new settings object on every call; maxdur goes to the maxDuration field unchanged.
     */
    public static void setVoiceSetting(String severurl, String uid, String useragent,
                                       int maxdur) {
        NgVoiceSettings setting = new NgVoiceSettings();
        setting.url = severurl;
        setting.uid = uid;
        setting.useragent = useragent;
        setting.maxDuration = maxdur;

        m_instance.setVoiceSettings(setting);
    }

    public static void startRecord(String filename) {
        m_instance.ntStartRecord(filename);
    }

    public static void stopRecord() {
        m_instance.ntStopRecord();
    }

    public static void cancelRecord() {
        m_instance.ntCancelRecord();
    }

    public static void uploadVoiceFile(String filepath) {
        m_instance.ntUploadVoiceFile(filepath);
    }

    public static void downloadVoiceFile(String key, String filename) {
        m_instance.ntDownloadVoiceFile(key, filename);
    }

    public static void getTranslation(String key) {
        m_instance.ntGetTranslation(key);
    }

    public static void startPlayback(String filepath) {
        m_instance.ntStartPlayback(filepath);
    }

    public static void stopPlayback() {
        m_instance.ntStopPlayback();
    }

    public static void clearVoiceCache(long time) {
        m_instance.ntClearVoiceCache(time);
    }

    public static float getVoiceRecordVolume() {
        return m_instance.ntGetVoiceAmplitude();
    }

    //录音权限
    public static boolean isHasPermission() {
        return m_instance.hasPermissions();
    }

    public static void requestPermission() {
        m_instance.requestPermissions();
    }

    /**
     * Forwards the activity's permission result with its arguments unchanged to the manager, whose
     * requestPermissions started the request.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        m_instance.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
