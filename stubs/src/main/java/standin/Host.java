package standin;

import java.util.ArrayList;
import java.util.List;

/** What the engine host stand-ins (Unity player, cocos2d-x Lua side) received, in order; the launcher prints it. */
public final class Host {
    private static final List<String> LINES = new ArrayList<>();

    private Host() {
    }

    public static synchronized void log(String line) {
        LINES.add(line);
    }

    public static synchronized List<String> lines() {
        return new ArrayList<>(LINES);
    }

    public static synchronized void clear() {
        LINES.clear();
    }
}
