package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
    private byte kind = 0;
    public int x;
    public int y;
    public int width;
    public int height;
    private int columns = 1;
    private int rows = 1;
    public int frame;
    private boolean mirrored = false;
    private boolean visible = true;
    private static int clipLimitX;
    private static int clipLimitY;
    private Image image;
    private javax.microedition.lcdui.game.Sprite sprite;
    private int savedClipX = 0;
    private int savedClipY = 0;
    private int savedClipWidth;
    private int savedClipHeight;

    /**
     * A positive cols and rows cut the image into equal frames backed by a Sprite (kind 1).
     * Otherwise the whole Image is drawn directly. Frame size uses integer division: 100px across
     * 3 columns gives 33px frames.
     */
    private Sprite(Image source, int cols, int rows) throws Exception {
        // The saved clip size defaults to the current clip limits.
        this.savedClipWidth = clipLimitX;
        this.savedClipHeight = clipLimitY;
        if (cols > 0 && rows > 0) {
            this.columns = cols;
            this.rows = rows;
            this.width = source.getWidth() / cols;
            this.height = source.getHeight() / rows;
            this.sprite = new javax.microedition.lcdui.game.Sprite(source, this.width, this.height);
            this.kind = 1;
        } else {
            this.kind = 0;
            this.image = source;
            this.width = source.getWidth();
            this.height = source.getHeight();
        }

    }

    public static final Sprite create(byte[] data) {
        return createFrames(data, 0, 0);
    }

    /**
     * Any exception, null data included, gives null instead of a sprite.
     */
    public static final Sprite createFrames(byte[] data, int cols, int rows) {
        Sprite result = null;

        try {
            result = new Sprite(Image.createImage(data, 0, data.length), cols, rows);
        } catch (Exception ex) {
        }

        return result;
    }

    public static final void setScreenSize(int limitX, int limitY) {
        clipLimitX = limitX;
        clipLimitY = limitY;
    }

    public final void paint(Graphics g) {
        if (!this.visible) {
            return;
        }

        if (this.kind == 1) {
            this.sprite.paint(g);
        } else {
            g.drawImage(this.image, this.x, this.y, Graphics.TOP | Graphics.LEFT);
        }

    }

    public final void paintClipped(Graphics g, int offsetX, int offsetY, int clipWidth, int clipHeight) {
        this.savedClipX = g.getClipX();
        this.savedClipY = g.getClipY();
        this.savedClipWidth = g.getClipWidth();
        this.savedClipHeight = g.getClipHeight();
        int w = clipWidth;
        // Keeps the clip from passing clipLimitX. Example: x 200, width 50, limit 240 gives 40.
        if (this.x + clipWidth > clipLimitX) {
            w = clipLimitX - this.x;
        }

        g.clipRect(this.x, this.y, w, clipHeight);
        if (this.kind == 0) {
            g.drawImage(this.image, this.x - offsetX, this.y - offsetY, Graphics.TOP | Graphics.LEFT);
        } else {
            if (this.mirrored) {
                // A mirrored frame takes its offset from the opposite edge so the same region
                // shows after flipping.
                this.sprite.setPosition(this.x - this.sprite.getWidth() + offsetX + clipWidth, this.y - offsetY);
            } else {
                this.sprite.setPosition(this.x - offsetX, this.y - offsetY);
            }

            this.sprite.paint(g);
        }

        g.setClip(this.savedClipX, this.savedClipY, this.savedClipWidth, this.savedClipHeight);
    }

    public final int getFrameCount() {
        return this.columns * this.rows;
    }

    public final void nextFrame() {
        // Adding the frame count first keeps the sum non-negative. With 4 frames, frame 3 wraps to
        // 0.
        this.setFrame((this.frame + this.getFrameCount() + 1) % this.getFrameCount());
    }

    /**
     * Ignored for plain images, whose frame stays unchanged.
     */
    public final void setFrame(int index) {
        if (this.kind == 1) {
            this.frame = index;
            this.sprite.setFrame(index);
        }

    }

    public final void setMirrored(boolean value) {
        this.mirrored = value;
        if (this.kind == 1) {
            this.sprite.setTransform(value ? javax.microedition.lcdui.game.Sprite.TRANS_MIRROR : javax.microedition.lcdui.game.Sprite.TRANS_NONE);
        }

    }

    public final void setPosition(int newX, int newY) {
        this.x = newX;
        this.y = newY;
        if (this.kind == 1) {
            this.sprite.setPosition(newX, newY);
        }

    }

    public final void setVisible(boolean value) {
        this.visible = value;
    }

    public final void release() {
        this.image = null;
        this.sprite = null;
    }
}
