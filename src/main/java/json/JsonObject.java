/*
 * Writes maps as JSON objects. JsonObject is a HashMap whose toJsonString, writeJson and toString
 * all end in writeMap, and mapToJson wraps writeMap to return a String. Values go through
 * JsonUtils.writeValue, which calls back into writeMap or JsonArray for nested maps and
 * collections.
 */
package json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonObject extends HashMap implements JsonStringable, JsonWritable {
    public static String escapeKey(String key) {
        return JsonUtils.escape(key);
    }

    public static String mapToJson(Map map) {
        StringWriter writer = new StringWriter();
        try {
            writeMap(map, writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

    /**
     * Keys become text through String.valueOf, so a null key is written as "null", and they are
     * then escaped and quoted. Entries appear in the map's iteration order, which a HashMap does
     * not fix. A null map writes the literal null.
     */
    public static void writeMap(Map map, Writer os) throws IOException {
        if (map == null) {
            os.write("null");
            return;
        }
        boolean first = true;
        Iterator it = map.entrySet().iterator();
        os.write('{');
        while (it.hasNext()) {
            if (first) {
                first = false;
            } else {
                os.write(',');
            }
            Map.Entry entry = (Map.Entry) it.next();
            os.write('"');
            os.write(escapeKey(String.valueOf(entry.getKey())));
            os.write('"');
            os.write(':');
            JsonUtils.writeValue(entry.getValue(), os);
        }
        os.write('}');
    }


    @Override
    public String toJsonString() {
        return mapToJson(this);
    }

    @Override
    public void writeJson(Writer writer) throws IOException {
        writeMap(this, writer);
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
