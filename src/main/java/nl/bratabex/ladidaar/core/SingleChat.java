/*
 * Connects one private XMPP chat to a ChatActivity. The companion's user id comes from the
 * activity's intent extra, and outgoing text goes to that id before being written to message
 * history. Incoming chat-type messages become ChatMessage objects that the activity shows. The
 * constructor registers this object as the chat's message listener, so release is needed to detach
 * it. The companion's QBUser is fetched asynchronously and used only to label incoming messages
 * with a login.
 */
package nl.bratabex.ladidaar.core;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.exception.BaseServiceException;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.listeners.ChatMessageListener;
import com.quickblox.module.chat.xmpp.QBPrivateChat;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import java.util.Calendar;

import nl.bratabex.ladidaar.domain.models.ChatMessage;
import nl.bratabex.ladidaar.screens.chat.ChatActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;

public class SingleChat implements Chat, ChatMessageListener {

    public static final String EXTRA_USER_ID = "user_id";

    private QBPrivateChat chat;
    private ChatActivity chatActivity;
    /**
     * Recipient of outgoing messages and the user looked up for message labels.
     */
    private int companionId;
    private QBUser companion;

    public SingleChat(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
        // An intent without the extra yields 0, which sendMessage treats as having no recipient.
        companionId = chatActivity.getIntent().getIntExtra(EXTRA_USER_ID, 0);
        chat = QBChatService.getInstance().createChat();
        chat.addChatMessageListener(this);
        // Asynchronous lookup. Until it succeeds, incoming messages are shown without a login
        // name.
        QBUsers.getUser(companionId, new QBCallback(){

            @Override
            public void onComplete(Result result, Object context) {

            }

            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    companion = ((QBUserResult) result).getUser();
                }
            }
        });
    }

    @Override
    public void sendMessage(String message) throws XMPPException {
        // With companionId 0 nothing goes over XMPP, yet the text is still saved to history below.
        if (companionId != 0) {
            chat.sendMessage(companionId, message);
        }
        //Save message to history
        ApiLibrary.saveMessageToHistory(chatActivity.chatDialogId, message, String.valueOf(companionId));
    }

    private void sendMessage(int receiverId, String message){
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            client.addHeader("Content-Type","application/json");
            RequestParams params = new RequestParams();
            params.put("chat_dialog_id", chatActivity.chatDialogId);
            params.put("message", message);
            params.put("recipient_id", String.valueOf(companionId));
        } catch (BaseServiceException e) {
        }
    }

    @Override
    public void release() {
        // Undoes the listener registration made in the constructor; without it the chat keeps a
        // reference to this object and, through it, to the activity.
        chat.removeChatMessageListener(this);
    }

    @Override
    public void processMessage(Message message) {
        // Each incoming message is stamped with the local time of receipt and the flag true,
        // whether or not the companion's login is known yet.
        String messageBody = message.getBody();
        ChatMessage chatMessage;
        if (companion == null) {
            chatMessage = new ChatMessage(messageBody, Calendar.getInstance().getTime(), true);
        } else {
            chatMessage = new ChatMessage(messageBody, companion.getLogin(), Calendar.getInstance().getTime(), true);

        }
        chatActivity.showMessage(chatMessage);
    }


    @Override
    public boolean accept(Message.Type messageType) {
        // Only Message.Type.chat is accepted; every other type returns false.
        switch (messageType) {
            case chat:
                return true;

            default:
                return false;
        }
    }

}
