/*
 * Builds the side-menu list. addMenuItems replaces the data with eight MenuItem entries, each
 * pairing an icon, a string-resource title and a click listener, and getView renders each entry's
 * title and icon. The listeners act on the activity stored in mActivity, so addMenuItems has to
 * run before any item is clicked. Seven entries open a screen, and three of them also finish the
 * current activity. The settings entry passes an edit state, and the eighth entry signs the user
 * out and returns to the login screen.
 */
package nl.bratabex.ladidaar.domain.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.users.QBUsers;

import java.util.ArrayList;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.domain.models.MenuItem;
import nl.bratabex.ladidaar.screens.LoginActivity;
import nl.bratabex.ladidaar.screens.SettingsActivity;
import nl.bratabex.ladidaar.screens.chat.RoomsActivity;
import nl.bratabex.ladidaar.screens.disclaimer.DisclaimerActivity;
import nl.bratabex.ladidaar.screens.feedback.FeedbackActivity;
import nl.bratabex.ladidaar.screens.maps.MapsActivity;
import nl.bratabex.ladidaar.screens.partners.PartnersActivity;
import nl.bratabex.ladidaar.screens.report.ReportAbuseActivity;
import nl.bratabex.ladidaar.utils.AlertDialogUtils;

/**
 * Side menu entries. Each item carries its own click handler that navigates from the activity
 * passed to addMenuItems.
 */
public class MenuAdapter extends BaseListAdapter<MenuItem> {

    /**
     * The activity that owns this adapter's menu, given to addMenuItems; the click handlers start
     * from and finish it.
     */
    public Activity mActivity = null;

    public MenuAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every call inflates a fresh menu_row and does not reuse convertView; when the item at
        // this position is null, convertView is returned as passed, which may be null.
        final MenuItem item = mData.get(position);
        if (item != null) {
            View rootView = mInflater.inflate(R.layout.menu_row, null);
            // The three-argument create is used with separator false, so the holder's mSeparator
            // is false for every row built here.
            final MenuViewHolder viewHolder = MenuViewHolder.create((LinearLayout)rootView,item, false);
            rootView.setTag(viewHolder);
            // Title and icon come from the holder's model, the same MenuItem fetched at this
            // position.
            viewHolder.mTitle.setText(viewHolder.mModel.getTitle());
            viewHolder.mImageView.setImageResource(viewHolder.mModel.getIcon());
            convertView = viewHolder.rootView;
        }
        return convertView;
    }

    public void addMenuItems(final Activity activity) {
        // Must be set first, because each handler below reads mActivity when clicked.
        mActivity = activity;

        // A new list replaces any earlier one, so calling this twice still leaves eight items, not
        // sixteen; each item's index here is its adapter position.
        mData = new ArrayList<MenuItem>();
        mData.add(new MenuItem(R.drawable.menu_icon_chat, mContext.getString(R.string.menu_row_1), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The intent is built from the application context but started from mActivity,
                // which is not finished, unlike with the map, feedback and report entries.
                Intent intent = new Intent(mActivity.getApplicationContext() ,RoomsActivity.class);
                mActivity.startActivity(intent);
            }
        }));
        mData.add(new MenuItem(R.drawable.menu_icon_kaart, mContext.getString(R.string.menu_row_2), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity.getApplicationContext() ,MapsActivity.class);
                mActivity.startActivity(intent);
                // Finishing after starting removes the current screen from the back stack, so
                // pressing back from the map does not return to it.
                mActivity.finish();
            }
        }));
        mData.add(new MenuItem(R.drawable.menu_icon_feedback, mContext.getString(R.string.menu_row_3), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity.getApplicationContext() ,FeedbackActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        }));


        mData.add(new MenuItem(R.drawable.menu_icon_meld, mContext.getString(R.string.menu_row_4), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity.getApplicationContext() ,ReportAbuseActivity.class);
                mActivity.startActivity(intent);
                mActivity.finish();
            }
        }));

        mData.add(new MenuItem(R.drawable.menu_icon_partners, mContext.getString(R.string.menu_row_5), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity.getApplicationContext(), PartnersActivity.class);
                mActivity.startActivity(intent);
            }
        }));

        mData.add(new MenuItem(R.drawable.menu_icon_instellingen, mContext.getString(R.string.menu_row_6), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity.getApplicationContext(), SettingsActivity.class);
                // The extra keyed CurrentState carries SetupState.STATE_EDIT for SettingsActivity
                // to read.
                intent.putExtra("CurrentState", SettingsActivity.SetupState.STATE_EDIT);
                mActivity.startActivity(intent);
            }
        }));

        mData.add(new MenuItem(R.drawable.menu_icon_disclaimer, mContext.getString(R.string.menu_row_7), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(mActivity.getApplicationContext(), DisclaimerActivity.class);
                mActivity.startActivity(intent);
            }
        }));

        // Logout reuses the disclaimer icon, with the logout_button string as its title.
        mData.add(new MenuItem(R.drawable.menu_icon_disclaimer, mContext.getString(R.string.logout_button), new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The dialog is dismissed by whichever onComplete variant the sign-out callback
                // receives.
                final AlertDialog progress = AlertDialogUtils.getProgressDialog(mContext, false, null, "Loading...");
                progress.show();

                QBUsers.signOut(new QBCallback() {
                    @Override
                    public void onComplete(Result result, Object context) {
                        progress.dismiss();
                    }

                    @Override
                    public void onComplete(Result result) {
                        // This variant runs whether or not sign-out succeeded: it logs out of the
                        // chat service, dismisses the dialog and starts LoginActivity with the
                        // extra logout set to true.
                        QBChatService.getInstance().logout();

                        progress.dismiss();

                        Intent logoutIntent = new Intent(mContext,LoginActivity.class);
                        logoutIntent.putExtra("logout", true);
                        // If a LoginActivity is already in the task, FLAG_ACTIVITY_CLEAR_TOP
                        // closes the activities above it, so the user lands there.
                        logoutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mContext.startActivity(logoutIntent);

                    }
                });

            }
        }));
    }

    /**
     * Holds one menu row's icon and title views plus the MenuItem it shows; getView stores it in
     * the row's tag.
     */
    public static class MenuViewHolder {
        public final LinearLayout rootView;
        public final ImageView mImageView;
        public final TextView mTitle;

        /**
         * Defaults to false and is changed only through the five-argument constructor.
         */
        public boolean mSeparator = false;
        public final MenuItem mModel;

        private MenuViewHolder(LinearLayout rootView, ImageView mImageView, TextView mTitle, MenuItem model) {
            this.rootView = rootView;
            this.mImageView = mImageView;
            this.mTitle = mTitle;
            this.mModel = model;
        }

        private MenuViewHolder(LinearLayout rootView, ImageView mImageView, TextView mTitle, MenuItem model, boolean separator) {
            this.rootView = rootView;
            this.mImageView = mImageView;
            this.mTitle = mTitle;
            this.mSeparator = separator;
            this.mModel = model;
        }

        /**
         * Both create overloads look up row_icon and row_title in the row; this one also records
         * the separator flag.
         */
        public static MenuViewHolder create(LinearLayout rootView, MenuItem model, boolean separator){
            ImageView mImageView = (ImageView) rootView.findViewById(R.id.row_icon);
            TextView mTitle = (TextView) rootView.findViewById(R.id.row_title);
            return new MenuViewHolder(rootView, mImageView, mTitle, model, separator);
        }

        public static MenuViewHolder create(LinearLayout rootView, MenuItem model){
            ImageView mImageView = (ImageView) rootView.findViewById(R.id.row_icon);
            TextView mTitle = (TextView) rootView.findViewById(R.id.row_title);
            return new MenuViewHolder(rootView, mImageView, mTitle, model);
        }


    }
}
