/*
 * Screen for one conversation. onCreate reads the intent extras, builds the message list and picks
 * a Chat implementation: RoomChat in group mode, SingleChat otherwise, and only groups get the
 * rename option. Typed text flows through sendMessage to the chat, into the list as the user's own
 * message, and out as a push to the other selected users. Incoming messages come back through
 * showMessage. The current instance is published through a static getter and is cleared in
 * onDestroy, where the chat is also released.
 */
package nl.bratabex.ladidaar.screens.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quickblox.internal.core.helper.StringifyArrayList;
import com.quickblox.module.users.model.QBUser;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.core.Chat;
import nl.bratabex.ladidaar.core.RoomChat;
import nl.bratabex.ladidaar.core.SingleChat;
import nl.bratabex.ladidaar.domain.adapters.BaseListAdapter;
import nl.bratabex.ladidaar.domain.models.ChatMessage;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.StringUtil;

import org.jivesoftware.smack.XMPPException;

/**
 * One chat: a group dialog's room in GROUP mode, otherwise a private chat with one user.
 */
public class ChatActivity extends BaseActivity {

    public enum Mode {
        GROUP, PRIVATE
    }

    private static final int RENAME_REQUEST = 1;

    /**
     * The most recently created chat screen. onDestroy clears it only if it still points at the
     * screen being destroyed.
     */
    private static ChatActivity instance;

    /**
     * Public and set in onCreate before the Chat is built, because RoomChat reads it for the
     * dialog lookup and when saving history.
     */
    public String chatDialogId;

    private Chat mChat;
    private TextView mChatTitleTextView;
    private EditText mMessageEditText;
    private MessagesAdapter mMessagesAdapter;

    /**
     * The extras are copied into the intent as given. onCreate reads "ChatID", "name",
     * "extra_name" and "mode"; in group mode RoomChat also reads "action", "extra_room_xmpp_id"
     * and, for CREATE, "name".
     */
    public static void start(Context context, Bundle bundle) {
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static ChatActivity getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        instance = this;

        final Bundle extras = getIntent().getExtras();
        // A missing "ChatID" leaves chatDialogId null, so the dialog lookup in RoomChat then
        // matches nothing.
        chatDialogId = extras.getString("ChatID");
        mChatTitleTextView = (TextView) findViewById(R.id.chatTitleTextView);
        mChatTitleTextView.setText(extras.getString("name"));
        ((TextView) findViewById(R.id.chatExtraNameTextView)).setText(extras.getString("extra_name"));
        mMessageEditText = (EditText) findViewById(R.id.messageEditText);
        mMessagesAdapter = new MessagesAdapter(me);
        ((ListView) findViewById(R.id.messagesListView)).setAdapter(mMessagesAdapter);

        findViewById(R.id.sendMessageButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });

        // Any mode other than GROUP, including a missing one, gives a private chat.
        if (extras.getSerializable("mode") == Mode.GROUP) {
            // RoomChat's constructor reads this activity's intent and chatDialogId, so both must
            // already be set when this line runs.
            mChat = new RoomChat(this);
            showRightOption(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(me, RenameGroupActivity.class);
                    intent.putExtra("chat_name", mChatTitleTextView.getText().toString());
                    intent.putExtra("chat_id", chatDialogId);
                    // The room id extra may be null when the room was created or found by the
                    // dialog lookup; it is passed on as it is.
                    intent.putExtra("chat_room_jid", extras.getString("extra_room_xmpp_id"));
                    startActivityForResult(intent, RENAME_REQUEST);
                }
            });
        } else {
            mChat = new SingleChat(this);
        }
    }

    /**
     * Sends the typed text, shows it as the user's own and pushes it to the other occupants.
     */
    private void sendMessage() {
        String text = mMessageEditText.getText().toString();
        // Null or empty input returns before anything is sent, shown or pushed.
        if (StringUtil.isNullOrEmpty(text)) {
            return;
        }
        try {
            // If the send throws (for RoomChat, also before the room is joined), the text stays in
            // the field, nothing is added to the list and no push goes out.
            mChat.sendMessage(text);
        } catch (XMPPException e) {
            Toast.makeText(me, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        mMessageEditText.setText("");
        QBUser currentUser = Ladidaar.getInstance().getQbUser();
        // The user's own message is added locally with incoming set to false and the current time.
        showMessage(new ChatMessage(text, currentUser.getLogin(), Calendar.getInstance().getTime(), false));

        // Recipients are all selected users except the current one, compared with equals because
        // getId gives a boxed Integer. For example, selected ids 5, 7 and 9 with a current user of
        // 7 give [5, 9]. The push is sent in private mode too, even when the list ends up empty.
        StringifyArrayList<Integer> userIds = new StringifyArrayList<Integer>();
        for (QBUser user : Ladidaar.getInstance().getAllQbUsers()) {
            if (!user.getId().equals(currentUser.getId())) {
                userIds.add(user.getId());
            }
        }
        ApiLibrary.sendPush(userIds, text);
    }

    public void showMessage(ChatMessage message) {
        // Appends to the end with no sorting, so rows appear in the order they arrive.
        mMessagesAdapter.add(message);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100: the group was renamed; 200: the user left it.
        if (resultCode == 100) {
            mChatTitleTextView.setText(data.getStringExtra("newChatName"));
        } else if (resultCode == 200) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // release is called even if the room was never joined; in that case RoomChat does
            // nothing.
            mChat.release();
        } catch (XMPPException e) {
            e.printStackTrace();
        }
        // The guard keeps a newer ChatActivity registered if this older one is destroyed after the
        // newer one has started.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Message rows: sender, text and time.
     */
    private static class MessagesAdapter extends BaseListAdapter<ChatMessage> {

        MessagesAdapter(Context context) {
            super(context);
        }

        /**
         * Appends in place and redraws; the list only grows while the screen lives.
         */
        void add(ChatMessage message) {
            mData.add(message);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the recycled row when one is given and inflates a new row only otherwise.
            View row = convertView != null ? convertView : mInflater.inflate(R.layout.list_item_message, parent, false);
            // Each row sets the sender, the text and a 24-hour HH:mm time in the device's default
            // zone, for example 09:05. A null sender shows as empty.
            ChatMessage message = getItem(position);
            ((TextView) row.findViewById(R.id.messageSenderTextView)).setText(message.getSender());
            ((TextView) row.findViewById(R.id.messageTextView)).setText(message.getText());
            ((TextView) row.findViewById(R.id.messageTimeTextView)).setText(new SimpleDateFormat("HH:mm").format(message.getTime()));
            return row;
        }
    }
}
