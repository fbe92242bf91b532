package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.microedition.rms.RecordStore;
import org.bouncycastle.crypto.DataLengthException;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.cldc.sms.PushListing;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * The billing core's rules, outside the emulator: an in-memory record store, the /config of the
 * build, and the SMS stand-in listed as the push connection of the "MIDlet-Push-1" attribute.
 */
public class SmsBillingCoreTest {
    private static SmsBillingCore core;

    @BeforeClass
    public static void startCore() throws Exception {
        final RecordStoreManager store = new MemoryRecordStoreManager();
        core = new SmsBillingCore();
        core.configLines = readLines("/config");
        final String push = "sms://:" + core.configLines[4] + ", app.GameMidlet, *";
        MIDletBridge.setMicroEmulator(new MicroEmulator() {
            public RecordStoreManager getRecordStoreManager() { return store; }
            public Launcher getLauncher() { return null; }
            public String getAppProperty(String key) { return "MIDlet-Push-1".equals(key) ? push : null; }
            public InputStream getResourceAsStream(String name) { return null; }
            public void notifyDestroyed(MIDletContext context) { }
            public void destroyMIDletContext(MIDletContext context) { }
            public int checkPermission(String permission) { return 1; }
            public boolean platformRequest(String url) { return false; }
        });
        new PushListing().registerImplementation(null);
        core.appId = core.configLines[0];
        core.appKey = core.configLines[1];
        core.serviceCode = core.configLines[2];
        core.price = Integer.parseInt(core.appKey);
        core.imei = (String) call("readImei");
        call("registerPushConnections");
    }

    @Before
    public void freshRecordStore() throws Exception {
        try {
            RecordStore.deleteRecordStore("PARECORD");
        } catch (Exception e) {
        }
        call("initRecordStore");
    }

    @Test
    public void encryptionIsAes128CbcWithZeroIvAndRoundTrips() throws Exception {
        byte[] key = (byte[]) call("buildKey");
        byte[] encrypted = (byte[]) call("encryptBytes", key, "ACTIVATED");
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        assertArrayEquals(aes.doFinal("ACTIVATED".getBytes("UTF-8")), encrypted);
        assertEquals("ACTIVATED", call("decryptToString", key, encrypted));
    }

    @Test(expected = ValidationException.class)
    public void wrongPaddingIsRejected() throws Exception {
        byte[] block = new byte[16];
        block[15] = 5;
        decrypt(rawAes(block), new byte[16]);
    }

    @Test(expected = DataLengthException.class)
    public void incompleteBlockIsRejected() throws Exception {
        decrypt(new byte[15], new byte[16]);
    }

    @Test
    public void wrongUnlockCodeFails() throws Exception {
        assertFalse((Boolean) call("verifyCode", "AAAAAAAAAAAA"));
        assertFalse(core.isActivated());
    }

    @Test
    public void replyForAnotherPhoneIsIgnored() throws Exception {
        core.pendingText = "00000000000000000;;x;20";
        assertFalse((Boolean) call("processReply"));
        assertFalse(core.isActivated());
    }

    @Test
    public void replyDeliveredBySmsActivates() throws Exception {
        String reply = PaidReply.of(core, 20);
        assertTrue(org.microemu.cldc.sms.Connection.deliver("sms://:" + core.configLines[4], "sms://" + core.configLines[3], reply));
        long end = System.currentTimeMillis() + 5000;
        while (!core.isActivated()) {
            if (System.currentTimeMillis() > end) {
                fail("the reply did not activate the core");
            }
            Thread.sleep(50);
        }
        assertEquals(20, core.paidAmount);
    }

    private static byte[] rawAes(byte[] data) throws Exception {
        Cipher aes = Cipher.getInstance("AES/CBC/NoPadding");
        aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(new byte[16], "AES"), new IvParameterSpec(new byte[16]));
        return aes.doFinal(data);
    }

    private static int decrypt(byte[] data, byte[] key) throws Exception {
        PaddedBufferedCipher cipher = new PaddedBufferedCipher(new CBCBlockCipher(new AESEngine()));
        cipher.init(false, new KeyParameter(key));
        byte[] out = new byte[cipher.getUpdateOutputSize(data.length)];
        int length = cipher.processBytes(data, 0, data.length, out, 0);
        return length + cipher.doFinal(out, length);
    }

    private static String[] readLines(String resource) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(SmsBillingCoreTest.class.getResourceAsStream(resource), "UTF-8"));
        List<String> lines = new ArrayList<String>();
        for (String line; (line = reader.readLine()) != null; ) {
            lines.add(line);
        }
        return lines.toArray(new String[0]);
    }

    private static Object call(String name, Object... args) throws Exception {
        return PaidReply.call(core, name, args);
    }
}
