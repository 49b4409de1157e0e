/* Stand-in for the QuickBlox SDK's room list listener (not served here). */
package com.quickblox.module.chat.listeners;

import com.quickblox.module.chat.QBChatRoom;

import java.util.List;

public interface RoomReceivingListener {
    void onReceiveRooms(List<QBChatRoom> rooms);
}
