/* Stand-in for the QuickBlox SDK's chat message listener (not served here). */
package com.quickblox.module.chat.listeners;

import org.jivesoftware.smack.packet.Message;

public interface ChatMessageListener {
    void processMessage(Message message);

    boolean accept(Message.Type messageType);
}
