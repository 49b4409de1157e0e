/*
 * Fills chat-dialog list rows. Each row shows the dialog name, the last message, its send date and
 * an unread-count badge, with a chat icon that a downloaded photo replaces when the dialog has a
 * photo id. Rows are recycled through a ViewHolder kept in the view's tag, so getView resets the
 * icon and badge on every call before filling in the current dialog. The photo download finishes
 * asynchronously and writes into the holder captured when it started.
 */
package nl.bratabex.ladidaar.domain.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.content.QBContent;
import com.quickblox.module.content.result.QBFileDownloadResult;

import java.text.SimpleDateFormat;
import java.util.List;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.domain.models.QBChatDialog;

public class DialogsArrayAdapter extends BaseListAdapter<QBChatDialog> {
    public DialogsArrayAdapter(Context context, List<QBChatDialog> data) {
        super(context, data);
    }

    @Override
    public View getView(int position, View convertView , ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when there is no view to reuse; the holder stored in its tag
        // saves repeated findViewById lookups on later calls.
        if (convertView == null) {
            View rootView = mInflater.inflate(R.layout.list_item_room, parent, false);
            viewHolder = ViewHolder.create((LinearLayout) rootView);
            rootView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        //set initial states
        viewHolder.mNewMessagesLabel.setVisibility(View.GONE);
        // The icon and its PNG type are reset here so a reused row drops an earlier dialog's
        // photo; a finished download switches the type to JPEG.
        viewHolder.mChatIconImageView.imageType = CircularImageView.ImageType.PNG;
        viewHolder.mChatIconImageView.setImageResource(R.drawable.icon_chat);

        QBChatDialog room = getItem(position);
        // A dialog with one other occupant shows that user's photo, loaded as the users list does.
        if (room.getPhotoId() != 0) {
            final ViewHolder holder = viewHolder;
            // A photo id of 0 skips the download, leaving the chat icon set above.
            QBContent.downloadFileTask(room.getPhotoId(), new QBCallbackImpl() {
                @Override
                public void onComplete(Result result) {
                    if (result.isSuccess()) {
                        holder.mChatIconImageView.imageType = CircularImageView.ImageType.JPEG;
                        holder.mChatIconImageView.setImageBitmap(BitmapFactory.decodeStream(((QBFileDownloadResult) result).getContentStream()));
                    }
                }
            });
        }

        viewHolder.mRoomName.setText(room.getName());
        viewHolder.mChatLastMessageTextView.setText(room.getLastMessage());
        // The pattern dd.MM.yyyy gives a zero-padded day and month and a four-digit year, so day 5
        // of month 7 begins 05.07.
        viewHolder.mChatLastMessageDateTextView.setText(new SimpleDateFormat("dd.MM.yyyy").format(room.getLastMessageDateSent()));
        // The badge was hidden above, so only a positive count shows it; a count of 3 displays as
        // "3".
        if (room.getUnreadMessagesCount() > 0) {
            viewHolder.mNewMessagesLabel.setText(String.valueOf(room.getUnreadMessagesCount()));
            viewHolder.mNewMessagesLabel.setVisibility(View.VISIBLE);
        }
        return viewHolder.rootView;
    }

    /**
     * Caches the row's child views, found once by create from list_item_room, so rebinding a row
     * needs no lookups.
     */
    private static class ViewHolder {
        public final LinearLayout rootView;
        public final CircularImageView mChatIconImageView;
        public final TextView mNewMessagesLabel;
        public final TextView mRoomName;
        public final TextView mChatLastMessageTextView;
        public final TextView mChatLastMessageDateTextView;

        private ViewHolder(LinearLayout rootView, CircularImageView mChatIconImageView, TextView mNewMessagesLabel, TextView mRoomName, TextView mChatLastMessageTextView, TextView mChatLastMessageDateTextView) {
            this.rootView = rootView;
            this.mChatIconImageView = mChatIconImageView;
            this.mNewMessagesLabel = mNewMessagesLabel;
            this.mRoomName = mRoomName;
            this.mChatLastMessageTextView = mChatLastMessageTextView;
            this.mChatLastMessageDateTextView = mChatLastMessageDateTextView;
        }

        public static ViewHolder create(LinearLayout rootView) {
            CircularImageView mChatIconImageView = (CircularImageView) rootView.findViewById(R.id.chatIconImageView);
            TextView mNewMessagesLabel = (TextView) rootView.findViewById(R.id.newMessagesLabel);
            TextView mRoomName = (TextView) rootView.findViewById(R.id.roomName);
            TextView mChatLastMessageTextView = (TextView) rootView.findViewById(R.id.chatLastMessageTextView);
            TextView mChatLastMessageDateTextView = (TextView) rootView.findViewById(R.id.chatLastMessageDateTextView);
            return new ViewHolder(rootView, mChatIconImageView, mNewMessagesLabel, mRoomName, mChatLastMessageTextView, mChatLastMessageDateTextView);
        }
    }
}
