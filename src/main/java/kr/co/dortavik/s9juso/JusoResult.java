/*
 * Carries one search response: status and counts, the query, an optional highlight pattern, an
 * origin coordinate, and the items.
 */
package kr.co.dortavik.s9juso;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class JusoResult {
    public int      errorcode   = 0;
    public int      totalcount  = 0;
    public int      count       = 0;
    public String   query       = "";
    public Pattern  hlPattern;

    public String   coordinate  = null;
    ArrayList<JusoItem> items;

    public JusoResult() {}
}
