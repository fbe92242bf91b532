package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A figure drawn by MapRenderer: a frame sequence played on a sprite sheet, with a shadow (label)
 * under its feet. Bounds are 0 the screen x of the left edge, 1 the height above the ground in
 * pixels (negative hides the figure), 2 the screen y of the top edge when standing on the ground.
 */
public final class Actor {

    private Sprite sheet; //Sheet holding the frames
    private int frames; //Frames on the sheet
    private Sprite label; //Shadow drawn under the feet
    private boolean flipped; //Mirror the frames
    private int[] items; //Sequence of sheet frames
    private byte delay = 1; //Updates per sequence step
    private int ticks; //Updates since the last step
    private int step = 1; //Direction of travel for a sequence that turns back
    private int[] bounds = new int[3]; //Screen placement
    public int wrap; //1 restarts the sequence at its end, 0 turns back at either end
    public int index; //Position in the sequence
    public byte kind; //Last state code, -1 forces the next setState to apply
    public byte labelAlign; //Direction given with the last state

    /**
     * Constructor for Actor
     *
     * @param sheet The sheet holding the frames
     * @param frames The number of frames on the sheet
     * @param kind The starting state code
     * @param dir The starting direction
     * @param label The shadow drawn under the feet
     */
    public Actor(Sprite sheet, int frames, byte kind, byte dir, Sprite label) {
        this.sheet = sheet;
        this.frames = frames;
        this.kind = kind;
        this.labelAlign = dir;
        this.label = label;
    }

    /**
     * Defines the frame sequence; a different sequence starts from its first step
     *
     * @param items The sheet frames in playing order
     */
    public final void setItems(int[] items) {
        if (this.items != items) { //New sequence
            this.items = items;
            index = 0;
            ticks = 0;
            step = 1;
        }
    }

    public final void setDelay(byte delay) {
        this.delay = delay;
    }

    /**
     * @return The number of steps in the current sequence
     */
    public final int frameCount() {
        return items.length;
    }

    /**
     * Changes the state; the sequence restarts only when the state, direction or sheet changes
     */
    public final void setState(byte kind, byte dir, Sprite sheet, int frames, boolean flip) {
        flipped = flip;
        if (kind != this.kind || dir != labelAlign || sheet != this.sheet) { //Visual change
            this.kind = kind;
            labelAlign = dir;
            this.sheet = sheet;
            this.frames = frames;
            index = 0;
            ticks = 0;
            step = 1;
        }
    }

    public final void setBound(int i, int value) {
        bounds[i] = value;
    }

    public final int getBound(int i) {
        return bounds[i];
    }

    public final int getWidth() {
        return sheet.width;
    }

    public final int getHeight() {
        return sheet.height;
    }

    /**
     * Advances the animation by one update
     */
    public final void next() {
        advance(step);
    }

    /**
     * Plays the animation backwards by one update
     */
    public final void prev() {
        advance(-step);
    }

    private void advance(int by) {
        if (++ticks < delay) { //Hold the current step
            return;
        }
        ticks = 0;
        index += by;
        if (index >= 0 && index < items.length) { //Still inside the sequence
            return;
        }
        if (wrap != 0) { //Restart from the other end
            index = (index + items.length) % items.length;
        } else { //Turn back
            step = -step;
            index -= 2 * by;
            index = Math.max(0, Math.min(index, items.length - 1));
        }
    }

    /**
     * Draws the figure raised by its height
     *
     * @param g The graphics to draw on
     * @param withLabel Also draw the shadow first
     */
    public final void paint(Graphics g, boolean withLabel) {
        if (withLabel) {
            paintLabel(g);
        }
        sheet.setMirrored(flipped);
        sheet.setFrame(items[index] % frames);
        sheet.setPosition(bounds[0], bounds[2] - bounds[1]);
        sheet.paint(g);
    }

    /**
     * Draws the shadow centred under the feet
     *
     * @param g The graphics to draw on
     */
    public final void paintLabel(Graphics g) {
        int[] feet = getLabelPosition();
        label.setPosition(feet[0] - label.width / 2, feet[1] - label.height / 2);
        label.paint(g);
    }

    /**
     * @return The screen point under the feet, at ground level
     */
    public final int[] getLabelPosition() {
        return new int[]{bounds[0] + sheet.width / 2, bounds[2] + sheet.height};
    }

    /**
     * Drops the references; the sprites are shared and released by their owner
     */
    public final void dispose() {
        sheet = null;
        label = null;
        items = null;
        bounds = null;
    }
}
