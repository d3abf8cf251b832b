package natives;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaRecorder;

/**
 * Stand-in for the device's audio recorder behind MediaRecorder (registered in robolectric.properties),
 * as far as Robolectric's audio input goes: it starts only with RECORD_AUDIO granted (else start
 * throws, as on a device), reads the microphone through AudioRecord (Robolectric's source, which a
 * test can feed with ShadowAudioRecord.setSource) for getMaxAmplitude, and on stop writes the AMR file
 * (AMR-NB or AMR-WB header, as the output format says) with one frame per 20 ms recorded. There is no
 * AMR encoder here: each frame is a NO_DATA frame, so the file plays as silence of the recorded length.
 * It records in real time (the clock the app's System.currentTimeMillis reads), and the longest
 * recording (setMaxDuration) ends with MEDIA_RECORDER_INFO_MAX_DURATION_REACHED on the main looper.
 */
@Implements(MediaRecorder.class)
public class ShadowAmrRecorder extends ShadowMediaRecorder {
    @RealObject
    private MediaRecorder recorder;
    private static final ScheduledExecutorService CLOCK = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "MediaRecorder");
        t.setDaemon(true);
        return t;
    });
    private final Handler events = new Handler(Looper.getMainLooper());
    private long startedAt;
    private AudioRecord microphone;
    private ScheduledFuture<?> longest;

    @Implementation
    @Override
    protected void start() {
        if (RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            throw new IllegalStateException("start failed: no RECORD_AUDIO");
        }
        super.start();
        startedAt = System.currentTimeMillis();
        microphone = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, 3200);
        microphone.startRecording();
        if (getMaxDuration() > 0) {
            longest = CLOCK.schedule(() -> events.post(() -> {
                if (getState() == STATE_RECORDING && getInfoListener() != null) {
                    getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
                }
            }), getMaxDuration(), TimeUnit.MILLISECONDS);
        }
    }

    @Implementation
    @Override
    protected void stop() {
        if (getState() != STATE_RECORDING) {
            throw new IllegalStateException("stop called in state " + getState());
        }
        super.stop();
        release(microphone);
        long frames = (System.currentTimeMillis() - startedAt) / 20;
        boolean wide = getOutputFormat() == MediaRecorder.OutputFormat.AMR_WB;
        try (OutputStream out = new FileOutputStream(getOutputPath())) {
            out.write((wide ? "#!AMR-WB\n" : "#!AMR\n").getBytes(StandardCharsets.US_ASCII));
            for (long i = 0; i < frames; i++) {
                out.write(0x7C);
            }
        } catch (IOException e) {
            throw new IllegalStateException("stop failed", e);
        }
    }

    @Implementation
    @Override
    protected void release() {
        release(microphone);
        if (longest != null) {
            longest.cancel(false);
        }
        super.release();
    }

    /** The loudest of the microphone's latest samples (0 when not recording). */
    @Implementation
    protected int getMaxAmplitude() {
        short[] samples = new short[160];
        int read = microphone == null ? 0 : microphone.read(samples, 0, samples.length, AudioRecord.READ_NON_BLOCKING);
        int max = 0;
        for (int i = 0; i < read; i++) {
            max = Math.max(max, Math.abs(samples[i]));
        }
        return max;
    }

    private void release(AudioRecord input) {
        if (input != null && input == microphone) {
            microphone = null;
            input.stop();
            input.release();
        }
    }
}
