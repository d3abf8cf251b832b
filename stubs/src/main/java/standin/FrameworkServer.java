package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for program 001's framework server (gcframework.example): the games it knows and each
 * game's SDK config, which it hands to the framework at init.
 */
public class FrameworkServer implements Service {
    /** SDK config by game id: enableLogin ("0" closes login), loginDisableMsg, isOfficial. */
    public static final Map<String, Map<String, String>> GAMES = new ConcurrentHashMap<>();

    static {
        Map<String, String> game = new ConcurrentHashMap<>();
        game.put("enableLogin", "1");
        game.put("loginDisableMsg", "");
        game.put("isOfficial", "0");
        GAMES.put("301", game);
    }

    @Override
    public void install() {
        StandInServer.route("/framework/sdk/config", request -> {
            Map<String, String> config = GAMES.get(String.valueOf(request.get("gameId")));
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("errCode", config == null ? 1 : 0);
            reply.put("msg", config == null ? "unknown game" : "");
            reply.put("data", config);
            return StandInServer.Response.json(reply);
        });
    }
}
