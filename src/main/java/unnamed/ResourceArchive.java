package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

/**
 * The resource container in the jar. Layout (DataInputStream): int count, then count times UTF
 * name, int length and that many bytes.
 */
public final class ResourceArchive {
    private final Hashtable entries = new Hashtable();

    /**
     * A missing or damaged container leaves the entries read so far; every other read gives null.
     */
    public ResourceArchive(String path) {
        try {
            DataInputStream data = new DataInputStream(getClass().getResourceAsStream(path));
            int count = data.readInt();
            for (int i = 0; i < count; ++i) {
                String name = data.readUTF();
                byte[] bytes = new byte[data.readInt()];
                data.readFully(bytes);
                entries.put(name, bytes);
            }

            data.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a fresh copy of the entry, since callers may edit it, or null when it is missing.
     */
    public final byte[] read(String name) {
        byte[] bytes = (byte[])entries.get(name);
        if (bytes == null) {
            return null;
        }

        byte[] copy = new byte[bytes.length];
        System.arraycopy(bytes, 0, copy, 0, bytes.length);
        return copy;
    }
}
