// Stand-in for the app's REST server (the real backend is not available): an in-memory HTTP/JSON
// server on 127.0.0.1 for the endpoints in ServerAPIService. It keeps users, posts and follows in
// memory and, as the Firebase admin, mirrors each follow into follows/{transmiter}/{reciever}.
package stubserver;

import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StubServer {
    private final Gson gson = new Gson();
    private final List<JsonObject> users = new ArrayList<>();
    private final List<JsonObject> posts = new ArrayList<>(); // insertion order
    private final Map<String, Set<String>> follows = new HashMap<>(); // follower uid -> followed
    private static long nextId = 1; // unique across servers of one process, like a real database
    private HttpServer server;

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer en http://127.0.0.1:" + s.getPort() + "/");
    }

    /** Answer: HTTP status plus JSON body. */
    private static final class Reply {
        final int status;
        final JsonObject body;
        Reply(int status, JsonObject body) { this.status = status; this.body = body; }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply r;
        try {
            List<String> seg = new ArrayList<>();
            for (String p : ex.getRequestURI().getRawPath().split("/")) {
                if (!p.isEmpty()) seg.add(URLDecoder.decode(p, StandardCharsets.UTF_8));
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = route(ex.getRequestMethod(), seg, body);
        } catch (RuntimeException e) {
            r = new Reply(400, flag(false));
        }
        byte[] out = gson.toJson(r.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(r.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Reply route(String method, List<String> s, String body) {
        int n = s.size();
        if (n == 0 || !s.get(0).equals("user")) return notFound();
        boolean get = method.equals("GET"), post = method.equals("POST");
        String a = n > 1 ? s.get(1) : "";
        if (post && n == 1) return createUser(parse(body));
        if (post && n == 2 && a.equals("update")) return updateUser(parse(body));
        if (post && n == 2 && a.equals("post")) return addPost(parse(body));
        if (post && n == 2 && a.equals("follow")) return follow(parse(body));
        if (get && n == 2) {
            JsonObject u = findUser("uid", a);
            return u == null ? notFound() : ok("user", u);
        }
        if (get && n == 5 && a.equals("feed")) {
            return feed(s.get(2), Integer.parseInt(s.get(3)), Integer.parseInt(s.get(4)));
        }
        if (get && n == 5 && a.equals("all_post")) {
            return userPosts(s.get(2), s.get(3), Integer.parseInt(s.get(4)));
        }
        if (get && n == 3 && a.equals("post")) {
            JsonObject p = findPost(s.get(2));
            return p == null ? notFound() : ok("post", p);
        }
        if (method.equals("DELETE") && n == 4 && a.equals("post")) {
            return deletePost(s.get(2), s.get(3));
        }
        if (get && n == 3 && a.equals("find")) {
            String q = s.get(2).toLowerCase(Locale.ROOT);
            JsonArray res = new JsonArray();
            for (JsonObject u : users) {
                String name = str(u, "user_name");
                if (name != null && name.toLowerCase(Locale.ROOT).contains(q)) res.add(u);
            }
            return ok("result", res);
        }
        if (get && n == 3 && a.equals("verified") && s.get(2).equals("main")) {
            JsonArray res = new JsonArray();
            for (JsonObject u : users) {
                if ("true".equals(str(u, "isFanPage"))) res.add(u);
            }
            return ok("result", res);
        }
        if (get && n == 3 && a.equals("videos") && s.get(2).equals("all")) {
            List<JsonObject> res = new ArrayList<>();
            for (JsonObject p : newestFirst()) {
                if ("19".equals(str(p, "type"))) res.add(p);
            }
            return feedReply(res, res.size());
        }
        return notFound();
    }

    private Reply createUser(JsonObject u) {
        String id = "u" + nextId++;
        u.addProperty("_id", id);
        users.add(u);
        return ok("_id", gson.toJsonTree(id));
    }

    private Reply updateUser(JsonObject u) {
        JsonObject old = findUser("_id", str(u, "_id"));
        if (old == null) old = findUser("uid", str(u, "uid"));
        if (old == null) return notFound();
        users.set(users.indexOf(old), u);
        return success();
    }

    private Reply addPost(JsonObject p) {
        p.addProperty("_id", "p" + nextId++);
        // Like the real server's video encoding, a video gets its own file as thumbnail.
        if (p.has("source") && str(p, "type") != null && str(p, "type").equals("19")) {
            for (JsonElement r : p.getAsJsonArray("source")) {
                JsonObject res = r.getAsJsonObject();
                if (str(res, "thumnail") == null) res.addProperty("thumnail", str(res, "remotePath"));
            }
        }
        posts.add(p);
        return ok("post", p);
    }

    private Reply follow(JsonObject f) {
        String from = str(f.getAsJsonObject("transmiter"), "uid");
        String to = str(f.getAsJsonObject("reciever"), "uid");
        if (from == null || to == null) return new Reply(400, flag(false));
        boolean on = f.get("isFollowing").getAsBoolean();
        Set<String> set = follows.computeIfAbsent(from, k -> new HashSet<>());
        if (on) set.add(to); else set.remove(to);
        FirebaseDatabase.getInstance().getReference("follows").child(from).child(to)
                .setValue(on ? Boolean.TRUE : null);
        return success();
    }

    private Reply feed(String uid, int offset, int limit) {
        Set<String> followed = follows.getOrDefault(uid, Collections.emptySet());
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject p : newestFirst()) {
            String owner = str(p.getAsJsonObject("user"), "uid");
            if (uid.equals(owner) || followed.contains(owner)) all.add(p);
        }
        int from = Math.min(Math.max(offset, 0), all.size());
        int to = Math.min(all.size(), from + Math.max(limit, 0));
        return feedReply(all.subList(from, to), all.size());
    }

    private Reply userPosts(String id, String lastId, int limit) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject p : newestFirst()) {
            if (id.equals(str(p.getAsJsonObject("user"), "_id"))) mine.add(p);
        }
        int from = 0;
        if (!lastId.equals("none")) {
            from = mine.size(); // unknown last_id: nothing after it
            for (int i = 0; i < mine.size(); i++) {
                if (lastId.equals(str(mine.get(i), "_id"))) from = i + 1;
            }
        }
        int to = Math.min(mine.size(), from + Math.max(limit, 0));
        return feedReply(mine.subList(from, to), mine.size());
    }

    private Reply deletePost(String id, String uid) {
        JsonObject p = findPost(id);
        if (p == null) return notFound();
        if (!uid.equals(str(p.getAsJsonObject("user"), "uid"))) return new Reply(403, flag(false));
        posts.remove(p);
        return success();
    }

    // --- helpers ---

    private List<JsonObject> newestFirst() {
        List<JsonObject> l = new ArrayList<>(posts);
        Collections.reverse(l);
        return l;
    }

    private JsonObject findUser(String key, String value) {
        if (value == null) return null;
        for (JsonObject u : users) if (value.equals(str(u, key))) return u;
        return null;
    }

    private JsonObject findPost(String id) {
        for (JsonObject p : posts) if (id.equals(str(p, "_id"))) return p;
        return null;
    }

    private JsonObject parse(String body) {
        JsonObject o = gson.fromJson(body, JsonObject.class);
        if (o == null) throw new IllegalArgumentException("cuerpo vacío");
        return o;
    }

    private static String str(JsonObject o, String key) {
        if (o == null) return null;
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static Reply ok(String key, JsonElement value) {
        JsonObject o = new JsonObject();
        o.add(key, value);
        return new Reply(200, o);
    }

    private static Reply feedReply(List<JsonObject> list, int count) {
        JsonArray a = new JsonArray();
        for (JsonObject p : list) a.add(p);
        JsonObject o = new JsonObject();
        o.add("result", a);
        o.addProperty("count", count);
        return new Reply(200, o);
    }

    private static JsonObject flag(boolean b) {
        JsonObject o = new JsonObject();
        o.addProperty("success", b);
        return o;
    }

    private static Reply success() { return new Reply(200, flag(true)); }

    private static Reply notFound() { return new Reply(404, flag(false)); }
}
