/*
 * Signs a user in to the QuickBlox back end and its chat service, then moves on to the rooms list
 * or the settings screen. Credentials come from stored preferences at start or after the settings
 * screen returns, or from the text fields when the button is tapped; each path shows the progress
 * dialog and calls checkIfUserIsOnline. That method looks up the user, logs out of chat, signs out
 * first unless the user's last request is over two minutes old, then signs in with this activity
 * as callback. onComplete then logs in to chat, which saves the user and calls startChat.
 * mResultCode, set by the settings result, picks the destination and whether the user is
 * subscribed.
 */
package nl.bratabex.ladidaar.screens;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quickblox.core.QBCallback;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.listeners.SessionCallback;
import com.quickblox.module.chat.smack.SmackAndroid;
import com.quickblox.module.messages.QBMessages;
import com.quickblox.module.messages.model.QBEnvironment;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import java.util.Calendar;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.platform.gcm.PlayServicesHelper;
import nl.bratabex.ladidaar.screens.chat.RoomsActivity;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.AlertDialogUtils;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.LicencePlateUtils;
import nl.bratabex.ladidaar.utils.StringUtil;
import nl.bratabex.ladidaar.utils.UserPreferences;

public class LoginActivity extends BaseActivity implements QBCallback, View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();
    private EditText loginEdit;
    private EditText passwordEdit;
    private Button loginButton;
    private TextView mSignUpTextView;

    private String login;
    private String password;

    private QBUser user;

    /**
     * Last result code from the settings screen, 0 until one returns; 100 and 200 make startChat
     * open the edit settings screen, and 200 also triggers setUserForSubscription.
     */
    private int mResultCode = 0;
    private ProgressDialog mProgressDialog;

    /**
     * Created in onCreate and released in onDestroy.
     */
    private SmackAndroid smackAndroid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hasMenu = false;
        setContentView(R.layout.activity_login);

        loginEdit = (EditText) findViewById(R.id.userNameEditText);
        passwordEdit = (EditText) findViewById(R.id.passwordEditText);
        loginButton = (Button) findViewById(R.id.loginButton);
        mSignUpTextView = (TextView) findViewById(R.id.signUpButton);
        mSignUpTextView.setOnClickListener(singUpClickListener);

        loginButton.setOnClickListener(this);

        mProgressDialog = AlertDialogUtils.getProgressDialog(me,false,null,"Loading");

        smackAndroid = SmackAndroid.init(this);

        loginEdit.addTextChangedListener(LicencePlateUtils.licenceTextWatcher(loginEdit));
        // Automatic sign in happens only when both a saved login and a saved password exist;
        // otherwise the fields stay empty until the user taps the button.
        user = UserPreferences.getUser(me);
        if (!StringUtil.isNullOrEmpty(user.getLogin()) && !StringUtil.isNullOrEmpty(user.getPassword())) {

            loginEdit.setText(user.getLogin());
            passwordEdit.setText(user.getPassword());
            mProgressDialog.show();

            // A "logout" extra set to true fills the fields but skips the automatic sign in, so a
            // logout does not lead straight back into a session.
            if (getIntent().getExtras()!=null) {
                if (!getIntent().getExtras().getBoolean("logout", false)) {
                    checkIfUserIsOnline();
                } else {
                    mProgressDialog.dismiss();
                }
            } else {
                checkIfUserIsOnline();
            }

            // The keyboard is hidden for both fields because either one may hold focus.
            InputMethodManager imm = (InputMethodManager)getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
            imm.hideSoftInputFromWindow(loginEdit.getWindowToken(), 0);
        }
    }

    /**
     * Opens SettingsActivity in sign-up state with request code 0; its result code comes back
     * through onActivityResult.
     */
    private View.OnClickListener singUpClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(me, SettingsActivity.class);

            intent.putExtra("CurrentState", SettingsActivity.SetupState.STATE_SIGN_UP);
            startActivityForResult(intent, 0);
        }
    };

    @Override
    protected void onDestroy() {
        try {
            // Guarded so that a failure while releasing the smack resources still lets
            // super.onDestroy run.
            smackAndroid.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Stored for every result, including a cancel, because startChat routes by it later; any
        // value other than 100 or 200 leads to the rooms list.
        mResultCode = resultCode;
        switch (resultCode) {
            case 100:
            case 200:
                // Reloads the user that the settings screen stored and signs in with it, like
                // onCreate but without checking the logout extra.
                user = UserPreferences.getUser(me);
                if (!StringUtil.isNullOrEmpty(user.getLogin()) && !StringUtil.isNullOrEmpty(user.getPassword())) {
                    loginEdit.setText(user.getLogin());
                    passwordEdit.setText(user.getPassword());
                    mProgressDialog.show();
                    checkIfUserIsOnline();
                    InputMethodManager imm = (InputMethodManager)getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
                    imm.hideSoftInputFromWindow(loginEdit.getWindowToken(), 0);
                }
                break;
        }
    }

    private void setUserForSubscription() {
        // Runs only when mResultCode is 200, just before the chat login, with the email and id of
        // the current user field.
        ApiLibrary.setUserSubscribe(me, user.getEmail(),user.getId(), null, null, true);
    }

    @Override
    public void onClick(View view) {
        login = loginEdit.getText().toString();
        password = passwordEdit.getText().toString();
        // A fresh QBUser built from the typed values replaces any stored one, so the sign in uses
        // exactly what was entered.
        user = new QBUser(login, password);

        mProgressDialog.show();
        checkIfUserIsOnline();

        InputMethodManager imm = (InputMethodManager)getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(passwordEdit.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(loginEdit.getWindowToken(), 0);
    }

    private void checkIfUserIsOnline() {

        // Lookup by login only; if it fails, for example for an unknown login, the dialog is
        // dismissed and the login error is shown.
        QBUsers.getUserByLogin(user.getLogin(), new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {
            }

            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    // This local shadows the field: the server copy is used only for the activity
                    // check, while sign in uses the field that holds the password.
                    QBUser user = ((QBUserResult) result).getUser();
                    ApiLibrary.getUserByIdApiCall(me, user.getId(), null, null);
                    // last request older than 2 minutes: sign in directly, otherwise sign out first
                    if (user.getLastRequestAt() != null && Calendar.getInstance().getTime().getTime() - user.getLastRequestAt().getTime() > 120 * 1000) {
                        // manually exit from chat
                        QBChatService.getInstance().logout();
                        // Example: a last request 5 minutes ago gives 300000 ms, above 120000, so
                        // sign in runs at once; 30 seconds ago or no timestamp takes the sign-out
                        // branch.
                        QBUsers.signIn(LoginActivity.this.user, LoginActivity.this);
                    } else {
                        // manually exit from chat
                        QBChatService.getInstance().logout();
                        // The sign-out callback ignores its result, so sign in follows whether or
                        // not the sign-out succeeded.
                        QBUsers.signOut(new QBCallback() {
                            @Override
                            public void onComplete(Result result, Object o) {
                            }

                            @Override
                            public void onComplete(Result result) {
                                QBUsers.signIn(LoginActivity.this.user, LoginActivity.this);
                            }
                        });
                    }
                } else {

                    if (mProgressDialog != null)
                        mProgressDialog.dismiss();
                    Toast.makeText(me, getString(R.string.login_error_text), Toast.LENGTH_LONG).show();
                }

            }
        });
    }

    /**
     * Routes by mResultCode: 0 and unknown codes go to RoomsActivity, 100 and 200 to
     * SettingsActivity in edit state. This activity is not finished here, so it stays on the back
     * stack.
     */
    public void startChat() {
        switch (mResultCode) {
            case 0:
                Intent intent = new Intent(getApplicationContext(), RoomsActivity.class);
                startActivity(intent);
                break;
            case 100:
            case 200:
                Intent intent2 = new Intent(getApplicationContext(), SettingsActivity.class);
                intent2.putExtra("CurrentState", SettingsActivity.SetupState.STATE_EDIT);
                startActivity(intent2);
                break;
            default:
                intent = new Intent(getApplicationContext(), RoomsActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onComplete(Result result) {
        // Callback for QBUsers.signIn; status 202 counts as success along with isSuccess, and the
        // user stored on the application is the local field, not the server copy.
        if (result.isSuccess() || result.getStatusCode() == 202) {
            ((Ladidaar) getApplication()).setQbUser(user);
            loginIntoChat();
        } else {
            if (mProgressDialog != null)
                mProgressDialog.dismiss();
            Toast.makeText(me, getString(R.string.login_error_text), Toast.LENGTH_LONG).show();
        }
    }

    private void loginIntoChat() {

        if (mResultCode == 200) {
            setUserForSubscription();
        }

        // Chat login with the same user; the progress dialog stays up until one of these callbacks
        // runs.
        QBChatService.getInstance().loginWithUser(user, new SessionCallback() {

            @Override
            public void onLoginSuccess() {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                // Credentials are saved only after chat login succeeds, so a failed attempt leaves
                // the stored user as it was.
                UserPreferences.saveUser(user, me);
                //GCM check
                PlayServicesHelper utils = new PlayServicesHelper(me);
                utils.checkPlayServices();
                startChat();
            }

            @Override
            public void onLoginError(String error) {
                if (mProgressDialog != null)
                    mProgressDialog.dismiss();
                Toast.makeText(me, getString(R.string.login_error_text), Toast.LENGTH_LONG).show();
            }
        });
    }

    //GCM start
    public void subscribeToPushNotifications(String regid) {
        // The telephony device id is sent as the device identifier for the push subscription.
        String deviceId = ((TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // Subscribes this device in the production push environment, where ApiLibrary.sendPush
        // sends; the result is ignored.
        QBMessages.subscribeToPushNotificationsTask(regid, deviceId, QBEnvironment.PRODUCTION, new QBCallbackImpl() {
            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                }
            }
        });
    }
    //GCM end

    @Override
    public void onComplete(Result result, Object o) {
        // The two-argument callback shows the first error the result reports, or the generic login
        // error when the list is empty.
        if (result.getErrors().size() > 0) {
            Toast.makeText(me, result.getErrors().get(0), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(me, getString(R.string.login_error_text), Toast.LENGTH_LONG).show();
        }
    }
}
