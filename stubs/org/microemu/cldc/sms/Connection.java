/*
 * Stand-in (stubs/, not part of the game's jar) for the phone's SMS service, which MicroEmulator
 * 2.0.4 lacks: the "sms:" connection that its Connector.open loads by the name
 * org.microemu.cldc.sms.Connection (the class must be on the emulator's launcher class path).
 *
 * - "sms://number[:port]" is a client: send() records each message, address and text, as one line
 *   "address<TAB>text" on standard output and, when the system property sms.outbox names a file,
 *   appended to that file. Nothing is sent anywhere and nothing ever answers by itself.
 * - "sms://:port" is a server: receive() hands out the messages delivered to it, and a listener
 *   set with setMessageListener is told of each one.
 * - deliver() puts an incoming message into an open server connection. Only test code calls it.
 */
package org.microemu.cldc.sms;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements MessageConnection, ConnectionImplementation {

    /** Open server connections by port. */
    private static final Hashtable servers = new Hashtable();

    private String url;

    private final Vector inbox = new Vector();

    private MessageListener listener;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        Connection connection = new Connection();
        connection.url = name;
        String port = serverPort(name);
        if (port != null) {
            synchronized (servers) {
                if (servers.containsKey(port)) {
                    throw new IOException("Connection already in use: " + name);
                }
                servers.put(port, connection);
            }
        }
        return connection;
    }

    /** The port of a server URL "sms://:port", or null for a client URL. */
    static String serverPort(String url) {
        String rest = url.substring(url.indexOf("//") + 2);
        return rest.startsWith(":") ? rest.substring(1) : null;
    }

    public Message newMessage(String type) {
        return new Text(serverPort(url) == null ? url : null, null);
    }

    public void send(Message msg) throws IOException {
        Text text = (Text) msg;
        String line = text.address + "\t" + text.payload;
        System.out.println("SMS sent: " + line);
        String outbox = System.getProperty("sms.outbox");
        if (outbox != null) {
            FileWriter writer = new FileWriter(outbox, true);
            try {
                writer.write(line + "\n");
            } finally {
                writer.close();
            }
        }
    }

    public Message receive() throws IOException {
        synchronized (inbox) {
            while (inbox.isEmpty()) {
                try {
                    inbox.wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
            Message msg = (Message) inbox.elementAt(0);
            inbox.removeElementAt(0);
            return msg;
        }
    }

    public void setMessageListener(MessageListener l) {
        listener = l;
    }

    public void close() {
        String port = serverPort(url);
        if (port != null) {
            servers.remove(port);
        }
    }

    static void closeAll() {
        servers.clear();
    }

    /** True when the server connection of url holds a message not yet received. */
    static boolean hasMessages(String url) {
        Connection connection = (Connection) servers.get(serverPort(url));
        return connection != null && !connection.inbox.isEmpty();
    }

    /**
     * Delivers a text message from sender to the open server connection of url ("sms://:port") and
     * tells its listener, as the phone does on its own thread. For test code only. Returns false
     * when no connection is open there.
     */
    public static boolean deliver(String url, String sender, String payload) {
        final Connection connection = (Connection) servers.get(serverPort(url));
        if (connection == null) {
            return false;
        }
        synchronized (connection.inbox) {
            connection.inbox.addElement(new Text(sender, payload));
            connection.inbox.notifyAll();
        }
        if (connection.listener != null) {
            new Thread() {
                public void run() {
                    connection.listener.notifyIncomingMessage(connection);
                }
            }.start();
        }
        return true;
    }

    /** A text message: only TextMessage, as the game tells the message kinds apart by type. */
    static final class Text implements TextMessage {
        String address;

        String payload;

        Text(String address, String payload) {
            this.address = address;
            this.payload = payload;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return payload;
        }

        public void setPayloadText(String data) {
            payload = data;
        }
    }
}
