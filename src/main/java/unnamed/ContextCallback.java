package unnamed;

import android.content.Context;

/**
 * The context callback.
 */
public abstract class ContextCallback implements LegacyCallback
{
	/**
	 * Does nothing; subclasses override it to handle the callback.
	 */
	@Override public void onCallback(Context context, ImageLoader loader, CallbackTarget target)
	{
	}
}
