/*
 * Shows the device's position on a Google map, draws a red search circle around it and lists
 * nearby addresses in an expandable list. A position reaches the shared latLng field from location
 * updates, from goCurrentLocation or from the onMapLongClick callback. The radius comes from the seek bar.
 * searchAt turns latLng and radius into a coordinate string, redraws the map and starts a
 * JusoSearchTask, whose result refills resultAdapter on the main thread. onCreate wires views and
 * listeners, onStart checks network and permission before starting location updates, and onStop
 * stops them and saves the request counter.
 */
package kr.co.dortavik.s9juso;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Locale;

import base.BaseActivity;
import kr.co.dortavik.ez_juso.R;

public class GpsGoogleMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener {

    Context context;
    TextView providerText;
    /**
     * Accepts "lat,lng" with latitude 33–38 and longitude 124–131, each with 4–10 decimals, plus
     * an optional third field of 5–9, 10–999 or 1000. searchAt formats with seven decimals, so a
     * position such as 37.5665,126.978 becomes "37.5665000,126.9780000" and matches.
     */
    String coordinatePattern = "3[3-8]\\.\\d{4,10},1(2[4-9]|3[0-1])\\.\\d{4,10}(,(1000|[1-9]\\d{1,2}|[5-9]))?";
    /**
     * Last coordinate string built by searchAt; onPostExecute copies it into each parsed result so
     * the list knows which point it was searched around.
     */
    String coordinate = null;
    String regionCode = null;
    boolean searched;
    TextView searchedQueryText;
    ViewGroup waitLayout;
    ViewGroup mapLayout;
    LatLng latLng;


    /**
     * Runs the address lookup off the main thread and applies the result to the list in
     * onPostExecute, which runs on the main thread.
     */
    class JusoSearchTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String resultJson;
            // Picks the JusoUtil call by argument count. searchAt always passes four arguments,
            // so case 4 is the one normally taken, with the default searchType "100" parsed to
            // 100.
            switch (strings.length) {
                case 1:
                    resultJson = JusoUtil.suggestAddress(strings[0]);
                    break;
                case 2:
                    resultJson = JusoUtil.suggestAddressInRegion(strings[0], strings[1]);
                    break;
                case 3:
                    resultJson = JusoUtil.suggestAddressInArea(strings[0], strings[1], strings[2]);
                    break;
                case 4:
                    try {
                        resultJson = JusoUtil.suggestAddressWithCount(strings[0], strings[1], strings[2], Integer.parseInt(strings[3]));
                    }
                    catch (Exception ex) {
                        // If the fourth argument is not a number, the same first three arguments
                        // are retried as a plain area search, so a bad count never leaves the task
                        // without a result.
                        resultJson = JusoUtil.suggestAddressInArea(strings[0], strings[1], strings[2]);
                    }
                    break;
                default:
                    resultJson = JusoUtil.suggestAddress(strings[0]);
            }
            return resultJson;
        }

        @Override
        protected void onPostExecute(String resultJson) {
            JusoResult parsedResult = JusoUtil.parseSearchResult(resultJson);
            // A null parse means the reply was missing or unreadable, so it is reported as a
            // network problem and the list keeps its old contents.
            if (parsedResult == null) {
                // 주소를 파싱할 수 없음
                Toast.makeText(context,
                        "네트워크 상태가 좋지 않습니다", Toast.LENGTH_LONG)
                        .show();
                JusoUtil.connectionThread.useAlternate().wakeUp();
                searched = false;
                return;
            }

            searched = true;
            parsedResult.coordinate = coordinate;
            // An empty result is still applied below, so the list is cleared rather than showing
            // addresses from a previous point.
            if (parsedResult.count == 0) {
                Toast.makeText(context,
                        "주변에 주소를 찾을 수 없습니다\n반경 500m 로 검색해 보세요", Toast.LENGTH_LONG)
                        .show();
            }

            // Shows "shown/total" only when the server had more matches than it returned; for
            // example, 20 of 1234 renders as "▷ 20/1,234 건".
            if (parsedResult.totalcount > parsedResult.count) {
                searchedQueryText.setText(String.format("▷ %,d/%,d 건", parsedResult.count, parsedResult.totalcount));
            }
            else {
                searchedQueryText.setText(String.format("▷ %,d 건", parsedResult.count));
            }

            resultAdapter.setResult(parsedResult);
            resultAdapter.notifyDataSetChanged();
            // Groups expanded for the previous result would otherwise stay expanded on whatever
            // items now occupy those positions.
            for (int i=0; i<resultAdapter.getGroupCount(); i++) {
                if (resultList.isGroupExpanded(i)) {
                    resultList.collapseGroup(i);
                }
            }
            resultList.setSelection(0);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Filled from the tapped item's "lat,lng" in the group click listener and used only to place
     * that item's marker.
     */
    double targetLatitude = 0;
    double targetLongitude = 0;
    android.location.Location lastLocation = null;
    boolean userPicked = false;  // 사용자가 지도에서 설정한 위치
    ImageView currentLocationButton = null;
    ImageView userLocationButton = null;
    String searchType = "100";
    float zoomLevel = 15.0f;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Seek bar value, always snapped to a multiple of 100. The searched distance adds
     * radiusOffset, so the default 200 searches 300 m.
     */
    int radius = 200;
    /**
     * Radius of the last committed search; onStopTrackingTouch searches again only when the
     * released value differs from it.
     */
    int lastRadius = 200;
    int radiusOffset = 100;
    String radiusPrefKey = "progress";
    SeekBar radiusSeekBar;
    TextView meterText;

    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Incremented for every location result, including results that are ignored; an updateCount of
     * 1 is what makes searchAt report a search from the first fix.
     */
    private int updateCount = 0;
    /**
     * Set when a seek bar release changes the radius, so the next searchAt shows the "radius
     * changed" message; searchAt resets it after use.
     */
    private boolean boundaryChanged=false;

    /**
     * Location results past this count stop triggering searches; goCurrentLocation raises it to
     * Integer.MAX_VALUE, so following the device never stops after that.
     */
    private int maxUpdates = 100;

    ExpandableListView resultList;
    GeoListAdapter resultAdapter;

    private GoogleMap googleMap;

    /**
     * Clears userPicked so location updates drive searches again. It searches at once only if a
     * fix has already arrived; otherwise the next location result does it.
     */
    public void goCurrentLocation(View v) {
        userPicked = false;
        if (null != lastLocation) {
            providerText.setText(String.format("%s / %d %s",
                    JusoUtil.logDateFormat.format(lastLocation.getTime()), updateCount, "current"));
            latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
            searchAt(radius, searchType);
        }
        maxUpdates =  Integer.MAX_VALUE;
        userLocationButton.setVisibility(View.GONE);
        currentLocationButton.setVisibility(View.VISIBLE);
    }

    public synchronized void searchAt(int radius, String searchType) {
        // The searched distance is the seek bar radius plus the offset; for example, radius 100
        // gives 200 m and zoom 16.
        int distance = radius+radiusOffset;
        if (null==latLng) {
            Toast.makeText(this,"현재 단말기의 GPS 정보를 알 수 없습니다", Toast.LENGTH_SHORT).show();
            return;
        }
        zoomLevel = zoomForRadius(distance);
        coordinate = String.format(Locale.US, "%.7f,%.7f", latLng.latitude, latLng.longitude);
        // For a point outside the accepted box, the map is still shown with a marker, but no
        // search runs and no circle is drawn.
        if (!coordinate.matches(coordinatePattern)) {
            if (null != googleMap) {
                // 지도 이동
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(latLng).title("Here")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
            }
            waitLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);
            Toast.makeText(this,
                    "대한민국 내의 좌표가 아닙니다", Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        try {

            searchedQueryText.setText(coordinate);

            if (null != googleMap) {
                // 지도 이동
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                googleMap.clear();
                googleMap.addMarker(new MarkerOptions().position(latLng).title("Here")
                        .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

                googleMap.addCircle(new CircleOptions()
                        .center(latLng)
                        .radius(distance)
                        .strokeColor(Color.RED)
                        .strokeWidth(3));
            }

            // The four arguments are "lat,lng,distance", the client key, null and the search type,
            // which sends JusoSearchTask down its count-based branch.
            new JusoSearchTask().execute(coordinate + "," + distance, regionCode, null, searchType);
            waitLayout.setVisibility(View.GONE);
            mapLayout.setVisibility(View.VISIBLE);

            // Only one message is shown, chosen in this order: radius change, user-chosen point,
            // first location fix, then a later location change.
            if (boundaryChanged) {
                boundaryChanged = false;
                Toast.makeText(context,
                        "반경이 변경되어 주소를 다시 찾았습니다.", Toast.LENGTH_SHORT).show();
            }
            else if (userPicked) {
                Toast.makeText(context,
                        "변경한 위치로 주소를 찾았습니다.", Toast.LENGTH_SHORT).show();
            }
            else {
                if (updateCount == 1) {
                    Toast.makeText(context,
                            "현재 위치를 기준으로 주소를 찾았습니다.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(context,
                            "위치가 변경되어 주소를 다시 찾았습니다.", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (RuntimeException rex) {
            finish();
        }
        catch (Exception ex) {
            finish();
        }
    }

    @Override
    public void onMapLongClick(LatLng location) {
        latLng = location;
        userPicked = true;
        providerText.setText(String.format("%s / %s",   // 사용자 지정
                JusoUtil.logDateFormat.format(System.currentTimeMillis()), "user"));
        searchAt(radius, searchType);
        currentLocationButton.setVisibility(View.GONE);
        userLocationButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        googleMap.setOnMapLongClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gmapsugg);
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // The saved radius, or 200 if none, seeds both radius and lastRadius, so the first seek
        // bar release at the same value does not search again.
        radius = prefs.getInt(radiusPrefKey,200);
        lastRadius = radius;
        // The static counter is reloaded only when it is still zero, so a value already counted in
        // this process is not overwritten; onStop saves it back.
        if (0 == JusoUtil.requestCounter)
            JusoUtil.requestCounter = prefs.getInt(JusoUtil.requestType, 0);

        resultList = findViewById(R.id.el_list);
        searchedQueryText = (TextView) findViewById(R.id.searchedQuery);
        radiusSeekBar = (SeekBar) findViewById(R.id.seekBar);
        radiusSeekBar.setProgress(radius);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            radiusSeekBar.getProgressDrawable().setColorFilter(
                    getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
            radiusSeekBar.getThumb().setColorFilter(
                    getResources().getColor(R.color.colorPrimary), android.graphics.PorterDuff.Mode.SRC_IN);
        }

        meterText = (TextView) findViewById(R.id.meter);
        // The label shows the searched distance, which is the radius plus the offset, not the raw
        // seek bar value.
        meterText.setText(radius+ radiusOffset+"m");
        try {
            // Any failure here is ignored, which leaves googleMap null and the screen working as a
            // list only.
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.gpsmap);
            mapFragment.getMapAsync(this);
        }
        catch (Exception e) {}
        waitLayout = findViewById(R.id.gpswait);
        mapLayout = findViewById(R.id.showmap);

        regionCode = JusoUtil.buildClientKey(context);
        resultAdapter = new GeoListAdapter(context, null);
        resultList.setAdapter(resultAdapter);

        providerText = findViewById(R.id.gps_provider);
        currentLocationButton = findViewById(R.id.currentLocation);
        userLocationButton = findViewById(R.id.userLocation);

        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = new LocationRequest()
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .setSmallestDisplacement(100.0f)
                .setInterval(5*60*1000)
                .setFastestInterval(1*60*1000); // 5분 ~ 1분

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The count rises before the checks, so ignored results still count toward
                // maxUpdates.
                updateCount++;
                lastLocation = locationResult.getLastLocation();
                // A fix drives a search only while the user has not picked a point and the update
                // limit has not been passed.
                if (!userPicked && lastLocation != null && updateCount <= maxUpdates) {
                    latLng = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                    searchAt(radius, searchType);
                    providerText.setText(String.format("%s / %d %s",
                            JusoUtil.logDateFormat.format(lastLocation.getTime()), updateCount, "updated"));
                }
            }
        };

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        resultList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                JusoItem jusoItem = resultAdapter.getItem(groupPosition);

                // The item's coordinate must split into exactly two numbers; anything else leaves
                // the map as it is and lets the group expand normally.
                if (null != jusoItem.coordinate && null != googleMap) {
                    String[] coords = jusoItem.coordinate.split(",");
                    if (coords.length != 2) {
                        return false;
                    }
                    try {
                        targetLatitude = Double.parseDouble(coords[0]);
                        targetLongitude = Double.parseDouble(coords[1]);
                    }
                    catch (Exception ex) {
                        return false;
                    }

                    // Redraws the current-position marker and circle, then adds a second marker at
                    // the tapped address, titled with its doro value.
                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions().position(latLng).title("현위치")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
                    googleMap.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(radius + radiusOffset)
                            .strokeColor(Color.RED)
                            .strokeWidth(3));
                    LatLng target = new LatLng(targetLatitude, targetLongitude);
                    googleMap.addMarker(new MarkerOptions().position(target).title(jusoItem.doro));
                }
                // Returning false lets ExpandableListView expand or collapse the group as usual.
                return false;
            }
        });

        resultList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
                // The item is looked up by its group position; the child position is not used.
                JusoItem jusoItem = resultAdapter.getItem(groupPosition);

                // The detail screen still opens when the coordinate is invalid; the toast only
                // warns that it has no position.
                if (!JusoUtil.isValidCoordinate(jusoItem.coordinate)) {
                    Toast.makeText(context, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
                }
                Intent detailIntent = new Intent(context, DetailActivity.class);
                detailIntent.putExtra("jusoitem",  jusoItem);
                startActivity(detailIntent);

                return false;
            }
        });

        resultList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long selectedId) {
                boolean returnValue = false;

                // Both branches act on the item of the pressed row's group.
                int itemType = ExpandableListView.getPackedPositionType(selectedId);
                int groupPosition = ExpandableListView.getPackedPositionGroup(selectedId);
                JusoItem selectedItem = resultAdapter.getItem(groupPosition);

                // A long press on a child shares the address text and a long press on a group adds
                // it to favorites. Returning true consumes the press so no normal click follows.
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    JusoUtil.shareAddress(selectedItem.getTextJuso(), context);
                    returnValue = true;
                }
                else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {  // 즐겨찾기로 추가
                    addFavorite(selectedItem);
                    returnValue = true;
                }
                return returnValue;
            }
        });

        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Snaps to the nearest 100; for example, progress 149 gives round(1.49) = 1 and
                // radius 100, and 150 gives 200.
                radius = 100 * Math.round(progress/100f);

                if (null == latLng)
                    return;

                try {
                    meterText.setText(radius + radiusOffset + "m");

                    // While dragging, only the circle is redrawn. The zoom is capped at 15 so a
                    // wider circle stays in view, and searching waits until release.
                    if (zoomLevel > 15) {
                        // up to level 15
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
                    }

                    googleMap.clear();
                    googleMap.addMarker(new MarkerOptions().position(latLng).title("Here")
                            .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));

                    googleMap.addCircle(new CircleOptions()
                            .center(latLng)
                            .radius(radius + radiusOffset)
                            .strokeColor(Color.RED)
                            .strokeWidth(3));
                }
                catch (Exception ex) { }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    // Moves the thumb onto the snapped value so the bar agrees with radius.
                    seekBar.setProgress(radius);
                    if (lastRadius != radius) {
                        lastRadius = radius;
                        boundaryChanged = true;
                        searchAt(radius, searchType);
                        // The new radius is saved only after a changed search, so the next
                        // onCreate starts from it.
                        prefsEditor.putInt(radiusPrefKey, radius);
                        prefsEditor.commit();
                    }
                    else {
                        // update zoom level & map center
                        if (null != latLng) {
                            // For an unchanged radius, only the map view is reset to match the
                            // current distance.
                            zoomLevel = zoomForRadius(radius + radiusOffset);
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoomLevel));
                        }
                    }

                }
                catch (Exception ex) {
                }
            }
        });

        JusoUtil.sendLog("map");
    }

    /**
     * Only distances of exactly 100 and 200 get closer zooms, 17 and 16; every other distance uses
     * 15. With the 100 offset, these cases match radius 0 and radius 100.
     */
    float zoomForRadius(int distance) {
        float zoomLevel;
        switch (distance) {
            case 100:
                zoomLevel = 17.0f;
                break;
            case 200:
                zoomLevel = 16.0f;
                break;
            default:
                zoomLevel = 15.0f;
                break;
        }

        return zoomLevel;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The item ids 0, 1, 3 and 6 are the values onOptionsItemSelected switches on.
        menu.add(0, 0, 0, "홈").setIcon(R.drawable.ic_menu_home);
        menu.add(0, 1, 0, "주소찾기 (자동완성)").setIcon(R.drawable.ic_find_blue);
        menu.add(0, 3, 0, "주소찾기 (검색/수동)").setIcon(R.drawable.ic_find_green);
        menu.add(0, 6, 0, "즐겨찾기").setIcon(R.drawable.ic_favorite_red);

        return  true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        switch (item.getItemId()) {
            case 0: // 메인
                intent = new Intent(context, MainActivity.class);
                // CLEAR_TOP with SINGLE_TOP brings an existing instance of the target forward and
                // removes the activities above it, instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  //TOP 옵션
                startActivity(intent);
                break;

            case 1: // 새주소 찾기
                intent = new Intent(context, SuggActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  //TOP 옵션
                startActivity(intent);
                break;

            case 2: // GPS 지도
                intent = new Intent(context, GpsGoogleMapActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  //TOP 옵션
                startActivity(intent);
                break;

            case 3: // 새주소 찾기
                intent = new Intent(context, SearchActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  //TOP 옵션
                startActivity(intent);
                break;

            case 6: // 즐겨찾기
                intent = new Intent(context, FavoriteActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);  //TOP 옵션
                startActivity(intent);
                break;

            default:
                break;
        }

        // The parent's handling still runs after navigation, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * A false result from addItem is reported as the item already being in favorites.
     */
    private void addFavorite(JusoItem jusoItem) {
        FavoriteDao jusoDao = new FavoriteDao(context);
        jusoDao.open();
        boolean added = jusoDao.addItem(jusoItem);
        jusoDao.close();
        if (added)
            Toast.makeText(context, "즐겨찾기에 등록되었습니다", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(context, "즐겨찾기에 이미 있습니다", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Without a network connection the search cannot work, so the activity closes before
        // location updates start.
        if (!JusoUtil.isNetworkConnected(this)) {
            Toast.makeText(context,
                    "네트워크 연결이 모두 꺼져 있습니다", Toast.LENGTH_LONG)
                    .show();
            finish();
            return;
        }

        // Runtime permission exists only from Android M; on older versions the install-time grant
        // is assumed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "GPS 사용 권한이 없습니다", Toast.LENGTH_LONG).show();
                finish();
                return;
            }
        }

        JusoUtil.initServers(this);

        try {
            locationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        }
        catch (SecurityException se) {
            // Reached if permission is withdrawn between the check above and the request.
            Toast.makeText(context, "GPS 사용 권한이 없습니다(1)", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        locationClient.removeLocationUpdates(locationCallback);
        JusoUtil.connectionThread.pause();
        // Saves the request counter so onCreate can restore it in a later process.
        prefsEditor.putInt(JusoUtil.requestType, JusoUtil.requestCounter);
        prefsEditor.commit();
    }
}
