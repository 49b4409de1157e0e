/*
 * Tests the chat screens against QuickBloxServer and a Peer, a second user driven directly by the
 * test. They cover listing dialogs, starting private and group chats by plate, exchanging messages
 * in both modes, and renaming or leaving a group. The @Before method adds ME to the server and
 * keeps its id in me. Each test then logs ME in through the real login screen and reaches the
 * other screens by building them from the intents they were started with. Server effects such as
 * dialogs, saved history and messages the peer received happen asynchronously, so they are awaited
 * with waitFor.
 */
package nl.bratabex.ladidaar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.quickblox.standin.Peer;
import com.quickblox.standin.QuickBloxServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import nl.bratabex.ladidaar.core.SingleChat;
import nl.bratabex.ladidaar.domain.models.ChatMessage;
import nl.bratabex.ladidaar.screens.chat.ChatActivity;
import nl.bratabex.ladidaar.screens.chat.RenameGroupActivity;
import nl.bratabex.ladidaar.screens.chat.RoomsActivity;
import nl.bratabex.ladidaar.screens.chat.StartChatActivity;
import nl.bratabex.ladidaar.screens.chat.UsersListActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ChatTest extends LadidaarTestCase {

    /**
     * The logged-in user, a private chat partner, and a third user for group dialogs.
     */
    private static final String ME = "AB-12-CD", PEER = "XY-34-ZZ", THIRD = "GH-56-JK";

    /**
     * ME's server id, as it appears in occupant lists, sender ids and room addresses.
     */
    private int me;

    @Before
    public void addMe() {
        me = QuickBloxServer.addUser(ME, "secret", "a@example.nl", "custom_data", "Utrecht");
    }

    private RoomsActivity logInMe() {
        return logIn(ME, "secret");
    }

    /**
     * The adapter is set only after the dialogs have loaded, so callers get the list only once it
     * has one.
     */
    private static ListView roomsList(RoomsActivity rooms) {
        final ListView list = (ListView) rooms.findViewById(R.id.roomsList);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    /**
     * Builds a row straight from the adapter with no view to reuse, so it does not depend on the
     * list having laid out children.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Waits until exactly count messages are listed, then returns them in list order.
     */
    private static List<ChatMessage> shown(final ChatActivity chat, final int count) {
        final ListView list = (ListView) chat.findViewById(R.id.messagesListView);
        waitFor(() -> list.getAdapter().getCount() == count);
        List<ChatMessage> out = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            out.add((ChatMessage) list.getAdapter().getItem(i));
        }
        return out;
    }

    /**
     * Clicks the row as the list would; performItemClick returns true only when a listener handled
     * it, and that listener must start ChatActivity.
     */
    private static ChatActivity openRow(RoomsActivity rooms, int position) {
        ListView list = roomsList(rooms);
        assertTrue(list.performItemClick(row(list, position), position, position));
        return next(rooms, ChatActivity.class);
    }

    private static void send(ChatActivity chat, String text) {
        type(chat, R.id.messageEditText, text);
        click(chat, R.id.sendMessageButton);
    }

    /**
     * Returns null while nothing is saved, so callers can wait for the first save.
     */
    private static JSONObject lastSaved(String dialogId) {
        List<JSONObject> history = QuickBloxServer.history(dialogId);
        return history.isEmpty() ? null : history.get(history.size() - 1);
    }

    /**
     * Waits on the total toast count, not the text, because the same text can appear twice in a
     * row; the count covers the whole test, so callers pass 1, 2 and so on.
     */
    private void waitForToast(int stringId, int count) {
        waitFor(() -> ShadowToast.shownToastCount() == count);
        assertEquals(app.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void roomsListDialogsWithNamesLastMessageUnreadCountAndPhoto() throws Exception {
        RoomsActivity rooms = logInMe();
        roomsList(rooms);
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.noChatsAvailableTextView).getVisibility());
        assertEquals(View.GONE, rooms.findViewById(R.id.roomsList).getVisibility());

        // Only PEER gets a photo file through blob_id; THIRD has none.
        int photo = QuickBloxServer.putFile(null, "photo".getBytes());
        QuickBloxServer.addUser(PEER, "pw", "p@example.nl", "blob_id", String.valueOf(photo));
        int third = QuickBloxServer.addUser(THIRD, "pw", "t@example.nl");
        Peer peer = QuickBloxServer.peer(PEER, "pw");
        String single = peer.createDialog(null, me).getString("_id");
        // Two messages saved by the peer give the unread count of 2 checked below.
        peer.saveMessage(single, "Eerste");
        peer.saveMessage(single, "Laadpaal vrij?");
        peer.createDialog("Laders", me, third);

        // A new rooms screen is built because the first one loaded while no dialogs existed.
        rooms = Robolectric.buildActivity(RoomsActivity.class).setup().get();
        ListView list = roomsList(rooms);
        assertEquals(View.GONE, rooms.findViewById(R.id.noChatsAvailableTextView).getVisibility());
        assertEquals(2, list.getAdapter().getCount());
        View first = row(list, 0);
        // A private dialog is listed under the peer's plate.
        assertEquals(PEER, text(first, R.id.roomName));
        assertEquals("Laadpaal vrij?", text(first, R.id.chatLastMessageTextView));
        assertEquals("2", text(first, R.id.newMessagesLabel));
        assertEquals(View.VISIBLE, first.findViewById(R.id.newMessagesLabel).getVisibility());
        final CircularImageView icon = (CircularImageView) first.findViewById(R.id.chatIconImageView);
        // The icon switches to JPEG once the peer's photo has loaded; the group row, with no
        // photo, stays PNG.
        waitFor(() -> icon.imageType == CircularImageView.ImageType.JPEG);

        View group = row(list, 1);
        assertEquals("Laders", text(group, R.id.roomName));
        assertEquals(View.GONE, group.findViewById(R.id.newMessagesLabel).getVisibility());
        assertEquals(CircularImageView.ImageType.PNG, ((CircularImageView) group.findViewById(R.id.chatIconImageView)).imageType);

        // A dialog list that the server refuses leaves no endless loading dialog.
        QuickBloxServer.signOut();
        Robolectric.buildActivity(RoomsActivity.class).setup();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void startChatByPlateCreatesDialogAndOpensChat() throws Exception {
        int peer = QuickBloxServer.peer(PEER, "pw").id();
        RoomsActivity rooms = logInMe();
        click(rooms, R.id.createChatButton);
        StartChatActivity start = next(rooms, StartChatActivity.class);

        // A well-formed but unknown plate and a malformed one must both give plate-not-found and
        // create no dialog.
        type(start, R.id.licencePlateEditText, "ZZ-99-ZZ");
        click(start, R.id.startChat);
        waitForToast(R.string.user_plate_not_found, 1);
        type(start, R.id.licencePlateEditText, "ABCD-1234");
        click(start, R.id.startChat);
        waitForToast(R.string.user_plate_not_found, 2);
        assertTrue(QuickBloxServer.dialogsOf(me).isEmpty());

        type(start, R.id.licencePlateEditText, PEER);
        click(start, R.id.startChat);
        ChatActivity chat = waitForNext(start, ChatActivity.class);
        List<JSONObject> dialogs = QuickBloxServer.dialogsOf(me);
        assertEquals(1, dialogs.size());
        // The occupant list holds the peer's id first and ME's id last.
        assertEquals("[" + peer + "," + me + "]", dialogs.get(0).getJSONArray("occupants_ids").toString());
        assertEquals(dialogs.get(0).getString("_id"), chat.chatDialogId);
        assertTrue(start.isFinishing());
    }

    @Test
    public void groupChatWithAddedUsersIsCreatedUnderItsName() throws Exception {
        RoomsActivity rooms = logInMe();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 3x3 PNG so that PEER's photo can be decoded for the user list.
        Bitmap.createBitmap(3, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        int photo = QuickBloxServer.putFile(null, png.toByteArray());
        int peer = QuickBloxServer.addUser(PEER, "pw", "p@example.nl", "blob_id", String.valueOf(photo));
        int third = QuickBloxServer.addUser(THIRD, "pw", "t@example.nl");
        click(rooms, R.id.createChatButton);
        StartChatActivity start = next(rooms, StartChatActivity.class);
        click(start, R.id.startGroupChat);
        UsersListActivity users = next(start, UsersListActivity.class);
        ListView list = (ListView) users.findViewById(R.id.usersListView);

        addUser(users, "ZZ-99-ZZ");
        waitForToast(R.string.user_plate_not_found, 1);
        // The start button stays disabled while no user has been added.
        assertFalse(users.findViewById(R.id.startGroupButton).isEnabled());
        addUser(users, PEER);
        waitFor(() -> list.getAdapter().getCount() == 1);
        addUser(users, THIRD);
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals(THIRD, text(row(list, 1), R.id.licencePlateEditText));
        // A row recycled for THIRD (no photo) before PEER's photo arrived keeps the default picture.
        View recycled = row(list, 0);
        // Passing row 0 as the view to reuse must return that same view, now bound to THIRD.
        assertSame(recycled, list.getAdapter().getView(1, recycled, list));
        // Lets pending loads, such as PEER's photo, finish before checking the recycled row's
        // picture.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getDrawable(R.drawable.facebook_default).getIntrinsicWidth(),
                ((ImageView) recycled.findViewById(R.id.profileImageView)).getDrawable().getIntrinsicWidth());

        click(users, R.id.startGroupButton);
        // Pressing start opens a dialog that asks for the group name.
        Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.chatNameEditText)).setText("Laders");
        assertTrue(name.findViewById(R.id.setChatNameButton).performClick());
        ChatActivity chat = waitForNext(users, ChatActivity.class);

        List<JSONObject> dialogs = QuickBloxServer.dialogsOf(me);
        assertEquals(1, dialogs.size());
        assertEquals("Laders", dialogs.get(0).getString("name"));
        // Occupants appear in the order they were added, with ME last.
        assertEquals("[" + peer + "," + third + "," + me + "]", dialogs.get(0).getJSONArray("occupants_ids").toString());
        assertEquals(dialogs.get(0).getString("_id"), chat.chatDialogId);
        assertEquals("Laders", text(chat.getWindow().getDecorView(), R.id.chatTitleTextView));
    }

    /**
     * Opens the add-user dialog and submits the plate with the keyboard's done action rather than
     * a button.
     */
    private static void addUser(Activity users, String plate) {
        click(users, R.id.addUsersButton);
        EditText plateText = (EditText) ShadowDialog.getLatestDialog().findViewById(R.id.addUserEditText);
        plateText.setText(plate);
        plateText.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    @Test
    public void groupChatSendsToRoomSavesAndShowsRoomMessages() throws Exception {
        Peer peer = QuickBloxServer.peer(PEER, "pw");
        JSONObject dialog = peer.createDialog("Laders", me);
        String id = dialog.getString("_id"), jid = dialog.getString("xmpp_room_jid");
        // The peer joins the room first so that it receives what ME sends there.
        peer.joinRoom(jid);
        RoomsActivity rooms = logInMe();
        ChatActivity chat = openRow(rooms, 0);
        assertEquals(id, chat.chatDialogId);

        peer.sendToRoom(jid, "Hoi");
        ChatMessage in = shown(chat, 1).get(0);
        assertEquals(PEER, in.getSender());
        assertEquals("Hoi", in.getText());

        send(chat, "Hallo");
        waitFor(() -> peer.received().size() == 1);
        assertEquals("Hallo", peer.received().get(0).getBody());
        // The sender address is the room address followed by "/" and ME's id.
        assertEquals(jid + "/" + me, peer.received().get(0).getFrom());
        // ME's own message is listed after the incoming one.
        assertEquals(ME, shown(chat, 2).get(1).getSender());
        waitFor(() -> lastSaved(id) != null);
        assertEquals("Hallo", lastSaved(id).getString("message"));
        assertEquals(me, lastSaved(id).getInt("sender_id"));

        rooms = Robolectric.buildActivity(RoomsActivity.class).setup().get();
        // A new rooms screen must show the saved message as the dialog's last message.
        assertEquals("Hallo", text(row(roomsList(rooms), 0), R.id.chatLastMessageTextView));
    }

    @Test
    public void privateChatSendsToPeerSavesAndShowsItsMessages() throws Exception {
        Peer peer = QuickBloxServer.peer(PEER, "pw");
        String id = peer.createDialog(null, me).getString("_id");
        logInMe();
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", ChatActivity.Mode.PRIVATE);
        bundle.putInt(SingleChat.EXTRA_USER_ID, peer.id());
        bundle.putString("ChatID", id);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent(app, ChatActivity.class).putExtras(bundle)).setup().get();

        send(chat, "Dag");
        waitFor(() -> peer.received().size() == 1);
        assertEquals("Dag", peer.received().get(0).getBody());
        // A private message comes from ME's own chat address, built from ME's id.
        assertEquals(me + "@chat.standin", peer.received().get(0).getFrom());
        waitFor(() -> lastSaved(id) != null);
        assertEquals("Dag", lastSaved(id).getString("message"));
        // A private message is saved with the peer as recipient.
        assertEquals(peer.id(), lastSaved(id).getInt("recipient_id"));

        peer.sendPrivate(me, "Tot zo");
        // The reply is listed after ME's own message.
        ChatMessage in = shown(chat, 2).get(1);
        assertEquals("Tot zo", in.getText());
        assertEquals(PEER, in.getSender());
    }

    @Test
    public void renameAndLeaveGroupFromChat() throws Exception {
        Peer peer = QuickBloxServer.peer(PEER, "pw");
        JSONObject dialog = peer.createDialog("Laders", me);
        String id = dialog.getString("_id");
        ChatActivity chat = openRow(logInMe(), 0);

        click(chat, R.id.rightMenuOptionButton);
        Intent started = shadowOf(chat).getNextStartedActivity();
        assertEquals("Laders", started.getStringExtra("chat_name"));
        assertEquals(id, started.getStringExtra("chat_id"));
        assertEquals(dialog.getString("xmpp_room_jid"), started.getStringExtra("chat_room_jid"));
        RenameGroupActivity rename = Robolectric.buildActivity(RenameGroupActivity.class, started).setup().get();
        type(rename, R.id.nameEditText, "Snelladers");
        click(rename, R.id.renameButton);
        waitFor(rename::isFinishing);
        assertEquals(100, shadowOf(rename).getResultCode());
        Intent result = shadowOf(rename).getResultIntent();
        assertEquals("Snelladers", result.getStringExtra("newChatName"));
        assertEquals("Snelladers", QuickBloxServer.dialogsOf(me).get(0).getString("name"));
        // Delivers the rename result to the chat as the system would, so the title shows the new
        // name.
        shadowOf(chat).receiveResult(started, 100, result);
        assertEquals("Snelladers", text(chat.getWindow().getDecorView(), R.id.chatTitleTextView));

        click(chat, R.id.rightMenuOptionButton);
        started = shadowOf(chat).getNextStartedActivity();
        rename = Robolectric.buildActivity(RenameGroupActivity.class, started).setup().get();
        click(rename, R.id.leaveGroupButton);
        waitFor(rename::isFinishing);
        assertEquals(200, shadowOf(rename).getResultCode());
        assertTrue(QuickBloxServer.dialogsOf(me).isEmpty());
        // Leaving removes only ME; the peer still has the dialog.
        assertEquals(1, QuickBloxServer.dialogsOf(peer.id()).size());
        shadowOf(chat).receiveResult(started, 200, null);
        assertTrue(chat.isFinishing());

        RoomsActivity rooms = Robolectric.buildActivity(RoomsActivity.class).setup().get();
        roomsList(rooms);
        // After leaving, ME's rooms list is empty again.
        assertEquals(View.VISIBLE, rooms.findViewById(R.id.noChatsAvailableTextView).getVisibility());
    }
}
