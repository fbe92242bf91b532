/*
 * Holds a byte array and a link to another Listener.
 */
package unnamed;

public final class TreeNode implements Listener {
   public byte[] data;
   public Listener child;
}
