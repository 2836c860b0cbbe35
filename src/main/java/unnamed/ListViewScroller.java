package unnamed;

import android.os.Build;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Helper class to scroll list views. The need for this arises from the fact
 * scrollListBy(ListView, int) is not available for API < 19 (KitKat).
 * 
 */
public final class ListViewScroller {
    /**
     * Scroll the list in the view represented by <code>listView</code> by
     * <code>y</code> many pixels.
     *  
     * @param listView
     * @param y The number of pixels to scroll the list by.
     */
    public static void scrollListBy(ListView listView, int y) {
    	if(Build.VERSION.SDK_INT >= 19){
            listView.scrollListBy(y);
        }
        else {
            int position = listView.getFirstVisiblePosition();
            
            if (position == AdapterView.INVALID_POSITION) { 
                return; 
            } 
            View firstView = listView.getChildAt(0); 
            if (firstView == null) { 
                return; 
            } 
            int newTop = firstView.getTop() - y; 
            
            listView.setSelectionFromTop(position, newTop);
        }
    }

}
