/*
 * Holds three consecutive fixed integer identifiers used for views.
 */
package res;

public final class ViewIds {
    public static final int firstId = 0x7f07011c;
    public static final int secondId = 0x7f07011d;
    public static final int thirdId = 0x7f07011e;
}
