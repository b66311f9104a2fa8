/*
 * Holds a single fixed integer resource identifier for a drawable.
 */
package res;

public final class DrawableIds {
    public static final int drawableId = 0x7f020027;
}
