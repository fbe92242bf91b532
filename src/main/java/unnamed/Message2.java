/*
 * Carries a type, a command, the names of the games it is for, and a payload read field by field
 * from a cursor. create builds type 2 with no targets, so postMessage keeps such a message for the
 * next dispatch.
 */
package unnamed;

/**
 * A message for the canvas and its games. The payload holds fields separated by zero bytes, so a
 * raw payload without separators reads back as one field; reading past the last field throws.
 */
public final class Message2 {
    public int type;
    public String command;
    public String[] targets;
    private byte[] payload;
    private int position;

    public Message2(int type, String command, byte[] payload, String[] targets) {
        this.type = type;
        this.command = command;
        this.payload = payload;
        this.targets = targets;
    }

    public static final Message2 create(String command, byte[][] parts) {
        return new Message2(2, command, pack(parts), null);
    }

    public static final byte[] pack(byte[][] parts) {
        // One separator goes between each pair of parts: "12" and "ab" give 2+2+1 = 5 bytes,
        // '1','2',0,'a','b'. With no parts the size is -1, which is clamped to 0.
        int size = parts.length - 1;
        for (int i = 0; i < parts.length; ++i) {
            size += parts[i].length;
        }

        byte[] data = new byte[size < 0 ? 0 : size];
        int at = 0;
        for (int i = 0; i < parts.length; ++i) {
            System.arraycopy(parts[i], 0, data, at, parts[i].length);
            // The skipped byte stays zero from allocation and serves as the separator.
            at += parts[i].length + 1;
        }

        return data;
    }

    public static final byte[] encodeBoolean(boolean value) {
        return (value ? "1" : "0").getBytes();
    }

    public final void rewind() {
        position = 0;
    }

    public final String readString() {
        // After the last field the position is one past the end, so the next read throws.
        if (position > payload.length) {
            throw new IndexOutOfBoundsException();
        }

        int end = position;
        while (end < payload.length && payload[end] != 0) {
            ++end;
        }

        String field = new String(payload, position, end - position);
        position = end + 1;
        return field;
    }

    public final int readInt() {
        return Integer.parseInt(readString());
    }

    public final boolean readBoolean() {
        // Only the exact field "1" reads as true.
        return readString().equals("1");
    }
}
