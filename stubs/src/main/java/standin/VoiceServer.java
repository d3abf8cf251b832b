package standin;

import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the voice message server behind the voice SDK (base URL http://voice.example/ngvoice, given by the game
 * in its voice settings): it keeps each uploaded voice file under a new key and gives it back by that key. There is
 * no speech recogniser here: a known key's translation is empty text, an unknown key is refused.
 */
public class VoiceServer implements Service {
    private static final String PREFIX = "/ngvoice/";
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    @Override
    public void install() {
        StandInServer.route(PREFIX + "upload", r -> {
            String uid = r.get("uid");
            String data = r.get("data");
            if (uid == null || uid.isEmpty() || data == null || data.isEmpty()) {
                return reply(1, "msg", "uid and data needed");
            }
            String key = uid + "_" + NEXT.getAndIncrement();
            FILES.put(key, Base64.getDecoder().decode(data));
            return reply(0, "key", key);
        });
        StandInServer.route(PREFIX + "download", r -> {
            byte[] file = FILES.get(String.valueOf(r.get("key")));
            return file == null ? reply(1, "msg", "no such key") : reply(0, "data", Base64.getEncoder().encodeToString(file));
        });
        StandInServer.route(PREFIX + "translate", r -> FILES.containsKey(String.valueOf(r.get("key")))
                ? reply(0, "text", "") : reply(1, "msg", "no such key"));
    }

    private static StandInServer.Response reply(int code, String name, String value) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        body.put(name, value);
        return StandInServer.Response.json(body);
    }
}
