package nl.bratabex.ladidaar.screens.miscellaneous;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.slidingmenu.lib.SlidingMenu;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.domain.adapters.MenuAdapter;
import nl.bratabex.ladidaar.domain.listeners.MenuItemListener;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.chat.ChatActivity;
import nl.bratabex.ladidaar.screens.chat.RoomsActivity;

/**
 * Base class for the app's activities. It contains common functionality such as
 * setting up the background image, the sliding menu and the new messages banner.
 */
public class BaseActivity extends Activity {

    // SlidingMenu
    private SlidingMenu mLeftMenu;
    private ListView mLeftMenuList;
    /**
     * -99 means no mode was set; createMenu then uses SlidingMenu.LEFT.
     */
    private int mSlidingMode = -99;

    // ImageViews
    private ImageView mBackgroundImageView;

    // TextViews
    private TextView mNewMessagesTextView;

    // Buttons
    private ImageButton mRightMenuOptionButton;
    private ImageButton mMainMenuButton;

    // Boolean vars
    public boolean hasMenu = true;
    public boolean isSliding = true;

    // Current activity reference
    public Activity me;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView uses me, so subclasses must call super.onCreate before setContentView.
        me = this;
        Ladidaar.getInstance().setCurrentActivity(this);
    }

    @Override
    public void setContentView(int layoutResID){
        // The child layout is set first so findViews below can find its widgets.
        super.setContentView(layoutResID);  // Get layout from child activity

        // Setup the background image view
        mBackgroundImageView = new ImageView(me);
        mBackgroundImageView.setImageDrawable(getResources().getDrawable(R.drawable.background));
        mBackgroundImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewGroup contentView = (ViewGroup)getWindow().getDecorView().findViewById(android.R.id.content);
        // Index 0 puts the background behind everything in the child layout.
        contentView.addView(mBackgroundImageView, 0);  // Set background image as the bottom of the content layout Z index

        // Find all views (buttons and such)
        findViews();

        // Create left menu if presence is set to true
        if(hasMenu){
            createMenu();
        }
        else{ // If hasMenu is false, hide main menu button
            // mMainMenuButton is never null here because findViews puts in a detached button when
            // the layout has none.
            mMainMenuButton.setVisibility(View.GONE);
        }
    }

    /**
     * Configure the sliding menu and setup menuItemListener
     */
    private void createMenu(){

        mLeftMenu = new SlidingMenu(getApplicationContext());
        mLeftMenu.attachToActivity(this, SlidingMenu.SLIDING_WINDOW);

        // If mSlidingMode is not set, set it to default sliding mode.
        if(mSlidingMode != -99){
            mLeftMenu.setMode(mSlidingMode);
        }
        else{
            mLeftMenu.setMode(SlidingMenu.LEFT);
        }

        mLeftMenu.setSlidingEnabled(isSliding);
        mLeftMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mLeftMenu.setShadowWidth(0);
        // The offset leaves slidingmenu_width visible; for example 1080 px width with a 800 px
        // menu gives an offset of 280.
        mLeftMenu.setBehindOffset((int) (getResources().getDisplayMetrics().widthPixels - getResources().getDimension(R.dimen.slidingmenu_width)));

        mLeftMenu.setFadeDegree(0.05f);
        mLeftMenu.setMenu(R.layout.menu_frame);

        // Get the menu adapter and creating the items
        MenuAdapter menuAdapter = new MenuAdapter(this);
        menuAdapter.addMenuItems(this);

        // Define the listview and add the adapter to it
        mLeftMenuList = (ListView)findViewById(R.id.menu_list);
        // menu_list comes from the menu_frame layout; if it is absent the menu stays without
        // items.
        if(mLeftMenuList != null){
            mLeftMenuList.setAdapter(menuAdapter);
            mLeftMenuList.setOnItemClickListener(new MenuItemListener());
        }

        // TODO: Doesn't do anything at this time
        mLeftMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {

            }
        });

        // TODO: Doesn't do anything at this time
        mLeftMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {

            }
        });

        // TODO: Doesn't do anything at this time
        mLeftMenu.setOnClosedListener(new SlidingMenu.OnClosedListener() {
            @Override
            public void onClosed() {

            }
        });
    }

    /**
     * Set the sliding mode for the menu,
     * Options are:
     * SlidingMenu.LEFT, SlidingMenu.LEFT_RIGHT or SlidingMenu.RIGHT
     * @param mode sliding mode of the menu
     */
    public void setMenuSlidingMode(int mode){
        mSlidingMode = mode;
    }

    /**
     * Use this method to show the right option menu button and set a listener on it
     */
    public void showRightOption(View.OnClickListener clickListener){
        if(mRightMenuOptionButton != null){
            mRightMenuOptionButton.setVisibility(View.VISIBLE);
            mRightMenuOptionButton.setOnClickListener(clickListener);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putSerializable("QBUser", Ladidaar.getInstance().getQbUser());
    }

    /**
     * Assign view objects to their respective widgets
     */
    private void findViews(){

        // Get all views
        mMainMenuButton = (ImageButton)findViewById(R.id.mainMenuButton);
        // A detached placeholder stands in for missing widgets, so later calls need no null checks
        // but have no visible effect.
        if(mMainMenuButton == null){
            mMainMenuButton = new ImageButton(this);
        }

        mRightMenuOptionButton = (ImageButton)findViewById(R.id.rightMenuOptionButton);

        if(mRightMenuOptionButton == null){
            mRightMenuOptionButton = new ImageButton(this);
        }

        mNewMessagesTextView = (TextView)findViewById(R.id.newMessagesTextView);

        if(mNewMessagesTextView == null){
            mNewMessagesTextView = new TextView(this);
        }

        // Set listeners on clickable widgets

        mMainMenuButton.setOnClickListener(closeMenuListener);
    }

    protected void onResume(){
        super.onResume();
        // A starting activity resumes after the old one pauses, so the flag stays true while
        // moving between activities.
        Ladidaar.getInstance().setVisibility(true);
        if(getClass() == RoomsActivity.class){
            // Opening the rooms screen counts all messages as read before the banner check, so no
            // banner shows there.
            Ladidaar.getInstance().unreadMessages = 0;
        }
        if(Ladidaar.getInstance().unreadMessages > 0){
            showBannerMessages();
        }
        else{
            hideBannerMessages();
        }
    }

    protected void onPause(){
        super.onPause();
        Ladidaar.getInstance().setVisibility(false);
    }


    public void showBannerMessages(){
        // Rooms Activity has its own public method to update the new message cached value, so just a cheap trick here to prevent update the present but
        // invisible 'X new messages'
        // Same goes for top right button text on Chat Activity
        if(getClass() == RoomsActivity.class || getClass() == ChatActivity.class){
            // These screens show the count their own way; ChatActivity makes no change here.
            if(getClass() == RoomsActivity.class){
                ((RoomsActivity)this).reloadRooms();
            }
        }
        else{
            // runOnUiThread lets this be called from any thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNewMessagesTextView.setVisibility(View.VISIBLE);
                    mNewMessagesTextView.setText(getString(R.string.new_messages_text) + " (" + Ladidaar.getInstance().unreadMessages + ")");
                }
            });

        }
    }

    public void hideBannerMessages(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNewMessagesTextView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Toggles the sliding menu when the main menu button is clicked
     */
    private View.OnClickListener closeMenuListener = new View.OnClickListener(){

        @Override
        public void onClick(View v) {
            // mLeftMenu is null when hasMenu is false, and then a click does nothing.
            if(mLeftMenu != null){
                mLeftMenu.toggle(true);
            }
        }
    };
}
