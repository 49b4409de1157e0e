/*
 * Renders a list of users as rows showing the login, styled by TypeFaceUtil, and a round profile
 * picture. Each row starts with a default picture. When the user has a file id, the row downloads
 * that file asynchronously and decodes it into a bitmap. Rows are recycled through a ViewHolder in
 * the view tag. The picture view's tag holds the user it currently shows, so a late download
 * paints only the row it was started for.
 */
package nl.bratabex.ladidaar.domain.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mikhaellopez.circularimageview.CircularImageView;
import com.quickblox.core.QBCallbackImpl;
import com.quickblox.core.result.Result;
import com.quickblox.module.content.QBContent;
import com.quickblox.module.content.result.QBFileDownloadResult;
import com.quickblox.module.users.model.QBUser;

import java.io.InputStream;
import java.util.List;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.utils.TypeFaceUtil;

public class UsersListAdapter extends BaseListAdapter<QBUser> {

    /**
     * This private field hides the inflater inherited from BaseListAdapter; getView inflates
     * through this one, built from the same context in the constructor.
     */
    private LayoutInflater mInflater;

    public UsersListAdapter(Context context, List<QBUser> data) {
        super(context, data);
        // mContext and mData are assigned again after super, so these are the values in effect for
        // this adapter.
        mContext = context;
        mData = data;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            View rootView = mInflater.inflate(R.layout.user_list_item, parent, false);
            viewHolder = ViewHolder.create((LinearLayout) rootView);
            rootView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // A selected row gets a fixed highlight color and any other row is reset to transparent,
        // since a recycled row may still carry the previous color.
        if (viewHolder.rootView.isSelected()) {
            viewHolder.rootView.setBackgroundColor(Color.parseColor("#abcabc"));
        } else {
            viewHolder.rootView.setBackgroundColor(Color.TRANSPARENT);
        }
        viewHolder.mProfileImageView.imageType = CircularImageView.ImageType.JPEG;
        // The default picture and JPEG type are set before any download starts, so a reused row
        // does not keep another user's picture while its own loads.
        viewHolder.mProfileImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.facebook_default));
        final ViewHolder holder = viewHolder;
        final QBUser user = getItem(position);
        // The row remembers whose picture it shows, so a download that ends after the row was
        // recycled for another user is dropped.
        viewHolder.mProfileImageView.setTag(user);
        viewHolder.mLicencePlateTextView.setText(user.getLogin());
        TypeFaceUtil.setKentekenTypeface(viewHolder.mLicencePlateTextView,mContext);
        // set image
        if(user.getFileId() != null){
            // getFileId returns a boxed Integer, so the null check above has to come before
            // unboxing into an int.
            int userProfilePictureID = user.getFileId();

            try{
                QBContent.downloadFileTask(userProfilePictureID, new QBCallbackImpl() {
                    @Override
                    public void onComplete(Result result) {
                        QBFileDownloadResult qbFileDownloadResult = (QBFileDownloadResult) result;
                        // The identity check compares the user captured when the download started
                        // with the one the row now shows; after recycling they differ and the
                        // result is dropped.
                        if (result.isSuccess() && holder.mProfileImageView.getTag() == user) {
                            InputStream is = qbFileDownloadResult.getContentStream();
                            Bitmap bm = BitmapFactory.decodeStream(is);

                            holder.mProfileImageView.imageType = CircularImageView.ImageType.JPEG;
                            holder.mProfileImageView.setImageBitmap(bm);

                        }
                    }
                } );
            }catch (OutOfMemoryError e) {
                // If starting the download raises OutOfMemoryError, the row falls back to the
                // default picture.
                viewHolder.mProfileImageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.facebook_default));
                viewHolder.mProfileImageView.imageType = CircularImageView.ImageType.JPEG;
            }
        }


        return viewHolder.rootView;
    }


    private static class ViewHolder {

        public final LinearLayout rootView;
        public final CircularImageView mProfileImageView;
        public final TextView mLicencePlateTextView;


        private ViewHolder(LinearLayout rootView,  CircularImageView mProfileImageView, TextView mLicencePlateEditText) {
            this.rootView = rootView;
            this.mProfileImageView = mProfileImageView;
            this.mLicencePlateTextView = mLicencePlateEditText;
        }

        public static ViewHolder create(LinearLayout rootView){
            CircularImageView mProfileImageView = (CircularImageView) rootView.findViewById(R.id.profileImageView);
            TextView mLicencePlateEditText = (TextView) rootView.findViewById(R.id.licencePlateEditText);
            return new ViewHolder(rootView, mProfileImageView, mLicencePlateEditText);
        }
    }
}
