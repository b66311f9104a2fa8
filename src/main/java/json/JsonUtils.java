package json;

import java.io.IOException;
import java.io.Writer;
import java.util.Collection;
import java.util.Map;

public class JsonUtils {
    public static String escape(String input) {
        if (input == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        escapeTo(input, sb);
        return sb.toString();
    }

    static void escapeTo(String input, StringBuilder stringBuilder) {
        int length = input.length();
        for (int i = 0; i < length; i++) {
            char c = input.charAt(i);
            switch (c) {
                case '\\':
                    stringBuilder.append("\\\\");
                    break;
                case '"':
                    stringBuilder.append("\\\"");
                    break;
                case '\b':
                    stringBuilder.append("\\b");
                    break;
                case '\f':
                    stringBuilder.append("\\f");
                    break;
                case '\n':
                    stringBuilder.append("\\n");
                    break;
                case '\r':
                    stringBuilder.append("\\r");
                    break;
                case '\t':
                    stringBuilder.append("\\t");
                    break;
                case '/':
                    stringBuilder.append("\\/");
                    break;
                default:
                    if ((c >= '\u0000' && c <= '\u001f') || (c >= '\u007f' && c <= '\u009f') || (c >= '\u2000' && c <= '\u20ff')) {
                        final String hex = Integer.toHexString(c);
                        stringBuilder.append("\\u");
                        for (int k = 0; k < 4 - hex.length(); k++) {
                            stringBuilder.append('0');
                        }
                        stringBuilder.append(hex.toUpperCase());
                    } else {
                        stringBuilder.append(c);
                    }
            }
        }
    }

    public static void writeValue(Object object, Writer os) throws IOException {
        if (object == null) {
            os.write("null");
        } else if (object instanceof String) {
            os.write('"');
            os.write(escape((String) object));
            os.write('"');
        } else if (object instanceof Double) {
            if (((Double) object).isInfinite() || ((Double) object).isNaN()) {
                os.write("null");
            } else {
                os.write(object.toString());
            }
        } else if (object instanceof Float) {
            if (((Float) object).isInfinite() || ((Float) object).isNaN()) {
                os.write("null");
            } else {
                os.write(object.toString());
            }
        } else if (object instanceof Number) {
            os.write(object.toString());
        } else if (object instanceof Boolean) {
            os.write(object.toString());
        } else if (object instanceof JsonWritable) {
            ((JsonWritable) object).writeJson(os);
        } else if (object instanceof JsonStringable) {
            os.write(((JsonStringable) object).toJsonString());
        } else if (object instanceof Map) {
            JsonObject.writeMap((Map) object, os);
        } else if (object instanceof Collection) {
            JsonArray.writeCollection((Collection) object, os);
        } else if (object instanceof byte[]) {
            JsonArray.writeBytes((byte[]) object, os);
        } else if (object instanceof short[]) {
            JsonArray.writeShorts((short[]) object, os);
        } else if (object instanceof int[]) {
            JsonArray.writeInts((int[]) object, os);
        } else if (object instanceof long[]) {
            JsonArray.writeLongs((long[]) object, os);
        } else if (object instanceof float[]) {
            JsonArray.writeFloats((float[]) object, os);
        } else if (object instanceof double[]) {
            JsonArray.writeDoubles((double[]) object, os);
        } else if (object instanceof boolean[]) {
            JsonArray.writeBooleans((boolean[]) object, os);
        } else if (object instanceof char[]) {
            JsonArray.writeChars((char[]) object, os);
        } else if (object instanceof Object[]) {
            JsonArray.writeObjects((Object[]) object, os);
        } else {
            os.write(object.toString());
        }
    }


}
