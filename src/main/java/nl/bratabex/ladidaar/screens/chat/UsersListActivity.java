/*
 * Lets the user build a group of QuickBlox users by login and then opens a group chat with them.
 * Each login typed into the add dialog is looked up with QBUsers.getUserByLogin. A found user is
 * added to the list held by the shared Ladidaar instance, and the adapter is refreshed from a copy
 * of that list. Pressing start asks for a chat name when more than one user is listed.
 * createNewDialog then posts a group dialog to the QuickBlox REST API and, on a 201 reply, opens
 * ChatActivity in JOIN mode and closes this screen. mChatName links the naming dialog to
 * createNewDialog, so it must be set before the request is built.
 */
package nl.bratabex.ladidaar.screens.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.core.exception.BaseServiceException;
import com.quickblox.module.auth.QBAuth;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import java.util.ArrayList;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.core.RoomChat;
import nl.bratabex.ladidaar.domain.adapters.UsersListAdapter;
import nl.bratabex.ladidaar.domain.models.QBChatDialog;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.AlertDialogUtils;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.JsonParserHelper;
import nl.bratabex.ladidaar.utils.StringUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Activity that contains a list of users to start a group chat with.
 */
public class UsersListActivity extends BaseActivity {

    private ListView mUsersListView;
    private Button mStartGroupChatButton;
    private Dialog mProgressDialog;
    private ImageButton mAddUsersButton;
    private UsersListAdapter mUsersAdapter = null;
    private Dialog mAddUserDialog;
    /**
     * An empty value means no name was chosen, and createNewDialog then names the dialog after the
     * members' logins.
     */
    private String mChatName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);

        findViews();

        // Created once here and reused by every lookup in addUserListener, which shows and
        // dismisses it.
        mProgressDialog = AlertDialogUtils.getProgressDialog(me, false, null, "Laden...");
        // Stays disabled until a lookup succeeds and the shared user list holds at least one user.
        mStartGroupChatButton.setEnabled(false);
        // Called before the adapter reads getAllQbUsers, so the list shown is whatever the shared
        // instance holds after this call.
        Ladidaar.getInstance().removeAllUsers();

        // The adapter gets its own ArrayList copy, so later changes to the shared list only appear
        // after setData is called with a fresh copy.
        mUsersAdapter = new UsersListAdapter(me, new ArrayList<>(Ladidaar.getInstance().getAllQbUsers()));
        mUsersListView.setAdapter(mUsersAdapter);
    }

    /**
     * Identifies all views on this page.
     */
    private void findViews() {
        mUsersListView = (ListView) findViewById(R.id.usersListView);
        mStartGroupChatButton = (Button) findViewById(R.id.startGroupButton);
        mAddUsersButton = (ImageButton) findViewById(R.id.addUsersButton);

        mAddUsersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's text field reports IME actions to addUserListener, which also
                // dismisses this dialog when the lookup ends.
                mAddUserDialog = AlertDialogUtils.addUserDialog(me, addUserListener);
                mAddUserDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAddUserDialog.show();
            }
        });

        mStartGroupChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChat(true);
            }
        });
    }

    /**
     * A second route into createNewDialog from the naming dialog. The name arrives in the message
     * Bundle under "chatName", and a missing key gives an empty name, which falls back to the
     * joined logins.
     */
    private Handler setChatNameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mChatName = msg.getData().getString("chatName", "");
            createNewDialog();
        }
    };

    private TextView.OnEditorActionListener addUserListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            boolean handled = false;

            // Only the Done action starts a lookup and returns true; other actions return false
            // and keep their default handling.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                mProgressDialog.show();
                QBUsers.getUserByLogin(v.getText().toString(), new QBCallback() {
                    @Override
                    public void onComplete(Result result, Object tag) {
                        mProgressDialog.dismiss();
                    }

                    @Override
                    public void onComplete(Result result) {
                        if (result.isSuccess()) {
                            Ladidaar.getInstance().addQBUsers(((QBUserResult)result).getUser());
                            // Refreshes the adapter with a new copy so that it never holds the
                            // Ladidaar list itself.
                            mUsersAdapter.setData(new ArrayList<QBUser>(Ladidaar.getInstance().getAllQbUsers()));
                            if (Ladidaar.getInstance().getAllQbUsers().size() >= 4)
                                mAddUsersButton.setVisibility(View.GONE);
                            if (Ladidaar.getInstance().getAllQbUsers().size() > 0)
                                mStartGroupChatButton.setEnabled(true);
                        }
                        else
                            Toast.makeText(me, getString(R.string.user_plate_not_found), Toast.LENGTH_LONG).show();

                        mProgressDialog.dismiss();
                        mAddUserDialog.dismiss();
                    }
                });
                handled = true;
            }
            return handled;
        }
    };

    /**
     * Start a group chat session.
     */
    private void startChat(boolean createChat) {
        if (Ladidaar.getInstance().getAllQbUsers() == null)
            Toast.makeText(me, getString(R.string.users_select_max_users), Toast.LENGTH_LONG).show();

        // With two or more users the user is asked for a chat name; with one user the dialog is
        // created at once, using mChatName as it stands.
        if (Ladidaar.getInstance().getAllQbUsers().size() > 1) {
            AlertDialogUtils.setChatNameDialog(me, new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Stores the typed name before createNewDialog reads it; an empty entry leaves
                    // the joined logins as the name.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        mChatName = v.getText().toString();
                        createNewDialog();
                        handled = true;
                    }
                    return handled;
                }
            }, setChatNameHandler).show();
        }
        else
            createNewDialog();
    }

    /**
     * Starts a group chat session with the given room name.
     */
    private void startGroupChat(String roomName) {
        // Starts ChatActivity with the CREATE action and the given name but no ChatID, unlike the
        // JOIN start in createNewDialog.
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", ChatActivity.Mode.GROUP);
        bundle.putString("name", roomName);
        bundle.putString("extra_name", Ladidaar.getInstance().createRoomName());

        bundle.putSerializable("action", RoomChat.RoomAction.CREATE);

        ChatActivity.start(me, bundle);
    }

    private void createNewDialog() {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Content-Type", "application/json");
            // getToken throws BaseServiceException when no session is available. The catch below
            // then shows the error, so no request is sent and the screen stays open.
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());

            RequestParams params = new RequestParams();
            // The dialog type is sent as the numeric value of GROUP, converted to a string.
            params.put("type", String.valueOf(QBChatDialog.QBChatType.GROUP.getValue()));

            String occupantsIDs = "";
            String groupName = "";

            // Make sure all selected user ids are part of this dialog
            for (QBUser user : Ladidaar.getInstance().getAllQbUsers()) {
                // A separator is added only once the joined string is non-empty, so separators
                // fall between entries. Example: users with ids 11 and 12 and logins "ab" and "cd"
                // give occupants_ids "11,12" and a default name "ab, cd".
                if (!StringUtil.isNullOrEmpty(occupantsIDs))
                    occupantsIDs += ",";
                if (!StringUtil.isNullOrEmpty(groupName))
                    groupName += ", ";

                occupantsIDs += user.getId();
                groupName += user.getLogin();
            }
            params.put("occupants_ids", occupantsIDs);

            // A name from the naming dialog wins over the joined logins and is also the name
            // passed to ChatActivity.
            if (StringUtil.isNullOrEmpty(mChatName))
                params.put("name", groupName);
            else {
                params.put("name", mChatName);
                groupName = mChatName;
            }

            // groupName is reassigned above, so the anonymous handler needs a final copy of it.
            final String finalName = groupName;
            client.post(ApiLibrary.QUICKBLOX_API + "/chat/Dialog.json", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only 201 Created is acted on; any other success code leaves the screen open
                    // with no message.
                    if (statusCode == 201) {
                        final String chatDialogId = JsonParserHelper.returnStringForKey("_id", response);

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mode", ChatActivity.Mode.GROUP);
                        bundle.putSerializable("action", RoomChat.RoomAction.JOIN);
                        bundle.putString("name", finalName);
                        bundle.putString("extra_name", Ladidaar.getInstance().createRoomName());
                        // Adds the current QuickBlox user from getQbUser to the shared list before
                        // ChatActivity starts with the new dialog's id under "ChatID".
                        Ladidaar.getInstance().addQBUsers(Ladidaar.getInstance().getQbUser());
                        bundle.putString("ChatID", chatDialogId);
                        ChatActivity.start(me, bundle);
                        // Closes this screen, so going back from the chat does not return to the
                        // selection list.
                        finish();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    // Both failure forms show the same toast and leave the list unchanged, so the
                    // user can try again.
                    Toast.makeText(me, "errors occured!", Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(me, "errors occured!", Toast.LENGTH_LONG).show();
                }
            });
        } catch (BaseServiceException e) {
            e.printStackTrace();
            Toast.makeText(me, "errors occured!", Toast.LENGTH_LONG).show();
        }
    }

}
