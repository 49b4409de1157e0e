/*
 * Stand-in for the QuickBlox SDK's chat room (not served here): messages go through the in-process
 * QuickBlox stand-in server to the other users who joined the room.
 */
package com.quickblox.module.chat;

import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.standin.QuickBloxServer;

import org.jivesoftware.smack.XMPPException;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBChatRoom {
    private final QBChatService service;
    private final String jid;
    private final String name;
    final List<ChatMessageListener> listeners = new CopyOnWriteArrayList<>();

    QBChatRoom(QBChatService service, String jid, String name) {
        this.service = service;
        this.jid = jid;
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public String getName() {
        return name;
    }

    public void addMessageListener(ChatMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(String text) throws XMPPException {
        if (!service.joined.contains(this)) {
            throw new XMPPException("Not joined to " + jid);
        }
        // Only the other joined users get the message, while an XMPP multi-user chat room also
        // sends it back to the sender.
        QuickBloxServer.sendToRoom(service, jid, text);
    }

    public void leave() {
        if (service.joined.remove(this)) {
            QuickBloxServer.leaveRoom(service, jid);
        }
    }
}
