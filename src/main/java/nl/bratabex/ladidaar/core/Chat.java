/*
 * A chat that can send a text message and be released, both of which may throw XMPPException.
 */
package nl.bratabex.ladidaar.core;

import org.jivesoftware.smack.XMPPException;

/**
 * An abstract chat
 */
public interface Chat {
    public void sendMessage(String message) throws XMPPException;
    public void release() throws XMPPException;
}
