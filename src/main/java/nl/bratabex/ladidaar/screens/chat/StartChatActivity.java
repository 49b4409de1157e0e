/*
 * Starts a chat with one other user, found by a licence plate the user types. checkUser validates
 * the plate with LicencePlateUtils and looks it up as a QuickBlox login. On success,
 * createNewDialog posts a new group-type dialog to the REST API with the found user as occupant. A
 * 201 reply gives the dialog id, which startChat passes to ChatActivity with the JOIN action
 * before closing this screen. The progress dialog opened in checkUser stays up across both network
 * calls and is closed on each failure path or after startChat.
 */
package nl.bratabex.ladidaar.screens.chat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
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

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.core.RoomChat;
import nl.bratabex.ladidaar.domain.models.QBChatDialog;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.JsonParserHelper;
import nl.bratabex.ladidaar.utils.LicencePlateUtils;
import nl.bratabex.ladidaar.utils.TypeFaceUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class StartChatActivity extends BaseActivity {

    private EditText mLicencePlateEditText;
    private Button mStartChatButton;
    private Button mStartGroupButton;
    private Dialog mProgress;
    /**
     * User found by checkUser; createNewDialog reads it, so it must be set first.
     */
    private QBUser companionUser;
    /**
     * Room name chosen in createNewDialog, which startChat passes on as the chat's name.
     */
    private String mNewChatName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_chat);
        findViews();
    }

    private void findViews() {
        mLicencePlateEditText = (EditText) findViewById(R.id.licencePlateEditText);
        TypeFaceUtil.setKentekenTypeface(mLicencePlateEditText, me);
        mLicencePlateEditText.addTextChangedListener(LicencePlateUtils.licenceTextWatcher(mLicencePlateEditText));
        mStartChatButton = (Button) findViewById(R.id.startChat);
        mStartGroupButton = (Button) findViewById(R.id.startGroupChat);

        mStartChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkUser();
            }
        });
        // Group chats are picked in UsersListActivity; finishing here keeps the back button from
        // returning to this screen.
        mStartGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(me, UsersListActivity.class);
                startActivity(intent);
                finish();
            }
        });
        mLicencePlateEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionCode, KeyEvent keyEvent) {
                // The keyboard's Done action runs the same check as the start button; other
                // actions return false and get default handling.
                if (actionCode == EditorInfo.IME_ACTION_DONE) {
                    checkUser();
                    return true;
                }
                return false;
            }
        });
    }

    private void checkUser() {
        // An invalid plate gets the same not-found toast as an unknown login, and no network call
        // is made.
        if (LicencePlateUtils.validateLicencePlate(mLicencePlateEditText.getText().toString())) {
            // Stays open on success so that it also covers the dialog creation.
            mProgress = ProgressDialog.show(me, null, "Searching user...");
            QBUsers.getUserByLogin(mLicencePlateEditText.getText().toString(), new QBCallback() {
                @Override
                public void onComplete(Result result, Object o) {

                }

                @Override
                public void onComplete(Result result) {
                    // Only the single-argument onComplete is used.
                    if (result.isSuccess()) {
                        QBUserResult resultUser = (QBUserResult) result;
                        companionUser = resultUser.getUser();
                        createNewDialog();
                    } else {
                        Toast.makeText(me, getString(R.string.user_plate_not_found), Toast.LENGTH_LONG).show();
                        mProgress.dismiss();
                    }
                }
            });
        } else {
            Toast.makeText(me, getString(R.string.user_plate_not_found), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called with the id of the newly created dialog, which the bundle passes to ChatActivity
     * under "ChatID" with the JOIN action.
     */
    public void startChat(String chatDialogId) {
        //Redirect to chat activity
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", ChatActivity.Mode.GROUP);
        bundle.putSerializable("action", RoomChat.RoomAction.JOIN);
        bundle.putString("name", mNewChatName);
        // Adds the current user to the shared registry again, after createNewDialog has already
        // added both users.
        Ladidaar.getInstance().addQBUsers(Ladidaar.getInstance().getQbUser());
        bundle.putString("ChatID", chatDialogId);
        ChatActivity.start(me, bundle);
        // Finishing removes this screen from the back stack.
        finish();
    }

    private void createNewDialog() {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.addHeader("Content-Type", "application/json");
            // If getToken throws BaseServiceException, no request is sent and the catch below shows
            // the error.
            client.addHeader("QB-Token", QBAuth.getBaseService().getToken());
            RequestParams params = new RequestParams();
            // type carries the numeric value of the GROUP chat type, and occupants_ids holds only
            // the companion's id.
            params.put("type", String.valueOf(QBChatDialog.QBChatType.GROUP.getValue()));
            params.put("occupants_ids", companionUser.getId().toString());
            // The shared registry is reset to the companion and the current user before
            // createRoomName runs, and the resulting name is kept for startChat.
            Ladidaar.getInstance().removeAllUsers();
            Ladidaar.getInstance().addQBUsers(companionUser, Ladidaar.getInstance().getQbUser());
            mNewChatName = Ladidaar.getInstance().createRoomName();
            params.put("name", mNewChatName);

            client.post(ApiLibrary.QUICKBLOX_API + "/chat/Dialog.json", params, new JsonHttpResponseHandler(){

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    // Only 201 Created leads on to startChat.
                    if (statusCode == 201) {
                        // The new dialog's id is the "_id" field of the JSON reply.
                        String chatDialogId = JsonParserHelper.returnStringForKey("_id", response);
                        startChat(chatDialogId);
                        mProgress.dismiss();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                    super.onFailure(statusCode, headers, responseString, throwable);
                    Toast.makeText(me, "errors occured!", Toast.LENGTH_LONG).show();
                    mProgress.dismiss();
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(statusCode, headers, throwable, errorResponse);
                    Toast.makeText(me, "errors occured!", Toast.LENGTH_LONG).show();
                    mProgress.dismiss();
                }
            });
        } catch (BaseServiceException e) {
            // mProgress is set by this point, since createNewDialog is called only from
            // checkUser's success branch, after the dialog was shown.
            e.printStackTrace();
            Toast.makeText(me, "errors occured!", Toast.LENGTH_LONG).show();
            mProgress.dismiss();
        }
    }
}
