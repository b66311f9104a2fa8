package support.collections;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

/**
 * {@link java.util.Map} on top of {@link SimpleArrayMap}; the collection views
 * are provided through {@link MapCollections}.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V>{
	MapCollections<K, V> helper;

	/**
	 * Create a new empty ArrayMap.
	 */
	public ArrayMap() {
		super();
	}

	/**
	 * Create a new ArrayMap with a given initial capacity.
	 */
	public ArrayMap(int capacity) {
		super(capacity);
	}

	// Lazily creates the helper that backs the key, value and entry views.
	private MapCollections<K,V> getCollections() {
		if (helper == null) {
			helper = new MapCollections<K,V>() {
				@Override
				protected int colGetSize() {
					return size;
				}

				@Override
				protected Object colGetEntry(int index, int offset) {
					return array[(index<<1) + offset];
				}

				@Override
				protected int colIndexOfKey(Object key) {
					return indexOfKey(key);
				}

				@Override
				protected int colIndexOfValue(Object value) {
					return indexOfValue(value);
				}

				@Override
				protected Map<K, V> colGetMap() {
					return ArrayMap.this;
				}

				@Override
				protected void colPut(K key, V value) {
					put(key, value);
				}

				@Override
				protected V colSetValue(int index, V value) {
					return setValueAt(index, value);
				}

				@Override
				protected void colRemoveAt(int index) {
					removeAt(index);
				}

				@Override
				protected void colClear() {
					clear();
				}
			};
		}
		return helper;
	}

	/**
	 * Return a {@link java.util.Set} over all mappings in the array map.
	 */
	@Override public Set<Map.Entry<K, V>> entrySet() {
		return getCollections().getEntrySet();
	}

	/**
	 * Return a {@link java.util.Set} over all keys in the array map.
	 */
	@Override public Set<K> keySet() {
		return getCollections().getKeySet();
	}

	/**
	 * Perform a {@link #put(Object, Object)} of all key/value pairs in <var>map</var>
	 * @param map The map whose contents are to be retrieved.
	 */
	@Override public void putAll(Map<? extends K, ? extends V> map) {
		// Pre-allocate space for the current entries plus the incoming ones.
		ensureCapacity(size + map.size());

		for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Return a {@link java.util.Collection} over all values in the array map.
	 */
	@Override public Collection<V> values() {
		return getCollections().getValues();
	}

	/**
	 * Performs a {@link #remove} for each key contained in <var>array</var>
	 *
	 * @param array The keys to be removed from this map
	 *
	 * @return Returns true if any changes were made to the map
	 */
	public boolean removeAll(Collection<?> array) {
		return MapCollections.removeAllHelper(this, array);
	}
}
