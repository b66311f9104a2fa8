/*
 * Lets the user type or speak a land-lot address and shows server search results in an expandable
 * list. Each edit of the search box is debounced by 400 ms on the shared handler and then runs a
 * SearchTask in the background. The keyboard's Done or Next action instead queues an exact search
 * after 100 ms, cancelling any pending debounced one. SearchTask.onPostExecute parses the reply
 * and decides which of the help, update and list views is visible, what the header says, and what
 * the adapter holds. Speech results come back through onActivityResult and are written into the
 * search box, which starts the same text-watcher search.
 */
package kr.co.dortavik.s9juso;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import base.BaseActivity;
import kr.co.dortavik.ez_juso.R;

/**
 * The activity registers itself as the search box's editor-action listener, so onEditorAction
 * receives the keyboard's Done and Next actions.
 */
public class LandSuggestActivity extends BaseActivity implements TextView.OnEditorActionListener {

    ViewGroup helpView;
    ExpandableListView listView;
    ViewGroup updateView;

    EditText searchBox;
    LandListAdapter adapter;
    Context context;
    TextView queryText;
    Intent speechIntent;

    ImageView micButton;
    InputMethodManager inputManager;

    SharedPreferences.Editor prefsEditor;
    SharedPreferences prefs;
    /**
     * Counts consecutive searches that found nothing. It resets when text is deleted or when a
     * search finds results, and every fifth empty search in a row opens the not-found dialog.
     */
    int emptyCount = 0;
    /**
     * Counts consecutive replies that could not be parsed. The network warning toast shows when
     * this count is 1, 6, 11 and so on, so repeated failures do not flood the screen.
     */
    int errorCount = 0;
    boolean hasResults;
    /**
     * Filled from JusoUtil.buildClientKey in onCreate and sent as the second argument of every
     * SearchTask.
     */
    String regionCode = null;
    /**
     * Both search paths share this one handler. Calling removeCallbacksAndMessages(null) drops any
     * queued search before a new one is posted, so only the latest query runs.
     */
    Handler handler = new Handler();

    /**
     * The text form is passed into SearchTask and parsed back there. The int pageSize is the
     * fallback when parsing fails, and it is the size used for exact searches.
     */
    String pageSizeText = "50";
    int pageSize = 50;

    /**
     * Taken from the launching intent and used once in onStart. It is then cleared so that coming
     * back to the activity does not reopen the recognizer.
     */
    boolean startSpeech = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_land);

        Intent intent = getIntent();
        startSpeech = intent.getBooleanExtra("speech", false);

        context = this;
        listView = findViewById(R.id.el_list);
        updateView = findViewById(R.id.update_view);
        helpView = findViewById(R.id.help_suggest);

        micButton = findViewById(R.id.mic);

        updateView.setVisibility(View.INVISIBLE);
        queryText = (TextView) findViewById(R.id.searchedQuery);

        searchBox = (EditText) findViewById(R.id.searchBox);
        searchBox.setOnEditorActionListener(this);
        searchBox.addTextChangedListener(textWatcher);


        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        regionCode = JusoUtil.buildClientKey(context);

        adapter = new LandListAdapter(context, null);
        listView.setAdapter(adapter);

        // Hides the keyboard as soon as the list is touched. Returning false lets the list still
        // handle the touch, so scrolling keeps working.
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
                return false;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // Only the group position is used, so every child row of a group opens that
                // group's item.
                LandItem landItem = adapter.getItem(groupPosition);
                if (JusoUtil.isValidCoordinate(landItem.latlng)) {
                    Intent intent = new Intent(context, LandDetailActivity.class);
                    intent.putExtra("landitem", landItem);
                    startActivity(intent);
                } else {
                    Toast.makeText(context, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        // The id is a packed position. A long press on a child row shares the text address, and a
        // long press on a group header copies the address.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int itemType = ExpandableListView.getPackedPositionType(id);
                int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                LandItem item = adapter.getItem(groupPosition);

                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    JusoUtil.shareAddress(item.getTextJuso(), context);
                    return true;

                } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    JusoUtil.copyAddress(item.getJuso(), context);
                    return true;
                }
                return false;
            }
        });

        /**
         * 화면이 꺼지지 않기
         */
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xff000000);
        }


        // A lot number passed in from another screen is trimmed by normalizeJibun and placed in
        // the search box. Setting the text fires the text watcher, which then runs a search.
        String jibun = intent.getStringExtra("jibun");
        if (jibun != null) {
            String jibunText = normalizeJibun(jibun);
            if (jibunText != null) {
                searchBox.setText(jibunText);
            }
        }

        this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
        this.prefsEditor = prefs.edit();

        /**
         * request count
         */
        if (JusoUtil.requestCounter == 0) {
            // The counter is loaded from preferences only while it is still zero, so a count
            // already built up in this process is not overwritten. onStop writes it back.
            JusoUtil.requestCounter = prefs.getInt(JusoUtil.requestType, 0);
        }

        /**
         * 통계
         */
        JusoUtil.sendLogToHost(JusoUtil.landHost, JusoUtil.landPort, "ezjs");


    }

    /**
     * Splits the text on runs of spaces and copies words until it reaches a lot number, then stops
     * and drops everything after it. A lot number here is a word that starts and ends with a
     * digit, or 산 followed by a digit. For example, "역삼동 123-4 번지" becomes "역삼동 123-4". If the
     * very first word is a lot number, the result starts with a space.
     */
    private String normalizeJibun(String jibun) {

        if (jibun == null || jibun.isEmpty()) {
            return null;
        }

        StringBuilder sb = new StringBuilder(64);
        String[] parts = jibun.split("[ ]+");
        for (String part : parts) {
            // Skips the empty word that split produces when the input starts with a space.
            if (part.isEmpty()) continue;
            if (Character.isDigit(part.charAt(0))
                    && Character.isDigit(part.charAt(part.length() - 1))) {

                sb.append(' ');
                sb.append(part);
                break;
            } else if (part.charAt(0) == '산' && part.length() > 1
                    && Character.isDigit(part.charAt(1))) {

                sb.append(' ');
                sb.append(part);
                break;
            } else {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(part);
            }
        }
        return sb.toString();
    }


    @Override
    protected void onStart() {
        super.onStart();

        // Offers the Wi-Fi settings dialog each time the activity becomes visible without a
        // network. The server list is still initialized after that.
        if (!JusoUtil.isNetworkConnected(this)) {
            JusoUtil.showWifiSettingsDialog(this, false);
        }

        /**
         * 호스트 초기화
         */
        JusoUtil.initServers(this);


        if (startSpeech) {
            startSpeechRecognition();
            startSpeech = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When results are already showing, the keyboard is kept hidden on return to the activity.
        if (adapter.getGroupCount() > 0) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
    }

    @Override
    protected void onStop() {
        super.onStop();

        /**
         * preference에 저장
         */
        prefsEditor.putInt(JusoUtil.requestType, JusoUtil.requestCounter);
        // commit writes synchronously, so the counter is stored before the activity may be
        // destroyed.
        prefsEditor.commit();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 is used by both speech launchers. Only the recognizer's top hypothesis
        // is used.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(
                    RecognizerIntent.EXTRA_RESULTS);
            String text = thingsYouSaid.get(0);

            // A spoken " 다시 " between two digits is read as a dash. For "123 다시 4", delimIdx is 3,
            // the digit before it is '3', and nextIdx is 7, which holds '4', so the text becomes
            // "123-4". Once the first match qualifies, replaceAll changes every occurrence.
            int delimIdx = text.indexOf(" 다시 ");
            if (delimIdx > 0) {
                int len = text.length();
                int nextIdx = delimIdx + 4;
                if (Character.isDigit(text.charAt(delimIdx - 1))
                        && len > nextIdx
                        && Character.isDigit(text.charAt(nextIdx))) {

                    text = text.replaceAll(" 다시 ", "-");
                }
            }
            searchBox.setText(text);
        }
    }

    /**
     * Resets the screen to its help state. Setting empty text goes through the text watcher, which
     * clears the adapter when the normalized query comes out empty, unless the cleaned text equals
     * lastQuery.
     */
    public void clearSearchBox(View view) {
        searchBox.setText("");
        helpView.setVisibility(View.VISIBLE);
        updateView.setVisibility(View.INVISIBLE);
        listView.setVisibility(View.INVISIBLE);
        queryText.setText(getString(R.string.add_clipboard));
        queryText.setGravity(Gravity.RIGHT);
        inputManager.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
    }

    public void inputActive(View v) {
        inputManager.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
    }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            String textQuery = editable.toString();

            String clearQuery = JusoUtil.cleanKeyword(textQuery, false);
            // Edits that do not change the cleaned keyword, such as extra spaces, do not start a
            // new search.
            if (lastQuery.equals(clearQuery)) return;

            lastQuery = clearQuery;

            // The query that is sent is built separately from the deduplication key. Spaces are
            // normalized and a "번지" suffix after a number is removed.
            final String query = removeBunji(JusoUtil.normalizeSpaces(textQuery));

            // Each keystroke cancels the queued search, so a search runs only after 400 ms without
            // typing.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (query == null) {
                        adapter.setResult(null);
                        adapter.notifyDataSetChanged();
                        return;
                    }

                    final SearchTask searchTask = new SearchTask();
                    searchTask.execute(query, regionCode, pageSizeText);
                }
            }, 400);
            // Any edit re-enables the exact search that onEditorAction blocks while isSearching is
            // true.
            isSearching = false;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When more characters are removed than added, the user is correcting the text, so the
            // empty-result streak starts over.
            if (before > count) {
                emptyCount = 0;
            }

        }
    };

    /**
     * Set by an exact search and cleared only in afterTextChanged. Pressing Done again without
     * editing the text is therefore consumed and does nothing.
     */
    boolean isSearching = false;
    /**
     * Holds the last cleaned keyword. It is emptied after an exact search and after a failed
     * reply, so the same text can be searched again.
     */
    String lastQuery = "";

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (v.getId() == R.id.searchBox) {
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                if (isSearching) return true;

                isSearching = true;
                final String query = JusoUtil.collapseWhitespace(searchBox.getText().toString());

                // exact search
                lastQuery = "";

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (query == null || query.isEmpty()) {
                            queryText.setText("검색어: ");
                            queryText.setGravity(Gravity.LEFT);
                            adapter.setResult(null);
                            adapter.notifyDataSetChanged();
                        } else {
                            final SearchTask searchTask = new SearchTask();
                            // The fourth argument "search" makes doInBackground call the API in
                            // exact mode.
                            searchTask.execute(query, regionCode, pageSizeText, "search");
                        }
                    }
                }, 100);
                // The toast shows even when the query is empty and only the header is reset.
                Toast.makeText(context, "☞ 정밀검색으로 찾습니다.\n☞ 정확한 주소를 입력해야 합니다.", Toast.LENGTH_SHORT).show();
            }
        }
        // Returning true consumes every editor action on this view, including actions other than
        // Done and Next.
        return true;
    }

    /**
     * The arguments are the query, the client key, the page size as text, and an optional "search"
     * flag. The array length picks the call in doInBackground. This activity only passes three or
     * four arguments.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {

        String query;
        boolean exactSearch = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            query = strings[0];
            String result;
            switch (strings.length) {
                case 1: {
                    result = JusoUtil.searchLandApi(strings[0], null, pageSize, true);
                    break;
                }
                case 2: {
                    result = JusoUtil.searchLandApi(strings[0], strings[1], pageSize, true);
                    break;
                }
                case 3: {
                    try {
                        result = JusoUtil.searchLandApi(strings[0], strings[1], Integer.parseInt(strings[2]), true);
                    } catch (Exception e) {
                        // A page size that is not a number falls back to pageSize. The same call
                        // is then repeated.
                        result = JusoUtil.searchLandApi(strings[0], strings[1], pageSize, true);
                    }
                    break;
                }
                case 4: {
                    if ("search".equals(strings[3])) {
                        exactSearch = true;
                        // force exact mode
                        result = JusoUtil.searchLandApi(strings[0], strings[1], pageSize, false);
                    } else {
                        // A fourth argument other than "search" drops the client key and does a
                        // normal suggest search.
                        result = JusoUtil.searchLandApi(strings[0], null, pageSize, true);
                    }
                    break;
                }
                default: {
                    result = JusoUtil.searchLandApi(strings[0], null, pageSize, true);
                    break;
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            LandResult landResult = JusoUtil.parseSuggestResult(result);
            hasResults = false;

            if (landResult == null) {
                // On an unparsable reply the method returns before the adapter is touched, so the
                // previous results stay on screen.
                errorCount++;
                lastQuery = "";
                if (errorCount % 5 == 1) {
                    Toast.makeText(getApplicationContext(), "네트워크 상태가 좋지 않습니다", Toast.LENGTH_SHORT).show();
                }
                return;

            } else {
                errorCount = 0;

                helpView.setVisibility(View.INVISIBLE);
                listView.setVisibility(View.VISIBLE);

                // Error code 600 shows the update panel, whose button calls goUpdate, and hides
                // both the help and the list.
                if (landResult.errorcode == 600) {
                    inputManager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
                    updateView.setVisibility(View.VISIBLE);
                    helpView.setVisibility(View.INVISIBLE);
                    listView.setVisibility(View.INVISIBLE);

                } else {

                    /**
                     * 오타 의심 건수
                     */
                    if (landResult.totalcount == 0) {
                        emptyCount++;
                        // Shows the not-found dialog on the 5th, 10th and later consecutive empty
                        // results, and brings the help view back.
                        if (emptyCount % 5 == 0) {
                            JusoUtil.showJibunNotFoundDialog(context, query);
                            helpView.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        emptyCount = 0;
                        hasResults = true;
                        helpView.setVisibility(View.INVISIBLE);
                        listView.setVisibility(View.VISIBLE);
                    }
                }

                /**
                 * 주소 카운트
                 */
                if (landResult.totalcount > landResult.count) {
                    // When the server holds more matches than it returned, the header shows
                    // "returned/total". For example, 50 of 1234 reads "50/1,234 건", because %,d
                    // adds thousands separators.
                    queryText.setText(JusoUtil.fromHtml(String
                            .format("<font color='#af0000'>%s</font> ▷ %,d/%,d 건%s",
                                    landResult.query, landResult.count,
                                    landResult.totalcount, exactSearch ? " (정밀검색)" : "")));
                } else {
                    queryText.setText(JusoUtil.fromHtml(String.format(
                            "<font color='#af0000'>%s</font> ▷ %,d 건%s",
                            landResult.query, landResult.count, exactSearch ? " (정밀검색)" : "")));
                }

                queryText.setGravity(Gravity.CENTER);

            }

            //adapter data 갱신
            adapter.setResult(landResult);
            adapter.notifyDataSetChanged();


            //ListView default collapse all
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (listView.isGroupExpanded(i)) {
                    listView.collapseGroup(i);
                }
            }

            //ListView auto expand
            if (landResult.count > 0) {
                // Only small result sets, 30 or fewer in total, open their first group
                // automatically.
                if (landResult.totalcount <= 30) {
                    listView.expandGroup(0);
                }
            }

            //ListView scroll Top
            listView.setSelection(0);

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    public void goUpdate(View v) {
        // Opens the update address from the string resources in whichever app handles it.
        Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getString(R.string.app_update)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void goMap(View v) {
    }

    /**
     * The button version of speech input. Unlike startSpeechRecognition, it leaves the header text
     * unchanged. Its result arrives in onActivityResult under request code 100.
     */
    public void speechToJuso(View view) {
        // 입력한 텍스트를 지운다.
        searchBox.setText("");
        helpView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);

        inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        // 인텐트를 정의한다.
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "주소를 말씀하세요");

        try {
            startActivityForResult(speechIntent, 100);
        } catch (ActivityNotFoundException e) {
            // If the device has no recognizer, the mic button is hidden so the user cannot try
            // again.
            micButton.setVisibility(View.GONE);
            Toast.makeText(getApplicationContext(), "이 단말기는 음성인식을 지원하지 않습니다", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Runs when the activity was launched with the speech extra. It resets the screen and asks
     * specifically for a lot-number address.
     */
    private void startSpeechRecognition() {
        // 입력한 텍스트를 지운다.
        searchBox.setText("");
        helpView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        queryText.setText(getString(R.string.add_favorite));
        queryText.setGravity(Gravity.RIGHT);

        inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        // 인텐트를 정의한다.
        speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "지번 주소를 말씀하세요");

        try {
            // 인스턴스와 함께 startActivityForResult()를 호출한다.
            startActivityForResult(speechIntent, 100);
        } catch (ActivityNotFoundException e) {
            micButton.setVisibility(View.GONE);
            Toast.makeText(context, "이 단말기는 음성인식을 지원하지 않습니다", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Removes the last "번지" only when a digit comes right before it. "12번지" becomes "12", and
     * "12번지3" becomes "12 3". A "번지" at the very start, or after a non-digit, is left as is. Empty
     * input returns null, which the text watcher treats as "clear the results".
     */
    private String removeBunji(String query) {
        if (query == null || query.isEmpty()) {
            return null;
        }

        int qLen = query.length();
        int idx = query.lastIndexOf("번지");
        if (idx > 0) {
            if (Character.isDigit(query.charAt(idx - 1))) {
                if (idx + 2 < qLen) {
                    query = query.substring(0, idx) + " "
                            + query.substring(idx + 2);
                } else {
                    query = query.substring(0, idx);
                }
            }
        }
        return query;
    }

}
