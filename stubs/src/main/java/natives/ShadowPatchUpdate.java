package natives;

import io.sigpipe.jbsdiff.Patch;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for program 004's native bspatch library (registered in robolectric.properties): the
 * same BSDIFF40 patch applied by the served jbsdiff; 0 when the new file was written, else 1.
 */
@Implements(className = "com.netease.patchupdate.PatchUpdate", isInAndroidSdk = false)
public class ShadowPatchUpdate {
    @Implementation
    protected static int bspatch(String oldApk, String newApk, String patch) {
        try (OutputStream out = new FileOutputStream(newApk)) {
            Patch.patch(Files.readAllBytes(Paths.get(oldApk)), Files.readAllBytes(Paths.get(patch)), out);
            return 0;
        } catch (Exception e) {
            android.util.Log.e("PatchUpdate", "bspatch failed", e);
            return 1;
        }
    }
}
