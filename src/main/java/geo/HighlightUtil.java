/*
 * Highlights the words of a search query inside a text. normalize reduces the query to runs of
 * letters and digits separated by single spaces, and compilePattern joins those runs into one
 * case-insensitive alternation. highlight then wraps every match in the given start and end
 * strings. A query that normalizes to nothing yields a null pattern, and highlight returns its
 * input unchanged.
 */
package geo;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HighlightUtil {
    public static Pattern compilePattern(String query) {
        query = normalize(query);
        if (query == null)
            return null;
        String[] tokens = query.split("[\\s]+");
        Pattern pattern;
        StringBuffer patternString = new StringBuffer(256);

        switch (tokens.length) {
            case 0:
                pattern = null;
                break;
            case 1:
                pattern = Pattern.compile(tokens[0], Pattern.CASE_INSENSITIVE);
                break;
            default:
                // Sorting and then appending from last to first puts a longer token ahead of its
                // prefix, e.g. ab and abc give abc|ab, so the longer match wins. After normalize,
                // tokens hold only letters and digits, so they carry no regex metacharacters.
                Arrays.sort(tokens, String.CASE_INSENSITIVE_ORDER);
                for (int i = tokens.length - 1; i >= 0; i--) {
                    if (tokens[i].length() == 0) {
                        continue;
                    }
                    patternString.append(tokens[i]);
                    if (i > 0) {
                        patternString.append("|");
                    }
                }
                pattern = Pattern.compile(patternString.toString(), Pattern.CASE_INSENSITIVE);
        }
        return pattern;
    }

    public static String highlight(String input, Pattern pattern, String style, String endStyle) {
        if (input == null || pattern == null) {
            return input;
        }


        StringBuffer htmlText = new StringBuffer(256);
        Matcher matcher = pattern.matcher(input);
        while (matcher.find()) {
            // The style strings pass through appendReplacement, which reads $ and backslash in a
            // replacement as group references and escapes.
            matcher.appendReplacement(htmlText, style + matcher.group() + endStyle);
        }
        matcher.appendTail(htmlText);

        return htmlText.toString();
    }

    public static String normalize(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }

        char[] in = text.toCharArray();
        // Each input char emits at most a separating space plus itself, so twice the length always
        // fits.
        char[] out = new char[in.length * 2];
        int pos = 0;
        int prevType = 0;

        for (int i = 0; i < in.length; i++) {
            int type = charType(in[i]);

            // A space goes in where a digit run meets a letter run, and once per run of
            // separators; a leading separator emits nothing because prevType starts at 0. For
            // abc123,,def the result is abc 123 def.
            switch (type) {
                case 2:
                    if (prevType == 1) {
                        out[pos++] = ' ';
                    }
                    out[pos++] = in[i];
                    break;
                case 1:
                    if (prevType == 2) {
                        out[pos++] = ' ';
                    }
                    out[pos++] = in[i];
                    break;
                case 0:
                    if (prevType != 0) {
                        out[pos++] = ' ';
                    }
                    break;
            }

            prevType = type;
        }

        if (pos > 0 && out[pos - 1] == ' ') {
            pos--;
        }

        if (pos == 0) {
            return null;
        }

        return new String(out, 0, pos);
    }

    /**
     * Only ASCII 0-9 count as digits here; other Unicode digits pass isLetterOrDigit and are
     * grouped with letters.
     */
    static int charType(final char c) {
        if (c >= '0' && c <= '9') {
            return 1; // digit
        }
        if (c == '\u3161') {
            return 0; // Hangul letter EU, treated as a separator
        }
        if (Character.isLetterOrDigit(c)) {
            return 2; // letter
        }
        return 0;
    }
}
