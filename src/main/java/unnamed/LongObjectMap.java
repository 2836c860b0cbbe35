package unnamed;

/**
 * Map from long keys to objects, held in two parallel arrays sorted by ascending key and searched
 * by binary search. Removal only marks a slot DELETED and sets garbage; gc compacts later, so
 * count includes deleted slots until then.
 */
public class LongObjectMap<E> implements Cloneable {
    /**
     * Sentinel for a removed slot. It is compared by identity, so it cannot collide with a stored
     * value.
     */
    public static final Object DELETED = new Object();
    public boolean garbage = false;

    /**
     * Creates a new map containing no mappings.
     */
    public LongObjectMap() {
        this(10);
    }

    /**
     * Creates a new map containing no mappings that will not
     * require any additional memory allocation to store the specified
     * number of mappings.  If you supply an initial capacity of 0, the
     * map will be initialized with a light-weight representation
     * not requiring any additional array allocations.
     */
    public LongObjectMap(int initialCapacity) {
        // Capacity 0 shares the empty arrays; the first put then allocates.
        if (initialCapacity == 0) {
            keys = ArrayHelpers.EMPTY_LONGS;
            values = ArrayHelpers.EMPTY_OBJECTS;
        } else {
            initialCapacity = ArrayHelpers.idealLongArraySize(initialCapacity);
            keys = new long[initialCapacity];
            values = new Object[initialCapacity];
        }
    }

    /**
     * Adds a mapping from the specified key to the specified value.
     * If the key is greater than all existing keys it is appended at the end,
     * otherwise this falls back to {@link #insert(long, Object)}.
     */
    public void put(long key, E value) {
        final int N = this.count;

        // Fast path: a key above the last stored key is appended without a search. The last key
        // may sit in a DELETED slot; order still holds because deleted keys stay in place.
        if (N == 0 || key > keys[N - 1]) {
            // Compacting first may free room and avoid growing the arrays.
            if (garbage && N >= keys.length) {
                gc();
            }

            // Reread because gc may have lowered count.
            final int size = this.count;

            if (size >= keys.length) {
                final int n = ArrayHelpers.idealLongArraySize(size + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            keys[size] = key;
            values[size] = value;
            this.count = size + 1;
            return;
        }

        insert(key, value);
    }

    /**
     * Removes all mappings from this map.
     */
    public void clear() {
        final int N = count;
        // Only values are nulled, so stored objects can be collected; keys are left alone and
        // ignored once count is 0.
        final Object[] values = this.values;

        for (int i = 0; i < N; i++) {
            values[i] = null;
        }

        count = 0;
        garbage = false;
    }

    /**
     * Creates and returns a copy of this map.
     */
    @Override
    @SuppressWarnings("unchecked")
    public LongObjectMap<E> clone() {
        LongObjectMap<E> clone = null;
        try {
            // The arrays are copied, but the stored objects are shared between the original and
            // the copy.
            clone = (LongObjectMap<E>) super.clone();
            clone.keys = keys.clone();
            clone.values = values.clone();
        } catch (CloneNotSupportedException cnse) {
            throw new AssertionError(cnse);
        }
        return clone;
    }

    /**
     * Returns true if the specified object is an element of this array.
     */
    public boolean containsValue(E value) {
        // Matches by identity (==), not equals.
        return indexOfValue(value) >= 0;
    }

    /**
     * Garbage collects the data in this array. This needs to be done periodically
     * if the array is expected to grow.
     */
    public final void gc() {
        // Slides live entries down, keeping their order. Example: keys [2,5,9] with 5 deleted
        // become [2,9], and count drops from 3 to 2. Vacated value slots are nulled.
        int n = count;
        int o = 0;
        long[] keys = this.keys;
        Object[] values = this.values;

        for (int i = 0; i < n; i++) {
            Object val = values[i];

            if (val != DELETED) {
                if (i != o) {
                    keys[o] = keys[i];
                    values[o] = val;
                    values[i] = null;
                }

                o++;
            }
        }

        garbage = false;
        count = o;
    }

    /**
     * Gets the E mapped from the specified key, or <code>null</code>
     * if no such mapping has been made.
     */
    public E get(long key) {
        return getOrDefault(key, null);
    }

    /**
     * Gets the E mapped from the specified key, or the specified value
     * if no such mapping has been made.
     */
    public E getOrDefault(long key, E valueIfKeyNotFound) {
        // No gc here. Deleted slots keep their keys, so the search still works, and a hit on a
        // DELETED slot reads as missing.
        int i = ArrayHelpers.binarySearch(keys, count, key);

        if (i >= 0 && values[i] != DELETED) {
            return (E) values[i];
        } else {
            return valueIfKeyNotFound;
        }
    }

    /**
     * Returns the index of the given key, or a negative number if the key
     * is not mapped.
     */
    public int indexOfKey(long key) {
        // Compacts first, so the returned index matches keyAt and valueAt.
        if (garbage) {
            gc();
        }

        return ArrayHelpers.binarySearch(keys, count, key);
    }

    /**
     * Returns an index for which {@link #valueAt} would return the
     * specified E, or a negative number if no keys map to the
     * specified E.
     * Note that this is an O(N) operation, as we must look through all
     * mappings to find a matching E.
     */
    public int indexOfValue(E value) {
        if (garbage) {
            gc();
        }

        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the key from the <code>index</code>th key-value mapping that this
     * map stores.
     * <p>
     * <p>The mappings are ordered by ascending key.
     */
    public long keyAt(int index) {
        // The compaction here shifts later entries down, so an index obtained before a delete may
        // point at a different entry afterwards.
        if (garbage) {
            gc();
        }

        return keys[index];
    }

    /**
     * Adds a mapping from the specified key to the specified value,
     * replacing the previous mapping from the specified key if there
     * was one.
     */
    public void insert(long key, E value) {
        int i = ArrayHelpers.binarySearch(keys, count, key);

        if (i >= 0) {
            values[i] = value;
        } else {
            // ~i is the insertion point: the first slot whose key is greater than key.
            i = ~i;

            // Reusing a DELETED slot at the insertion point keeps the order, since its key lies
            // above the new key and the previous key lies below it. Example: keys [2,5,9] with 5
            // deleted; inserting 4 overwrites slot 1 without shifting.
            if (i < count && values[i] == DELETED) {
                keys[i] = key;
                values[i] = value;
                return;
            }

            if (garbage && count >= keys.length) {
                gc();

                // Search again because indices may have changed.
                i = ~ArrayHelpers.binarySearch(keys, count, key);
            }

            if (count >= keys.length) {
                final int n = ArrayHelpers.idealLongArraySize(count + 1);

                long[] nkeys = new long[n];
                Object[] nvalues = new Object[n];

                System.arraycopy(keys, 0, nkeys, 0, keys.length);
                System.arraycopy(values, 0, nvalues, 0, values.length);

                keys = nkeys;
                values = nvalues;
            }

            // Shifts the tail right by one to open slot i.
            if (count - i != 0) {
                System.arraycopy(keys, i, keys, i + 1, count - i);
                System.arraycopy(values, i, values, i + 1, count - i);
            }

            keys[i] = key;
            values[i] = value;
            count++;
        }
    }

    /**
     * Removes the mapping from the specified key, if there was any.
     */
    public void delete(long key) {
        // Only marks the slot; count and indexes stay unchanged until the next gc.
        int i = ArrayHelpers.binarySearch(keys, count, key);

        if (i >= 0) {
            if (values[i] != DELETED) {
                values[i] = DELETED;
                garbage = true;
            }
        }
    }

    /**
     * Removes the mapping at the given index.
     */
    public void removeAt(int index) {
        // index is a raw slot position; no gc runs first, unlike in keyAt and valueAt.
        if (values[index] != DELETED) {
            values[index] = DELETED;
            garbage = true;
        }
    }

    /**
     * Sets the value at the given {@code index} in the map to the given
     * {@code value}.
     *
     * @param index The index of the mapping to be replaced.
     * @param value The new value for the mapping.
     * @throws ArrayIndexOutOfBoundsException When {@code index} is outside
     *                                        the range of {@code 0...size()-1}
     */
    public void setValueAt(int index, E value) {
        // Compacts first, so index names the same entry valueAt(index) returns.
        if (garbage) {
            gc();
        }

        values[index] = value;
    }

    /**
     * Returns the number of key-value mappings that this map
     * currently stores.
     */
    public int size() {
        if (garbage) {
            gc();
        }

        return count;
    }

    /**
     * Given an index in the range <code>0...size()-1</code>, returns
     * the value from the <code>index</code>th key-value mapping that this
     * map stores.
     */
    public E valueAt(int index) {
        if (garbage) {
            gc();
        }

        return (E) values[index];
    }

    @Override
    public String toString() {
        // size() compacts, so the loop below sees no DELETED slots.
        if (size() <= 0) {
            return "{}";
        }

        StringBuilder sb = new StringBuilder(count * 28);
        sb.append('{');

        for (int i = 0; i < count; i++) {
            if (i > 0) {
                sb.append(", ");
            }

            sb.append(keyAt(i));
            sb.append('=');
            E value = valueAt(i);

            // Avoids endless recursion when the map holds itself.
            if (value != this) {
                sb.append(value);
            } else {
                sb.append("(this Map)");
            }
        }

        sb.append('}');
        return sb.toString();
    }

    public int count;

    public long[] keys;
    public Object[] values;
}
