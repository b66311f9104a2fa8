/*
 * An address autocomplete screen that searches as the user types. Each edit to the search box is
 * cleaned, debounced by 400 ms on the main-thread handler and handed to a SearchTask, which calls
 * request() off the main thread and renders the parsed reply into the expandable list and the
 * count line. The text watcher, the keyboard's done/search action and the task's result share
 * lastQuery, emptyCount and errorCount to decide when to search again, when to warn about the
 * network and when to offer the not-found dialog. Subclasses change only request() or the
 * suggestWhileTyping flag. JusoUtil.requestCounter is read from preferences once per process and
 * written back in onStop.
 */
package kr.co.dortavik.s9juso;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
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
 * 도로명 주소 자동완성: 입력하는 대로 주소를 찾는다.
 * SearchActivity, SuggEnglishActivity, SuggCoordActivity는 이 화면에서 요청만 바꾼다.
 */
public class SuggActivity extends BaseActivity implements TextView.OnEditorActionListener {

    ViewGroup helpView;
    ExpandableListView listView;
    EditText searchBox;
    JusoListAdapter adapter;
    Context context;
    TextView queryText;
    ImageView micButton;
    InputMethodManager inputManager;
    SharedPreferences prefs;
    /**
     * Created when the activity is constructed on the main thread, so debounced searches run
     * there; removeCallbacksAndMessages(null) drops every pending search at once.
     */
    Handler handler = new Handler();

    /**
     * Counts consecutive replies with zero results; every fifth one opens the not-found dialog. It
     * is reset by a non-empty reply or by any edit that shortens the text.
     */
    int emptyCount = 0;
    /**
     * Counts consecutive replies that could not be parsed; the network toast shows on the 1st,
     * 6th, 11th and later such failures (errorCount % 5 == 1).
     */
    int errorCount = 0;
    /**
     * Filled in onCreate from JusoUtil.buildClientKey and passed unchanged to every request().
     */
    String regionCode = null;
    /**
     * Holds the cleaned keyword of the last search scheduled while typing. It is reset to "" after
     * a failed reply or a keyboard search, so the same text is searched again next time.
     */
    String lastQuery = "";
    /**
     * Set from the "speech" extra and consumed once in onStart.
     */
    boolean startSpeech = false;
    // 검색 기준 좌표 (SuggCoordActivity), 목록에 거리가 표시된다
    String coordinate = null;
    // 입력하는 대로 찾기; SearchActivity는 키보드의 완료로만 찾는다
    boolean suggestWhileTyping = true;

    /**
     * 화면마다 다른 요청
     */
    String request(String query) {
        // Default request for the typing screens; subclasses override only this to change what is
        // searched.
        return JusoUtil.suggestAddressInRegion(query, regionCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sugg);
        context = this;
        startSpeech = getIntent().getBooleanExtra("speech", false);

        listView = findViewById(R.id.el_list);
        helpView = findViewById(R.id.help_suggest);
        micButton = findViewById(R.id.mic);
        queryText = findViewById(R.id.searchedQuery);
        searchBox = findViewById(R.id.searchBox);
        searchBox.setOnEditorActionListener(this);
        searchBox.addTextChangedListener(textWatcher);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Must be set before any search can run, since every request() reads regionCode.
        regionCode = JusoUtil.buildClientKey(context);
        // The adapter starts with no result, so the list stays empty until the first reply
        // arrives.
        adapter = new JusoListAdapter(context, null);
        listView.setAdapter(adapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                // A tap on the expanded child opens the details of its group's item; returning
                // false leaves the click unconsumed.
                Intent intent = new Intent(context, DetailActivity.class);
                intent.putExtra("jusoitem", adapter.getItem(groupPosition));
                startActivity(intent);
                return false;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The id of a long click in an ExpandableListView is a packed position: its type
                // tells a child row from a group row, and its group index picks the item.
                int itemType = ExpandableListView.getPackedPositionType(id);
                JusoItem item = adapter.getItem(ExpandableListView.getPackedPositionGroup(id));
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    JusoUtil.shareAddress(item.getTextJuso(), context);
                    return true;
                } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    // The favorites store is opened and closed around each single add; addItem's
                    // result chooses between the "added" toast and the "already there" toast.
                    FavoriteDao dao = new FavoriteDao(context);
                    dao.open();
                    boolean added = dao.addItem(item);
                    dao.close();
                    Toast.makeText(context, added ? "즐겨찾기에 등록되었습니다" : "즐겨찾기에 이미 있습니다", Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }
        });

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // requestCounter is static, so a count already held in this process is kept, and only a
        // fresh 0 is replaced by the stored value.
        if (JusoUtil.requestCounter == 0) {
            JusoUtil.requestCounter = prefs.getInt(JusoUtil.requestType, 0);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Wi-Fi settings dialog is shown when there is no network, but startup goes on
        // regardless.
        if (!JusoUtil.isNetworkConnected(this)) {
            JusoUtil.showWifiSettingsDialog(this, false);
        }
        JusoUtil.initServers(this);
        // The flag is cleared before launching the recognizer, because returning from it calls
        // onStart again and would otherwise relaunch it.
        if (startSpeech) {
            startSpeech = false;
            speechToJuso(null);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // commit() writes synchronously, so the counter is stored before the activity is fully
        // stopped.
        prefs.edit().putInt(JusoUtil.requestType, JusoUtil.requestCounter).commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 100 matches the one speechToJuso passes to startActivityForResult.
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Setting the text fires the text watcher, so on typing screens the first recognized
            // phrase is searched automatically; SearchActivity still waits for the keyboard
            // action.
            searchBox.setText(thingsYouSaid.get(0));
        }
    }

    public void clearSearchBox(View view) {
        // Clearing the text also passes through the watcher, which clears the list after the
        // debounce because the cleaned keyword changes.
        searchBox.setText("");
        helpView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // With no query the count line shows the add_clipboard string, right-aligned until the
        // next result re-centres it.
        queryText.setText(getString(R.string.add_clipboard));
        queryText.setGravity(Gravity.RIGHT);
        inputManager.showSoftInput(searchBox, InputMethodManager.SHOW_FORCED);
    }

    public void speechToJuso(View view) {
        searchBox.setText("");
        helpView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
        // The keyboard is hidden so it does not cover the recognizer's prompt.
        inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

        Intent speechIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechIntent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ko-KR");
        speechIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, "주소를 말씀하세요");
        try {
            // If no activity handles speech recognition, the mic button is removed for the rest of
            // this screen's life.
            startActivityForResult(speechIntent, 100);
        } catch (ActivityNotFoundException e) {
            micButton.setVisibility(View.GONE);
            Toast.makeText(context, "이 단말기는 음성인식을 지원하지 않습니다", Toast.LENGTH_SHORT).show();
        }
    }

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
            // SearchActivity turns this off, so its text is searched only through onEditorAction.
            if (!suggestWhileTyping) return;
            String textQuery = editable.toString();
            String clearQuery = JusoUtil.cleanKeyword(textQuery, false);
            // The comparison uses the cleaned keyword, so edits that leave it unchanged schedule
            // nothing, while the search itself sends the space-normalized raw text.
            if (lastQuery.equals(clearQuery)) return;
            lastQuery = clearQuery;

            final String query = JusoUtil.normalizeSpaces(textQuery);
            // Only the last edit within 400 ms is searched: typing three letters 100 ms apart
            // cancels the first two and searches once, 400 ms after the third.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A null from normalizeSpaces clears the list instead of searching.
                    if (query == null) {
                        adapter.setResult(null);
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    new SearchTask().execute(query);
                }
            }, 400);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // When the text gets shorter (before > count), the typo count restarts, so deleting a
            // mistyped part does not push the user toward the not-found dialog.
            if (before > count) {
                emptyCount = 0;
            }
        }
    };

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the done and search keys start a search, yet true is returned for every action, so
        // no action reaches the default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
            final String query = JusoUtil.collapseWhitespace(searchBox.getText().toString());
            // Resetting lastQuery and dropping pending debounced searches makes this explicit
            // search the latest one.
            lastQuery = "";
            handler.removeCallbacksAndMessages(null);
            if (query == null || query.isEmpty()) {
                adapter.setResult(null);
                adapter.notifyDataSetChanged();
            } else {
                new SearchTask().execute(query);
            }
            inputManager.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);
        }
        return true;
    }

    /**
     * The query is stored in doInBackground and read in onPostExecute; AsyncTask runs the latter
     * on the main thread after the former finishes, so the field is visible there.
     */
    private class SearchTask extends AsyncTask<String, Void, String> {
        String query;

        @Override
        protected String doInBackground(String... strings) {
            query = strings[0];
            return request(query);
        }

        @Override
        protected void onPostExecute(String result) {
            JusoResult jusoResult = JusoUtil.parseSearchResult(result);
            // A null parse is counted as a network failure, and the list keeps its previous
            // contents.
            if (jusoResult == null) {
                errorCount++;
                lastQuery = "";
                if (errorCount % 5 == 1) {
                    Toast.makeText(getApplicationContext(), "네트워크 상태가 좋지 않습니다", Toast.LENGTH_SHORT).show();
                }
                // Tells JusoUtil.connectionThread to use its alternate and wakes it, before
                // returning without touching the list.
                JusoUtil.connectionThread.useAlternate().wakeUp();
                return;
            }
            errorCount = 0;
            // The coordinate is null on every screen except SuggCoordActivity, which sets it; with
            // it set the list shows distances.
            jusoResult.coordinate = coordinate;
            helpView.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);

            // 오타 의심 건수
            if (jusoResult.totalcount == 0) {
                emptyCount++;
                // On the fifth consecutive empty reply the dialog opens and the help view replaces
                // the empty list.
                if (emptyCount % 5 == 0) {
                    JusoUtil.showAddressNotFoundDialog(context, query);
                    helpView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.INVISIBLE);
                }
            } else {
                emptyCount = 0;
            }

            // The number of shown items is less than the total, so both are printed with grouping:
            // count 20 of totalcount 1234 gives "query ▷ 20/1,234 건".
            if (jusoResult.totalcount > jusoResult.count) {
                queryText.setText(JusoUtil.fromHtml(String.format("<font color='#af0000'>%s</font> ▷ %,d/%,d 건",
                        query, jusoResult.count, jusoResult.totalcount)));
            } else {
                queryText.setText(JusoUtil.fromHtml(String.format("<font color='#af0000'>%s</font> ▷ %,d 건",
                        query, jusoResult.count)));
            }
            queryText.setGravity(Gravity.CENTER);

            adapter.setResult(jusoResult);
            adapter.notifyDataSetChanged();
            // Groups expanded for the previous result are collapsed, so the new list starts
            // collapsed and scrolled to the top.
            for (int i = 0; i < adapter.getGroupCount(); i++) {
                if (listView.isGroupExpanded(i)) {
                    listView.collapseGroup(i);
                }
            }
            listView.setSelection(0);
        }
    }
}
