/*
 * Value object for one message shown in the chat list: its text, an optional sender name, a time
 * and its direction.
 */
package nl.bratabex.ladidaar.domain.models;

import java.util.Date;

/**
 * One chat message as the chat screen shows it.
 */
public class ChatMessage {
    private String mText;
    private String mSender;
    private Date mTime;
    private boolean mIncoming;

    /**
     * The sender is null here; the message row's TextView shows a null sender as empty text.
     */
    public ChatMessage(String text, Date time, boolean incoming) {
        this(text, null, time, incoming);
    }

    public ChatMessage(String text, String sender, Date time, boolean incoming) {
        mText = text;
        mSender = sender;
        mTime = time;
        // incoming is true for other occupants' messages and false for the user's own, as
        // ChatActivity.sendMessage creates them.
        mIncoming = incoming;
    }

    public String getText() {
        return mText;
    }

    public String getSender() {
        return mSender;
    }

    public Date getTime() {
        return mTime;
    }

    public boolean isIncoming() {
        return mIncoming;
    }
}
