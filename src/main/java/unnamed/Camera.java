package unnamed;

/**
 * Screen positioner for the arena. Keeps the top-left corner of the view in arena pixels, so that
 * the followed point (world units scaled by MapRenderer) sits on the anchor. The view never rises
 * above topLimit, and stops as far below the arena bottom as topLimit is above its top.
 */
public final class Camera {

    private MapRenderer renderer; //Scales world units to arena pixels
    private final int[] anchor = new int[2]; //Screen point the target is kept on
    private final int[] offset = new int[2]; //Top-left corner of the view
    private int[] arena; //Arena size in pixels, x at 0 and height at 2
    private int[] target; //World point being followed, null when free
    private byte mode; //1 jumps, 2 eases, 3 pans by panSpeed
    public int busy; //Non-zero while the view is still moving
    public int panSpeed = 15; //Pixels per update when panning
    public int topLimit; //Highest view offset allowed

    /**
     * Constructor for Camera
     *
     * @param renderer The renderer whose scale is used
     * @param anchorX The screen x the target is kept on
     * @param anchorY The screen y the target is kept on, half the view height
     */
    public Camera(MapRenderer renderer, int anchorX, int anchorY) {
        this.renderer = renderer;
        anchor[0] = anchorX;
        anchor[1] = anchorY;
        arena = renderer.scaleVector(new int[]{GameModel.pitchSize[0], 0, GameModel.pitchSize[1]});
    }

    /**
     * @param axis 0 for x, 1 for y
     * @return The top-left corner of the view on that axis, in arena pixels
     */
    public final int getOffset(int axis) {
        return offset[axis];
    }

    /**
     * Moves the view one step toward the target
     */
    public final void update() {
        if (target == null) { //Nothing to follow
            busy = 0;
            return;
        }
        // The figure is drawn raised by its height, so the view centres on the raised point.
        int x = renderer.scaleComponent(0, target) - anchor[0];
        int y = renderer.scaleComponent(2, target) - renderer.scaleComponent(1, target) - anchor[1];
        y = Math.max(topLimit, Math.min(y, arena[2] - topLimit - anchor[1] * 2)); //Clamp to the stands
        if (mode == 1) { //Jump
            offset[0] = x;
            offset[1] = y;
        } else { //Ease or pan
            offset[0] = approach(offset[0], x);
            offset[1] = approach(offset[1], y);
        }
        busy = (offset[0] != x || offset[1] != y) ? 1 : 0;
    }

    private int approach(int from, int to) {
        int distance = Math.abs(to - from);
        // Easing closes half the gap, so a fast ball stays in view; panning keeps a steady pace.
        int speed = mode == 2 ? Math.max(panSpeed, distance / 2) : panSpeed;
        if (distance <= speed) {
            return to;
        }
        return to > from ? from + speed : from - speed;
    }

    /**
     * Keeps the view on the given point, which is read again on every update
     *
     * @param point The world point to follow
     * @param smooth True to glide toward it, false to jump
     */
    public final void follow(int[] point, boolean smooth) {
        target = point;
        mode = smooth ? (byte)2 : (byte)1;
        if (!smooth) { //Jump at once
            update();
        }
    }

    /**
     * Jumps to the given point and then stays there
     *
     * @param point The world point to show
     */
    public final void snapTo(int[] point) {
        follow(point, false);
        target = null;
    }

    /**
     * Pans toward the given point by panSpeed per update; busy stays set until it is reached
     *
     * @param point The world point to pan to
     */
    public final void panTo(int[] point) {
        target = point;
        mode = 3;
        busy = 1;
    }

    /**
     * Stops following; the view stays where it is
     */
    public final void stop() {
        target = null;
        busy = 0;
    }

    public final void dispose() {
        renderer = null;
        target = null;
        arena = null;
    }
}
