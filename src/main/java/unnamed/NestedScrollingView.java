/*
 * Lets callers ask whether nested scrolling is enabled and stop it.
 */
package unnamed;

public interface NestedScrollingView {


    boolean isNestedScrollingEnabled();
    void stopNestedScroll();
}
