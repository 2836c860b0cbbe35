/*
 * Keeps StoredObject instances by string key and notifies them when they leave the store.
 */
package unnamed;

import java.util.HashMap;

public class ObjectStore {
    public final HashMap<String, StoredObject> mObjectStore = new HashMap<>();

    public final void put(String key, StoredObject viewModel) {
        // A replaced entry gets onReplaced; a new key triggers nothing.
        StoredObject oldViewModel = this.mObjectStore.put(key, viewModel);
        if (oldViewModel != null) {
            oldViewModel.onReplaced();
        }
    }

    public final StoredObject get(String key) {
        return this.mObjectStore.get(key);
    }

    public final void clearAll() {
        // Each entry is cleared before the map is emptied.
        for (StoredObject vm : this.mObjectStore.values()) {
            vm.clear();
        }
        this.mObjectStore.clear();
    }
}
