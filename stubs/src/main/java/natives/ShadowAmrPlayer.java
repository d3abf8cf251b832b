package natives;

import android.media.MediaPlayer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Stand-in for the device's player behind MediaPlayer for files (registered in
 * robolectric.properties): it reads an AMR-NB or AMR-WB file's frames, and Robolectric's player then
 * plays it for their length (20 ms a frame) and completes; any other file fails in setDataSource.
 */
@Implements(MediaPlayer.class)
public class ShadowAmrPlayer extends ShadowMediaPlayer {
    /** Frame bytes after the header byte, by frame type: AMR-NB, AMR-WB. */
    private static final int[] NB = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
    private static final int[] WB = {17, 23, 32, 36, 40, 46, 50, 58, 60, 5, 0, 0, 0, 0, 0, 0};

    @Implementation
    @Override
    protected void setDataSource(String path) throws IOException {
        DataSource source = DataSource.toDataSource(path);
        try {
            addMediaInfo(source, new MediaInfo(amrMillis(path), 0));
        } catch (IOException e) {
            addException(source, e);
        }
        super.setDataSource(path);
    }

    private static int amrMillis(String path) throws IOException {
        byte[] file = Files.readAllBytes(Paths.get(path));
        String head = new String(file, 0, Math.min(9, file.length), StandardCharsets.US_ASCII);
        int[] sizes = head.startsWith("#!AMR-WB\n") ? WB : head.startsWith("#!AMR\n") ? NB : null;
        if (sizes == null) {
            throw new IOException("not an AMR file: " + path);
        }
        int frames = 0;
        for (int at = sizes == WB ? 9 : 6; at < file.length; at += 1 + sizes[(file[at] >> 3) & 0x0F]) {
            frames++;
        }
        return frames * 20;
    }
}
