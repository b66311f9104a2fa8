/*
 * Contract for objects that can render themselves as a JSON string.
 */
package json;

public interface JsonStringable {
    public String toJsonString();
}
