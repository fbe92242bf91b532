/*
 * Stand-in (stubs/, not part of the game's jar) for the phone's push registry, whose MicroEmulator
 * 2.0.4 version lists no connections: PushRegistry.listConnections returns the connection URLs of
 * the MIDlet's "MIDlet-Push-<n>" attributes (jad or manifest, e.g.
 * "MIDlet-Push-1: sms://:16000, app.GameMidlet, *"), so the game can listen for SMS replies.
 * With available=true only those holding a message not yet received. Start the emulator with
 * "--impl org.microemu.cldc.sms.PushListing" (class on the launcher class path).
 */
package org.microemu.cldc.sms;

import java.util.Map;
import java.util.Vector;

import org.microemu.MIDletBridge;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.ImplementationInitialization;
import org.microemu.microedition.io.PushRegistryDelegate;
import org.microemu.microedition.io.PushRegistryImpl;

public class PushListing extends PushRegistryImpl implements ImplementationInitialization {

    public void registerImplementation(Map parameters) {
        ImplFactory.register(PushRegistryDelegate.class, this);
    }

    public void notifyMIDletStart() {
    }

    /** The phone frees a destroyed MIDlet's connections, so the next start can listen again. */
    public void notifyMIDletDestroyed() {
        Connection.closeAll();
    }

    public String[] listConnections(boolean available) {
        Vector urls = new Vector();
        String entry;
        for (int i = 1; (entry = MIDletBridge.getAppProperty("MIDlet-Push-" + i)) != null; i++) {
            int comma = entry.indexOf(',');
            String url = (comma < 0 ? entry : entry.substring(0, comma)).trim();
            if (!available || Connection.hasMessages(url)) {
                urls.addElement(url);
            }
        }
        String[] result = new String[urls.size()];
        urls.copyInto(result);
        return result;
    }
}
