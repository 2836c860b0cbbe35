/*
 * Holds one dimension resource identifier, assigned once in a static initializer.
 */
package unnamed;

public final class DimenIds {

    public static final int dimenResId;


    static {
        dimenResId = 2131165265;
    }

}
