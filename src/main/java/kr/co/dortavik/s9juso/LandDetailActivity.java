/*
 * Shows the details of one land parcel: its address, parcel number, owner, area and coordinate,
 * plus a map of where it is. onCreate fills a LandItem from either of two intent extras, parses
 * its "lat,lng" text into latitude, longitude and hasLocation, and asks the map fragment for its
 * map. When the map is ready, the camera moves to that point and a background task fetches the
 * parcel's outline by its id. The outline is drawn if it arrives, and a single marker is placed
 * otherwise. The button handlers copy or share address fields, or hand the coordinate to outside
 * map apps through URIs, and every route handler first checks hasLocation.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.gson.Gson;

import java.net.URLEncoder;
import java.util.List;

import base.BaseActivity;
import kr.co.dortavik.ez_juso.R;

public class LandDetailActivity extends BaseActivity implements OnMapReadyCallback {
    private GoogleMap map;
    Context context = this;
    LandItem landItem = null;
    LandInfo rjibunItem = null;
    double latitude = 0, longitude = 0;
    boolean hasLocation = false;
    float zoom = 16;

    // Picks a map zoom level from the land area: larger lots get a wider view.
    private float zoomFor(String esize) {
	// Worked example: "3200" is not above 20000, 5000 or 1000 in turn... it is above 1000, so the
	// zoom is 17. Exactly "20000" falls to the next test and gives 16, and text that does not
	// parse also gives 16.
	float size;
	try {
	    size = Float.parseFloat(esize);
	} catch (Exception e) {
	    return 16f;
	}
	if (size > 20000) return 15f;
	if (size > 5000) return 16f;
	if (size > 1000) return 17f;
	if (size > 500) return 18f;
	return 19f;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
	// Until hasLocation is set, latitude and longitude stay 0, so the first camera move can point
	// at 0,0; the polygon task may later move the camera again.
	map = googleMap;
	LatLng position = new LatLng(latitude, longitude);
	map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoom));
	new LoadPolygonTask().execute(landItem.id);
    }

    public void changeHybridMap(View v) {
	// Sets the satellite map type, and skips the call if that type is already shown.
	if (map.getMapType() != GoogleMap.MAP_TYPE_SATELLITE) map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
    }

    public void changeNormalMap(View v) {
	if (map.getMapType() != GoogleMap.MAP_TYPE_NORMAL) map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
    }

    public void copyAll(View v) {
	JusoUtil.copyAddressWithLabel(landItem.getTextJuso(), "전체주소가", context);
    }

    public void copyCoordinate(View v) {
	JusoUtil.copyAddressWithLabel(landItem.latlng, "좌표가", context);
    }

    public void copyDoro(View v) {
	JusoUtil.copyAddressWithLabel(landItem.doro, "도로명주소가", context);
    }

    public void copyJibun(View v) {
	JusoUtil.copyAddressWithLabel(landItem.juso, "지번주소가", context);
    }

    public void copyPNU(View v) {
	JusoUtil.copyAddressWithLabel(landItem.id, "PNU가", context);
    }

    public void gotoBack(View v) {
	finish();
    }

    public void gotoCar(View v) {
	if (!hasLocation) {
	    Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
	    return;
	}
	// Builds a route URI with an empty start and the raw "lat,lng" text as the end. gotoPublic and
	// gotoWalk build the same URI and differ only in the by= value.
	StringBuilder sb = new StringBuilder(64);
	sb.append("daummaps://route?");
	sb.append("sp=").append("").append("&");
	sb.append("ep=").append(landItem.latlng).append("&");
	sb.append("by=").append("CAR");
	try {
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
	    i.setPackage(getString(R.string.daummappackage));
	    // A null resolve means no installed activity in the package named by the daummappackage
	    // resource handles the URI. That case, and any exception from building the intent, both
	    // lead to the install dialog.
	    if (i.resolveActivity(getPackageManager()) != null) {
		startActivity(i);
	    } else {
		JusoUtil.showKakaoMapInstallDialog(this, false);
	    }
	} catch (Exception e) {
	    JusoUtil.showKakaoMapInstallDialog(this, false);
	}
    }

    public void gotoHome(View v) {
	Intent intent = new Intent(context, MainActivity.class);
	// CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front and removes the
	// activities above it, instead of stacking a new copy.
	intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	startActivity(intent);
    }

    public void gotoMap(View v) {
	if (!hasLocation){
	    Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
	    return;
	}
	// No package is set, so any app that handles geo: URIs may open it; "37.5,127.0" becomes
	// "geo:37.5,127.0".
	String strUri = "geo:" + landItem.latlng;
	try {
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strUri));
	    if (i.resolveActivity(getPackageManager()) != null) {
		startActivity(i);
	    } else {
		Toast.makeText(context,  "지도앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
	    }
	} catch (Exception e) {
	    Toast.makeText(context,  "지도앱을 실행 할 수 없습니다.", Toast.LENGTH_SHORT).show();
	}
    }

    public void gotoNaver(View v) {
	if (!hasLocation){
	    Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
	    return;
	}
	// The name stays "O" only if encoding the jibun address throws; otherwise it holds the UTF-8
	// URL-encoded address.
	String name = "O";
	try {
	    name = URLEncoder.encode(landItem.juso, "UTF-8");
	} catch (Exception e) {}
	StringBuilder sb = new StringBuilder(64);
	sb.append("nmap://place?");
	sb.append("lat=").append(latitude).append("&");
	sb.append("lng=").append(longitude).append("&");
	sb.append("name=").append(name).append("&");
	sb.append("zoom=").append(19).append("&");
	sb.append("appname=").append("kr.co.dortavik.ez_juso");
	try {
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
	    i.setPackage(getString(R.string.navermappackage));
	    if (i.resolveActivity(getPackageManager()) != null) {
		startActivity(i);
	    } else {
		JusoUtil.showNaverMapInstallDialog(this, false);
	    }
	} catch (Exception e) {
	    JusoUtil.showNaverMapInstallDialog(this, false);
	}
    }

    public void gotoPublic(View v) {
	if (!hasLocation){
	    Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
	    return;
	}
	StringBuilder sb = new StringBuilder(64);
	sb.append("daummaps://route?");
	sb.append("sp=").append("").append("&");
	sb.append("ep=").append(landItem.latlng).append("&");
	sb.append("by=").append("PUBLICTRANSIT");
	try {
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
	    i.setPackage(getString(R.string.daummappackage));
	    if (i.resolveActivity(getPackageManager()) != null) {
		startActivity(i);
	    } else {
		JusoUtil.showKakaoMapInstallDialog(this, false);
	    }
	} catch (Exception e) {
	    JusoUtil.showKakaoMapInstallDialog(this, false);
	}
    }

    public void gotoRoadView(View v) {
	if (!hasLocation){
	    Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
	    return;
	}
	StringBuilder sb = new StringBuilder(64);
	sb.append("daummaps://roadView?");
	sb.append("p=").append(landItem.latlng);
	try {
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
	    i.setPackage(getString(R.string.daummappackage));
	    if (i.resolveActivity(getPackageManager()) != null) {
		startActivity(i);
	    } else {
	    JusoUtil.showKakaoMapInstallDialog(this, false);
	}
	} catch (Exception e) {
	    JusoUtil.showKakaoMapInstallDialog(this, false);
	}
    }

    public void gotoTmap(View v) {
	if (!hasLocation){
	    Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
	    return;
	}
	StringBuilder sb = new StringBuilder(64);
	try {
	    sb.append("tmap://route?");
	    // goalx takes the longitude and goaly the latitude, the reverse of the lat/lng order used
	    // elsewhere.
	    sb.append("goalx=").append(longitude).append("&");
	    sb.append("goaly=").append(latitude).append("&");
	    // The encoding sits inside the try block, so an encoding failure shows the "cannot run"
	    // toast rather than the "not found" one.
	    sb.append("goalname=").append(URLEncoder.encode(landItem.juso, "UTF-8"));
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
	    if (i.resolveActivity(getPackageManager()) != null) {
		startActivity(i);
	    } else {
		Toast.makeText(context,  "Tmap을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
	    }
	} catch (Exception e) {
	    Toast.makeText(context,  "Tmap을 실행 할 수 없습니다.", Toast.LENGTH_LONG).show();
	}
    }

    public void gotoWalk(View v) {
	if (!hasLocation){
	    Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
	    return;
	}
	StringBuilder sb = new StringBuilder(64);
	sb.append("daummaps://route?");
	sb.append("sp=").append("").append("&");
	sb.append("ep=").append(landItem.latlng).append("&");
	sb.append("by=").append("FOOT");
	try {
	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(sb.toString()));
	    i.setPackage(getString(R.string.daummappackage));
	    if (i.resolveActivity(getPackageManager()) != null) {
		startActivity(i);
	    } else {
		JusoUtil.showKakaoMapInstallDialog(this, false);
	    }
	} catch (Exception e) {
	    JusoUtil.showKakaoMapInstallDialog(this, false);
	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_detail_land);
	Intent intent = getIntent();
	// A full LandItem is preferred. Failing that, a LandInfo is copied field by field into a new
	// LandItem, and if neither extra is present the activity closes. That return means landItem is
	// never null in the code after this.
	landItem = (LandItem) intent.getSerializableExtra("landitem");
	if (landItem == null) {
	    rjibunItem = (LandInfo) intent.getSerializableExtra("rjibunitem");
	    if (rjibunItem == null) {
		finish();
		return;
	    } else {
		landItem = new LandItem();
		landItem.id = rjibunItem.pnu_no;
		landItem.bookname = rjibunItem.book_nm;
		landItem.date = rjibunItem.basic_dt;
		landItem.latlng = rjibunItem.latlng;
		landItem.size = String.valueOf(rjibunItem.land_sz);
		landItem.oname = rjibunItem.owner_nm;
		landItem.ocount = String.valueOf(rjibunItem.share_no);
		// The jibun address is the sido joined to jb_juso with one space; area and share count
		// become text through String.valueOf.
		landItem.juso = rjibunItem.sido + " " + rjibunItem.jb_juso;
		landItem.lname = rjibunItem.land_used_nm;
		landItem.doro = rjibunItem.doro_juso;
	    }
	}
	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	    getWindow().setStatusBarColor(0xff000000);
	}

	TextView lname = (TextView) findViewById(R.id.lname);
	TextView jibun = (TextView) findViewById(R.id.jibun);
	TextView bookname = (TextView) findViewById(R.id.bookname);
	TextView pnu = (TextView) findViewById(R.id.pnu);
	TextView date = (TextView) findViewById(R.id.date);
	TextView latlng = (TextView) findViewById(R.id.latlng);
	TextView oname = (TextView) findViewById(R.id.oname);
	TextView size = (TextView) findViewById(R.id.size);

	String buildname = landItem.buildname;
	// A building name takes the road-address row first. With no building name and a null doro the
	// whole row is hidden. A non-null doro is shown in that row and also retitles the screen.
	if (buildname != null && !buildname.isEmpty()){
	    TextView doro = (TextView) findViewById(R.id.doro);
	    doro.setText(landItem.buildname);
	}else if(landItem.doro == null){
	    ViewGroup doroView = (ViewGroup) findViewById(R.id.doroview);
	    doroView.setVisibility(View.GONE);
	} else {
	    TextView doro = (TextView) findViewById(R.id.doro);
	    doro.setText(landItem.doro);
	    TextView title = (TextView) findViewById(R.id.title);
	    title.setText(R.string.rjibun_detail);
	}
	lname.setText(landItem.lname);
	jibun.setText(landItem.juso);
	bookname.setText(landItem.bookname);
	pnu.setText(landItem.id);
	date.setText(landItem.date);
	latlng.setText(landItem.latlng);
	// The owner count is appended in parentheses unless it is exactly "0", so "3" gives "owner
	// (3)".
	oname.setText(
		landItem.oname +
		(!"0".equals(landItem.ocount)  ? " (" + landItem.ocount + ")" : ""));
	try {
	    // "1234.5" is shown as "1,234.5"; text that does not parse as a float is shown as it is.
	    size.setText(String.format("%,.1f", Float.parseFloat(landItem.size)));
	} catch (Exception e) {
	    size.setText(landItem.size);
	}
	zoom = zoomFor(landItem.size);
	if (landItem.latlng != null) {
	    // Only text that splits into exactly two parts is used: "37.5,127.0" gives latitude 37.5
	    // and longitude 127.0. hasLocation is set only after both parts parse. If the first part
	    // parses and the second throws, latitude keeps its new value but hasLocation stays false.
	    String[] parts = landItem.latlng.split(",");
	    if (parts.length == 2) {
		try  {
		    latitude = Double.parseDouble(parts[0]);
		    longitude = Double.parseDouble(parts[1]);
		    hasLocation = true;
		} catch (Exception e) {}
	    }
	}
	try {
	    // If finding the fragment or the getMapAsync call throws, the exception is swallowed and
	    // onMapReady never runs, so neither the outline nor the marker is ever drawn.
	    SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
	    mapFragment.getMapAsync(this);
	} catch (Exception e) {
	}
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	// Item id 0 is the one onOptionsItemSelected matches to open the home screen.
	menu.add(0, 0, 0, "홈").setIcon(R.drawable.ic_menu_home);
	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
	int itemId = item.getItemId();
	if (itemId == 0) {
	    Intent intent = new Intent(context, MainActivity.class);
	    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	    startActivity(intent);
	}
	return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
	super.onResume();
	// This runs on every resume, not just the first, so losing the network while the screen is
	// away closes it on return.
	if (!JusoUtil.isNetworkConnected(this)) {
	    Toast.makeText(this, "네트워크 상태가 좋지 않습니다\n지도를 보기위해 네트워크 연결이 필요합니다", Toast.LENGTH_SHORT).show();
	    finish();
	    return;
	}

    }

    public void sendAll(View v) {
	JusoUtil.shareAddress(landItem.getTextJuso(), context);
    }

    private class LoadPolygonTask extends AsyncTask<String, Void, String> {
	@Override
	protected String doInBackground(String... params) {
	    // Runs off the main thread and fetches the shape text for the parcel id (PNU) passed in
	    // from onMapReady.
	    return JusoUtil.searchGeocode(params[0]);
	}

	@Override
	protected void onPostExecute(String result) {
	    try {
		Gson gson = new Gson();
		// Gson returns null for a null input string, so a failed fetch makes shape null. The next
		// line then throws and drops to the marker fallback.
		GeoShape shape = gson.fromJson(result, GeoShape.class);
		// An outline with fewer than four points returns at once, with neither a polygon nor a
		// marker drawn.
		if (shape.polygon.size() < 4) return;

		PolygonOptions options = new PolygonOptions()
			.strokeColor(Color.RED);
		for(List<Double> item : shape.polygon) {
		    // Each point is read as a list with latitude at index 0 and longitude at index 1.
		    LatLng ll = new LatLng(item.get(0), item.get(1));
		    options.add(ll);
		}
		map.addPolygon(options);
		// After drawing, the camera is centered on the shape's center point at the same zoom
		// instead of the parsed coordinate.
		LatLng latLng = new LatLng(shape.center.get(0), shape.center.get(1));
		map.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, zoom));
		return;
	    } catch (Exception e){
	    }
	    // Without shape data (no reply, or an error object in its place), fall back to a single
	    // marker at the parsed coordinate.
	    if (hasLocation) {
		// The marker is placed only when a coordinate was parsed; without one the map shows
		// nothing at all.
		LatLng latLng = new LatLng(latitude, longitude);
		map.addMarker(new MarkerOptions().position(latLng));
	    }
	}
    }
}
