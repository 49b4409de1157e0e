/*
 * Stand-in for the QuickBlox server (not served here): one in-process server that keeps all state
 * (sessions, users, custom objects, files, chat dialogs and their messages, chat presence and
 * rooms, push subscriptions). The SDK stand-in classes call it directly; the REST endpoints the
 * app calls are served over HTTP on 127.0.0.1 from the same state.
 *
 * For tests:
 *   String start()                          fresh empty state; returns "http://127.0.0.1:PORT"
 *   void stop()
 *   int addUser(String login, String password, String email, String... keyValues)
 *                                           keyValues e.g. "full_name", "Jan", "custom_data", "Utrecht"
 *   JSONObject user(String login)           the user as GET /users/{id}.json gives it, or null
 *   List<JSONObject> records(String className)   custom objects (_id, user_id, fields; a file
 *                                           field holds the file id)
 *   byte[] file(int fileId)                 a stored file's bytes, or null
 *   List<JSONObject> dialogsOf(int userId)  that user's dialogs as GET /chat/Dialog.json gives them
 *   List<JSONObject> history(String dialogId)    saved messages (message, sender_id, date_sent, read_ids)
 *   List<String> pushRegistrations(Collection<Integer> userIds, QBEnvironment env)
 *   Peer peer(String login, String password)     a second user, signed in and logged in to chat
 *                                           (created when the login is unknown)
 * A dialog's room JID is "<dialogId>@muc.chat.standin"; private messages come from
 * "<userId>@chat.standin", room messages from "<roomJid>/<userId>".
 */
package com.quickblox.standin;

import android.os.Handler;
import android.os.Looper;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.messages.model.QBEnvironment;
import com.quickblox.module.users.model.QBUser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class QuickBloxServer {

    public interface ChatClient {
        void receive(Message message);
    }

    public interface Work<R extends Result> {
        void run(R result) throws Exception;
    }

    public static class Fail extends RuntimeException {
        public final int status;

        public Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private interface Json<T> {
        T get() throws JSONException;
    }

    private static final String[] USER_FIELDS = {"login", "password", "email", "full_name", "phone", "website", "custom_data", "blob_id"};
    private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    static {
        ISO.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private static HttpServer http;
    private static int seq;
    private static String sdkToken;
    private static QBChatService appChat;
    private static final Map<String, Integer> sessions = new HashMap<>();
    private static final Map<Integer, JSONObject> users = new LinkedHashMap<>();
    private static final Map<String, List<JSONObject>> records = new HashMap<>();
    private static final Map<Integer, byte[]> files = new HashMap<>();
    private static final Map<Integer, Integer> fileOwners = new HashMap<>();
    private static final Map<String, Dialog> dialogs = new LinkedHashMap<>();
    private static final Map<String, String> roomNames = new HashMap<>();
    private static final Map<String, Set<Integer>> roomMembers = new HashMap<>();
    private static final Map<Integer, ChatClient> online = new HashMap<>();
    private static final Map<String, String[]> pushes = new HashMap<>();

    private static class Dialog {
        String id, name, jid;
        int type, creator;
        final List<Integer> occupants = new ArrayList<>();
        final List<JSONObject> messages = new ArrayList<>();

        JSONObject json(int forUser) throws JSONException {
            JSONObject json = obj("_id", id, "name", name, "type", type, "user_id", creator,
                    "occupants_ids", new JSONArray(occupants), "xmpp_room_jid", jid);
            int unread = 0;
            for (JSONObject message : messages) {
                if (message.getInt("sender_id") != forUser && !contains(message.getJSONArray("read_ids"), forUser)) {
                    unread++;
                }
            }
            json.put("unread_messages_count", unread);
            if (!messages.isEmpty()) {
                JSONObject last = messages.get(messages.size() - 1);
                json.put("last_message", last.get("message")).put("last_message_date_sent", last.get("date_sent"))
                        .put("last_message_user_id", last.get("sender_id"));
            }
            return json;
        }
    }

    // ---- test-facing ----

    public static String start() {
        stop();
        HttpServer server;
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        synchronized (QuickBloxServer.class) {
            seq = 0;
            sdkToken = null;
            appChat = null;
            for (Map<?, ?> map : Arrays.asList(sessions, users, records, files, fileOwners, dialogs, roomNames, roomMembers, online, pushes)) {
                map.clear();
            }
            http = server;
        }
        server.createContext("/", QuickBloxServer::serve);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "quickblox-standin");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void stop() {
        HttpServer old;
        synchronized (QuickBloxServer.class) {
            old = http;
            http = null;
        }
        if (old != null) {
            old.stop(0);
        }
    }

    public static synchronized int addUser(String login, String password, String email, String... keyValues) {
        return json(() -> {
            JSONObject user = obj("login", login, "password", password, "email", email);
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                user.put(keyValues[i], keyValues[i + 1]);
            }
            return createUser(user).getInt("id");
        });
    }

    public static synchronized JSONObject user(String login) {
        return json(() -> {
            JSONObject user = findLogin(login);
            return user == null ? null : publicUser(user);
        });
    }

    public static synchronized List<JSONObject> records(String className) {
        return json(() -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject record : list(className)) {
                out.add(new JSONObject(record.toString()));
            }
            return out;
        });
    }

    public static synchronized byte[] file(int fileId) {
        return files.get(fileId);
    }

    public static synchronized List<JSONObject> dialogsOf(int userId) {
        return json(() -> {
            List<JSONObject> out = new ArrayList<>();
            for (Dialog dialog : dialogs.values()) {
                if (dialog.occupants.contains(userId)) {
                    out.add(dialog.json(userId));
                }
            }
            return out;
        });
    }

    public static synchronized List<JSONObject> history(String dialogId) {
        return json(() -> {
            List<JSONObject> out = new ArrayList<>();
            Dialog dialog = dialogs.get(dialogId);
            for (JSONObject message : dialog == null ? Collections.<JSONObject>emptyList() : dialog.messages) {
                out.add(new JSONObject(message.toString()));
            }
            return out;
        });
    }

    public static synchronized List<String> pushRegistrations(Collection<Integer> userIds, QBEnvironment env) {
        List<String> out = new ArrayList<>();
        for (String[] push : pushes.values()) {
            if (push[1].equals(String.valueOf(env)) && userIds.contains(Integer.valueOf(push[0]))) {
                out.add(push[2]);
            }
        }
        return out;
    }

    public static synchronized Peer peer(String login, String password) {
        return json(() -> {
            JSONObject user = findLogin(login);
            if (user == null) {
                user = createUser(obj("login", login, "password", password));
            } else if (!user.getString("password").equals(password)) {
                throw new IllegalArgumentException("Wrong password for " + login);
            }
            Peer peer = new Peer(user.getInt("id"), token(user.getInt("id")));
            online.put(peer.id(), peer);
            return peer;
        });
    }

    // ---- for the SDK stand-in classes ----

    public static <R extends Result> void call(final QBCallback callback, final R result, Work<R> work) {
        try {
            synchronized (QuickBloxServer.class) {
                work.run(result);
            }
        } catch (Fail f) {
            result.setStatus(f.status, f.getMessage());
        } catch (Exception e) {
            result.setStatus(500, String.valueOf(e));
        }
        if (callback != null) {
            post(() -> callback.onComplete(result));
        }
    }

    public static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static synchronized void createSession() {
        sdkToken = token(0);
    }

    public static synchronized String sdkToken() {
        return sdkToken;
    }

    public static synchronized int me(boolean userNeeded) throws JSONException {
        return session(sdkToken, userNeeded);
    }

    public static synchronized boolean hasUser(int id) {
        return users.containsKey(id);
    }

    public static synchronized QBUser qbUser(int id) throws JSONException {
        return fill(new QBUser(), userById(id));
    }

    public static synchronized QBUser qbUser(String login) throws JSONException {
        JSONObject user = findLogin(login);
        if (user == null) {
            throw new Fail(404, "User not found");
        }
        return fill(new QBUser(), user);
    }

    public static synchronized QBUser signIn(QBUser user) throws JSONException {
        me(false);
        JSONObject stored = findLogin(user.getLogin());
        if (stored == null || !stored.getString("password").equals(user.getPassword())) {
            throw new Fail(401, "Unauthorized");
        }
        sessions.put(sdkToken, stored.getInt("id"));
        me(true);
        return fill(user, stored);
    }

    public static synchronized void signOut() throws JSONException {
        me(false);
        sessions.put(sdkToken, 0);
    }

    public static synchronized QBUser updateUser(QBUser user) throws JSONException {
        int me = me(true);
        if (user.getId() == null || user.getId() != me) {
            throw new Fail(403, "Forbidden");
        }
        merge(users.get(me), obj("login", user.getLogin(), "password", user.getPassword(), "email", user.getEmail(),
                "full_name", user.getFullName(), "phone", user.getPhone(), "website", user.getWebsite(), "blob_id", user.getFileId()));
        return fill(new QBUser(), users.get(me));
    }

    /** Stores a new file (fileId null) or replaces the bytes of the signed-in user's file. */
    public static synchronized int putFile(Integer fileId, byte[] data) throws JSONException {
        int me = me(true);
        if (fileId == null) {
            fileId = ++seq;
            fileOwners.put(fileId, me);
        } else if (!files.containsKey(fileId)) {
            throw new Fail(404, "File not found");
        } else if (fileOwners.get(fileId) != me) {
            throw new Fail(403, "Forbidden");
        }
        files.put(fileId, data);
        return fileId;
    }

    public static synchronized String createRecord(String className, Map<String, Object> fields) throws JSONException {
        // This stub sets no updated_at on the record, unlike the QuickBlox server, which sets it
        // next to created_at.
        JSONObject record = obj("_id", hexId(), "user_id", me(true), "created_at", System.currentTimeMillis() / 1000);
        if (fields != null) {
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                record.put(field.getKey(), JSONObject.wrap(field.getValue()));
            }
        }
        list(className).add(record);
        return record.getString("_id");
    }

    public static synchronized void recordFile(String className, String id, String field, byte[] data) throws JSONException {
        int me = me(true);
        for (JSONObject record : list(className)) {
            if (record.getString("_id").equals(id)) {
                if (record.getInt("user_id") != me) {
                    throw new Fail(403, "Forbidden");
                }
                record.put(field, putFile(null, data));
                return;
            }
        }
        throw new Fail(404, "Record not found");
    }

    public static synchronized void subscribePush(String registrationId, String deviceId, QBEnvironment env) throws JSONException {
        int me = me(true);
        pushes.put(env + ":" + (deviceId == null ? registrationId : deviceId), new String[]{String.valueOf(me), String.valueOf(env), registrationId});
    }

    public static synchronized QBChatService appChat() {
        if (appChat == null) {
            appChat = new QBChatService();
        }
        return appChat;
    }

    public static synchronized void chatLogin(ChatClient client, QBUser user) throws JSONException {
        int me = me(true);
        JSONObject stored = users.get(me);
        if ((user.getId() != null && user.getId() != me) || !stored.getString("login").equalsIgnoreCase(String.valueOf(user.getLogin()))
                || !stored.getString("password").equals(user.getPassword())) {
            throw new Fail(401, "Not authorized");
        }
        chatLogout(client);
        online.put(me, client);
        for (Set<Integer> members : roomMembers.values()) {
            members.remove(me);
        }
    }

    public static synchronized void chatLogout(ChatClient client) {
        int me = chatUser(client);
        online.remove(me);
        for (Set<Integer> members : roomMembers.values()) {
            members.remove(me);
        }
    }

    public static synchronized void sendPrivate(ChatClient from, int toUserId, String text) throws XMPPException {
        int me = chatUser(from);
        if (me == 0) {
            throw new XMPPException("Not logged in to chat");
        }
        ChatClient target = online.get(toUserId);
        if (target != null) {
            target.receive(message(toUserId + "@chat.standin", me + "@chat.standin", Message.Type.chat, text));
        }
    }

    /** The [jid, name] of the rooms of the chat user's dialogs. */
    public static synchronized List<String[]> roomsOf(ChatClient client) {
        int me = chatUser(client);
        List<String[]> out = new ArrayList<>();
        for (Dialog dialog : dialogs.values()) {
            if (me != 0 && dialog.occupants.contains(me)) {
                out.add(new String[]{dialog.jid, dialog.name});
            }
        }
        return out;
    }

    /** Joins the room and marks its dialog's messages read by the chat user; returns its name. */
    public static synchronized String joinRoom(ChatClient client, String jid) {
        int me = chatUser(client);
        if (me == 0) {
            throw new Fail(401, "Not logged in to chat");
        }
        if (!roomMembers.containsKey(jid)) {
            throw new Fail(404, "No such room: " + jid);
        }
        roomMembers.get(jid).add(me);
        for (Dialog dialog : dialogs.values()) {
            if (dialog.jid.equals(jid)) {
                for (JSONObject message : dialog.messages) {
                    JSONArray read = message.optJSONArray("read_ids");
                    if (!contains(read, me)) {
                        read.put(me);
                    }
                }
            }
        }
        return roomNames.get(jid);
    }

    public static synchronized String createRoom(ChatClient client, String name) {
        int me = chatUser(client);
        if (me == 0) {
            throw new Fail(401, "Not logged in to chat");
        }
        String jid = "room" + (++seq) + "@muc.chat.standin";
        roomNames.put(jid, name);
        roomMembers.put(jid, new HashSet<>(Collections.singleton(me)));
        return jid;
    }

    public static synchronized void leaveRoom(ChatClient client, String jid) {
        Set<Integer> members = roomMembers.get(jid);
        if (members != null) {
            members.remove(chatUser(client));
        }
    }

    /** Delivers to every other user who has joined the room. */
    public static synchronized void sendToRoom(ChatClient from, String jid, String text) throws XMPPException {
        int me = chatUser(from);
        Set<Integer> members = roomMembers.get(jid);
        if (me == 0 || members == null || !members.contains(me)) {
            throw new XMPPException("Not joined to " + jid);
        }
        // The sender gets no copy of its own message here, unlike an XMPP multi-user chat room,
        // which sends each message to every occupant, the sender included.
        for (int member : members) {
            ChatClient target = online.get(member);
            if (member != me && target != null) {
                target.receive(message(jid, jid + "/" + me, Message.Type.groupchat, text));
            }
        }
    }

    // ---- REST ----

    private static void serve(HttpExchange exchange) throws IOException {
        int status;
        String out;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            JSONObject in = body.startsWith("{") ? new JSONObject(body) : form(body);
            JSONObject query = form(exchange.getRequestURI().getRawQuery());
            for (Iterator<String> keys = query.keys(); keys.hasNext(); ) {
                String key = keys.next();
                in.put(key, query.get(key));
            }
            String method = exchange.getRequestMethod();
            out = rest(method, exchange.getRequestURI().getPath(), exchange.getRequestHeaders().getFirst("QB-Token"), in).toString();
            status = method.equals("POST") ? 201 : 200;
        } catch (Fail f) {
            status = f.status;
            out = "{\"errors\":[" + JSONObject.quote(f.getMessage()) + "]}";
        } catch (Exception e) {
            status = 422;
            out = "{\"errors\":[" + JSONObject.quote(String.valueOf(e)) + "]}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    static synchronized JSONObject rest(String method, String path, String token, JSONObject in) throws JSONException {
        int me = session(token, path.startsWith("/chat/"));
        String request = method + " " + path;
        Matcher m;
        if (request.equals("POST /users.json")) {
            return obj("user", publicUser(createUser(in.getJSONObject("user"))));
        }
        if ((m = match(request, "(GET|PUT) /users/(\\d+)\\.json")) != null) {
            JSONObject user = userById(Integer.parseInt(m.group(2)));
            if (m.group(1).equals("PUT")) {
                if (user.getInt("id") != me) {
                    throw new Fail(403, "Forbidden");
                }
                merge(user, in.getJSONObject("user"));
            }
            return obj("user", publicUser(user));
        }
        if ((m = match(request, "GET /data/(\\w+)\\.json")) != null) {
            JSONArray items = new JSONArray();
            for (JSONObject record : list(m.group(1))) {
                if (in.isNull("user_id") || record.optString("user_id").equals(in.optString("user_id"))) {
                    items.put(record);
                }
            }
            // This stub answers with "items" only, while the QuickBlox server's list also carries
            // class_name, skip and limit.
            return obj("items", items);
        }
        if ((m = match(request, "DELETE /data/(\\w+)/([\\w,]+?)(\\.json)?")) != null) {
            List<String> ids = Arrays.asList(m.group(2).split(","));
            for (Iterator<JSONObject> i = list(m.group(1)).iterator(); i.hasNext(); ) {
                JSONObject record = i.next();
                if (ids.contains(record.getString("_id")) && record.getInt("user_id") == me) {
                    i.remove();
                }
            }
            return new JSONObject();
        }
        if (request.equals("GET /chat/Dialog.json")) {
            JSONArray items = new JSONArray();
            for (Dialog dialog : dialogs.values()) {
                if (dialog.occupants.contains(me)) {
                    items.put(dialog.json(me));
                }
            }
            // This stub answers with "items" only, while the QuickBlox server's dialog list also
            // carries total_entries, skip and limit.
            return obj("items", items);
        }
        if (request.equals("POST /chat/Dialog.json")) {
            return createDialog(me, in).json(me);
        }
        if ((m = match(request, "(PUT|DELETE) /chat/Dialog/(\\w+)\\.json")) != null) {
            Dialog dialog = dialogs.get(m.group(2));
            if (dialog == null || !dialog.occupants.contains(me)) {
                throw new Fail(404, "Dialog not found");
            }
            if (m.group(1).equals("DELETE")) {
                dialog.occupants.remove(Integer.valueOf(me));
                return new JSONObject();
            }
            if (!in.isNull("name")) {
                dialog.name = in.getString("name");
                roomNames.put(dialog.jid, dialog.name);
            }
            JSONObject pull = in.optJSONObject("pull_all");
            if (pull != null) {
                JSONArray ids = pull.optJSONArray("occupants_ids");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    dialog.occupants.remove(Integer.valueOf(ids.getInt(i)));
                }
            }
            return dialog.json(me);
        }
        if (request.equals("POST /chat/Message.json")) {
            Dialog dialog = dialogs.get(in.optString("chat_dialog_id"));
            if (dialog == null || !dialog.occupants.contains(me)) {
                throw new Fail(404, "Dialog not found");
            }
            JSONArray read = new JSONArray().put(me);
            for (int member : roomMembers.get(dialog.jid)) {
                if (member != me) {
                    read.put(member);
                }
            }
            JSONObject message = obj("_id", hexId(), "chat_dialog_id", dialog.id, "message", in.optString("message"),
                    "sender_id", me, "recipient_id", in.opt("recipient_id"), "date_sent", System.currentTimeMillis() / 1000,
                    "read_ids", read);
            dialog.messages.add(message);
            return message;
        }
        throw new Fail(404, "Not found: " + request);
    }

    private static Dialog createDialog(int me, JSONObject in) throws JSONException {
        Dialog dialog = new Dialog();
        dialog.id = hexId();
        dialog.jid = dialog.id + "@muc.chat.standin";
        dialog.name = in.isNull("name") ? null : in.getString("name");
        dialog.type = in.optInt("type", 2);
        dialog.creator = me;
        for (String id : (in.optString("occupants_ids") + "," + me).replaceAll("[\\[\\]\\s]", "").split(",")) {
            if (!id.isEmpty() && !dialog.occupants.contains(Integer.valueOf(id))) {
                dialog.occupants.add(Integer.valueOf(id));
            }
        }
        dialogs.put(dialog.id, dialog);
        roomNames.put(dialog.jid, dialog.name);
        roomMembers.put(dialog.jid, new HashSet<Integer>());
        return dialog;
    }

    // ---- helpers ----

    private static int session(String token, boolean userNeeded) throws JSONException {
        Integer user = token == null ? null : sessions.get(token);
        if (user == null) {
            throw new Fail(401, "Token is required");
        }
        if (user == 0 && userNeeded) {
            throw new Fail(403, "Sign in first");
        }
        if (user != 0) {
            users.get(user).put("last_request_at", ISO.format(new Date()));
        }
        return user;
    }

    private static String token(int userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, userId);
        return token;
    }

    private static String hexId() {
        return String.format("%024x", ++seq);
    }

    private static List<JSONObject> list(String className) {
        List<JSONObject> list = records.get(className);
        if (list == null) {
            records.put(className, list = new ArrayList<>());
        }
        return list;
    }

    private static JSONObject createUser(JSONObject in) throws JSONException {
        if (in.isNull("login") || in.getString("login").isEmpty() || in.isNull("password") || in.getString("password").isEmpty()) {
            throw new Fail(422, "login and password are required");
        }
        if (findLogin(in.getString("login")) != null) {
            throw new Fail(422, "login has already been taken");
        }
        JSONObject user = obj("id", ++seq, "created_at", ISO.format(new Date()));
        merge(user, in);
        users.put(user.getInt("id"), user);
        return user;
    }

    private static void merge(JSONObject user, JSONObject in) throws JSONException {
        for (String key : USER_FIELDS) {
            if (!in.isNull(key)) {
                user.put(key, in.get(key));
            }
        }
    }

    private static JSONObject findLogin(String login) {
        for (JSONObject user : users.values()) {
            if (user.optString("login").equalsIgnoreCase(login)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject userById(int id) {
        JSONObject user = users.get(id);
        if (user == null) {
            throw new Fail(404, "User not found");
        }
        return user;
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        return copy;
    }

    private static QBUser fill(QBUser q, JSONObject user) throws JSONException {
        q.setId(user.getInt("id"));
        q.setLogin(user.getString("login"));
        q.setEmail(text(user, "email"));
        q.setFullName(text(user, "full_name"));
        q.setPhone(text(user, "phone"));
        q.setWebsite(text(user, "website"));
        q.setFileId(user.isNull("blob_id") ? null : Integer.valueOf(user.getInt("blob_id")));
        q.setLastRequestAt(user.isNull("last_request_at") ? null : ISO.parse(user.getString("last_request_at"), new ParsePosition(0)));
        return q;
    }

    private static String text(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    private static int chatUser(ChatClient client) {
        for (Map.Entry<Integer, ChatClient> entry : online.entrySet()) {
            if (entry.getValue() == client) {
                return entry.getKey();
            }
        }
        return 0;
    }

    private static Message message(String to, String from, Message.Type type, String body) {
        Message message = new Message(to, type);
        message.setFrom(from);
        message.setBody(body);
        return message;
    }

    private static Matcher match(String request, String regex) {
        Matcher m = Pattern.compile(regex).matcher(request);
        return m.matches() ? m : null;
    }

    private static JSONObject form(String text) throws JSONException, UnsupportedEncodingException {
        JSONObject out = new JSONObject();
        for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            out.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return out;
    }

    private static JSONObject obj(Object... keyValues) throws JSONException {
        JSONObject json = new JSONObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            if (keyValues[i + 1] != null) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        }
        return json;
    }

    private static boolean contains(JSONArray array, int value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optInt(i) == value) {
                return true;
            }
        }
        return false;
    }

    private static <T> T json(Json<T> json) {
        try {
            return json.get();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
