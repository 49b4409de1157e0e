/*
 * Test-side second user of the QuickBlox stand-in server (not part of the SDK): signed in with its
 * own session and logged in to chat, it talks with the app's user through the same server.
 */
package com.quickblox.standin;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Peer implements QuickBloxServer.ChatClient {
    private final int id;
    private final String token;
    private final List<Message> received = new ArrayList<>();

    Peer(int id, String token) {
        this.id = id;
        this.token = token;
    }

    public int id() {
        return id;
    }

    public String token() {
        return token;
    }

    /** Private and room messages this peer received, oldest first. */
    public List<Message> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    @Override
    public void receive(Message message) {
        synchronized (received) {
            received.add(message);
        }
    }

    public void sendPrivate(int toUserId, String text) throws XMPPException {
        QuickBloxServer.sendPrivate(this, toUserId, text);
    }

    public void joinRoom(String jid) {
        QuickBloxServer.joinRoom(this, jid);
    }

    public void leaveRoom(String jid) {
        QuickBloxServer.leaveRoom(this, jid);
    }

    public void sendToRoom(String jid, String text) throws XMPPException {
        QuickBloxServer.sendToRoom(this, jid, text);
    }

    /** Creates a dialog of this peer with the given users (type 2); returns it as the REST API does. */
    public JSONObject createDialog(String name, int... occupantIds) {
        StringBuilder ids = new StringBuilder();
        for (int occupant : occupantIds) {
            ids.append(ids.length() == 0 ? "" : ",").append(occupant);
        }
        return rest("POST", "/chat/Dialog.json", "type", "2", "name", name, "occupants_ids", ids.toString());
    }

    /** Saves a message from this peer to the dialog's history, as POST /chat/Message.json does. */
    public JSONObject saveMessage(String dialogId, String text) {
        return rest("POST", "/chat/Message.json", "chat_dialog_id", dialogId, "message", text);
    }

    private JSONObject rest(String method, String path, String... keyValues) {
        try {
            JSONObject in = new JSONObject();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                in.put(keyValues[i], keyValues[i + 1]);
            }
            return QuickBloxServer.rest(method, path, token, in);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
