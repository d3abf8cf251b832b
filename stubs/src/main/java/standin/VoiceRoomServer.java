package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the voice room gateway (voice-gateway.example): on port 36201 {@code /createsession} gives a member a
 * session in a room (roomid "0" opens a new room) and answers {code 200, uid, sessionid, roomid}, or {code 400,
 * subcode, err}; on port 30111, where the room SDK connects, {@code /ngrtc/join}, {@code /ngrtc/state} and
 * {@code /ngrtc/leave} take a session into its room and keep the microphone and hearing state its SDK reports.
 */
public class VoiceRoomServer implements Service {
    private static final Map<String, String[]> SESSIONS = new ConcurrentHashMap<>();
    /** Members in each room by uid: "mic=on|off deaf=[uids not heard]". */
    private static final Map<String, Map<String, String>> ROOMS = new ConcurrentHashMap<>();
    private static final AtomicInteger NEXT_ROOM = new AtomicInteger(9001);

    @Override
    public void install() {
        StandInServer.listen(36201);
        StandInServer.listen(30111);
        StandInServer.route("/createsession", r -> {
            String uid = r.get("uid");
            if (uid == null || uid.isEmpty()) {
                return reply(400, "subcode", 1, "err", "uid needed");
            }
            String room = r.get("roomid");
            if (room == null || room.isEmpty() || "0".equals(room)) {
                room = String.valueOf(NEXT_ROOM.getAndIncrement());
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            SESSIONS.put(session, new String[] {uid, room});
            return reply(200, "uid", uid, "sessionid", session, "roomid", room);
        });
        StandInServer.route("/ngrtc/join", r -> {
            String[] session = SESSIONS.get(String.valueOf(r.get("sessionid")));
            if (session == null || !session[0].equals(r.get("uid")) || !session[1].equals(r.get("roomid"))) {
                return reply(403, "err", "no such session in this room");
            }
            Map<String, String> room = ROOMS.computeIfAbsent(session[1], k -> new LinkedHashMap<>());
            synchronized (room) {
                room.put(session[0], state(r));
                return reply(200, "members", new ArrayList<>(room.keySet()));
            }
        });
        StandInServer.route("/ngrtc/state", r -> member(r, true));
        StandInServer.route("/ngrtc/leave", r -> member(r, false));
    }

    /** The members of a room and the state each one's SDK reported, e.g. "{u1=mic=off deaf=[all]}". */
    public static String room(String roomid) {
        Map<String, String> room = ROOMS.get(roomid);
        if (room == null) {
            return "{}";
        }
        synchronized (room) {
            return room.toString();
        }
    }

    private static StandInServer.Response member(StandInServer.Request r, boolean stay) {
        String[] session = SESSIONS.get(String.valueOf(r.get("sessionid")));
        Map<String, String> room = session == null ? null : ROOMS.get(session[1]);
        if (room == null) {
            return reply(403, "err", "not in a room");
        }
        synchronized (room) {
            if (stay) {
                room.put(session[0], state(r));
            } else {
                room.remove(session[0]);
            }
        }
        return reply(200);
    }

    private static String state(StandInServer.Request r) {
        String deaf = r.get("deaf");
        TreeSet<String> uids = new TreeSet<>(List.of(deaf == null || deaf.isEmpty() ? new String[0] : deaf.split(",")));
        return "mic=" + ("true".equals(r.get("mute")) ? "off" : "on") + " deaf=" + uids;
    }

    private static StandInServer.Response reply(int code, Object... pairs) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("code", code);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            body.put((String) pairs[i], pairs[i + 1]);
        }
        return StandInServer.Response.json(body);
    }
}
