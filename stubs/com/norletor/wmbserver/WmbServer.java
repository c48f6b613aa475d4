// A small working replacement of the messaging bus server (its REST API under /api, which
// com.norletor.wmb.messagingbus calls), since that server can't be had here. It runs in the app's
// JVM on the shared loopback server (LocalServer), keeps users, sessions and class codes
// (permacodes) in memory, and writes into the in-process realtime database (the Firebase stand-in)
// what the client reads from it: session properties and permacode, permitted and connected users,
// connection announcements and system notifications. start() points "region.url.wmb" at it.
// A student joins a class with POST /api/v1/joinSession/permacode (sessionId=permacode:<class code>,
// name=<student name>); without an access-token the student is a guest ("W:" id). The server then
// announces the student's connection as the student's own realtime client would. A space saved to a
// cloud lesson of the content services replacement is written into that lesson (its LPP), and a
// space that was never saved here is restored from it.
package com.norletor.wmbserver;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.norletor.csserver.ContentServicesServer;
import com.norletor.localserver.LocalServer;
import com.norletor.platformstandin.PlatformSettings;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class WmbServer {
    public static final String STUDENT_METADATA_KEY = "slsoStudentPanel";
    static final long TOKEN_TTL_SECONDS = 3600;
    static final long GRANT_TTL_SECONDS = 3600;
    private static final String DATABASE_NAME = "wmb-shard";
    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static WmbServer instance;

    private final Map<String, User> usersByToken = new HashMap<>();
    private final Map<String, User> usersById = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> sessionIdsByCode = new HashMap<>();
    private final Map<String, Object> savedSpaces = new HashMap<>();
    private String shardUrl;

    static final class User {
        final String id;
        final String name;
        final String token;
        final Map<String, String> metadata = new HashMap<>();

        User(String id, String name, String token) {
            this.id = id;
            this.name = name;
            this.token = token;
        }
    }

    static final class Session {
        final String id;
        final String encodedId;
        final String creatorId;
        String permacode;
        final Map<String, String> members = new LinkedHashMap<>(); // user id -> discriminator
        final Map<String, String> connections = new LinkedHashMap<>(); // connection id -> user id

        Session(String id, String creatorId) {
            this.id = id;
            this.encodedId = id.replaceAll("[.$#\\[\\]/]", "_");
            this.creatorId = creatorId;
        }
    }

    static final class ApiException extends Exception {
        final int status;
        final String errorCode;

        ApiException(int status, String errorCode, String message) {
            super(message);
            this.status = status;
            this.errorCode = errorCode;
        }
    }

    private WmbServer() {
    }

    /** Serves the API under /api on LocalServer (once) and points "region.url.wmb" at it. */
    public static synchronized WmbServer start() {
        if (instance == null) {
            instance = new WmbServer();
            LocalServer.serve("/api", instance::handle);
        }
        PlatformSettings.put("region.url.wmb", LocalServer.url());
        return instance;
    }

    /** The session's class code (permacode), or null when no such session exists. */
    public synchronized String permacodeOf(String sessionId) {
        Session session = sessions.get(prefixed(sessionId));
        return session == null ? null : session.permacode;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            Map<String, String> params = params(exchange);
            String token = exchange.getRequestHeaders().getFirst("access-token");
            body = route(exchange.getRequestURI().getPath(), params, token);
        } catch (ApiException e) {
            status = e.status;
            body = map("errorCode", e.errorCode, "message", e.getMessage());
        } catch (RuntimeException e) {
            status = 500;
            body = map("errorCode", "unknown_error", "message", String.valueOf(e));
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    synchronized Object route(String path, Map<String, String> p, String token) throws ApiException {
        switch (path) {
            case "/api/version":
                return map("version", "1");
            case "/api/firebase/discontinued":
                return map("firebaseDiscontinued", false);
            case "/api/v1/config/shards":
                return map("shards", new String[]{shardUrl()});
            case "/api/v1/auth/login":
                return map("userInfo", userInfo(userOf(token), true));
            case "/api/v1/auth/loginAnonymously":
                return map("userInfo", userInfo(anonymousUser(p), true));
            case "/api/v1/auth/fetchNamespaceCredentials":
                userOf(token);
                return map("apiKey", "local", "jwt", token, "databaseName", p.get("databaseName"));
            case "/api/v3/createSession/anonymous":
            case "/api/v3/createSession/additional":
            case "/api/v1/joinSession/adhoc":
            case "/api/v1/joinSession/file":
                return openSession(userOf(token), required(p, "sessionId"));
            case "/api/v1/joinSession/permacode":
                return joinByCode(p, token);
            case "/api/v2/auth/refreshSessionGrant":
                userOf(token);
                return map("sessionId", session(p).id, "grantTTLSeconds", GRANT_TTL_SECONDS);
            case "/api/v1/auth/revokeSessionGrant":
                userOf(token);
                return map();
            case "/api/v1/permacodes/refresh":
                userOf(token);
                return map("permacode", newPermacode(session(p)));
            case "/api/v1/permacodes/get":
                userOf(token);
                return map("permacode", session(p).permacode);
            case "/api/v1/permacodes/resolve":
                return map("sessionId", sessionOfCode(required(p, "permacode")).id);
            case "/api/v1/session/user/getMetadata":
                return map("metadata", userOf(token).metadata);
            case "/api/v1/session/user/setMetadata":
                userOf(token).metadata.putAll(GSON.fromJson(required(p, "metadata"),
                        new TypeToken<Map<String, String>>() { }.getType()));
                return map();
            case "/api/v1/removeUser/fromSession":
                userOf(token);
                removeUser(session(p), required(p, "userId"));
                return map();
            case "/api/v1/leaveSession":
                userOf(token);
                leave(session(p), required(p, "userConnectionId"));
                return map();
            case "/api/v1/collaboration/space/save":
            case "/api/v1/collaboration/state/save":
                userOf(token);
                save(spaceRef(session(p), required(p, "name")), savedKey(p, path));
                return map();
            case "/api/v1/collaboration/space/restore":
            case "/api/v1/collaboration/state/restore":
                userOf(token);
                restore(spaceRef(session(p), required(p, "name")), savedKey(p, path));
                return map();
            default:
                throw new ApiException(404, "not_found", "No endpoint " + path);
        }
    }

    private User userOf(String token) throws ApiException {
        if (token == null || token.isEmpty()) {
            throw new ApiException(401, "user_not_authorized", "An access-token is required");
        }
        User user = usersByToken.get(token);
        if (user == null) {
            user = addUser(new User("U:" + UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8)), "Teacher", token));
        }
        return user;
    }

    private User anonymousUser(Map<String, String> p) throws ApiException {
        required(p, "sessionId");
        String id = p.containsKey("userId") ? p.get("userId") : "A:" + UUID.randomUUID();
        User user = usersById.get(id);
        if (user == null) {
            user = addUser(new User(id, p.getOrDefault("username", ""), "anonymous-" + UUID.randomUUID()));
        }
        return user;
    }

    private User addUser(User user) {
        usersByToken.put(user.token, user);
        usersById.put(user.id, user);
        return user;
    }

    private Object openSession(User user, String sessionId) {
        String id = prefixed(sessionId);
        Session session = sessions.get(id);
        if (session == null) {
            session = new Session(id, user.id);
            sessions.put(id, session);
            root().child("diagnostics").child("serviceHealth").child(DATABASE_NAME).setValue(true);
            newPermacode(session);
        }
        return join(session, user, "player_embedded");
    }

    private Object joinByCode(Map<String, String> p, String token) throws ApiException {
        String code = SessionIdPart.of(required(p, "sessionId"));
        Session session = sessionOfCode(code);
        User user;
        if (token == null || token.isEmpty()) {
            user = addUser(new User("W:" + UUID.randomUUID(), required(p, "name"), "guest-" + UUID.randomUUID()));
        } else {
            user = userOf(token);
        }
        if (!user.id.equals(session.creatorId)) {
            user.metadata.put(STUDENT_METADATA_KEY, "true");
        }
        @SuppressWarnings("unchecked")
        Map<String, Object> response = (Map<String, Object>) join(session, user, "student");
        String connectionId = (String) response.get("connectionId");
        // the student's realtime client announces its connection
        DatabaseReference node = root().child("sessions").child(session.encodedId);
        node.child("connectedUsers").child(user.id).child(connectionId).setValue("student");
        node.child("connectionsAdded").child(connectionId).setValue(user.id);
        response.put("accessToken", user.token);
        return response;
    }

    private Object join(Session session, User user, String discriminator) {
        String connectionId = UUID.randomUUID().toString();
        session.members.put(user.id, discriminator);
        session.connections.put(connectionId, user.id);
        root().child("sessions").child(session.encodedId).child("permittedUsers").child(user.id)
                .setValue(userInfo(user, false));
        return map("sessionId", session.id, "encodedSessionId", session.encodedId,
                "creatorUserId", session.creatorId, "connectionId", connectionId,
                "shardUrl", shardUrl(), "databaseName", DATABASE_NAME,
                "grantTTLSeconds", GRANT_TTL_SECONDS, "synapseUserToken", user.token);
    }

    private String newPermacode(Session session) {
        if (session.permacode != null) {
            sessionIdsByCode.remove(session.permacode);
        }
        String code;
        do {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                builder.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            }
            code = builder.toString();
        } while (sessionIdsByCode.containsKey(code));
        session.permacode = code;
        sessionIdsByCode.put(code, session.id);
        DatabaseReference properties = root().child("sessions").child(session.encodedId).child("properties");
        properties.setValue(map("permacode", code, "creatorUserId", session.creatorId, "sessionId", session.id));
        return code;
    }

    private void removeUser(Session session, String userId) throws ApiException {
        if (session.members.remove(userId) == null) {
            throw new ApiException(404, "not_found", "User " + userId + " is not in the session");
        }
        session.connections.values().removeIf(userId::equals);
        DatabaseReference node = root().child("sessions").child(session.encodedId);
        node.child("permittedUsers").child(userId).removeValue();
        node.child("connectedUsers").child(userId).removeValue();
        notify(session, map("type", "user_removed", "userId", userId));
    }

    private void leave(Session session, String connectionId) throws ApiException {
        String userId = session.connections.remove(connectionId);
        if (userId == null) {
            throw new ApiException(404, "not_found", "No connection " + connectionId);
        }
        root().child("sessions").child(session.encodedId).child("connectedUsers").child(userId)
                .child(connectionId).removeValue();
        notify(session, map("type", "user_left", "userId", userId, "connectionId", connectionId));
    }

    private void notify(Session session, Map<String, Object> notification) {
        root().child("channels").child("systemNotifications").child(session.encodedId).child("public").push()
                .setValue(notification);
    }

    private DatabaseReference spaceRef(Session session, String name) {
        // the client's key encoding of a space name
        String key = name.replace(".", "<p>").replace("$", "<dl>").replace("[", "<lsb>").replace("]", "<rsb>")
                .replace("#", "<h>").replace("/", "<fs>");
        return root().child("spaces").child(session.encodedId).child(key);
    }

    /** The content a space is saved to: the content id, and for a state its annotation and location. */
    private static String savedKey(Map<String, String> p, String path) throws ApiException {
        String key = required(p, "contentId");
        return path.contains("/state/") ? key + "|" + required(p, "annotationId") + "|" + p.get("location") : key;
    }

    /** Copies the space's value as the database holds it when its listeners next run. */
    private void save(DatabaseReference space, String key) {
        space.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                synchronized (WmbServer.this) {
                    savedSpaces.put(key, snapshot.getValue());
                }
                ContentServicesServer.Resource lesson = ContentServicesServer.INSTANCE.getResources().get(key);
                if (lesson != null && lesson.isLesson()) {
                    lesson.setBytes(GSON.toJson(snapshot.getValue()).getBytes(StandardCharsets.UTF_8));
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void restore(DatabaseReference space, String key) throws ApiException {
        Object value = savedSpaces.containsKey(key) ? savedSpaces.get(key) : cloudLesson(key);
        if (value == null) {
            throw new ApiException(404, "not_found", "Nothing saved to " + key);
        }
        space.setValue(value);
    }

    /** The cloud lesson (its LPP) that the content services replacement keeps under the content id, as a tree. */
    private static Object cloudLesson(String contentId) {
        ContentServicesServer.Resource lesson = ContentServicesServer.INSTANCE.getResources().get(contentId);
        return lesson == null || !lesson.isLesson() ? null
                : tree(JsonParser.parseString(new String(lesson.getBytes(), StandardCharsets.UTF_8)));
    }

    /** A JSON value as the realtime database keeps it: maps, lists, strings, booleans, longs for whole numbers. */
    private static Object tree(JsonElement json) {
        if (json.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            json.getAsJsonObject().entrySet().forEach(entry -> map.put(entry.getKey(), tree(entry.getValue())));
            return map;
        }
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            json.getAsJsonArray().forEach(element -> list.add(tree(element)));
            return list;
        }
        if (json.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (!primitive.isNumber()) {
            return primitive.isBoolean() ? (Object) primitive.getAsBoolean() : primitive.getAsString();
        }
        double number = primitive.getAsDouble();
        return number == Math.rint(number) && Math.abs(number) < 1e15 ? (Object) (long) number : (Object) number;
    }

    private Session session(Map<String, String> p) throws ApiException {
        Session session = sessions.get(prefixed(required(p, "sessionId")));
        if (session == null) {
            throw new ApiException(404, "not_found", "No session " + p.get("sessionId"));
        }
        return session;
    }

    private Session sessionOfCode(String code) throws ApiException {
        String sessionId = sessionIdsByCode.get(code.toUpperCase());
        if (sessionId == null) {
            throw new ApiException(404, "permacode_not_found", "No class with code " + code);
        }
        return sessions.get(sessionId);
    }

    private static Map<String, Object> userInfo(User user, boolean withToken) {
        Map<String, Object> info = map("id", user.id, "name", user.name, "clientId", user.id,
                "metadata", new HashMap<>(user.metadata));
        if (withToken) {
            info.put("accessToken", user.token);
            info.put("accessTokenExpiryInSeconds", TOKEN_TTL_SECONDS);
        }
        return info;
    }

    /** The app's own realtime database (its firebase_database_url), else one on this server. */
    private String shardUrl() {
        if (shardUrl == null) {
            String url = null;
            if (!FirebaseApp.getApps(null).isEmpty()) {
                url = FirebaseApp.getInstance().getOptions().getDatabaseUrl();
            }
            shardUrl = url != null ? url : LocalServer.url() + "/wmb-shard";
        }
        return shardUrl;
    }

    private DatabaseReference root() {
        return FirebaseDatabase.getInstance(shardUrl()).getReference();
    }

    private static String prefixed(String sessionId) {
        return sessionId.contains(":") ? sessionId : "adhoc:" + sessionId;
    }

    /** "permacode:ABC123" -> "ABC123" */
    private static final class SessionIdPart {
        static String of(String sessionId) {
            return sessionId.substring(sessionId.indexOf(':') + 1);
        }
    }

    private static String required(Map<String, String> p, String key) throws ApiException {
        String value = p.get(key);
        if (value == null || value.isEmpty()) {
            throw new ApiException(400, "bad_request", "Missing " + key);
        }
        return value;
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            String text = body.toString("UTF-8").trim();
            if (text.startsWith("{")) {
                Map<String, Object> json = GSON.fromJson(text, new TypeToken<Map<String, Object>>() { }.getType());
                for (Map.Entry<String, Object> entry : json.entrySet()) {
                    params.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            } else {
                parse(text, params);
            }
        }
        return params;
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) {
            return;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }
}
