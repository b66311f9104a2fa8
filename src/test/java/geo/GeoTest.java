/*
 * Exercises the two-point distance holder and the highlighting helpers. GeoDistance keeps an
 * origin and a destination, each set from "lat,lon" text or from two numbers. It reports -1 until
 * both are set and unsets a point whose new value fails to parse or is out of range. HighlightUtil
 * compiles query words into a pattern, wraps each match in the given tags, and normalizes text by
 * spacing letters apart from digits and turning separators into single spaces.
 */
package geo;

import org.junit.Test;

import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GeoTest {

    @Test
    public void distanceBetweenTwoPoints() {
        GeoDistance distance = new GeoDistance();
        assertEquals(-1.0, distance.distanceInMeters(), 0);
        distance.parseOrigin("0,0");
        distance.parseDestination("0,1");
        // One degree of longitude on the equator comes out near 111189.6 m, and the check allows
        // 0.1 m either way.
        assertEquals(111189.6, distance.distanceInMeters(), 0.1);

        // a failed point is unset again
        assertFalse(distance.parseDestination("37.5,127.0,300"));
        // After the rejected three-part text, the destination is unset again, so the distance
        // falls back to -1.
        assertEquals(-1.0, distance.distanceInMeters(), 0);
        assertFalse(distance.parseDestination("37.5,x"));
        // A longitude of 181 is outside the allowed range, so setDestination reports false.
        assertFalse(distance.setDestination(37.5, 181.0));

        // western longitudes count, and one point twice is 0 m
        assertTrue(distance.setOrigin(0, -1));
        distance.setDestination(0, 0);
        assertEquals(111189.6, distance.distanceInMeters(), 0.1);
        distance.setOrigin(33.1612, 124.1924);
        distance.setDestination(33.1612, 124.1924);
        assertEquals(0.0, distance.distanceInMeters(), 0);
        assertFalse(distance.parseOrigin(null));
    }

    @Test
    public void highlightsTheQueryWords() {
        assertEquals("서울 강남구 <b>테헤란로</b> <b>152</b>",
                HighlightUtil.highlight("서울 강남구 테헤란로 152", HighlightUtil.compilePattern("테헤란로152"), "<b>", "</b>"));
        // the longer of two words that start alike wins
        assertEquals("<b>abc</b>d <b>ab</b>", HighlightUtil.highlight("abcd ab", HighlightUtil.compilePattern("ab,abc"), "<b>", "</b>"));
        assertEquals("abc 123 def", HighlightUtil.normalize("abc123,,def"));
        assertEquals("역삼 동", HighlightUtil.normalize("역삼ㅡ동"));

        Pattern none = HighlightUtil.compilePattern("--");
        assertNull(none);
        // With a null pattern, highlight returns the text unchanged.
        assertEquals("역삼동", HighlightUtil.highlight("역삼동", none, "<b>", "</b>"));
    }
}
