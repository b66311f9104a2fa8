/*
 * An autocomplete screen that sends each query to JusoUtil.searchEnglishAddress with
 * JusoUtil.defaultCount.
 */
package kr.co.dortavik.s9juso;

/**
 * 영문 주소 자동완성.
 */
public class SuggEnglishActivity extends SuggActivity {

    @Override
    String request(String query) {
        return JusoUtil.searchEnglishAddress(query, regionCode, JusoUtil.defaultCount);
    }
}
