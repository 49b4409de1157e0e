/*
 * Lets the user rename a group chat or leave it, using the chat name and ids passed in the
 * launching intent. The name field is prefilled, the rename button sends the edited text through
 * ApiLibrary.updateChatDialog, and the leave button calls ApiLibrary.deleteChatDialog, each with
 * its own Handler as callback. The update handler returns result code 100 with the new name under
 * "newChatName" when the reply carries a non-empty name, otherwise 200. The delete handler returns
 * 200, and both handlers close the screen.
 */
package nl.bratabex.ladidaar.screens.chat;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.StringUtil;

public class RenameGroupActivity extends BaseActivity {

    private TextView mRenameTitleTextView, mRenameNameTextView;
    private EditText mNameEditText;
    private Button mRenameButton, mLeaveGroupButton;
    private String mChatName, mChatId, mJidRoomId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rename_group);
        findViews();
        // Must follow findViews, because populate writes into mNameEditText.
        populate();
    }

    private void populate() {
        // Requires the launching intent to carry extras; absent keys fall back to empty strings.
        mChatName = getIntent().getExtras().getString("chat_name", "");
        mChatId = getIntent().getExtras().getString("chat_id", "");
        mJidRoomId = getIntent().getExtras().getString("chat_room_jid", "");

        if (!StringUtil.isNullOrEmpty(mChatName)) {
            mNameEditText.setText(mChatName);
            // Puts the cursor after the prefilled text, e.g. "Team" gives position 4.
            mNameEditText.setSelection(mChatName.length());
        }
    }

    private void findViews() {
        mRenameTitleTextView = (TextView) findViewById(R.id.renameTitleTextView);
        mRenameNameTextView = (TextView) findViewById(R.id.renameNameTextView);
        mNameEditText = (EditText) findViewById(R.id.nameEditText);
        mRenameButton = (Button) findViewById(R.id.renameButton);
        mLeaveGroupButton = (Button) findViewById(R.id.leaveGroupButton);

        mLeaveGroupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ApiLibrary.deleteChatDialog(me, mChatId, deleteChatHandler);
            }
        });

        mRenameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No member id is removed from this screen, so only the name is passed.
                updateChat(mNameEditText.getText().toString(), null);
            }
        });
    }

    private void updateChat(String name, String id_to_remove) {
        ApiLibrary.updateChatDialog(me, mChatId, name, id_to_remove, updateChatHandler);
    }

    private Handler updateChatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A reply without "newName" yields "", which takes the 200 branch.
            String newName = msg.getData().getString("newName", "");

            // Example: newName "Friends" gives 100 plus the extra; an empty name gives plain 200.
            int stepResult = 200;
            if (!StringUtil.isNullOrEmpty(newName)) {
                stepResult = 100;

                Intent result = new Intent();
                result.putExtra("newChatName", newName);
                setResult(stepResult, result);
                finish();
            } else {
                setResult(stepResult);
                finish();
            }

        }
    };

    private Handler deleteChatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            setResult(200);
            finish();
        }
    };

}
