package unnamed;

import android.os.Bundle;

import androidx.lifecycle.ViewModelStoreOwner;
import androidx.loader.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/** Manages the loaders of a lifecycle holder. */
public abstract class LoaderManager {
	/** Creates a new manager for the given holder, storing retained data in
	 * its view model store. */
	public static <T extends LifecycleHolder & ViewModelStoreOwner> LoaderManager create(T analoyee) {
		// The holder acts both as the lifecycle owner and as the source of the view model store,
		// so the one object must implement both interfaces.
		return new LoaderManagerImpl(analoyee, analoyee.getViewModelStore());
	}

	public abstract <D> Loader<D> initLoader(int id, Bundle args,
											 LoaderCallbacks<D> callbacks);

	public abstract void releaseLoaders();

	@Deprecated
	public abstract void dump(String prefix,
							  FileDescriptor fd,
							  PrintWriter writer,
							  String[] args);

	/** Callback interface for a client to interact with the manager. */
	public interface LoaderCallbacks<D> {
		Loader<D> onCreateLoader(int id, Bundle args);

		void onLoadFinished(Loader<D> loader, D data);

		void onLoaderReset(Loader<D> loader);
	}


}
