package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.rms.RecordStore;

/**
 * Named byte entries kept in one RMS record store. put and putInt change the table in memory;
 * commit writes the whole table as record 1 (int count, then count times UTF key, int length
 * and bytes).
 */
public final class RecordStore2 {
    private final String storeName;
    private final Hashtable entries = new Hashtable();

    private RecordStore2(String storeName) {
        this.storeName = storeName;
    }

    /**
     * Opens store "save" plus index and reads its table; a store that is new or unreadable
     * starts empty.
     */
    public static final RecordStore2 open(byte index) {
        RecordStore2 store = new RecordStore2("save" + index);
        try {
            RecordStore rs = RecordStore.openRecordStore(store.storeName, true);
            if (rs.getNumRecords() > 0) {
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
                int count = in.readInt();
                for (int i = 0; i < count; ++i) {
                    String key = in.readUTF();
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    store.entries.put(key, data);
                }
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return store;
    }

    public final void put(String key, byte[] data) {
        entries.put(key, data);
    }

    /**
     * Returns the entry, or null when there is none. Every caller passes false for the flag,
     * which this store does not need.
     */
    public final byte[] get(String key, boolean flag) {
        return (byte[])entries.get(key);
    }

    /**
     * Integer.MIN_VALUE marks a missing entry.
     */
    public final int getInt(String key) {
        byte[] data = get(key, false);
        if (data == null) {
            return Integer.MIN_VALUE;
        }

        return (data[0] & 255) << 24 | (data[1] & 255) << 16 | (data[2] & 255) << 8 | data[3] & 255;
    }

    public final void putInt(String key, int value) {
        put(key, new byte[]{(byte)(value >> 24), (byte)(value >> 16), (byte)(value >> 8), (byte)value});
    }

    public final void commit() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            out.writeInt(entries.size());
            for (Enumeration keys = entries.keys(); keys.hasMoreElements();) {
                String key = (String)keys.nextElement();
                byte[] data = (byte[])entries.get(key);
                out.writeUTF(key);
                out.writeInt(data.length);
                out.write(data);
            }

            byte[] record = bytes.toByteArray();
            RecordStore rs = RecordStore.openRecordStore(storeName, true);
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, record, 0, record.length);
            } else {
                rs.addRecord(record, 0, record.length);
            }

            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
