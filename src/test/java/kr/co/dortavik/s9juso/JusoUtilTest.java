/*
 * Feeds hand-built JSON replies to the search and lot parsers and checks the item fields derived
 * from each value. It also checks the keyword cleaners, the coordinate check and the client key
 * format. value() builds one search value where only gubun, apartment and postcode vary, so each
 * assertion isolates one rule.
 */
package kr.co.dortavik.s9juso;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules under every search screen: reading the servers' replies, cleaning what is typed, and
 * the client key.
 */
@RunWith(RobolectricTestRunner.class)
public class JusoUtilTest {

    /**
     * postcode holds comma-separated parts: the first becomes the 통상 line and the second the 소포
     * line.
     */
    private static String value(String gubun, String apartment, String postcode) {
        return "{\"gubun\":\"" + gubun + "\",\"apartment\":\"" + apartment + "\",\"zipcode\":\"06236\",\"sido\":\"서울특별시\","
                + "\"doro\":\"강남구 테헤란로\",\"dorono\":\"152\",\"dororef\":\"(역삼동)\",\"jibun\":\"강남구 역삼동\",\"jibunno\":\"737\","
                + "\"buildname\":\"\",\"bdused\":\"업무시설\",\"postcode\":\"" + postcode + "\"}";
    }

    @Test
    public void searchRepliesAreLaidOut() {
        JusoResult result = JusoUtil.parseSearchResult("{\"totalcount\":9,\"query\":\"테헤란\",\"values\":["
                + value("jbn", "1", "강남 1 역삼 06 101 05,강남 2 역삼 16 301 11 가") + ","
                + value("pob", "2", "강남 1 역삼,강남 2 역삼 16 301 11") + ","
                + value("eng", "0", "강남 1 역삼 06 101 05") + ","
                + value("xyz", "0", "a,b c") + "]}");
        assertEquals(9, result.totalcount);
        assertEquals(4, result.count);
        // The codes jbn, pob and eng map to the jibun, postbox and English kinds, and an unknown
        // code such as xyz falls back to road. apartment "1" and "2" prefix the building use with
        // different labels.
        assertEquals(JusoItem.JIBUN, result.items.get(0).gubun);
        assertEquals(JusoItem.POSTBOX, result.items.get(1).gubun);
        assertEquals(JusoItem.ENGLISH, result.items.get(2).gubun);
        assertEquals(JusoItem.DORO, result.items.get(3).gubun);
        assertEquals("(아파트) 업무시설", result.items.get(0).bd_used);
        assertEquals("(다세대) 업무시설", result.items.get(1).bd_used);
        assertEquals("강남구 테헤란로 152(역삼동)", result.items.get(0).doro);
        assertEquals("강남구 역삼동 737", result.items.get(0).jibun);
        // For example, the first part "강남 1 역삼 06 101 05" becomes "통상: 강남(1) 역삼(06) 101 05", and
        // the trailing "가" of the second part becomes "-가-". The shorter "강남 1 역삼" in the next
        // value is kept as written.
        assertEquals("통상: 강남(1) 역삼(06) 101 05", result.items.get(0).postcode);
        assertEquals("소포: 강남(2) 역삼(16) 301 11 -가-", result.items.get(0).parcelcode);
        assertEquals("통상: 강남 1 역삼", result.items.get(1).postcode);
        assertEquals("소포: 강남(2) 역삼(16) 301 11", result.items.get(1).parcelcode);
        // The English item gets no postcode line even though its value has one part.
        assertNull(result.items.get(2).postcode);
        assertEquals("소포: b c", result.items.get(3).parcelcode);
        // The reply's query is compiled into hlPattern for highlighting.
        assertEquals("<b>테헤란</b>로", geo.HighlightUtil.highlight("테헤란로", result.hlPattern, "<b>", "</b>"));

        // A reply carrying only an errorcode parses to an empty item list, while empty or null
        // input returns null.
        assertEquals(0, JusoUtil.parseSearchResult("{\"errorcode\":200}").items.size());
        // a value without its apartment discards the whole reply
        assertNull(JusoUtil.parseSearchResult("{\"values\":[" + value("dro", "", "") + "]}"));
        assertNull(JusoUtil.parseSearchResult(""));
        assertNull(JusoUtil.parseSearchResult(null));

        LandResult lands = JusoUtil.parseSuggestResult("{\"count\":2,\"values\":[{\"bname\":\"서울특별시 강남구 역삼동\",\"bookid\":\"2\",\"lotno\":\"12-3\"},"
                + "{\"bname\":\"보람동\",\"bookid\":\"1\",\"lotno\":\"14-1\"}]}");
        // bookid 2 puts "산" before the lot number, and bookid 1 leaves it plain.
        assertEquals("서울특별시 강남구 역삼동 산12-3", lands.values[0].juso);
        assertEquals("보람동 14-1", lands.values[1].juso);
        assertEquals(0, JusoUtil.parseSuggestResult("{\"errorcode\":600}").values.length);
    }

    @Test
    public void typedTextIsCleaned() {
        // cleanKeyword collapses repeated dashes, drops brackets and a dash beside a space, and
        // returns null when nothing is left. With null input and false it returns an empty string.
        assertEquals("A-B C", JusoUtil.cleanKeyword("A--B (C)", true));
        assertEquals("A B", JusoUtil.cleanKeyword("A- B", true));
        assertNull(JusoUtil.cleanKeyword("--", true));
        assertEquals("", JusoUtil.cleanKeyword(null, false));
        assertEquals("강남, 역", JusoUtil.normalizeSpaces(" (강남,  역) "));
        assertNull(JusoUtil.normalizeSpaces(" ()- "));
        assertEquals("역삼동 737", JusoUtil.collapseWhitespace("  역삼동 \t 737 "));
        assertEquals("", JusoUtil.collapseWhitespace("   "));

        // A coordinate must be exactly two comma-separated numbers.
        assertTrue(JusoUtil.isValidCoordinate("37.5,127.0"));
        assertFalse(JusoUtil.isValidCoordinate("37.5"));
        assertFalse(JusoUtil.isValidCoordinate("1,2,3"));
        assertFalse(JusoUtil.isValidCoordinate("a,b"));
        assertFalse(JusoUtil.isValidCoordinate("1,"));
    }

    @Test
    public void clientKeyCarriesTheVersionAndSdk() {
        String key = JusoUtil.buildClientKey(RuntimeEnvironment.getApplication());
        // The key starts with "B7.35." followed by 1 to 10 more characters, and a null context
        // yields the same key.
        assertTrue(key, key.matches("B7\\.35\\..{1,10}"));
        assertEquals(key, JusoUtil.buildClientKey(null));
    }
}
