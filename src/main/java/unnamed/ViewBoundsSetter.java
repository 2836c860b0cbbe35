/*
 * Sets a view's left, top, right and bottom in one call by invoking View's hidden
 * setLeftTopRightBottom through reflection. The method is looked up lazily and cached in static
 * fields shared by all instances.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewBoundsSetter extends BaseViewBoundsSetter
{
	@Override public void setBounds(View view, int left, int top, int right, int bottom)
	{
		ensureBoundsMethod();

		if (setBoundsMethod != null)
		{
			try
			{
				setBoundsMethod.invoke(view, left, top, right, bottom);
			}
			catch (IllegalAccessException ignored) {}
			catch (InvocationTargetException e)
			{
			    // An exception thrown inside the invoked method surfaces unwrapped, as the cause
			    // of a RuntimeException.
			    throw new RuntimeException(e.getCause());
			}
		}
	}
	
	// Looks up the hidden View.setLeftTopRightBottom method once.
	@SuppressLint("PrivateApi")
	public final void ensureBoundsMethod()
	{
		if (!initialized)
		{
			try
			{
				Class clazz		= View.class;
				Class[] params	= new Class[]{int.class, int.class, int.class, int.class};
				
				setBoundsMethod	= clazz.getDeclaredMethod("setLeftTopRightBottom", params);
				setBoundsMethod.setAccessible(true);
			}
			catch (NoSuchMethodException ignored) {}

			// Set even when the lookup fails, so the lookup is not retried and setBounds then does
			// nothing.
			initialized = true;
		}
	}
	
	// Vars.
	public static Method setBoundsMethod;
	public static boolean initialized;
}
