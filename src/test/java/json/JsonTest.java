/*
 * Checks the JSON writers. JsonArray and JsonObject serialize nested values, primitive and object
 * arrays, maps and nulls. Strings have their quotes, slashes, backslashes, newlines and U+2028
 * escaped, and NaN is written as null. The static writers emit null for a null input, while empty
 * containers write [] and {}.
 */
package json;

import org.junit.Test;

import java.io.StringWriter;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class JsonTest {

    @Test
    public void writesNestedValuesAsJson() {
        JsonArray values = new JsonArray();
        values.add(1);
        values.add("q\"/\\\n\u2028");
        values.add(null);
        values.add(new int[]{1, -2});
        values.add(new char[]{'x', '"'});
        values.add(Double.NaN);
        values.add(true);
        values.add(new double[0]);
        values.add(new Object[]{"s", null, Collections.singletonMap("m", 1.5f)});
        JsonObject object = new JsonObject();
        object.put("k", values);
        // Chars are written as one-letter strings, and the float 1.5f prints as 1.5.
        assertEquals("{\"k\":[1,\"q\\\"\\/\\\\\\n\\u2028\",null,[1,-2],[\"x\",\"\\\"\"],null,true,[],[\"s\",null,{\"m\":1.5}]]}",
                object.toString());
        // mapToJson given the object yields the same text as its toString.
        assertEquals(object.toString(), JsonObject.mapToJson(object));
    }

    @Test
    public void nullsAndEmptiesHaveTheirLiterals() throws Exception {
        StringWriter out = new StringWriter();
        JsonObject.writeMap(null, out);
        JsonArray.writeCollection(null, out);
        JsonArray.writeLongs(null, out);
        new JsonArray().writeJson(out);
        new JsonObject().writeJson(out);
        assertEquals("nullnullnull[]{}", out.toString());
        assertNull(JsonUtils.escape(null));
    }
}
