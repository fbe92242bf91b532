package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A figure drawn by MapRenderer: a frame sequence played on a sprite sheet, with a shadow
 * under its feet. Bounds are 0 the screen x of the left edge, 1 the height above the ground in
 * pixels (negative hides the figure), 2 the screen y of the top edge when standing on the ground.
 */
public final class Actor {

    private Sprite sheet; //Sheet holding the frames
    private int frames; //Frames on the sheet
    private Sprite shadow; //Shadow drawn under the feet
    private boolean flipped; //Mirror the frames
    private int[] sequence; //Sequence of sheet frames
    private byte delay = 1; //Updates per sequence step
    private int ticks; //Updates since the last step
    private int step = 1; //Direction of travel for a sequence that turns back
    private int[] bounds = new int[3]; //Screen placement
    public int wrap; //1 restarts the sequence at its end, 0 turns back at either end
    public int index; //Position in the sequence
    public byte state; //Last state code, -1 forces the next setState to apply
    public byte direction; //Direction given with the last state

    /**
     * Constructor for Actor
     *
     * @param sheet The sheet holding the frames
     * @param frames The number of frames on the sheet
     * @param state The starting state code
     * @param dir The starting direction
     * @param shadow The shadow drawn under the feet
     */
    public Actor(Sprite sheet, int frames, byte state, byte dir, Sprite shadow) {
        this.sheet = sheet;
        this.frames = frames;
        this.state = state;
        this.direction = dir;
        this.shadow = shadow;
    }

    /**
     * Defines the frame sequence; a different sequence starts from its first step
     *
     * @param sequence The sheet frames in playing order
     */
    public final void setSequence(int[] sequence) {
        if (this.sequence != sequence) { //New sequence
            this.sequence = sequence;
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
        return sequence.length;
    }

    /**
     * Changes the state; the sequence restarts only when the state, direction or sheet changes
     */
    public final void setState(byte state, byte dir, Sprite sheet, int frames, boolean flip) {
        flipped = flip;
        if (state != this.state || dir != direction || sheet != this.sheet) { //Visual change
            this.state = state;
            direction = dir;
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
        if (index >= 0 && index < sequence.length) { //Still inside the sequence
            return;
        }
        if (wrap != 0) { //Restart from the other end
            index = (index + sequence.length) % sequence.length;
        } else { //Turn back
            step = -step;
            index -= 2 * by;
            index = Math.max(0, Math.min(index, sequence.length - 1));
        }
    }

    /**
     * Draws the figure raised by its height
     *
     * @param g The graphics to draw on
     * @param withShadow Also draw the shadow first
     */
    public final void paint(Graphics g, boolean withShadow) {
        if (withShadow) {
            paintShadow(g);
        }
        sheet.setMirrored(flipped);
        sheet.setFrame(sequence[index] % frames);
        sheet.setPosition(bounds[0], bounds[2] - bounds[1]);
        sheet.paint(g);
    }

    /**
     * Draws the shadow centred under the feet
     *
     * @param g The graphics to draw on
     */
    public final void paintShadow(Graphics g) {
        int[] feet = getFeetPosition();
        shadow.setPosition(feet[0] - shadow.width / 2, feet[1] - shadow.height / 2);
        shadow.paint(g);
    }

    /**
     * @return The screen point under the feet, at ground level
     */
    public final int[] getFeetPosition() {
        return new int[]{bounds[0] + sheet.width / 2, bounds[2] + sheet.height};
    }

    /**
     * Drops the references; the sprites are shared and released by their owner
     */
    public final void dispose() {
        sheet = null;
        shadow = null;
        sequence = null;
        bounds = null;
    }
}
