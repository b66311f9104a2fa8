/*
 * Writes Java collections and arrays as JSON text straight to a Writer. JsonArray is itself an
 * ArrayList, and its toJsonString and writeJson both go through writeCollection. Each primitive
 * array type has its own static writer with its own loop. Values that are not primitives pass
 * through JsonUtils.writeValue, which calls back into writeCollection, JsonObject.writeMap or
 * these array writers for nested values, so the methods recurse through that dispatcher.
 */
package json;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class JsonArray extends ArrayList implements JsonStringable, JsonWritable {
    /**
     * A null collection becomes the literal null rather than an empty array. The first flag puts a
     * comma before every element except the first, so an empty collection yields [] and two
     * elements yield exactly one comma, in iterator order.
     */
    public static void writeCollection(Collection c, Writer os) throws IOException {
        if (c == null) {
            os.write("null");
            return;
        }

        boolean first = true;
        Iterator it = c.iterator();
        os.write('[');
        while (it.hasNext()) {
            if (first) {
                first = false;
            } else {
                os.write(',');
            }
            Object value = it.next();
            // Null elements are written here directly; every other element goes to writeValue,
            // which picks its JSON form by runtime type.
            if (value == null) {
                os.write("null");
                continue;
            }

            JsonUtils.writeValue(value, os);
        }
        os.write(']');
    }

    /**
     * Null and empty input are handled as in writeCollection; the first element is written before
     * the loop so each later one can carry its leading comma, e.g. {1, -2} gives [1,-2].
     */
    public static void writeBytes(byte[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            os.write(String.valueOf(array[0]));
            for (int i = 1; i < array.length; i++) {
                os.write(',');
                os.write(String.valueOf(array[i]));
            }
            os.write(']');
        }
    }

    /**
     * Each char becomes its own one-character JSON string, so {'a','b'} gives ["a","b"]; the quote
     * that closes one element and the quote that opens the next are written around the comma
     * inside the loop.
     */
    public static void writeChars(char[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            os.write('"');
            os.write(JsonUtils.escape(String.valueOf(array[0])));
            for (int i = 1; i < array.length; i++) {
                os.write('"');
                os.write(',');
                os.write('"');
                os.write(JsonUtils.escape(String.valueOf(array[i])));
            }
            os.write('"');
            os.write(']');
        }
    }

    /**
     * Values are printed with String.valueOf, so {1.5, 2} gives [1.5,2.0].
     */
    public static void writeDoubles(double[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            os.write(String.valueOf(array[0]));
            for (int i = 1; i < array.length; i++) {
                os.write(',');
                os.write(String.valueOf(array[i]));
            }
            os.write(']');
        }
    }

    public static void writeFloats(float[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            os.write(String.valueOf(array[0]));
            for (int i = 1; i < array.length; i++) {
                os.write(',');
                os.write(String.valueOf(array[i]));
            }
            os.write(']');
        }
    }

    public static void writeInts(int[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            os.write(String.valueOf(array[0]));
            for (int i = 1; i < array.length; i++) {
                os.write(',');
                os.write(String.valueOf(array[i]));
            }
            os.write(']');
        }
    }

    public static void writeLongs(long[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            os.write(String.valueOf(array[0]));
            for (int i = 1; i < array.length; i++) {
                os.write(',');
                os.write(String.valueOf(array[i]));
            }
            os.write(']');
        }
    }

    /**
     * Unlike the primitive writers, every element, null included, goes through writeValue, so
     * nested arrays, maps and strings get their proper JSON form.
     */
    public static void writeObjects(Object[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            JsonUtils.writeValue(array[0], os);
            for (int i = 1; i < array.length; i++) {
                os.write(',');
                JsonUtils.writeValue(array[i], os);
            }
            os.write(']');
        }
    }

    public static void writeShorts(short[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            os.write(String.valueOf(array[0]));
            for (int i = 1; i < array.length; i++) {
                os.write(',');
                os.write(String.valueOf(array[i]));
            }
            os.write(']');
        }
    }

    public static void writeBooleans(boolean[] array, Writer os) throws IOException {
        if (array == null) {
            os.write("null");
        } else if (array.length == 0) {
            os.write("[]");
        } else {
            os.write('[');
            os.write(String.valueOf(array[0]));
            for (int i = 1; i < array.length; i++) {
                os.write(',');
                os.write(String.valueOf(array[i]));
            }
            os.write(']');
        }

    }

    @Override
    public String toJsonString() {
        // A StringWriter's writes do not throw, so the catch only satisfies the checked signature
        // of writeCollection.
        StringWriter writer = new StringWriter();
        try {
            writeCollection(this, writer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return writer.toString();
    }

    @Override
    public void writeJson(Writer writer) throws IOException {
        writeCollection(this, writer);
    }
}
