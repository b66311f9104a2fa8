package kr.co.dortavik.s9juso;

/**
 * 도로명 주소 검색: 키보드의 완료를 누르면 낱말 그대로 찾는다.
 */
public class SearchActivity extends SuggActivity {
    {
        suggestWhileTyping = false;
    }

    @Override
    String request(String query) {
        return JusoUtil.searchAddressInRegion(query, regionCode);
    }
}
