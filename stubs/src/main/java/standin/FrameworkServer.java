package standin;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for program 001's framework server (gcframework.example): the games it knows and each
 * game's SDK config, which it hands to the framework at init.
 */
public class FrameworkServer implements Service {
    /** SDK config by game id: enableLogin ("0" closes login), loginDisableMsg, isOfficial. */
    public static final Map<String, JsonObject> GAMES = new ConcurrentHashMap<>();

    static {
        JsonObject game = new JsonObject();
        game.addProperty("enableLogin", "1");
        game.addProperty("loginDisableMsg", "");
        game.addProperty("isOfficial", "0");
        GAMES.put("301", game);
    }

    @Override
    public void install() {
        StandInServer.route("/framework/sdk/config", request -> {
            JsonObject reply = new JsonObject();
            JsonObject config = GAMES.get(String.valueOf(request.get("gameId")));
            reply.addProperty("errCode", config == null ? 1 : 0);
            reply.addProperty("msg", config == null ? "unknown game" : "");
            reply.add("data", config);
            return StandInServer.Response.json(reply);
        });
    }
}
