/*
 * STAND-IN: replaces the chat service behind the app's chat SDK (see the easemob stand-in in
 * stubs/src/main/java/com/easemob). Keeps one message queue per chat user in memory. A message
 * sent by a chat user goes to the other member(s) of its conversation: the named user for
 * single chat, every member of the group (per the groupMembers function) except the sender for
 * group chat. The backend itself raises CMD and text messages through sendCmd / sendText, and
 * group notices (CMD of a group's conversation, for one member) through sendGroupCmd.
 * Wire protocol (JSON over HTTP):
 *   POST /im/login  {"name","password"}  -> 200 {"token","offline":[message, ...]} | 401 {"error"}
 *                   ("offline": what waited for the user while no client of theirs took it, taken from the queue)
 *   POST /im/send   message              -> 200 {"ok":true,"msg_id"}   (header X-IM-Token)
 *   GET  /im/poll                        -> 200 [message, ...], taking the caller's queue (header X-IM-Token)
 *   POST /im/logout                      -> 200 {"ok":true}            (header X-IM-Token)
 * A message: {"msg_id","from","to","chat_type":"Chat|GroupChat","type":"TXT|IMAGE|VIDEO|LOCATION|VOICE|CMD",
 *   "time","body":{"message"|"action"|"local_url","remote_url","thumbnail_url","secret","length"},
 *   "attributes":{name: string}}. An unknown or missing token answers 401.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class ImRelay {

    private final Function<String, List<String>> groupMembers;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();          // token -> chat name
    private final Map<String, List<JSONObject>> queues = new HashMap<>();  // chat name -> waiting messages

    public ImRelay(Function<String, List<String>> groupMembers) {
        this.groupMembers = groupMembers;
    }

    public void register(HttpServer server) {
        server.createContext("/im/", this::serve);
    }

    public synchronized void addAccount(String imName, String imPassword) {
        passwords.put(imName, imPassword);
    }

    public void sendCmd(String fromImName, String toImName, String action, Map<String, String> attributes) {
        JSONObject body = new JSONObject(true);
        body.put("action", action);
        route(message(fromImName, toImName, false, "CMD", body, attributes));
    }

    /** A CMD of a group's conversation (chat type GroupChat, to the group) queued for one member only. */
    public void sendGroupCmd(String fromImName, String toImName, String groupImId, String action, Map<String, String> attributes) {
        JSONObject body = new JSONObject(true);
        body.put("action", action);
        JSONObject m = message(fromImName, groupImId, true, "CMD", body, attributes);
        synchronized (this) { queues.computeIfAbsent(toImName, k -> new ArrayList<>()).add(m); }
        System.err.println("im CMD " + fromImName + " -> " + toImName + " (group " + groupImId + ")");
    }

    public void sendText(String fromImName, String toImOrGroupId, boolean group, String text, Map<String, String> attributes) {
        JSONObject body = new JSONObject(true);
        body.put("message", text);
        route(message(fromImName, toImOrGroupId, group, "TXT", body, attributes));
    }

    private JSONObject message(String from, String to, boolean group, String type, JSONObject body, Map<String, String> attributes) {
        JSONObject m = new JSONObject(true);
        m.put("msg_id", UUID.randomUUID().toString());
        m.put("from", from);
        m.put("to", to);
        m.put("chat_type", group ? "GroupChat" : "Chat");
        m.put("type", type);
        m.put("time", System.currentTimeMillis());
        m.put("body", body);
        m.put("attributes", new JSONObject(new LinkedHashMap<String, Object>(attributes == null ? new HashMap<>() : attributes)));
        return m;
    }

    /** Queues the message for the other member(s) of its conversation. */
    private void route(JSONObject m) {
        String from = m.getString("from"), to = m.getString("to");
        List<String> targets = new ArrayList<>();
        if ("GroupChat".equals(m.getString("chat_type"))) {
            List<String> members = groupMembers.apply(to);
            if (members != null) for (String member : members) if (!member.equals(from) && !targets.contains(member)) targets.add(member);
        } else {
            targets.add(to);
        }
        synchronized (this) {
            for (String t : targets) queues.computeIfAbsent(t, k -> new ArrayList<>()).add(m);
        }
        System.err.println("im " + m.getString("type") + " " + from + " -> " + to + " (" + targets.size() + " recipient(s))");
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String token = ex.getRequestHeaders().getFirst("X-IM-Token");
            String me;
            synchronized (this) { me = token == null ? null : sessions.get(token); }
            if (path.equals("/im/login") && ex.getRequestMethod().equals("POST")) {
                JSONObject req = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                String name = req.getString("name"), password = req.getString("password");
                String newToken = null;
                List<JSONObject> offline = null;
                synchronized (this) {
                    if (name != null && password != null && password.equals(passwords.get(name))) {
                        newToken = UUID.randomUUID().toString();
                        offline = queues.remove(name);
                        sessions.put(newToken, name);
                    }
                }
                JSONObject res = new JSONObject(true);
                if (newToken == null) res.put("error", "wrong chat name or password");
                else res.put("token", newToken);
                if (offline != null) res.put("offline", offline);
                reply(ex, newToken == null ? 401 : 200, res.toJSONString());
            } else if (me == null) {
                reply(ex, 401, "{\"error\":\"not logged in\"}");
            } else if (path.equals("/im/send") && ex.getRequestMethod().equals("POST")) {
                JSONObject m = JSON.parseObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8));
                m.put("from", me);
                if (m.getString("msg_id") == null) m.put("msg_id", UUID.randomUUID().toString());
                if (m.get("time") == null) m.put("time", System.currentTimeMillis());
                if (m.getString("to") == null) {
                    reply(ex, 400, "{\"error\":\"no recipient\"}");
                    return;
                }
                route(m);
                JSONObject res = new JSONObject(true);
                res.put("ok", true);
                res.put("msg_id", m.getString("msg_id"));
                reply(ex, 200, res.toJSONString());
            } else if (path.equals("/im/poll")) {
                List<JSONObject> waiting;
                synchronized (this) { waiting = queues.remove(me); }
                reply(ex, 200, new JSONArray(waiting == null ? new ArrayList<>() : new ArrayList<Object>(waiting)).toJSONString());
            } else if (path.equals("/im/logout")) {
                synchronized (this) { sessions.remove(token); }
                reply(ex, 200, "{\"ok\":true}");
            } else {
                reply(ex, 404, "{\"error\":\"unknown\"}");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 500, JSON.toJSONString(Map.of("error", String.valueOf(e))));
        }
    }

    private static void reply(HttpExchange ex, int status, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }
}
