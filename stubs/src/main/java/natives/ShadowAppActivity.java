package natives;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import standin.Host;

/**
 * Stand-in for program 004's native libraries behind AppActivity (registered in
 * robolectric.properties, which also makes System.loadLibrary a no-op there): the engine's Lua side
 * that nativeCallLua reaches, recorded in the host log, and the native log's start.
 */
@Implements(className = "com.netease.wjdld.AppActivity", isInAndroidSdk = false)
public class ShadowAppActivity extends ShadowActivity {
    @Implementation
    protected static void nativeCallLua(String funcName, String param) {
        Host.log("nativeCallLua(" + funcName + ", " + param + ")");
    }

    /** The native log writes its files under the given folder. */
    @Implementation
    protected static void SRLogInit(String path) {
        new File(path).mkdirs();
    }
}
