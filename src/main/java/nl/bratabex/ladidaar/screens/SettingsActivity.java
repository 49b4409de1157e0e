/*
 * Runs one screen for two jobs, registering a new account or editing the signed-in profile, picked
 * by a SetupState read from the starting intent. In edit mode the form is filled from the cached
 * QuickBlox user, and the newsletter state and avatar then load in the background; in sign-up mode
 * the avatar is hidden and the subscribe checkbox is enabled at once. The save button sends each
 * click to onRegisterClick or onSaveClick according to the mode. Both check the fields first, then
 * call ApiLibrary with Handler callbacks. A camera capture is scaled, written to avatar.jpeg in
 * internal storage and marked in mPictureTaken, so that a successful profile save goes on to
 * upload it through uploadProfilePicture.
 */
package nl.bratabex.ladidaar.screens;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.quickblox.core.QBCallback;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.content.QBContent;
import com.quickblox.module.content.model.QBFile;
import com.quickblox.module.content.result.QBFileDownloadResult;
import com.quickblox.module.content.result.QBFileUploadTaskResult;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserResult;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.AlertDialogUtils;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.LicencePlateUtils;
import nl.bratabex.ladidaar.utils.StringUtil;
import nl.bratabex.ladidaar.utils.TypeFaceUtil;
import nl.bratabex.ladidaar.utils.UserPreferences;

/**
 * Activity used for both registration and profile editing; mCurrentState decides which form setup
 * and which save path apply.
 */
public class SettingsActivity extends BaseActivity {

    /**
     * Mode passed in the "CurrentState" intent extra: STATE_EDIT loads and updates the signed-in
     * user, STATE_SIGN_UP creates a new one.
     */
    public enum SetupState {
        STATE_EDIT, STATE_SIGN_UP
    }

    /**
     * Starts as sign-up and is replaced in onCreate when the intent carries a mode.
     */
    private SetupState mCurrentState = SetupState.STATE_SIGN_UP;
    private CircularImageView mProfileImageView;
    private TextView mUserNameTopTextView, mLicencePlateTextView, mUserNameTextView, mPhoneTextView, mEmailTextView;
    private EditText mLicencePlateEditText, mUserNameEditText, mPhoneEditText, mEmailEditText, mUserPasswordEditText, mUserPasswordRepeatEditText, mUserResidenceEditText;
    private LinearLayout mUserPasswordContainer;
    private Button mSaveButton;
    private ProgressDialog mProgressDialog;
    /**
     * Id of the cached user, set only in edit mode by setupViews; uploadProfilePicture uses it to
     * fetch that user again.
     */
    private int mUserId;
    /**
     * Set once the captured avatar has been written to avatar.jpeg; the success handler in
     * onSaveClick checks it to decide whether the picture must also be uploaded.
     */
    private boolean mPictureTaken = false;
    private RelativeLayout mSubscribeLayout;
    private CheckBox mSubscribeCheckbox;


    /**
     * Request code that onActivityResult matches to recognise the camera result.
     */
    static final int REQUEST_IMAGE_CAPTURE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // If the intent has no extras, getExtras() returns null and this line throws, and the
            // catch below falls back to sign-up mode.
            mCurrentState = (SetupState) getIntent().getExtras().get("CurrentState");
            if (mCurrentState == SetupState.STATE_SIGN_UP) {
                // Sign-up mode clears the hasMenu flag inherited from BaseActivity.
                hasMenu = false;
            }
        } catch (Exception ex) {
            mCurrentState = SetupState.STATE_SIGN_UP;
            hasMenu = false;
        }
        // The layout must be set before findViews, which looks up every view by id.
        setContentView(R.layout.activity_settings);

        findViews();
        // setupViews uses the fields that findViews assigned, so the two must run in this order.
        setupViews();
    }

    private void setupViews() {
        // One button serves both modes, and the mode is read at click time.
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCurrentState == SetupState.STATE_EDIT) {
                    onSaveClick();
                } else {
                    onRegisterClick();
                }
            }
        });
        switch (mCurrentState) {
            case STATE_EDIT:
                // Cached user from the Ladidaar singleton; if it is null the form stays empty, but
                // the edit-mode visibility changes further down still apply.
                QBUser user = Ladidaar.getInstance().getQbUser();
                if (user != null) {
                    mUserId = user.getId();
                    // The login holds the licence plate, since onRegisterClick creates users with
                    // the plate as their login.
                    mLicencePlateEditText.setText(user.getLogin());
                    mPhoneEditText.setText(user.getPhone());
                    mEmailEditText.setText(user.getEmail());
                    mUserNameEditText.setText(user.getFullName());
                    mUserNameTopTextView.setText(user.getFullName());
                    // Residence comes from local preferences and not from the QBUser.
                    mUserResidenceEditText.setText(UserPreferences.getUserLocation(me));

                    // The checkbox stays disabled until the newsletter count arrives; a count
                    // above zero, such as 1, checks it, and a missing key defaults to 0 and leaves
                    // it unchecked.
                    ApiLibrary.getUserNewsletterApiCall(mUserId, new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            mSubscribeCheckbox.setChecked(msg.getData().getInt("newsletterCount", 0) > 0);
                            mSubscribeCheckbox.setEnabled(true);

                        }
                    }, null, false);


                    // Fetches the user again from the server and uses the file id from that
                    // result, not from the cached copy, to find the avatar.
                    QBUsers.getUser(mUserId, new QBCallback() {
                        @Override
                        public void onComplete(Result result, Object o) {

                        }

                        @Override
                        public void onComplete(Result result) {
                            if (result.isSuccess()) {

                                QBUser userNew = ((QBUserResult) result).getUser();
                                // Users without an uploaded file keep the default image.
                                if (userNew.getFileId() != null) {
                                    QBContent.downloadFileTask(userNew.getFileId(),
                                            new QBCallbackImpl() {
                                                @Override
                                                public void onComplete(Result result) {

                                                    QBFileDownloadResult qbFileDownloadResult = (QBFileDownloadResult) result;

                                                    if (result.isSuccess()) {

                                                        InputStream is = qbFileDownloadResult.getContentStream();
                                                        // The downloaded stream is decoded straight into a
                                                        // bitmap for the avatar view and then closed.
                                                        mProfileImageView.setImageBitmap(BitmapFactory.decodeStream(is));
                                                        try {
                                                            is.close();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }

                                                }
                                            });

                                }
                            }
                        }
                    });
                }

                // Password fields are hidden and the plate is locked, because onSaveClick reads
                // neither of them.
                mUserPasswordContainer.setVisibility(View.GONE);
                mLicencePlateEditText.setEnabled(false);

                // Show the subscribe option in edit mode as well
                mSubscribeLayout.setVisibility(View.VISIBLE);

                break;

            case STATE_SIGN_UP:
                // No avatar during sign-up; hiding the view also removes the tap target that opens
                // the camera.
                mProfileImageView.setVisibility(View.GONE);
                mUserNameTopTextView.setVisibility(View.GONE);

                /*
                * Show checkbox picker when use is signing up for the first time
                * */
                mSubscribeLayout.setVisibility(View.VISIBLE);

                /*
                * Enable checkbox, since it is never checked yet in register stage (signup)
                * */
                mSubscribeCheckbox.setEnabled(true);

                break;


        }
    }

    private void findViews() {
        mProfileImageView = (CircularImageView) findViewById(R.id.profileImageView);
        mUserNameTopTextView = (TextView) findViewById(R.id.userNameTopTextView);
        mLicencePlateTextView = (TextView) findViewById(R.id.licencePlateTextView);
        mLicencePlateEditText = (EditText) findViewById(R.id.licencePlateEditText);

        mUserNameTextView = (TextView) findViewById(R.id.userNameTextView);
        mUserNameEditText = (EditText) findViewById(R.id.userNameEditText);
        mPhoneTextView = (TextView) findViewById(R.id.phoneTextView);
        mPhoneEditText = (EditText) findViewById(R.id.phoneEditText);

        mEmailTextView = (TextView) findViewById(R.id.emailTextView);
        mEmailEditText = (EditText) findViewById(R.id.emailEditText);
        mSaveButton = (Button) findViewById(R.id.saveButton);
        mUserPasswordEditText = (EditText) findViewById(R.id.userPasswordEditText);
        mUserPasswordRepeatEditText = (EditText) findViewById(R.id.userPasswordRepeatEditText);
        mUserPasswordContainer = (LinearLayout) findViewById(R.id.userPasswordContainer);

        mSubscribeLayout = (RelativeLayout) findViewById(R.id.subscribeLayout);

        mSubscribeCheckbox = (CheckBox) findViewById(R.id.subscribeCheckBox);
        // Kept disabled until its real state is known: setupViews enables it at once in sign-up
        // mode, and in edit mode the newsletter callback enables it.
        mSubscribeCheckbox.setEnabled(false);


        mUserResidenceEditText = (EditText) findViewById(R.id.userResidenceEditText);
        // A single progress dialog shared by the register, save and upload flows.
        mProgressDialog = AlertDialogUtils.getProgressDialog(me, false, null, "Loading");

        // The plate field gets a text watcher from LicencePlateUtils and a special typeface.
        mLicencePlateEditText.addTextChangedListener(LicencePlateUtils.licenceTextWatcher(mLicencePlateEditText));
        TypeFaceUtil.setKentekenTypeface(mLicencePlateEditText, me);

        // Tapping the avatar starts a camera capture whose result arrives in onActivityResult.
        mProfileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dispatchTakePictureIntent();
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and cancelled captures are ignored.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Bundle extras = data.getExtras();
            // ACTION_IMAGE_CAPTURE started without an output URI returns a small thumbnail bitmap
            // in the "data" extra.
            Bitmap imageBitmap = (Bitmap) extras.get("data");
            int newImageWidth = 150;
            // Scales to 150 px wide and keeps the aspect ratio with integer maths; a 320x240
            // capture gets a height of 240*150/320 = 112. Multiplying before dividing keeps the
            // precision that dividing first would lose.
            Bitmap image = Bitmap.createScaledBitmap(imageBitmap, newImageWidth, imageBitmap.getHeight() * newImageWidth / imageBitmap.getWidth(), false);
            mProfileImageView.setImageBitmap(image);
            // The same scaled bitmap is shown and also stored for a later upload.
            saveImage(image);
        }
    }

    private void saveImage(final Bitmap image) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String file_path = getFilesDir().toString();
                // A fixed name, so each capture overwrites the last one; uploadProfilePicture
                // reads the same path.
                File file = new File(file_path, "avatar.jpeg");
                try {
                    FileOutputStream fOut = new FileOutputStream(file);
                    // JPEG at quality 100, the highest setting.
                    image.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                    fOut.flush();
                    fOut.close();
                    // Set only when the write and close succeed; after an exception the flag keeps
                    // its earlier value.
                    mPictureTaken = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).run();

    }

    /**
     * Checks run in order: plate format, then required fields, then password match. Each failure
     * shows a toast and sends no request.
     */
    private void onRegisterClick() {

        if (LicencePlateUtils.validateLicencePlate(mLicencePlateEditText.getText().toString())) {
            // Name and phone are optional, while both passwords, residence and email must be
            // non-empty.
            if (!StringUtil.isNullOrEmpty(mUserPasswordEditText.getText().toString()) &&
                    !StringUtil.isNullOrEmpty(mUserPasswordRepeatEditText.getText().toString()) &&
                    !StringUtil.isNullOrEmpty(mUserResidenceEditText.getText().toString()) &&
                    !StringUtil.isNullOrEmpty(mEmailEditText.getText().toString())
                    ) {

                if (!mUserPasswordEditText.getText().toString().equals(mUserPasswordRepeatEditText.getText().toString())) {
                    Toast.makeText(me, "Password doesn't match!", Toast.LENGTH_LONG)
                            .show();
                } else {

                    mProgressDialog.show();
                    // The licence plate becomes the account login, with the password and email
                    // given to the constructor.
                    final QBUser newUser = new QBUser(
                            mLicencePlateEditText.getText().toString(),
                            mUserPasswordEditText.getText().toString(),
                            mEmailEditText.getText().toString());
                    newUser.setFullName(mUserNameEditText.getText().toString());
                    newUser.setPhone(mPhoneEditText.getText().toString());

                    // On success the user is saved to preferences and the activity closes with a
                    // result code that reports the checkbox: 200 when checked, 100 otherwise.
                    Handler success = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            mProgressDialog.dismiss();

                            UserPreferences.saveUser(newUser, me);

                            setResult(mSubscribeCheckbox.isChecked() ? 200 : 100);
                            finish();

                        }
                    };
                    // Failure only dismisses the dialog and shows a generic toast, leaving the
                    // form filled so the user can try again.
                    Handler failure = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            mProgressDialog.dismiss();

                            Toast.makeText(me, "Error occured!", Toast.LENGTH_LONG
                            ).show();
                        }
                    };
                    // Residence is passed as a separate argument, not on the QBUser.
                    ApiLibrary.singUpUserApiCall(me, newUser, mUserResidenceEditText.getText().toString(), success, failure);
                }

            } else {
                Toast.makeText(me, "Mandatory fields required!", Toast.LENGTH_LONG)
                        .show();
            }
        } else {
            Toast.makeText(me, "Invalid licence plate", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Only residence and email are required here; the cached user object is changed in place and
     * sent.
     */
    private void onSaveClick() {
        if (!StringUtil.isNullOrEmpty(mUserResidenceEditText.getText().toString()) &&
                !StringUtil.isNullOrEmpty(mEmailEditText.getText().toString())
                ) {
            mProgressDialog.show();
            QBUser user = Ladidaar.getInstance().getQbUser();
            user.setEmail(mEmailEditText.getText().toString());
            user.setPhone(mPhoneEditText.getText().toString());
            user.setFullName(mUserNameEditText.getText().toString());
            // Residence is also stored in the user's website field.
            user.setWebsite(mUserResidenceEditText.getText().toString());
            // The password is cleared on the object that is sent.
            user.setPassword(null);

            Handler success = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // With a captured avatar the dialog stays up, and uploadProfilePicture
                    // dismisses it when its own steps finish.
                    if (mPictureTaken) {
                        uploadProfilePicture();
                    } else {
                        Toast.makeText(me, getString(R.string.profile_updated_text), Toast.LENGTH_LONG
                        ).show();
                        mProgressDialog.dismiss();
                    }
                }
            };
            // On failure the dialog closes without any message.
            Handler failure = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    mProgressDialog.dismiss();
                }
            };
            // The subscription update just after this call goes out without waiting for the
            // profile update and passes no handlers.
            ApiLibrary.updateUserApiCall(me, user, mUserResidenceEditText.getText().toString(), success, failure);

            // Update (un)subscription
            ApiLibrary.setUserSubscribe(me, user.getEmail(), user.getId(), null, null, mSubscribeCheckbox.isChecked());

        } else {
            Toast.makeText(me, "Mandatory fields required!", Toast.LENGTH_LONG)
                    .show();
        }

    }

    private void dispatchTakePictureIntent() {
        // If no app can handle the capture intent, the tap does nothing instead of throwing
        // ActivityNotFoundException.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
        }
    }

    /**
     * Fetches the user again to learn whether an avatar file exists. With none, it uploads a new
     * file and links its id to the user through updateUser; with one, it replaces that file's
     * content under the same id.
     */
    private void uploadProfilePicture() {

        String file_path = getFilesDir().toString();
        final File file = new File(file_path, "avatar.jpeg");
        QBUsers.getUser(mUserId, new QBCallback() {
            @Override
            public void onComplete(Result result, Object context) {

            }

            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    QBUser imageUser = ((QBUserResult) result).getUser();
                    // Caches the freshly fetched user, so the ids read below from the singleton
                    // come from it.
                    Ladidaar.getInstance().setQbUser(imageUser);
                    if (imageUser != null && imageUser.getFileId() == null) {
                        // The avatar is uploaded as a non-public file.
                        Boolean fileIsPublic = false;
                        QBContent.uploadFileTask(file, fileIsPublic, new QBCallbackImpl() {
                            @Override
                            public void onComplete(Result result) {
                                if (result.isSuccess()) {
                                    QBFileUploadTaskResult fileUploadTaskResult = (QBFileUploadTaskResult) result;
                                    QBFile qbFile = fileUploadTaskResult.getFile();
                                    int uploadedFileID = qbFile.getId();
                                    // A fresh QBUser that carries only the id and the new file id,
                                    // instead of the whole profile.
                                    QBUser user = new QBUser();
                                    user.setId(Ladidaar.getInstance().getQbUser().getId());

                                    user.setFileId(Integer.valueOf(uploadedFileID));

                                    QBUsers.updateUser(user, new QBCallbackImpl() {
                                        @Override
                                        public void onComplete(Result result) {
                                            mProgressDialog.dismiss();
                                            if (result.isSuccess()) {
                                                Toast.makeText(me, getString(R.string.profile_updated_text), Toast.LENGTH_LONG
                                                ).show();
                                                // The updated user returned by the server replaces
                                                // the cached one.
                                                QBUser u = ((QBUserResult) result).getUser();
                                                Ladidaar.getInstance().setQbUser(u);
                                            }
                                        }

                                    });


                                } else {
                                    mProgressDialog.dismiss();
                                }


                            }

                        });
                    } else if (imageUser != null && imageUser.getFileId() != null) {
                        // The content is replaced under the existing file id, so the user's file
                        // link needs no update.
                        QBContent.updateFileTask(file, Ladidaar.getInstance().getQbUser().getFileId(), new QBCallbackImpl() {
                            @Override
                            public void onComplete(Result result) {
                                if (result.isSuccess()) {
                                    Toast.makeText(me, getString(R.string.profile_updated_text), Toast.LENGTH_LONG
                                    ).show();
                                }
                                mProgressDialog.dismiss();
                            }
                        });
                    } else {
                        // Reached only when the fetch succeeded but returned a null user; the
                        // dialog is closed and nothing is uploaded.
                        mProgressDialog.dismiss();
                    }
                } else {
                    mProgressDialog.dismiss();
                }

            }
        });
    }


}
