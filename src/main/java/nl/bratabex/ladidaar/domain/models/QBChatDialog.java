/*
 * Serializable data holder for one chat dialog: identity and type, display names and photo, the
 * member ids, the unread count and a snapshot of the last message with its sender and time. Every
 * field is read and written only through plain getters and setters, with no checks or derived
 * values. The nested enum converts the dialog type to and from the integer codes 1 to 3.
 */
package nl.bratabex.ladidaar.domain.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public class QBChatDialog implements Serializable {
    /**
     * Fixed serialization version id; the enum field is written by constant name, and the
     * ArrayList of Integer and the Date fields are serializable too.
     */
    private static final long serialVersionUID = 1L;
    private int mUserId;
    private int mUnreadMessagesCount;
    private String mName;
    private String mExtraName;
    private int mPhotoId;
    private QBChatType mType;
    private String mId;
    private ArrayList<Integer> mOccupantsIds;
    private String mLastMessage;
    private int mLastMessageUserId;
    private Date mLastMessageDateSent;

    public Date getLastMessageDateSent() {
        return mLastMessageDateSent;
    }

    public void setLastMessageDateSent(Date mLastMessageDateSent) {
        this.mLastMessageDateSent = mLastMessageDateSent;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes this dialog's occupants.
     */
    public ArrayList<Integer> getOccupantsIds() {
        return mOccupantsIds;
    }

    public void setOccupantsIds(ArrayList<Integer> mOccupantsIds) {
        this.mOccupantsIds = mOccupantsIds;
    }

    public String getId() {
        return mId;
    }

    public void setId(String mId) {
        this.mId = mId;
    }

    public int getLastMessageUserId() {
        return mLastMessageUserId;
    }

    public void setLastMessageUserId(int mLastMessageUserId) {
        this.mLastMessageUserId = mLastMessageUserId;
    }

    public enum QBChatType{

        PUBLIC_GROUP(1),

        GROUP(2),

        PRIVATE(3);


        /**
         * Integer code for each type; getValue and fromInteger map 1, 2 and 3 both ways.
         */
        private int value = 0;

        private QBChatType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Maps a code back to its constant by the same numbers used in the declarations; any other
         * value, such as 0 or 4, matches no case and returns null, so callers must handle null.
         */
        public static QBChatType fromInteger(int x) {
            QBChatType type = null;
            switch (x) {
                case 1:
                    type = PUBLIC_GROUP;
                    break;
                case 2:
                    type = GROUP;
                    break;
                case 3:
                    type = PRIVATE;
                    break;
            }
            return type;
        }
    }

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getExtraName() {
        return mExtraName;
    }

    public void setExtraName(String extraName) {
        this.mExtraName = extraName;
    }

    public int getUserId() {
        return mUserId;
    }

    public void setUserId(int mUserId) {
        this.mUserId = mUserId;
    }

    public QBChatType getType() {
        return mType;
    }

    public void setType(QBChatType mType) {
        this.mType = mType;
    }

    public int getUnreadMessagesCount() {
        return mUnreadMessagesCount;
    }

    public void setUnreadMessagesCount(int mUnreadMessagesCount) {
        this.mUnreadMessagesCount = mUnreadMessagesCount;
    }

    public String getLastMessage() {
        return mLastMessage;
    }

    public void setLastMessage(String mLastMessage) {
        this.mLastMessage = mLastMessage;
    }

    public int getPhotoId() {
        return mPhotoId;
    }

    public void setPhotoId(int photoId) {
        this.mPhotoId = photoId;
    }

    /**
     * A non-transient field like the others, so it is serialized with the rest of the dialog.
     */
    private String mXmppRoomJid;

    public String getXmppRoomJid() {
        return mXmppRoomJid;
    }

    public void setXmppRoomJid(String xmppRoomJid) {
        this.mXmppRoomJid = xmppRoomJid;
    }
}
