/*
 * Loaders are kept by id in a LoaderViewModel fetched from the given store, so a store that
 * outlives the holder hands the same loaders back. A lifecycle observer starts waiting loaders on
 * ON_START. initLoader creates or reuses a loader and moves its completion listener to the newest
 * callbacks, and releaseLoaders stops, resets and drops all of them.
 */
package unnamed;

import android.os.Bundle;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;
import androidx.loader.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * LoaderManager whose loaders live in a view model of the holder's store, so they outlive a
 * recreated holder. A loader starts at once when the holder is started, else when it starts.
 */
public class LoaderManagerImpl extends LoaderManager {
    public final LifecycleHolder holder;
    public final LoaderViewModel viewModel;

    public LoaderManagerImpl(LifecycleHolder holder, ViewModelStore store) {
        this.holder = holder;
        // ViewModelProvider.get returns the LoaderViewModel already in the store when there is
        // one, which is how loaders survive a recreated holder.
        this.viewModel = new ViewModelProvider(store, new ViewModelProvider.NewInstanceFactory()).get(LoaderViewModel.class);
        holder.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event != Lifecycle.Event.ON_START) return;
            for (int i = 0; i < viewModel.loaders.size(); i++) {
                // Only loaders not yet started are started, so one already started in initLoader
                // is not restarted.
                if (!viewModel.loaders.valueAt(i).isStarted()) viewModel.loaders.valueAt(i).startLoading();
            }
        });
    }

    /** Returns the loader kept under id, or creates, registers and (when started) starts a new one. */
    @Override
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callbacks) {
        // This cast is unchecked, so an id must keep one data type across calls. args is used only
        // when the loader is created.
        Loader<D> loader = (Loader<D>) viewModel.loaders.get(id);
        if (loader == null) {
            loader = callbacks.onCreateLoader(id, args);
            listen(id, loader, callbacks);
            viewModel.loaders.put(id, loader);
            if (holder.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                loader.startLoading();
            }
        } else {
            // registerListener throws if the loader already has a listener, so the previous one,
            // kept in listeners, is removed first; results then go to the new callbacks.
            loader.unregisterListener((Loader.OnLoadCompleteListener<D>) viewModel.listeners.get(id));
            listen(id, loader, callbacks);
        }
        return loader;
    }

    private <D> void listen(int id, Loader<D> loader, LoaderCallbacks<D> callbacks) {
        Loader.OnLoadCompleteListener<D> listener = callbacks::onLoadFinished;
        loader.registerListener(id, listener);
        // Storing the exact listener that was registered is what lets the reuse path unregister
        // it.
        viewModel.listeners.put(id, listener);
    }

    @Override
    public void releaseLoaders() {
        // The view model stays in the store, emptied, so a later initLoader creates fresh loaders.
        viewModel.onCleared();
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        for (int i = 0; i < viewModel.loaders.size(); i++) {
            writer.print(prefix);
            // Each loader prints as "#id:", followed by its own dump indented two more spaces.
            writer.println("#" + viewModel.loaders.keyAt(i) + ":");
            viewModel.loaders.valueAt(i).dump(prefix + "  ", fd, writer, args);
        }
    }

    /** Keeps the loaders by id; stops and resets them when cleared. */
    public static class LoaderViewModel extends ViewModel {
        public final SparseArray<Loader<?>> loaders = new SparseArray<>();
        private final SparseArray<Loader.OnLoadCompleteListener<?>> listeners = new SparseArray<>();

        @Override
        public void onCleared() {
            for (int i = 0; i < loaders.size(); i++) {
                loaders.valueAt(i).stopLoading();
                loaders.valueAt(i).reset();
            }
            loaders.clear();
            listeners.clear();
        }
    }
}
