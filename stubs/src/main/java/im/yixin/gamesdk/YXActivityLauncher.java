package im.yixin.gamesdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the plugin shell's activity launcher. The SDK hands it, by reflection, which host
 * activities the core plugin handles and which class-name prefixes use the plugin context; a
 * plain app has no plugin to redirect to, so the stand-in only keeps the policies.
 */
public class YXActivityLauncher {

    private static final Map<String, String> activityHandlePolicy = new HashMap<>();
    private static final List<String> contextPolicy = new ArrayList<>();

    public static void setCorePluginActivityHandlePolicy(Map<String, String> policy) {
        activityHandlePolicy.putAll(policy);
    }

    public static void setCorePluginContextPolicy(List<String> prefixes) {
        contextPolicy.addAll(prefixes);
    }
}
