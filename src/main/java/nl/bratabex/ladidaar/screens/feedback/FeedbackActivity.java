/*
 * Collects a feedback text and a phone number and sends them with ApiLibrary.sendFeedback. The
 * phone field is pre-filled from the current QuickBlox user's phone. postHandler is passed along
 * with the request and clears the feedback text when it gets a message. An empty feedback text
 * shows a toast instead of sending.
 */
package nl.bratabex.ladidaar.screens.feedback;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.StringUtil;

/**
 * An Activity that provides users with the ability to enter and submit feedback.
 */
public class FeedbackActivity extends BaseActivity {

    private TextView mPageTitleTextView, mPageIntroTextView;
    private EditText mFeedbackEditText, mPhoneNumberEditText;
    private Button mSendButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        findViews();
    }

    /**
     * Identifies all views on this page.
     */
    private void findViews() {

        mPageTitleTextView = (TextView) findViewById(R.id.pageTitleTextView);
        mPageIntroTextView = (TextView) findViewById(R.id.pageIntroTextView);
        mFeedbackEditText = (EditText) findViewById(R.id.feedbackEditTextt);
        mPhoneNumberEditText = (EditText) findViewById(R.id.phoneNumberEditText);
        mSendButton = (Button) findViewById(R.id.sendButton);

        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // As long as the user has provided some feedback, send it to the server
                // through making an API call.
                if (!StringUtil.isNullOrEmpty(mFeedbackEditText.getText().toString())) {

                    // Hide the keyboard from appearing
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard for both fields, since either may have focus when the
                    // button is pressed.
                    imm.hideSoftInputFromWindow( mFeedbackEditText.getWindowToken() , 0);
                    imm.hideSoftInputFromWindow(mPhoneNumberEditText.getWindowToken(), 0);

                    // Both texts are read again here; the phone number is sent as typed and may be
                    // empty.
                    ApiLibrary.sendFeedback(me, mFeedbackEditText.getText().toString(), mPhoneNumberEditText.getText().toString(), postHandler);
                }
                else {
                    Toast.makeText(me, R.string.feedback_text_empty, Toast.LENGTH_LONG).show();
                }
            }
        });

        try {
            // If there is no current user, getPhone throws and the empty catch leaves the field as
            // the layout defined it.
            mPhoneNumberEditText.setText(Ladidaar.getInstance().getQbUser().getPhone());
        }
        catch (Exception ex) {}
    }

    /**
     * Built with the no-argument constructor while the activity is constructed, so it runs on the
     * main thread. Any message, whatever its content, clears the feedback text and leaves the
     * phone number.
     */
    private Handler postHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mFeedbackEditText.setText("");
        }
    };
}
