/*
 * Builds java.util views for a map whose storage subclasses expose through the col* hooks,
 * addressed by positions 0 to colGetSize()-1. Iteration, size, contains and removal are all turned
 * into index-based hook calls, so a subclass needs only positional access and a removeAt that
 * moves later entries down one place. The views inherit add from AbstractSet or
 * AbstractCollection, which throws UnsupportedOperationException.
 */
package support.collections;

import java.util.AbstractCollection;
import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

/**
 * Key, value and entry views over an index-based map. The views are live: they read through the
 * col* methods, and removing through a view or its iterator removes from the map.
 */
abstract class MapCollections<K, V> {

	protected abstract int colGetSize();
	protected abstract Object colGetEntry(int index, int offset);
	protected abstract int colIndexOfKey(Object key);
	protected abstract int colIndexOfValue(Object value);
	protected abstract Map<K, V> colGetMap();
	protected abstract void colPut(K key, V value);
	protected abstract V colSetValue(int index, V value);
	protected abstract void colRemoveAt(int index);
	protected abstract void colClear();

	/**
	 * Walks the map by index: offset 0 gives keys, 1 values and -1 entries.
	 */
	final class ArrayIterator<T> implements Iterator<T> {
		private final int offset;
		private int index;
		private boolean canRemove;

		ArrayIterator(int offset) {
			this.offset = offset;
		}

		@Override
		public boolean hasNext() {
			return index < colGetSize();
		}

		@Override
		@SuppressWarnings("unchecked")
		public T next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			// An entry holds only its index and reads the key and value through colGetEntry each
			// time it is asked, not when it is created.
			Object next = offset < 0 ? new MapEntry(index) : colGetEntry(index, offset);
			index++;
			canRemove = true;
			return (T) next;
		}

		@Override
		public void remove() {
			// remove is allowed once per next(); a second call without next() throws.
			if (!canRemove) {
				throw new IllegalStateException();
			}
			// the next element moved down into the removed one's place
			colRemoveAt(--index);
			canRemove = false;
		}
	}

	final class MapEntry implements Map.Entry<K, V> {
		private final int index;

		MapEntry(int index) {
			this.index = index;
		}

		@Override
		@SuppressWarnings("unchecked")
		public K getKey() {
			return (K) colGetEntry(index, 0);
		}

		@Override
		@SuppressWarnings("unchecked")
		public V getValue() {
			return (V) colGetEntry(index, 1);
		}

		@Override
		public V setValue(V value) {
			return colSetValue(index, value);
		}
	}

	public Set<Map.Entry<K, V>> getEntrySet() {
		return new AbstractSet<Map.Entry<K, V>>() {
			@Override
			public Iterator<Map.Entry<K, V>> iterator() {
				return new ArrayIterator<>(-1);
			}

			@Override
			public int size() {
				return colGetSize();
			}

			@Override
			public void clear() {
				colClear();
			}
		};
	}

	public Set<K> getKeySet() {
		return new AbstractSet<K>() {
			@Override
			public Iterator<K> iterator() {
				return new ArrayIterator<>(0);
			}

			@Override
			public int size() {
				return colGetSize();
			}

			@Override
			public boolean contains(Object o) {
				return colIndexOfKey(o) >= 0;
			}

			@Override
			public boolean remove(Object o) {
				// Removes the first position whose key is equal, using colIndexOfKey.
				int index = colIndexOfKey(o);
				if (index < 0) {
					return false;
				}
				colRemoveAt(index);
				return true;
			}

			@Override
			public void clear() {
				colClear();
			}
		};
	}

	/**
	 * The values view does not override remove, so AbstractCollection's remove walks the iterator
	 * and removes through ArrayIterator.remove.
	 */
	public Collection<V> getValues() {
		return new AbstractCollection<V>() {
			@Override
			public Iterator<V> iterator() {
				return new ArrayIterator<>(1);
			}

			@Override
			public int size() {
				return colGetSize();
			}

			@Override
			public boolean contains(Object o) {
				return colIndexOfValue(o) >= 0;
			}

			@Override
			public void clear() {
				colClear();
			}
		};
	}

	/**
	 * Returns true when at least one key was removed: for map {a, b} and collection [a, a, c] the
	 * size goes from 2 to 1, so the result is true.
	 */
	public static <K, V> boolean removeAllHelper(Map<K, V> map, Collection<?> collection) {
		int oldSize = map.size();
		for (Object key : collection) {
			map.remove(key);
		}
		return oldSize != map.size();
	}
}
