/*
 * Application subclass holding process-wide state that screens and chat classes read through the
 * static getInstance. This state covers the logged-in QuickBlox user, the users selected for a
 * chat, the room in use, and the foreground activity with its visibility flag. The instance is set
 * in onCreate, which Android calls before any activity is created. triggerPushEvent may be called
 * off the main thread and moves its work onto the UI thread before touching views.
 */
package nl.bratabex.ladidaar.platform;

import android.app.Activity;
import android.app.Application;

import com.quickblox.module.chat.QBChatRoom;
import com.quickblox.module.users.model.QBUser;

import java.util.ArrayList;
import java.util.List;

import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;

/**
 * The application: state shared by every screen, read through getInstance().
 */
public class Ladidaar extends Application {

    private static Ladidaar instance;

    public int unreadMessages = 0;

    /**
     * triggerPushEvent acts on whatever was last set here. A null value, or one that is not a
     * BaseActivity, makes it do nothing.
     */
    private Activity mCurrentActivity;
    private boolean mVisible = false;
    private QBUser mQbUser;
    /**
     * The users chosen for the current chat. RoomChat maps senders through this list, ChatActivity
     * pushes to it, and createRoomName builds names from it. Duplicates are not filtered.
     */
    private List<QBUser> mQbUsers = new ArrayList<QBUser>();
    private QBChatRoom mCurrentRoom;

    public static Ladidaar getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void setCurrentActivity(Activity activity) {
        mCurrentActivity = activity;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisibility(boolean visible) {
        mVisible = visible;
    }

    /**
     * Lets the current screen show the new messages banner; may be called from any thread.
     */
    public void triggerPushEvent() {
        // instanceof is false for null, so when no screen is set, no banner is shown.
        if (mCurrentActivity instanceof BaseActivity) {
            final BaseActivity activity = (BaseActivity) mCurrentActivity;
            // The banner touches views, which may only change on the main thread, so the call is
            // posted there.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showBannerMessages();
                }
            });
        }
    }

    public QBUser getQbUser() {
        return mQbUser;
    }

    public void setQbUser(QBUser user) {
        mQbUser = user;
    }

    public void addQBUsers(QBUser... users) {
        for (QBUser user : users) {
            mQbUsers.add(user);
        }
    }

    public void removeAllUsers() {
        mQbUsers.clear();
    }

    public List<QBUser> getAllQbUsers() {
        // Returns the live list, not a copy. Callers that modify it modify the shared state.
        return mQbUsers;
    }

    /**
     * The selected users' logins joined, e.g. "u1, u2".
     */
    public String createRoomName() {
        // The separator goes before every login except the first, so there is never a trailing
        // comma. An empty list yields the empty name.
        String name = "";
        for (QBUser user : mQbUsers) {
            if (!name.isEmpty()) {
                name += ", ";
            }
            name += user.getLogin();
        }
        return name;
    }

    public QBChatRoom getCurrentRoom() {
        return mCurrentRoom;
    }

    public void setCurrentRoom(QBChatRoom room) {
        mCurrentRoom = room;
    }
}
