/*
 * Holds integer constants: two on/off mode values, seven type values running from zero to six, and
 * two fixed int arrays of two and seven identifier entries.
 */
package unnamed;

public final class AttrIds {

    public static final int modeOff = 0x0;
    public static final int modeOn = 0x1;
    public static final int typeFirst = 0x0;
    public static final int typeSecond = 0x1;
    public static final int typeThird = 0x2;
    public static final int typeFourth = 0x3;
    public static final int typeFifth = 0x4;
    public static final int typeSixth = 0x5;
    public static final int typeSeventh = 0x6;

    public static final int[] styleableAttrs = {2130968972, 2130969313};

    public static final int[] styleableAttrsSet = {16842931, 2130968979,
            2130968980, 2130968981, 2130969029, 2130969039, 2130969040};

}
