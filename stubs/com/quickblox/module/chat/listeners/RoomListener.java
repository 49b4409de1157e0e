/* Stand-in for the QuickBlox SDK's room join/create listener (not served here). */
package com.quickblox.module.chat.listeners;

import com.quickblox.module.chat.QBChatRoom;

public interface RoomListener {
    void onCreatedRoom(QBChatRoom room);

    void onJoinedRoom(QBChatRoom room);

    void onError(String error);
}
