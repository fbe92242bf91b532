/*
 * Stand-in (stubs/, not part of the game's jar): javax.wireless.messaging.MessageConnection of the
 * WMA API (JSR-120), which MicroEmulator 2.0.4 lacks. Only the members the game calls; the
 * connection itself is org.microemu.cldc.sms.Connection.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
    Message newMessage(String type);

    void send(Message msg) throws IOException;

    Message receive() throws IOException;

    void setMessageListener(MessageListener l) throws IOException;
}
