/*
 * Lists the current user's chat dialogs and opens the chosen one in ChatActivity. Each onResume
 * calls reloadRooms, which asks ApiLibrary.getAllChats to post the dialogs to mChatsHandler; that
 * handler stores them and calls getUsers, which fetches the QBUser of every other occupant in one
 * request and then calls prepareAdapter to name each dialog, bind the list and set the click
 * action. A separate path, loadRooms, asks QBChatService for XMPP rooms; they arrive in
 * onReceiveRooms and fill mRoomsMap, which prepareAdapter's click handler uses to pick the current
 * room. The progress dialog is created in reloadRooms and is dismissed at the end of whichever
 * path finishes.
 */
package nl.bratabex.ladidaar.screens.chat;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quickblox.core.QBCallback;
import com.quickblox.core.result.Result;
import com.quickblox.internal.module.custom.request.QBCustomObjectRequestBuilder;
import com.quickblox.module.chat.QBChatRoom;
import com.quickblox.module.chat.QBChatService;
import com.quickblox.module.chat.listeners.RoomReceivingListener;
import com.quickblox.module.users.QBUsers;
import com.quickblox.module.users.model.QBUser;
import com.quickblox.module.users.result.QBUserPagedResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import nl.bratabex.ladidaar.R;
import nl.bratabex.ladidaar.core.RoomChat;
import nl.bratabex.ladidaar.domain.adapters.DialogsArrayAdapter;
import nl.bratabex.ladidaar.domain.models.QBChatDialog;
import nl.bratabex.ladidaar.platform.Ladidaar;
import nl.bratabex.ladidaar.screens.miscellaneous.BaseActivity;
import nl.bratabex.ladidaar.utils.AlertDialogUtils;
import nl.bratabex.ladidaar.utils.ApiLibrary;
import nl.bratabex.ladidaar.utils.StringUtil;

public class RoomsActivity extends BaseActivity implements RoomReceivingListener {

    /**
     * Grows on every onReceiveRooms call, since rooms are appended and the list is never cleared.
     */
    private List<Object> mChatsAndRooms = new ArrayList<Object>();

    /**
     * Key under which onReceiveRooms stores each room's name in its per-room maps.
     */
    private static final String KEY_ROOM_NAME = "roomName";

    private List<QBChatDialog> mChatDialogList;

    private ListView mRoomsList;

    private ProgressDialog mProgressDialog;

    /**
     * Rooms keyed by their XMPP JID. Only onReceiveRooms fills this map; the dialog click handler
     * in prepareAdapter reads it and gets null for a JID that has not been received yet.
     */
    private HashMap<String, QBChatRoom> mRoomsMap = new HashMap<String, QBChatRoom>();

    private List<QBChatRoom> mRooms;

    private Button mStartChatButton;
    private TextView mNoChatsAvailableTextView;
    /**
     * Users fetched by getUsers, keyed by user id; each successful fetch replaces the whole map.
     */
    private HashMap<Integer, QBUser> mListOfUsers;

    private DialogsArrayAdapter mRoomsAdapter;
    private Handler mDeleteChatHandler;
    private Handler mChatsHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rooms);
        // The handlers must exist before onResume runs reloadRooms, because reloadRooms passes
        // mChatsHandler to ApiLibrary.
        handlers();
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, including each return from ChatActivity or StartChatActivity.
        reloadRooms();
    }


    public void reloadRooms() {
        // Each reload replaces the dialog. getUsers shows it, and either getUsers' failure branch
        // or prepareAdapter dismisses it.
        mProgressDialog = AlertDialogUtils.getProgressDialog(me, false, null, "Laden...");
        ApiLibrary.getAllChats(me, mChatsHandler);
    }

    private void loadDialogs() {
        new QBCustomObjectRequestBuilder().setPagesLimit(100);
    }

    private void findViews() {
        mRoomsList = (ListView) findViewById(R.id.roomsList);
        mStartChatButton = (Button) findViewById(R.id.createChatButton);
        mNoChatsAvailableTextView = (TextView) findViewById(R.id.noChatsAvailableTextView);

        mStartChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(me, StartChatActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Called by QBChatService after loadRooms. Rooms are indexed by JID and the list's click
     * action is set to join the room at the clicked position. Of this method and prepareAdapter,
     * whichever runs last owns the list's click listener.
     */
    @Override
    public void onReceiveRooms(List<QBChatRoom> rooms) {
        mRooms = rooms;
        mChatsAndRooms.addAll(rooms);

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

        List<Map<String, String>> roomsListForAdapter = new ArrayList<Map<String, String>>();

        for (QBChatRoom r : mRooms) {
            Map<String, String> map = new HashMap<String, String>();
            mRoomsMap.put(r.getJid(), r);
            map.put(KEY_ROOM_NAME, r.getName());
            roomsListForAdapter.add(map);
        }

        mRoomsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // createChatBundle with false puts the JOIN action, so ChatActivity joins the room
                // by its name.
                Bundle bundle = createChatBundle(mRooms.get(i).getName(), false);
                ((Ladidaar) me.getApplication()).setCurrentRoom(mRooms.get(i));

                ChatActivity.start(me, bundle);
            }
        });
    }

    public void loadRooms() {
        // Passing this registers the activity as the RoomReceivingListener, so the rooms arrive in
        // onReceiveRooms.
        QBChatService.getInstance().getRooms(this);
    }

    private void getUsers() {
        mProgressDialog.show();

        // The set keeps one entry for an occupant shared by several dialogs; for example, dialogs
        // {1,2} and {1,3} give {1,2,3}. The current user's own id is then dropped, since only the
        // other occupants are named.
        HashSet<Integer> userIds = new HashSet<Integer>();
        for (QBChatDialog dialogs : mChatDialogList) {
            userIds.addAll(dialogs.getOccupantsIds());
        }

        userIds.remove(Ladidaar.getInstance().getQbUser().getId());

        // Only the single-argument onComplete acts. On failure the list is not rebuilt and only
        // the progress dialog closes.
        QBUsers.getUsersByIDs(userIds, new QBCallback() {
            @Override
            public void onComplete(Result result, Object o) {

            }

            @Override
            public void onComplete(Result result) {
                if (result.isSuccess()) {
                    mListOfUsers = new HashMap<Integer, QBUser>();
                    for (QBUser user : ((QBUserPagedResult) result).getUsers()) {
                        mListOfUsers.put(user.getId(), user);
                    }

                    prepareAdapter();
                } else {
                    mProgressDialog.dismiss();
                }
            }
        });

    }

    private void prepareAdapter() {
        // A null or empty dialog list hides the list and shows the no-chats text in its place.
        if (mChatDialogList != null && mChatDialogList.size() != 0) {
            mRoomsList.setVisibility(View.VISIBLE);
            mNoChatsAvailableTextView.setVisibility(View.GONE);
        } else {
            mRoomsList.setVisibility(View.GONE);
            mNoChatsAvailableTextView.setVisibility(View.VISIBLE);
        }

        for (QBChatDialog chatDialog : mChatDialogList) {
            ArrayList<Integer> ids = chatDialog.getOccupantsIds();
            String name = "";

            // Removing the current user's id leaves only the other occupants, so the name and
            // photo below describe the other side.
            ids.remove(Ladidaar.getInstance().getQbUser().getId());
            // Logins are joined with ", ", and ids with no fetched user are skipped; for example,
            // logins AA and BB give "AA, BB".
            for (int id : ids) {
                QBUser user = mListOfUsers.get(id);
                if (user != null) {
                    if (!StringUtil.isNullOrEmpty(name)) {
                        name += ", ";
                    }
                    name += user.getLogin();
                }
            }

            // A dialog without its own name takes the joined logins as its name; otherwise the
            // logins go into the extra name.
            if (StringUtil.isNullOrEmpty(chatDialog.getName())) {
                chatDialog.setName(name);
            } else {
                chatDialog.setExtraName(name);
            }

            // With exactly one other occupant, the dialog shows that user's photo. If that user
            // was not fetched, get returns null, the call throws, and the photo id falls back to
            // 0.
            try {
                if (ids != null && ids.size() == 1) {
                    chatDialog.setPhotoId(mListOfUsers.get(ids.get(0)).getFileId());
                }
            } catch (Exception e) {
                chatDialog.setPhotoId(0);
            }
        }

        mRoomsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                QBChatDialog chatDialog = mChatDialogList.get(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("mode", ChatActivity.Mode.GROUP);
                bundle.putString("name", mChatDialogList.get(i).getName());
                bundle.putString("extra_name", mChatDialogList.get(i).getExtraName());
                bundle.putString("extra_room_xmpp_id", mChatDialogList.get(i).getXmppRoomJid());
                // The shared user registry is rebuilt for the chosen dialog: it is cleared, then
                // each occupant is looked up in mListOfUsers, then the current user is added.
                Ladidaar.getInstance().removeAllUsers();
                for (int occupantId : mChatDialogList.get(i).getOccupantsIds()) {
                   Ladidaar.getInstance().addQBUsers(mListOfUsers.get(occupantId));
                }
                Ladidaar.getInstance().addQBUsers(Ladidaar.getInstance().getQbUser());
                bundle.putSerializable("action", RoomChat.RoomAction.JOIN);
                bundle.putString("ChatID", chatDialog.getId());
                ((Ladidaar) me.getApplication()).setCurrentRoom(mRoomsMap.get(chatDialog.getXmppRoomJid()));
                ChatActivity.start(me, bundle);
            }
        });


        // The adapter is created once, so later reloads reuse the same adapter bound to the list
        // and only swap its data.
        if (mRoomsAdapter == null) {
            mRoomsAdapter = new DialogsArrayAdapter(me, mChatDialogList);
            mRoomsList.setAdapter(mRoomsAdapter);
        } else {
            //update the list
            mRoomsAdapter.setData(mChatDialogList);
        }

        mProgressDialog.dismiss();
    }

    /**
     * Builds the extras that ChatActivity reads for a group chat; create picks CREATE, otherwise
     * JOIN.
     */
    private Bundle createChatBundle(String name, boolean create) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("mode", ChatActivity.Mode.GROUP);

        bundle.putString("name", name);
        if (create) {
            bundle.putSerializable("action", RoomChat.RoomAction.CREATE);
        } else {
            bundle.putSerializable("action", RoomChat.RoomAction.JOIN);
        }
        return bundle;
    }

    private void handlers() {
        mDeleteChatHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // Removes the row at the posted position. A message that arrives before the first
                // prepareAdapter finds no adapter and is ignored.
                int position = msg.getData().getInt("position");
                if(mRoomsAdapter != null){
                    mRoomsAdapter.removeItem(position);
                }
            }
        };
        mChatsHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // The chat list arrives in the message bundle under "listOfChats"; fetching its
                // users next is what leads to prepareAdapter.
                mChatDialogList = (List<QBChatDialog>) msg.getData().get("listOfChats");
                getUsers();
            }
        };
    }

}
