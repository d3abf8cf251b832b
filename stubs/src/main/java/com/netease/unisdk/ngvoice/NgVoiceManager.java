package com.netease.unisdk.ngvoice;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.netease.unisdk.ngvoice2.utils.FileUtil;
import com.netease.unisdk.ngvoice2.utils.StorageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * Stand-in for the voice message SDK. It records through the SDK's recorder that ships with the game
 * (com.netease.unisdk.ngvoice2.recorder.VoiceRecorder, found by name, its settings copied into
 * com.netease.unisdk.ngvoice2.NgVoiceSettings) and reports a stopped recording itself; plays with
 * MediaPlayer; asks for and reports the microphone permission; on its own thread uploads, downloads
 * and translates voice files at the voice server (POST to the settings' url + "/upload", "/download",
 * "/translate"; file bytes in Base64; answers {code 0, key|data|text}); and clears old files from its
 * cache folder.
 */
public class NgVoiceManager {
    private static final String TAG = "NgVoiceManager";
    private static final int PERMISSION_REQUEST = 0x4e56;
    private static final String SDK = "com.netease.unisdk.ngvoice2.";
    private static NgVoiceManager sInstance;
    private final Activity activity;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private NgVoiceCallback callback;
    private NgVoiceSettings settings = new NgVoiceSettings();
    private Object recorder;
    private MediaPlayer player;

    private NgVoiceManager(Activity activity) {
        this.activity = activity;
    }

    public static synchronized NgVoiceManager getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new NgVoiceManager(activity);
        }
        return sInstance;
    }

    /** Stops what is recording or playing and drops the instance. */
    public static synchronized void clear() {
        if (sInstance != null) {
            if (sInstance.recorder != null) {
                sInstance.recorder("stopRecord");
            }
            sInstance.ntStopPlayback();
        }
        sInstance = null;
    }

    public void setCallback(NgVoiceCallback callback) {
        this.callback = callback;
    }

    public void setVoiceSettings(NgVoiceSettings settings) {
        this.settings = settings;
        try {
            for (String name : new String[] {"url", "uid", "useragent", "maxDuration"}) {
                Class.forName(SDK + "NgVoiceSettings").getField(name).set(null, NgVoiceSettings.class.getField(name).get(settings));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public void ntStartRecord(String fileName) {
        recorder("startRecord", fileName);
    }

    /** The recorder reports only failures and the longest recording; a stop is reported here. */
    public void ntStopRecord() {
        if (recorder == null || !(Boolean) recorder("isRecording")) {
            return;
        }
        long start = (Long) recorder("getStartRecordTime");
        recorder("stopRecord");
        callback.onRecordFinish(true, (String) recorder("getVoiceFilePath"), (System.currentTimeMillis() - start) / 1000f, null);
    }

    public void ntCancelRecord() {
        if (recorder != null) {
            recorder("cancelRecord");
        }
    }

    public void ntUploadVoiceFile(final String filePath) {
        worker.execute(() -> {
            String key = null;
            try {
                String data = Base64.getEncoder().encodeToString(Files.readAllBytes(new File(filePath).toPath()));
                JSONObject reply = request("upload", "uid=" + encode(settings.uid) + "&data=" + encode(data));
                key = reply.optInt("code", -1) == 0 ? reply.getString("key") : null;
            } catch (Exception e) {
                Log.w(TAG, "upload " + filePath, e);
            }
            callback.onUploadFinish(key != null, filePath, key);
        });
    }

    /** Saves the voice file kept under the key in the cache folder, under fileName (or key.amr). */
    public void ntDownloadVoiceFile(final String key, final String fileName) {
        worker.execute(() -> {
            String path = null;
            try {
                JSONObject reply = request("download", "key=" + encode(key));
                if (reply.optInt("code", -1) == 0) {
                    File file = FileUtil.createFile(StorageUtil.getFileDir(activity, 0), TextUtils.isEmpty(fileName) ? key + ".amr" : fileName);
                    Files.write(file.toPath(), Base64.getDecoder().decode(reply.getString("data")));
                    path = file.getAbsolutePath();
                }
            } catch (Exception e) {
                Log.w(TAG, "download " + key, e);
            }
            callback.onDownloadFinish(path != null, key, path);
        });
    }

    /** The text the voice server recognised in the file kept under the key; null when it has none. */
    public void ntGetTranslation(final String key) {
        worker.execute(() -> {
            String text = null;
            try {
                JSONObject reply = request("translate", "key=" + encode(key));
                text = reply.optInt("code", -1) == 0 ? reply.getString("text") : null;
            } catch (Exception e) {
                Log.w(TAG, "translate " + key, e);
            }
            callback.onTranslateFinish(key, text);
        });
    }

    /** Plays one file at a time: a new playback ends the one before without a report. */
    public void ntStartPlayback(String filePath) {
        ntStopPlayback();
        MediaPlayer mp = new MediaPlayer();
        player = mp;
        mp.setOnCompletionListener(p -> {
            release(p);
            callback.onPlaybackFinish(true);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            release(p);
            callback.onPlaybackFinish(false);
            return true;
        });
        try {
            mp.setDataSource(filePath);
            mp.prepare();
            mp.start();
        } catch (Exception e) {
            Log.w(TAG, "play " + filePath, e);
            release(mp);
            callback.onPlaybackFinish(false);
        }
    }

    public void ntStopPlayback() {
        if (player != null) {
            release(player);
        }
    }

    /** Removes cached voice files last changed before the given time (ms). */
    public void ntClearVoiceCache(long time) {
        File[] files = StorageUtil.getFileDir(activity, 0).listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.lastModified() < time) {
                    f.delete();
                }
            }
        }
    }

    public float ntGetVoiceAmplitude() {
        return recorder == null ? 0 : (Float) recorder("getVoiceAmplitude");
    }

    public boolean hasPermissions() {
        return activity.checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions() {
        activity.requestPermissions(new String[] {Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST && callback != null) {
            callback.onRequestPermissions(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    private void release(MediaPlayer p) {
        p.release();
        if (player == p) {
            player = null;
        }
    }

    /** Calls the game's copy of the SDK's recorder, made on first use. */
    private Object recorder(String method, Object... args) {
        try {
            if (recorder == null) {
                recorder = Class.forName(SDK + "recorder.VoiceRecorder")
                        .getConstructor(Context.class, com.netease.unisdk.ngvoice2.NgVoiceCallback.class).newInstance(activity, callback);
            }
            for (Method m : recorder.getClass().getMethods()) {
                if (m.getName().equals(method)) {
                    return m.invoke(recorder, args);
                }
            }
            throw new NoSuchMethodException(method);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject request(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(settings.url + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        if (settings.useragent != null) {
            c.setRequestProperty("User-Agent", settings.useragent);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return new JSONObject(bytes.toString("UTF-8"));
        } finally {
            c.disconnect();
        }
    }

    private static String encode(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }
}
