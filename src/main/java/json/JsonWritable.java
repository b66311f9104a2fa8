/*
 * Contract for objects that stream their own JSON to a Writer.
 */
package json;

import java.io.IOException;
import java.io.Writer;

public interface JsonWritable {
    void writeJson(Writer writer) throws IOException;
}
