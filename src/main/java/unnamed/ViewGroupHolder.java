/*
 * Overlay holder for a ViewGroup. forViewGroup casts the instance that ViewOverlayHolder.from
 * returns, and attachView and detachView pass views to the inherited overlayView's add and remove.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class ViewGroupHolder extends ViewOverlayHolder implements ViewGroupOverlayHost
{
	public ViewGroupHolder(Context context, ViewGroup viewGroup, View views)
	{
		super(context, viewGroup, views);
	}
	
	public static ViewGroupHolder forViewGroup(ViewGroup viewGroup)
	{
		// Throws ClassCastException if from returns a holder of another type.
		return (ViewGroupHolder) ViewOverlayHolder.from(viewGroup);
	}
	
	@Override
	public void attachView(View view)
	{
		overlayView.add(view);
	}
	
	@Override
	public void detachView(View view)
	{
		overlayView.remove(view);
	}
}
