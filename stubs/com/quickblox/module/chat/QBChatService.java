/*
 * Stand-in for the QuickBlox SDK's chat service (not served here): the device's chat connection to
 * the in-process QuickBlox stand-in server. Incoming messages reach the listeners on the main
 * thread, only those whose accept(type) is true.
 */
package com.quickblox.module.chat;

import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.listeners.RoomListener;
import com.quickblox.module.chat.listeners.RoomReceivingListener;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.chat.xmpp.QBPrivateChat;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.standin.QuickBloxServer;

import org.jivesoftware.smack.packet.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class QBChatService implements QuickBloxServer.ChatClient {
    private final List<ChatMessageListener> privateListeners = new CopyOnWriteArrayList<>();
    final List<QBChatRoom> joined = new CopyOnWriteArrayList<>();

    public static QBChatService getInstance() {
        return QuickBloxServer.appChat();
    }

    public void loginWithUser(QBUser user, final SessionCallback callback) {
        try {
            QuickBloxServer.chatLogin(this, user);
            joined.clear();
            QuickBloxServer.post(callback::onLoginSuccess);
        } catch (final Exception e) {
            QuickBloxServer.post(() -> callback.onLoginError(e.getMessage()));
        }
    }

    public void logout() {
        joined.clear();
        QuickBloxServer.chatLogout(this);
    }

    public QBPrivateChat createChat() {
        return new QBPrivateChat(this, privateListeners);
    }

    public void getRooms(final RoomReceivingListener listener) {
        final List<QBChatRoom> rooms = new ArrayList<>();
        for (String[] room : QuickBloxServer.roomsOf(this)) {
            rooms.add(new QBChatRoom(this, room[0], room[1]));
        }
        QuickBloxServer.post(() -> listener.onReceiveRooms(rooms));
    }

    public void joinRoom(String roomJid, final RoomListener listener) {
        try {
            final QBChatRoom room = joinedRoom(roomJid, QuickBloxServer.joinRoom(this, roomJid));
            QuickBloxServer.post(() -> listener.onJoinedRoom(room));
        } catch (final QuickBloxServer.Fail e) {
            QuickBloxServer.post(() -> listener.onError(e.getMessage()));
        }
    }

    /**
     * This stub ignores membersOnly and persistent, while the SDK applies them to the new room's
     * configuration.
     */
    public void createRoom(String name, boolean membersOnly, boolean persistent, final RoomListener listener) {
        try {
            final QBChatRoom room = joinedRoom(QuickBloxServer.createRoom(this, name), name);
            QuickBloxServer.post(() -> listener.onCreatedRoom(room));
        } catch (final QuickBloxServer.Fail e) {
            QuickBloxServer.post(() -> listener.onError(e.getMessage()));
        }
    }

    private QBChatRoom joinedRoom(String jid, String name) {
        for (QBChatRoom room : joined) {
            if (room.getJid().equals(jid)) {
                return room;
            }
        }
        QBChatRoom room = new QBChatRoom(this, jid, name);
        joined.add(room);
        return room;
    }

    @Override
    public void receive(final Message message) {
        QuickBloxServer.post(() -> {
            List<ChatMessageListener> targets = new ArrayList<>();
            if (message.getType() == Message.Type.chat) {
                targets.addAll(privateListeners);
            } else {
                for (QBChatRoom room : joined) {
                    if (message.getFrom().startsWith(room.getJid() + "/")) {
                        targets.addAll(room.listeners);
                    }
                }
            }
            for (ChatMessageListener listener : targets) {
                if (listener.accept(message.getType())) {
                    listener.processMessage(message);
                }
            }
        });
    }
}
