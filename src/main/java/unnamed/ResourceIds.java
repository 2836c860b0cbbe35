/*
 * Holds one integer constant, layoutId, for use elsewhere.
 */
package unnamed;

public final class ResourceIds {
  public static final int layoutId = 2130968791;
}
