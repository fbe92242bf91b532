package unnamed;

/**
 * The game's licence gate (not sound): starts the SMS billing core with the canvas as the screen
 * it returns to, tells whether the full version is bought and shows the core's purchase screens.
 */
public final class SoundManager {
    private static SmsBillingCore core;
    private static boolean enabled;
    private static int replies = -1;

    public static final void init(GameApp midlet, BaseCanvas canvas) {
        core = new SmsBillingCore();
        core.startWithScreen(midlet, canvas, null);
    }

    /**
     * True once the core holds the ACTIVATED token. The record store is read again only after the
     * core has handled a reply or an unlock code, as this is asked on every menu frame.
     */
    public static final boolean isEnabled() {
        if (core != null && replies != SmsBillingCore.completedCount) {
            replies = SmsBillingCore.completedCount;
            enabled = core.isActivated();
        }

        return enabled;
    }

    public static final void play() {
        core.startPurchase();
    }

    public static final void shutdown() {
        java.util.Timer timer = SmsBillingCore.getTimer(core);

        if (timer != null) {
            timer.cancel();
        }
    }
}
