/*
 * Exercises ArrayMap through the Map interface and its live key, value and entry views, checking
 * that changes made through a view reach the map. Worked through: k1–k9 minus k0, with odd values
 * dropped (k7 holds 70, so it stays), leaves k2, k4, k6, k7 and k8. Adding one to each gives 3, 5,
 * 7, 71 and 9. removeAll drops k2, and "a" is added.
 */
package support.collections;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ArrayMapTest {

    @Test
    public void mapWithLiveViews() {
        ArrayMap<String, Integer> map = new ArrayMap<>();
        for (int i = 0; i < 10; i++) {
            map.put("k" + i, i);
        }
        assertEquals(10, map.size());
        // Putting an existing key returns its old value.
        assertEquals(Integer.valueOf(7), map.put("k7", 70));
        assertTrue(map.containsValue(70));
        // A null key is accepted and can be removed like any other.
        map.put(null, -1);
        assertEquals(Integer.valueOf(-1), map.remove(null));

        assertTrue(map.keySet().remove("k0"));
        assertFalse(map.containsKey("k0"));
        for (Iterator<Integer> values = map.values().iterator(); values.hasNext(); ) {
            if (values.next() % 2 == 1) {
                values.remove();
            }
        }
        for (Map.Entry<String, Integer> entry : map.entrySet()) {
            entry.setValue(entry.getValue() + 1);
        }
        assertTrue(map.removeAll(Arrays.asList("k2", "zz")));
        // Returns false when no key was removed.
        assertFalse(map.removeAll(Collections.singleton("zz")));
        map.putAll(Collections.singletonMap("a", 0));

        Map<String, Integer> expected = new HashMap<>();
        expected.put("k4", 5);
        expected.put("k6", 7);
        expected.put("k7", 71);
        expected.put("k8", 9);
        expected.put("a", 0);
        assertEquals(expected, new HashMap<>(map));
        assertTrue(map.keySet().contains("k8"));

        // Clearing the entry view empties the map itself.
        map.entrySet().clear();
        assertTrue(map.isEmpty());
    }
}
