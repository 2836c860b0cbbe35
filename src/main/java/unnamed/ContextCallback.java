/*
 * Implements LegacyCallback with an empty onCallback that receives a Context, Glide and Registry;
 * subclasses override it.
 */
package unnamed;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Registry;

/**
 * The context callback.
 */
public abstract class ContextCallback implements LegacyCallback
{
	@Override public void onCallback(Context context, Glide loader, Registry target)
	{
	}
}
