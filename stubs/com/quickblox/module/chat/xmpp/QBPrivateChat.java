/*
 * Stand-in for the QuickBlox SDK's one-to-one chat (not served here): messages go through the
 * in-process QuickBlox stand-in server; incoming ones reach the chat service's private listeners.
 */
package com.quickblox.module.chat.xmpp;

import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.standin.QuickBloxServer;

import org.jivesoftware.smack.XMPPException;

import java.util.List;

public class QBPrivateChat {
    private final QuickBloxServer.ChatClient client;
    private final List<ChatMessageListener> listeners;

    public QBPrivateChat(QuickBloxServer.ChatClient client, List<ChatMessageListener> listeners) {
        this.client = client;
        this.listeners = listeners;
    }

    public void addChatMessageListener(ChatMessageListener listener) {
        listeners.add(listener);
    }

    public void removeChatMessageListener(ChatMessageListener listener) {
        listeners.remove(listener);
    }

    public void sendMessage(int userId, String text) throws XMPPException {
        QuickBloxServer.sendPrivate(client, userId, text);
    }
}
