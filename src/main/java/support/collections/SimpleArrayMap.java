package support.collections;

/**
 * A map kept in one array as key, value pairs: the key of entry i is at array[i<<1] and its value
 * at array[(i<<1) + 1]. Keys are found by a linear search with equals.
 *
 * @param <K> the type of keys maintained by this map
 * @param <V> the type of mapped values
 */
public class SimpleArrayMap<K, V> {
	Object[] array;
	int size;

	public SimpleArrayMap() {
		this(0);
	}

	public SimpleArrayMap(int capacity) {
		array = new Object[capacity << 1];
	}

	public int indexOfKey(Object key) {
		for (int i = 0; i < size; i++) {
			Object k = array[i << 1];
			if (k == null ? key == null : k.equals(key)) {
				return i;
			}
		}
		return -1;
	}

	public int indexOfValue(Object value) {
		for (int i = 0; i < size; i++) {
			Object v = array[(i << 1) + 1];
			if (v == null ? value == null : v.equals(value)) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	public V setValueAt(int index, V value) {
		int at = (index << 1) + 1;
		V old = (V) array[at];
		array[at] = value;
		return old;
	}

	@SuppressWarnings("unchecked")
	public V removeAt(int index) {
		V old = (V) array[(index << 1) + 1];
		System.arraycopy(array, (index + 1) << 1, array, index << 1, (size - index - 1) << 1);
		size--;
		array[size << 1] = null;
		array[(size << 1) + 1] = null;
		return old;
	}

	public void ensureCapacity(int minimumCapacity) {
		if (array.length < (minimumCapacity << 1)) {
			Object[] grown = new Object[minimumCapacity << 1];
			System.arraycopy(array, 0, grown, 0, size << 1);
			array = grown;
		}
	}

	public V put(K key, V value) {
		int index = indexOfKey(key);
		if (index >= 0) {
			return setValueAt(index, value);
		}
		if ((size << 1) == array.length) {
			ensureCapacity(size < 4 ? 4 : size * 2);
		}
		array[size << 1] = key;
		array[(size << 1) + 1] = value;
		size++;
		return null;
	}

	@SuppressWarnings("unchecked")
	public V get(Object key) {
		int index = indexOfKey(key);
		return index >= 0 ? (V) array[(index << 1) + 1] : null;
	}

	public V remove(Object key) {
		int index = indexOfKey(key);
		return index >= 0 ? removeAt(index) : null;
	}

	public boolean containsKey(Object key) {
		return indexOfKey(key) >= 0;
	}

	public boolean containsValue(Object value) {
		return indexOfValue(value) >= 0;
	}

	public int size() {
		return size;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public void clear() {
		java.util.Arrays.fill(array, null);
		size = 0;
	}
}
