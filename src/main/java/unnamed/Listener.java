package unnamed;

/**
 * Marks the parameter objects that TreeNode and SessionHolder link together.
 */
public interface Listener {
}
