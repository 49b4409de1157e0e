/*
 * Connects a chat screen to one XMPP group chat room through the QuickBlox chat service. The
 * constructor picks how to enter the room from the launching intent's extras and the shared
 * application state. The service later calls onCreatedRoom or onJoinedRoom, which stores the room
 * and registers this object as its message listener. Until that callback arrives chatRoom is null,
 * so sendMessage throws and release does nothing. Incoming group messages reach processMessage,
 * which maps the sender to a login and hands a ChatMessage to the activity.
 */
package nl.bratabex.ladidaar.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.quickblox.module.chat.QBChatRoom;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.listeners.RoomListener;
import com.quickblox.module.users.model.QBUser;

import java.util.Calendar;
import java.util.List;

import nl.bratabex.ladidaar.domain.models.ChatMessage;
import nl.bratabex.ladidaar.domain.models.QBChatDialog;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.chat.ChatActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.StringUtil;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Group chat in the room of the dialog that the launching intent names. Messages of the other
 * occupants are shown with their login.
 */
public class RoomChat implements Chat, ChatMessageListener, RoomListener {

    /**
     * Read from the "action" extra: CREATE makes a new room named by the "name" extra, and any
     * other value, including none, leads to joining an existing room.
     */
    public enum RoomAction {
        CREATE, JOIN
    }

    private ChatActivity chatActivity;
    /**
     * Set only in onJoinedRoom, which onCreatedRoom also reaches; it stays null until the service
     * reports success.
     */
    private QBChatRoom chatRoom;

    public RoomChat(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
        Bundle extras = chatActivity.getIntent().getExtras();
        QBChatRoom currentRoom = Ladidaar.getInstance().getCurrentRoom();
        // The order of the checks sets the priority: an explicit CREATE comes first, then the
        // application's current room, then the room id extra, and the dialog lookup only last.
        // Comparing with == works because enum constants keep their identity, even through
        // serialization.
        if (extras.getSerializable("action") == RoomAction.CREATE) {
            QBChatService.getInstance().createRoom(extras.getString("name"), false, true, this);
        } else if (currentRoom != null) {
            QBChatService.getInstance().joinRoom(currentRoom.getJid(), this);
        } else if (!StringUtil.isNullOrEmpty(extras.getString("extra_room_xmpp_id"))) {
            QBChatService.getInstance().joinRoom(extras.getString("extra_room_xmpp_id"), this);
        } else {
            // Only the dialog's id is known: its room is read from the user's dialogs.
            ApiLibrary.getAllChats(chatActivity, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The handler's message carries the user's dialogs under "listOfChats". Every
                    // dialog whose id equals the activity's chatDialogId is joined, so an id that
                    // is not in the list means no room is ever entered.
                    for (QBChatDialog dialog : (List<QBChatDialog>) msg.getData().get("listOfChats")) {
                        if (dialog.getId().equals(RoomChat.this.chatActivity.chatDialogId)) {
                            QBChatService.getInstance().joinRoom(dialog.getXmppRoomJid(), RoomChat.this);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void sendMessage(String message) throws XMPPException {
        if (chatRoom == null) {
            // This is thrown as an XMPPException so that the caller's existing catch shows it as a
            // toast.
            throw new XMPPException("Not in the chat room");
        }
        chatRoom.sendMessage(message);
        // The history copy is saved only after the room send has returned without throwing.
        ApiLibrary.saveMessageToHistory(chatActivity.chatDialogId, message, null);
    }

    @Override
    public void release() throws XMPPException {
        if (chatRoom != null) {
            // The listener is removed before leaving, so messages stop reaching this object, and
            // through it the activity, once release runs.
            chatRoom.removeMessageListener(this);
            chatRoom.leave();
        }
    }

    @Override
    public void onCreatedRoom(QBChatRoom room) {
        // A freshly created room needs the same setup as a joined one.
        onJoinedRoom(room);
    }

    @Override
    public void onJoinedRoom(QBChatRoom room) {
        chatRoom = room;
        room.addMessageListener(this);
    }

    @Override
    public void onError(String error) {
        Toast.makeText(chatActivity, error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void processMessage(org.jivesoftware.smack.packet.Message message) {
        // The sender's user id is the resource of a room message's sender address.
        String sender = StringUtils.parseResource(message.getFrom());
        // This is a linear scan of the shared user list. For example, a resource "42" becomes the
        // login of the user whose id is 42. If no user matches, the raw resource is shown as the
        // sender; if several match, the last one wins.
        for (QBUser user : Ladidaar.getInstance().getAllQbUsers()) {
            if (sender.equals(String.valueOf(user.getId()))) {
                sender = user.getLogin();
            }
        }
        // The time is the local arrival time, not the send time. incoming is true because only
        // other occupants' messages take this path.
        chatActivity.showMessage(new ChatMessage(message.getBody(), sender, Calendar.getInstance().getTime(), true));
    }

    @Override
    public boolean accept(org.jivesoftware.smack.packet.Message.Type messageType) {
        // Only groupchat packets are passed on to processMessage.
        return messageType == org.jivesoftware.smack.packet.Message.Type.groupchat;
    }
}
