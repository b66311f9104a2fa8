/*
 * Shows the land (jibun) parcels related to one road address, passed in as the "jusoitem" extra.
 * onCreate checks the item, wires the expandable list to an initially empty LandInfoListAdapter,
 * and, when online, schedules RJibunFetchTask. The task calls JusoUtil.requestRjibun off the UI
 * thread with the item's number and the client key. onPostExecute parses the reply and either
 * fills the list or turns the error code into a message. Tapping a child opens the detail screen
 * when the parcel has valid coordinates; long presses share or copy the address.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import kr.co.dortavik.ez_juso.R;
import base.BaseActivity;

/**
 * 관련 토지(지번) 정보 조회 액티비티
 */

public class RJibunSuggestActivity extends BaseActivity {

    ExpandableListView listView;
    LandInfoListAdapter adapter;
    TextView queryView;
    TextView messageView;
    Context context;
    /**
     * Taken from jusoItem.juso_no and sent as the first argument of each request. If it is null,
     * the activity finishes before any view is set up.
     */
    String jusoNo;
    /**
     * Built once in onCreate and sent as the second request argument.
     */
    String clientCode = null;
    Handler handler = new Handler();
    JusoItem jusoItem = null;

    public void goBack(View v) {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rjibun);
        jusoItem = (JusoItem) getIntent().getSerializableExtra("jusoitem");
        jusoNo = jusoItem.juso_no;
        if (jusoNo == null) {
            finish();
            return;
        }
        context = this;
        listView = (ExpandableListView) findViewById(R.id.el_list);
        queryView = (TextView) findViewById(R.id.searchedQuery);
        messageView = (TextView) findViewById(R.id.rjibun_message);
        queryView.setText(String.format("%s %s\n관련 토지 정보 (참고용으로만 사용하세요)", jusoItem.shortSido, jusoItem.doro));
        clientCode = JusoUtil.buildClientKey(context);
        // Starts with null data; rows appear only after setData in onPostExecute.
        adapter = new LandInfoListAdapter(context, null);
        listView.setAdapter(adapter);
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // The group position selects the LandInfo, so every child row of a group opens
                // that group's parcel. doro_juso is built from the full sido, not shortSido,
                // before the item goes to the detail screen.
                LandInfo item = adapter.getLand(groupPosition);
                item.doro_juso = jusoItem.sido + " " + jusoItem.doro;
                if (JusoUtil.isValidCoordinate(item.latlng)) {
                    Intent intent = new Intent(context, LandDetailActivity.class);
                    intent.putExtra("rjibunitem", item);
                    startActivity(intent);

                } else {
                    Toast.makeText(context, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // id is a packed position. A long press on a child shares the text form of the
                // address, one on a group copies the address, and any other type returns false so
                // default handling runs.
                int itemType = ExpandableListView.getPackedPositionType(id);
                int groupPosition = ExpandableListView.getPackedPositionGroup(id);
                LandInfo item = adapter.getLand(groupPosition);
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    JusoUtil.shareAddress(item.getTextJuso(), context);
                    return true;
                } else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
                    JusoUtil.copyAddress(item.getJuso(), context);
                    return true;
                } else {
                    return false;
                }
            }
        });

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Status bar color can be set only from Lollipop; here it becomes opaque black.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xFF000000);
        }

        // Offline, the activity shows the settings dialog and finishes without fetching.
        if (!JusoUtil.isNetworkConnected(this)) {
            JusoUtil.showWifiSettingsDialog(this, false);
            finish();
        } else {
            fetchRjibun();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.jusoItem == null || this.jusoNo == null) {
            finish();
        }
    }

    private void fetchRjibun() {
        // Copied into a final local for the Runnable. Posting with a 10 ms delay starts the task
        // on a later message-loop turn, after onCreate has returned.
        final String jusoNo = this.jusoNo;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                new RJibunFetchTask().execute(jusoNo, clientCode);
            }
        }, 10);
    }

    private class RJibunFetchTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // params[0] is jusoNo and params[1] is clientCode, in the order passed to execute.
            return JusoUtil.requestRjibun(params[0], params[1]);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result means nothing usable came back, which is reported as no server
            // response.
            LandResponse response = JusoUtil.parseGeoResult(s);

            if (response == null) {
                queryView.setText(String.format("%s %s", jusoItem.shortSido, jusoItem.doro));
                messageView.setText("서버에서 응답이 없습니다.");
                return;
            }

            // 404 means no related land, 500 a server error, 100 the server is busy with work, and
            // 0 success; any other code shows the server's own message.
            switch (response.errorcode) {
                case HttpURLConnection.HTTP_NOT_FOUND: {
                    queryView.setText(String.format("%s %s", jusoItem.shortSido, jusoItem.doro));
                    messageView.setText("관련토지 정보를 찾을 수 없습니다.\n\n관련지번이 잘못 되었을 수 있으니\n\n해당 지자체에 문의하시기 바랍니다");
                    return;
                }
                case HttpURLConnection.HTTP_INTERNAL_ERROR: {
                    queryView.setText(String.format("%s %s", jusoItem.shortSido, jusoItem.doro));
                    messageView.setText("서버 오류입니다. \n\n메일로 알려주시면 고맙겠습니다.");
                    return;
                }
                case 100: {
                    queryView.setText(String.format("%s %s", jusoItem.shortSido, jusoItem.doro));
                    messageView.setText("서버 작업 중입니다. 잠시 후에 사용해 주세요.");
                    return;
                }
                case 0: {
                    LandInfo[] results = response.lands;
                    if (results != null) {
                        // %,d adds grouping separators, so 1234 results print as "1,234".
                        queryView.setText(String.format("%s %s\n관련 토지 정보 %,d 건 (참고용으로만 사용하세요)", jusoItem.shortSido, jusoItem.doro, results.length));
                        messageView.setVisibility(View.GONE);
                        adapter.setData(response);
                        adapter.notifyDataSetChanged();
                        // Expands only the first 10 groups and collapses the rest if they are
                        // open. For example, with 15 groups, 0–9 are expanded and 10–14 are
                        // closed.
                        for (int i = 0; i < adapter.getGroupCount(); i++) {
                            if(i<10){
                                listView.expandGroup(i);
                            }else{
                                if(listView.isGroupExpanded(i)){
                                    listView.collapseGroup(i);
                                }
                            }
                        }
                        listView.setSelection(0);
                    } else {
                        // A success code with a null lands array is treated the same as not found.
                        queryView.setText(String.format("%s %s\n관련 토지 정보를 찾을 수 없습니다.", jusoItem.shortSido, jusoItem.doro));
                        messageView.setText("관련토지 정보를 찾을 수 없습니다.");
                    }
                    return;
                }
                default: {
                    queryView.setText(String.format("%s %s", jusoItem.shortSido, jusoItem.doro));
                    messageView.setText(response.message);
                    return;
                }
            }
        }
    }
}
