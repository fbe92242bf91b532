/*
 * Builds the resource archive named on the command line from the fixed IMAGES table, one generated
 * JPEG and one hex-encoded data entry. main walks IMAGES, has png build each image's bytes in
 * memory, and passes every result to entry, which appends it to the single output stream. chunk
 * wraps each PNG section with its length and checksum. The count written first must match the
 * number of entry calls that follow, so adding an entry means changing that sum.
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.ImageIO;

/**
 * Writes the placeholder resource archive zz.dat: int count, then count times (UTF name, int
 * length, bytes). Every image is a blank 2-colour palette PNG (fill plus a 1-pixel frame border
 * per grid cell) of a size that divides into the grid the code cuts it into; tinted images get
 * grey palette entries, which GameScreen.recolorPng tints. Also the frame data "_011#" for
 * AnimatedSprite. No texts (getText shows the key) and no sounds.
 * Run: java tools/MakeArchive.java src/main/resources/zz.dat
 */
public class MakeArchive {
    // name, width, height, columns, rows, tinted (1) or not (0)
    static final Object[][] IMAGES = {
        {"501", 48, 48, 3, 3, 0}, {"502", 64, 32, 4, 2, 0}, {"503", 64, 32, 4, 2, 0},
        {"003", 240, 20, 1, 1, 0}, {"logo", 80, 122, 1, 1, 0}, {"009", 120, 40, 1, 4, 0},
        {"000", 30, 320, 1, 1, 0}, {"013", 40, 40, 1, 1, 0}, {"005", 150, 20, 1, 1, 0}, {"d", 16, 16, 1, 1, 0},
        {"b", 200, 320, 2, 16, 0}, {"c", 120, 280, 1, 14, 0}, {"014", 150, 180, 1, 6, 0},
        {"017", 80, 120, 1, 3, 0}, {"018", 80, 120, 1, 1, 0}, {"019", 80, 120, 1, 1, 0}, {"020", 80, 120, 1, 1, 0},
        {"004", 120, 60, 4, 2, 0}, {"006", 60, 16, 1, 1, 0}, {"007", 150, 60, 3, 1, 0}, {"008", 100, 90, 1, 1, 0},
        {"010", 48, 48, 1, 1, 1}, {"011", 16, 32, 1, 1, 1},
        {"097", 67, 133, 1, 1, 0}, {"096", 96, 24, 4, 1, 0}, {"103", 8, 12, 1, 1, 0}, {"098", 16, 16, 2, 2, 0},
        // match (GameModel)
        {"099", 40, 40, 1, 1, 0}, {"089", 24, 24, 1, 1, 0}, {"090", 24, 24, 1, 1, 0}, {"091", 24, 24, 1, 1, 0},
        {"053", 80, 20, 2, 1, 0}, {"426", 20, 40, 1, 2, 0}, {"425", 20, 40, 1, 2, 0}, {"309", 8, 8, 1, 1, 0},
        {"423", 30, 10, 3, 1, 0}, {"424", 30, 10, 3, 1, 0}, {"022", 30, 20, 1, 1, 0}, {"051", 60, 120, 1, 12, 0},
        {"059", 60, 80, 2, 4, 0}, {"093", 60, 100, 2, 5, 0}, {"071", 40, 40, 1, 1, 0}, {"092", 60, 60, 1, 3, 0},
        {"094", 40, 40, 1, 1, 0},
        // players (MapRenderer; 200, 210 and 231-233 also in the records screen)
        {"200", 120, 64, 5, 2, 1}, {"201", 120, 64, 5, 2, 1}, {"202", 120, 64, 5, 2, 1}, {"204", 72, 64, 3, 2, 1},
        {"205", 72, 64, 3, 2, 1}, {"206", 72, 64, 3, 2, 1}, {"207", 24, 96, 1, 3, 1}, {"208", 72, 64, 3, 2, 1},
        {"209", 72, 64, 3, 2, 1}, {"240", 48, 64, 2, 2, 1}, {"241", 72, 32, 3, 1, 1}, {"230", 96, 96, 4, 3, 1},
        {"231", 72, 64, 3, 2, 1}, {"232", 72, 64, 3, 2, 1}, {"233", 72, 64, 3, 2, 1},
        {"210", 120, 64, 5, 2, 0}, {"211", 120, 64, 5, 2, 0}, {"212", 120, 64, 5, 2, 0}, {"214", 72, 64, 3, 2, 0},
        {"215", 72, 64, 3, 2, 0}, {"216", 72, 64, 3, 2, 0}, {"217", 24, 96, 1, 3, 0}, {"218", 72, 64, 3, 2, 0},
        {"219", 72, 64, 3, 2, 0},
        {"220", 48, 64, 2, 2, 1}, {"221", 48, 64, 2, 2, 1}, {"222", 48, 64, 2, 2, 1}, {"223", 48, 64, 2, 2, 1},
        // props and effects (MapRenderer)
        {"418", 12, 6, 1, 1, 0}, {"420", 32, 16, 4, 2, 0}, {"419", 16, 8, 1, 1, 0}, {"415", 20, 20, 1, 1, 0},
        {"412", 240, 40, 1, 2, 0}, {"405", 40, 30, 2, 1, 0}, {"406", 40, 30, 2, 1, 0}, {"407", 40, 30, 2, 1, 0},
        {"408", 40, 30, 2, 1, 0}, {"414", 30, 10, 3, 1, 0}, {"402", 20, 60, 1, 3, 0}, {"404", 20, 20, 1, 1, 0},
        {"403", 40, 40, 2, 1, 0}, {"401", 20, 20, 1, 1, 0}, {"400", 120, 40, 1, 2, 0}, {"409", 20, 20, 1, 1, 0},
        {"410", 40, 20, 2, 1, 0}, {"411", 40, 20, 2, 1, 0}, {"413", 20, 40, 2, 2, 0}, {"421", 30, 30, 3, 3, 0},
        {"mn", 30, 10, 1, 1, 0}, {"601", 30, 10, 3, 1, 0}, {"602", 40, 10, 4, 1, 0}, {"603", 40, 10, 4, 1, 0},
        {"604", 40, 10, 4, 1, 0},
    };

    // "_011#" for decodeStructure: a count byte per list, leaves as big-endian int16. Pieces
    // {{0,0,16,32}}, part sets {{{0,0,0,0}}}, one animation of one 250 ms frame 16 pixels wide.
    static final String ANIM_011 = "03 0101040000000000100020 0101040000000000000000 010107000000FA00000000001000000000";

    public static void main(String[] args) throws Exception {
        DataOutputStream out = new DataOutputStream(new FileOutputStream(args[0]));
        // The two extra entries are 001.jpg and _011#, written after the loop.
        out.writeInt(IMAGES.length + 2);
        for (Object[] im : IMAGES) {
            // Each row is unboxed in table order; a last column of 1 selects the grey tinted
            // palette, and the stored name gets a .png suffix.
            entry(out, im[0] + ".png", png((String) im[0], (Integer) im[1], (Integer) im[2], (Integer) im[3], (Integer) im[4], (Integer) im[5] == 1));
        }
        // TYPE_INT_RGB has no alpha channel, which the JPEG writer needs; every pixel gets the
        // same colour.
        BufferedImage splash = new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 320; y++) for (int x = 0; x < 240; x++) splash.setRGB(x, y, 0x102040);
        ByteArrayOutputStream jpg = new ByteArrayOutputStream();
        ImageIO.write(splash, "jpg", jpg);
        entry(out, "001.jpg", jpg.toByteArray());
        // Spaces only group the bytes for reading; each remaining pair of hex digits becomes one
        // byte, so the string length must be even.
        String hex = ANIM_011.replace(" ", "");
        byte[] anim = new byte[hex.length() / 2];
        // parseInt yields 0..255, and the byte cast keeps the low eight bits, so "FF" becomes -1
        // and is written back out as 0xFF.
        for (int i = 0; i < anim.length; i++) anim[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        entry(out, "_011#", anim);
        // Closing flushes the buffered data and finishes the file.
        out.close();
    }

    /**
     * writeUTF adds its own two-byte length before the name, and the int length lets a reader skip
     * or size the payload.
     */
    static void entry(DataOutputStream out, String name, byte[] data) throws Exception {
        out.writeUTF(name);
        out.writeInt(data.length);
        out.write(data);
    }

    static byte[] png(String name, int w, int h, int cols, int rows, boolean tinted) throws Exception {
        // Hashing the name gives each untinted image its own fill colour; masking each channel
        // with 127 keeps the fill at most 127, darker than the 200 grey border.
        int c = name.hashCode() * 0x9E3779B1;
        byte[] palette = tinted ? new byte[]{110, 110, 110, 55, 55, 55}
                : new byte[]{(byte) (c >> 16 & 127), (byte) (c >> 8 & 127), (byte) (c & 127), (byte) 200, (byte) 200, (byte) 200};
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            // Every PNG scanline starts with a filter-type byte, and 0 means unfiltered.
            raw.write(0);
            for (int x = 0; x < w; x++) {
                // For "501" (48x48, 3x3) each cell is 16 pixels, so x = 15 and x = 16 both give
                // border pixels (fx = 15 and fx = 0). cols and rows must not exceed w and h, or
                // the cell size becomes 0 and this line divides by zero.
                int fx = x % (w / cols), fy = y % (h / rows);
                // Index 1 picks the second palette entry (the border colour); index 0 picks the
                // fill.
                raw.write(fx == 0 || fy == 0 || fx == w / cols - 1 || fy == h / rows - 1 ? 1 : 0);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        // DeflaterOutputStream writes the zlib format that PNG image data requires.
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        raw.writeTo(d);
        // close finishes the deflate stream; without it the compressed data would be cut short.
        d.close();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream o = new DataOutputStream(png);
        o.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream ih = new DataOutputStream(ihdr);
        ih.writeInt(w);
        ih.writeInt(h);
        // Bit depth 8 with colour type 3 means one palette-index byte per pixel, matching the raw
        // bytes above; the three zeros select the standard compression, filter and non-interlaced
        // modes.
        ih.write(new byte[]{8, 3, 0, 0, 0});
        // PNG requires IHDR first, PLTE before IDAT, and IEND last, so these calls must keep this
        // order.
        chunk(o, "IHDR", ihdr.toByteArray());
        chunk(o, "PLTE", palette);
        chunk(o, "IDAT", z.toByteArray());
        chunk(o, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and data but not the length field.
        crc.update(type.getBytes("US-ASCII"));
        crc.update(data);
        o.writeInt(data.length);
        // writeBytes writes only the low byte of each char, which is enough for the four-letter
        // ASCII type.
        o.writeBytes(type);
        o.write(data);
        // The CRC32 value fits in 32 bits, so the int cast loses nothing, and writeInt stores it
        // big-endian as PNG expects.
        o.writeInt((int) crc.getValue());
    }
}
