package unnamed;

/**
 * The game's side of SmsBillingCore.startWithScreen.
 */
public interface AppCallback {
}
