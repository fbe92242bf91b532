/*
 * Moves an integer x, y, z point (array indexes 0, 1, 2) tick by tick along three kinds of path: a
 * slowing glide in x and z (initLinear, stepLinear), a straight line to a target (initTowards,
 * stepTowards), and a parabola in z and y, tilted into x by an angle, that then runs straight on
 * (initArc, stepArc). Each step method reads the origin, deltas and counters set by its init
 * method, so the init must come first. All paths write the same current array in place and usually
 * return it, so callers see it change on the next step.
 */
package unnamed;

public final class Trajectory {
    // sine of 0..90 degrees in 5-degree steps, scaled by 1000
    private static final int[] sineTable = {0, 87, 174, 259, 342, 423, 500, 574, 643, 707, 766, 819, 866, 906, 940, 966, 985, 996, 1000};
    private int speed;
    public int[] origin = {0, 0, 0};
    public int[] target = {0, 0, 0};
    /**
     * Only index 1 (the arc's peak height) and index 2 (the z halfway between start and end) are
     * set, both by initArc.
     */
    private int[] midpoint = {0, 0, 0};
    private int angle;
    /**
     * curvature is the squared z half-span of the arc and curveSpeed is four times the start y
     * minus the peak; both are forced nonzero because they are used as divisors.
     */
    private long curvature;
    private long curveSpeed;
    /**
     * progress is the arc parameter scaled by 1000 and moves towards endProgress by step each
     * tick; direction is +1 or -1 and is shared by the arc and straight-line modes.
     */
    private int progress, endProgress,
            deltaX, deltaY, deltaZ, direction, step;
    private int[] current = {0, 0, 0};
    /**
     * Set once stepArc has handed over to the straight-line phase.
     */
    private boolean turned;
    public boolean snapToTarget;
    public int tick = 0;
    /**
     * Per-axis glide state: total is the base move per tick, step a per-tick correction, and
     * offset 110 times the first step.
     */
    private int stepX, stepZ, totalX, totalZ, offsetX, offsetZ;
    private int signX = 1;
    private int signZ = 1;
    private int dirX = 1;
    private int dirZ = 1;
    private boolean xDone = false;
    private boolean zDone = false;

    /**
     * Maps 0 to 1 and leaves other values as they are, like nonZeroDivisor.
     */
    public final int nonZero(int value) {
        if (value == 0) {
            return 1;
        }
        return value;
    }

    public final void initLinear(int[] start, int velocityX, int velocityZ, int steps) {
        System.arraycopy(start, 0, this.current, 0, this.current.length);
        this.tick = 0;
        xDone = false;
        zDone = false;
        // With velocity 1000 over 10 steps, totalX is 100 and stepX is 10; steps of 0 throws
        // ArithmeticException.
        stepX = velocityX / (steps * steps);
        stepZ = velocityZ / (steps * steps);
        totalX = velocityX / steps;
        totalZ = velocityZ / steps;

        // dir follows the velocity's sign and sign is its opposite, so the drag from dragStep
        // always works against the motion.
        if (velocityX < 0) {
            dirX = -1;
            signX = 1;
        } else {
            dirX = 1;
            signX = -1;
        }

        if (velocityZ < 0) {
            signZ = 1;
            dirZ = -1;
        } else {
            signZ = -1;
            dirZ = 1;
        }
        Math.abs(totalX * 707 + totalZ * 707);
        offsetX = 110 * stepX;
        offsetZ = 110 * stepZ;
    }

    public final int dragStep(boolean isX) {
        if(isX) {
            return 90 * signX;
        }
        return 90 * signZ;
    }

    public final int[] stepLinear() {
        ++this.tick;
        if (!xDone) {
            // An axis keeps moving only while its move for this tick has the same sign as its
            // velocity; once the move reaches zero or flips, the axis is marked done.
            if ((dirX == -1 && totalX + stepX * tick < 0)
                    || (dirX == 1 && totalX + stepX * tick > 0)) {
                current[0] += (totalX + stepX * tick);
                // Continuing the example: tick 1 moves x by 110 and sets stepX to (1100 - 90) /
                // 110 = 9, so tick 2 moves 100 + 9 * 2 = 118; the drag later turns stepX negative
                // and shrinks the move.
                stepX = (offsetX + dragStep(true) * tick) / 110;
            }else {
                xDone = true;
            }
        }
        if(!zDone) {
            if ((dirZ == -1 && totalZ + stepZ * tick < 0)
                    || (dirZ == 1 && totalZ + stepZ * tick > 0)) {
                current[2] += (totalZ + stepZ * tick);
                stepZ = (offsetZ + dragStep(false) * tick) / 110;
            }else {
                zDone = true;
            }
        }

        // Returns the object's own current array, not a copy.
        if(!xDone && !zDone) {
            return current;
        }

        // the motion ends as soon as either axis has come to rest
        tick = 0;
        return null;
    }

    public final void initTowards(int[] from, int[] to, int speed, boolean snapToTarget) {
        // Unlike the other init methods, this advances tick instead of resetting it.
        ++this.tick;
        this.speed = speed;
        this.snapToTarget = snapToTarget;
        System.arraycopy(from, 0, this.current, 0, from.length);
        System.arraycopy(from, 0, this.origin, 0, from.length);
        System.arraycopy(to, 0, this.target, 0, to.length);
        // A z gap of 19 or less counts as flat: the target's z, and the caller's to array, are set
        // to the start z.
        if (Math.abs(from[2] - to[2]) <= 19) {
            this.target[2] = this.origin[2];
            to[2] = from[2];
        }

        // deltaX and deltaY are forced nonzero so they can divide, while deltaZ keeps 0 to mark a
        // flat path.
        this.deltaX = this.nonZeroDivisor(from[0] - to[0]);
        this.deltaY = this.nonZeroDivisor(from[1] - to[1]);
        this.deltaZ = from[2] - to[2];
        if (this.deltaZ != 0) {
            if (from[2] > to[2]) {
                this.direction = -1;
            } else {
                this.direction = 1;
            }
        } else if (from[0] > to[0]) {
            this.direction = -1;
        } else {
            this.direction = 1;
        }

    }

    public final int[] stepTowards() {
        ++this.tick;
        // Each tick z moves by speed times its share of |dX|+|dY|+|dZ|, and x and y follow the
        // line from origin. Example: (0,0,0) to (300,0,100) at speed 150 gives deltas -300, 1,
        // -100, so z moves 15000 / 401 = 37 and x becomes 111.
        if (this.deltaZ != 0) {
            // With snapToTarget, once the z gap is within one step, the target array itself is
            // returned and current is left unchanged.
            if (this.snapToTarget && Math.abs(this.target[2] - this.current[2]) <= this.speed * Math.abs(this.deltaZ) / (Math.abs(this.deltaX) + Math.abs(this.deltaY) + Math.abs(this.deltaZ))) {
                return this.target;
            }

            this.current[2] += this.speed * this.direction * Math.abs(this.deltaZ) / (Math.abs(this.deltaX) + Math.abs(this.deltaY) + Math.abs(this.deltaZ));
            this.current[1] = (this.current[2] - this.origin[2]) * this.deltaY / this.deltaZ + this.origin[1];
            this.current[0] = (this.current[2] - this.origin[2]) * this.deltaX / this.deltaZ + this.origin[0];
            return this.current;
        } else if (this.deltaX == 0) {
            return this.target;
        } else if (this.snapToTarget && Math.abs(this.target[0] - this.current[0]) <= this.speed * Math.abs(this.deltaX) / (Math.abs(this.deltaX) + Math.abs(this.deltaY))) {
            return this.target;
        } else {
            this.current[0] += this.speed * this.direction * Math.abs(this.deltaX) / (Math.abs(this.deltaX) + Math.abs(this.deltaY));
            this.current[1] = (this.current[0] - this.origin[0]) * this.deltaY / this.deltaX + this.origin[1];
            return this.current;
        }
    }

    /**
     * Relies on deltaX being nonzero, which both init methods that set it ensure.
     */
    public final int[] positionAtX(int x) {
        this.current[0] = x;
        this.current[1] = (this.current[0] - this.origin[0]) * this.deltaY / this.deltaX + this.origin[1];
        this.current[2] = (this.current[0] - this.origin[0]) * this.deltaZ / this.deltaX + this.origin[2];
        return this.current;
    }

    public final int[] positionAtZ(int z) {
        this.current[2] = z;
        // A flat path has no z slope, so x and y are shifted by the same amount as z.
        if (this.deltaZ != 0) {
            this.current[0] = (this.current[2] - this.origin[2]) * this.deltaX / this.deltaZ + this.origin[0];
            this.current[1] = (this.current[2] - this.origin[2]) * this.deltaY / this.deltaZ + this.origin[1];
        } else {
            this.current[0] = this.current[2] - this.origin[2] + this.origin[0];
            this.current[1] = this.current[2] - this.origin[2] + this.origin[1];
        }

        return this.current;
    }

    public final void initArc(int[] from, int[] to, int peak, int angle, boolean snapToTarget) {
        this.tick = 0;
        this.snapToTarget = snapToTarget;
        System.arraycopy(from, 0, this.origin, 0, from.length);
        System.arraycopy(to, 0, this.target, 0, to.length);
        // As in initTowards, a z gap of 19 or less is widened, here to exactly 20 above the start,
        // also in the caller's to array.
        if (Math.abs(from[2] - to[2]) <= 19) {
            this.target[2] = this.origin[2] + 20;
            to[2] = from[2] + 20;
        }

        this.midpoint[1] = peak;
        this.angle = angle;
        this.midpoint[2] = (from[2] + to[2]) / 2;
        this.turned = false;
        // The arc uses z = mid z + 2 * curvature * p / (curveSpeed * 1000) and y = peak +
        // curvature * p * p / (curveSpeed * 1000000), and the start and end progress put it
        // exactly at from and to. Example: from z 0, y 0 to z 200 with peak 100 gives curvature
        // 10000, curveSpeed -400, progress 2000 and endProgress -2000; p = 0 is the peak at z 100.
        this.curvature = this.nonZeroDivisor((from[2] - this.midpoint[2]) * (from[2] - this.midpoint[2]));
        this.curveSpeed = this.nonZeroDivisor(4 * (from[1] - this.midpoint[1]));
        this.progress = (int) ((from[2] - this.midpoint[2]) * this.curveSpeed * 1000L / (2L * this.curvature));
        this.endProgress = (int) ((to[2] - this.midpoint[2]) * this.curveSpeed * 1000L / (2L * this.curvature));
        if (this.progress > this.endProgress) {
            this.direction = -1;
        } else {
            this.direction = 1;
        }

        this.deltaX = this.nonZeroDivisor(from[0] - to[0]);
        this.deltaY = this.nonZeroDivisor(from[1] - to[1]);
        this.deltaZ = this.nonZeroDivisor(from[2] - to[2]);
        // The step shrinks as the x plus z distance grows, so longer arcs take more ticks.
        this.step = Math.abs(this.progress) * 200 * 2 / this.nonZeroDivisor(Math.abs(this.deltaX) + Math.abs(this.deltaZ));
    }

    public final int nonZeroDivisor(int value) {
        if (value == 0) {
            return 1;
        }
        return value;
    }

    public final int[] stepArc() {
        ++this.tick;
        // The arc continues only while the next progress stays short of endProgress along
        // direction, so the final stretch is not drawn as arc.
        if (this.progress * this.direction + this.step < this.endProgress * this.direction) {
            this.progress += this.step * this.direction;
            this.current[2] = (int)(this.curvature * 2L * this.progress / (this.curveSpeed * 1000L)) + this.midpoint[2];
            this.current[1] = (int)(this.curvature * this.progress * this.progress / (this.curveSpeed * 1000L * 1000L)) + this.midpoint[1];
            // x is interpolated by z along the start-to-target line.
            this.current[0] = (this.current[2] - this.origin[2]) * this.deltaX / this.deltaZ + this.origin[0];
            // The arc's rise above the start is split by angle: cos/1000 of it goes into x and
            // sin/1000 stays in y, so 90 keeps the arc upright and 0 lays it flat into x.
            this.current[0] += (this.current[1] - this.origin[1]) * cos(this.angle) / 1000;
            this.current[1] = this.origin[1] + (this.current[1] - this.origin[1]) * sin(this.angle) / 1000;
            // Adds the straight-line y change between the start and target heights.
            this.current[1] += (this.current[2] - this.origin[2]) * this.deltaY / this.deltaZ;
        } else {
            if (this.snapToTarget) {
                return this.target;
            }

            // after the arc, continue in a straight line towards the target
            if (!this.turned) {
                this.turned = true;
                // The straight phase starts from the arc's end at speed 150 without snapping;
                // current is then set to the target, so this tick returns the target position and
                // later ticks advance from it in the same direction.
                this.initTowards(this.current, this.target, 150, false);
                System.arraycopy(this.target, 0, this.current, 0, this.current.length);
            } else {
                this.current = this.stepTowards();
            }
        }

        return this.current;
    }

    /**
     * Example: cos(60) = sin(30) = 500; the sine argument rounds down to a 5-degree step, so
     * cos(47) = sin(43) = 643.
     */
    public static final int cos(int degrees) {
        return sin(90 - degrees);
    }

    public static final int sin(int degrees) {
        if (degrees < 0) {
            return -sin(-degrees);
        } else if (degrees <= 90) {
            // degrees / 5 truncates to the table entry at or below, so sin(47) is 707.
            return sineTable[degrees / 5];
        } else if (degrees <= 180) {
            return sineTable[(180 - degrees) / 5];
        } else {
            // The third and fourth quadrants mirror the first with a minus sign: sin(200) = -342
            // and sin(300) = -866. Magnitudes of 365 or more index past the table and throw
            // ArrayIndexOutOfBoundsException.
            return degrees <= 270 ? -sineTable[(degrees - 180) / 5] : -sineTable[(360 - degrees) / 5];
        }
    }

    /**
     * After this, any init or step call that touches these arrays throws NullPointerException.
     */
    public final void release() {
        this.origin = null;
        this.target = null;
        this.midpoint = null;
        this.current = null;
    }
}
