/*
 * Static helpers over MotionEvent. The four deprecated ones forward directly to the same-named
 * event methods, and isFromSource tests an input-source bit mask.
 */
package unnamed;

import android.view.MotionEvent;

public final class MotionEventCompat {


    @Deprecated
    public static int findPointerIndex(MotionEvent event, int pointerId) {
        return event.findPointerIndex(pointerId);
    }

    @Deprecated
    public static int getActionIndex(MotionEvent event) {
        return event.getActionIndex();
    }

    @Deprecated
    public static int getPointerId(MotionEvent event, int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }

    @Deprecated
    public static float getX(MotionEvent event, int pointerIndex) {
        return event.getX(pointerIndex);
    }

    public static boolean isFromSource(MotionEvent event, int source) {
        // Returns true only when every bit of source is set. For example, an event source of
        // 0x1002 matches 0x1002 and 0x2, but not 0x3, since 0x1002 & 0x3 is 0x2.
        return (event.getSource() & source) == source;
    }

}
