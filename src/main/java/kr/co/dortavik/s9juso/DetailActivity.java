/*
 * Shows one address record passed in the launching intent, lays its parts out in text views and
 * centres an embedded map on its coordinate. onCreate reads the record, finishes at once when it
 * is absent, and sets latitude, longitude and hasCoordinate before the map is requested, so that
 * onMapReady, which runs later, can read them. The button handlers then use the record to copy
 * text, share, save a favorite, or build URIs for external map and route apps. Each of those apps
 * is opened only when hasCoordinate is true. onResume closes the screen whenever the network is
 * down.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.net.URLEncoder;
import java.util.Locale;

import base.BaseActivity;
import kr.co.dortavik.ez_juso.R;

public class DetailActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener {
	private GoogleMap googleMap;
	Context context = this;
	JusoItem juso = null;
	/**
	 * Filled only in onCreate by splitting juso.coordinate as "lat,lon". The value stays 0 when
	 * there is no valid coordinate.
	 */
	double latitude = 0;
	double longitude = 0;
	/**
	 * Set once in onCreate from JusoUtil.isValidCoordinate. It gates the map marker and every
	 * handler that opens an external map app.
	 */
	boolean hasCoordinate = false;

	/**
	 * Opens a fresh DAO for this single insert and closes it again. A false result from addItem is
	 * reported to the user as a duplicate favorite.
	 */
	public void addFavorite(View view) {
		FavoriteDao dao = new FavoriteDao(context);
		dao.open();
		boolean result = dao.addItem(juso);
		dao.close();
		if (result) {
			Toast.makeText(context, "즐겨찾기에 등록되었습니다", Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(context, "즐겨찾기에 이미 있습니다", Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * Called after getMapAsync in onCreate, so it sees the coordinate fields that onCreate already
     * parsed. With a coordinate, it adds a marker and zooms to level 15; otherwise it falls back
     * to a fixed centre at zoom 6.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
		googleMap.setOnMapLongClickListener(this);
		LatLng latLng = null;
		/* 지도 팬(중심) 이동 */
		if (hasCoordinate) {
			latLng = new LatLng(latitude, longitude);
			/* 마커 추가 */
			MarkerOptions markerOptions = new MarkerOptions()
					.position(latLng)
					.title("Here");
			googleMap.addMarker(markerOptions);

			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));

		}
		else {
			googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(36.5052575, 127.2648609), 6));
		}
    }

	public void copyAll(View view) {
		String content = juso.getTextJuso();
		String label = "전체주소가";
		JusoUtil.copyAddressWithLabel(content, label, context);
	}

	public void copyCoordinate(View view) {
		String content = juso.coordinate;
		String label = "좌표가";
		JusoUtil.copyAddressWithLabel(content, label, context);
	}

	/**
	 * Builds a two-line text. When bname or hname is null, only that line's label is kept. For
	 * example, bname "A" with bcode "1" makes the first line end in "A (1)".
	 */
	public void copyDong(View view) {
		StringBuilder sb = new StringBuilder(80);
		sb.append("법정동: ");
		if (juso.bname != null) sb.append(juso.bname).append(" (").append(juso.bcode).append(")");
		sb.append("\n행정동: ");
		if (juso.hname != null) sb.append(juso.hname).append(" (").append(juso.hcode).append(")");
		String content = sb.toString();
		String label = "법정동/행정동이";
		JusoUtil.copyAddressWithLabel(content, label, context);
	}

	public void copyDoro(View view) {
		StringBuilder sb = new StringBuilder(40);
		sb.append(juso.zipcode).append("\n").append(juso.sido).append(" ").append(juso.doro);
		String content = sb.toString();
		String label = "도로명주소가";
		JusoUtil.copyAddressWithLabel(content, label, context);
	}

	/**
	 * Returns without copying anything when there is no English address. The text uses the same
	 * layout as the English line shown in onCreate: address, zipcode, then the country name.
	 */
	public void copyEngJuso(View view) {
		if (juso.english == null || juso.english.length() == 0) return;
		String content = juso.english + ", " + juso.zipcode + ", Republic of Korea";
		String label = "영어주소가";
		JusoUtil.copyAddressWithLabel(content, label, context);
	}

	public void copyJibun(View view) {
		String content = juso.sido + " " + juso.jibun;
		String label = "지번주소가";
		JusoUtil.copyAddressWithLabel(content, label, context);
	}

	public void copyPostcode(View view) {
		StringBuilder sb = new StringBuilder(20);
		sb.append(juso.parcelcode).append("\n").append(juso.postcode);
		String content = sb.toString();
		String label = "집배코드가";
		JusoUtil.copyAddressWithLabel(content, label, context);
	}

	public void copyZipcode(View view) {
		String content = juso.zipcode;
		String label = "우편번호가";
		JusoUtil.copyAddressWithLabel(content, label, context);
	}

	public void gotoBack(View view) {
		finish();
	}

	public void gotoCar(View view) {
		if (!hasCoordinate) {
			Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder sbUrl = new StringBuilder(64);
		sbUrl.append("daummaps://route?sp=&");
		sbUrl.append("ep=").append(juso.coordinate).append("&");
		sbUrl.append("by=CAR");
		try {
			Intent gomap = new Intent(Intent.ACTION_VIEW, Uri.parse(sbUrl.toString()));
			// Restricts the intent to the package named in the string resource. When
			// resolveActivity returns null, that app is not installed, so the install dialog is
			// shown instead.
			gomap.setPackage(getString(R.string.daummappackage));
			if (gomap.resolveActivity(getPackageManager()) != null) {
				startActivity(gomap);
			}
			else {
				JusoUtil.showKakaoMapInstallDialog(this, false);
			}
		}
		catch (Exception e) {
			JusoUtil.showKakaoMapInstallDialog(this, false);
		}
	}

	public void gotoHome(View view) {
		Intent home = new Intent(context, MainActivity.class);
		home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(home);
	}

	public void gotoLand(View view) {
		if (juso.juso_no == null) return;
		Intent go = new Intent(context, RJibunSuggestActivity.class);
		go.putExtra("jusoitem", juso);
		startActivity(go);
	}

	/**
	 * Uses a plain geo: URI without a package, so any installed map app may handle it. A toast is
	 * shown when none can.
	 */
	public void gotoMap(View view) {
		if (!hasCoordinate) {
			Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			Intent gomap = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + juso.coordinate));
			if (gomap.resolveActivity(getPackageManager()) != null) {
				startActivity(gomap);
			}
			else {
				Toast.makeText(context, "지도앱을 찾을 수 없습니다.", Toast.LENGTH_SHORT).show();
			}
		}
		catch (Exception e) {
			Toast.makeText(context, "지도앱을 실행 할 수 없습니다.", Toast.LENGTH_SHORT).show();
		}
	}

	public void gotoNaver(View view) {
		if (!hasCoordinate) {
			Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		// 대상 위치
		String finalAddress = juso.sido + " " + ((juso.gubun == JusoItem.DORO) ? juso.doro : juso.jibun);
		try {
			finalAddress = URLEncoder.encode(finalAddress, "UTF-8");
		}
		catch (Exception e) {
			// A fixed placeholder name replaces the address if UTF-8 encoding throws.
			finalAddress = "O";
		}
		// 앱 정보 등록
		final String appName = "appname=kr.co.dortavik.ez_juso";
		int zoomLevel = 19;
		// 명시적 인텐트로 네이버지도 앱을 실행한다.
		StringBuilder sbUrl = new StringBuilder(64);
		sbUrl.append("nmap://place?");
		// Takes the parsed doubles rather than the raw coordinate string, so a coordinate that
		// passed validation but failed to parse is sent as 0.
		sbUrl.append("lat=").append(latitude).append("&");
		sbUrl.append("lng=").append(longitude).append("&");
		sbUrl.append("name=").append(finalAddress).append("&");
		sbUrl.append("zoom=").append(zoomLevel).append("&");
		sbUrl.append(appName);
		try {
			Intent gomap = new Intent(Intent.ACTION_VIEW, Uri.parse(sbUrl.toString()));
			gomap.setPackage(getString(R.string.navermappackage));
			if (gomap.resolveActivity(getPackageManager()) != null) {
				startActivity(gomap);
			}
			else {
				JusoUtil.showNaverMapInstallDialog(this, false);
			}
		}
		catch (Exception e) {
			JusoUtil.showNaverMapInstallDialog(this, false);
		}
	}

	/**
	 * Same as gotoCar, except that by=PUBLICTRANSIT asks for a transit route.
	 */
	public void gotoPublic(View view) {
		if (!hasCoordinate) {
			Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder sbUrl = new StringBuilder(64);
		sbUrl.append("daummaps://route?sp=&");
		sbUrl.append("ep=").append(juso.coordinate).append("&");
		sbUrl.append("by=PUBLICTRANSIT");
		try {
			Intent gomap = new Intent(Intent.ACTION_VIEW, Uri.parse(sbUrl.toString()));
			gomap.setPackage(getString(R.string.daummappackage));
			if (gomap.resolveActivity(getPackageManager()) != null) {
				startActivity(gomap);
			}
			else {
				JusoUtil.showKakaoMapInstallDialog(this, false);
			}
		}
		catch (Exception e) {
			JusoUtil.showKakaoMapInstallDialog(this, false);
		}
	}

	/**
	 * Opens the same external app's road view at the stored coordinate string instead of a route.
	 */
	public void gotoRoadView(View view) {
		if (!hasCoordinate) {
			Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder sbUrl = new StringBuilder(64);
		sbUrl.append("daummaps://roadView?");
		sbUrl.append("p=").append(juso.coordinate);
		try {
			Intent gomap = new Intent(Intent.ACTION_VIEW, Uri.parse(sbUrl.toString()));
			gomap.setPackage(getString(R.string.daummappackage));
			if (gomap.resolveActivity(getPackageManager()) != null) {
				startActivity(gomap);
			}
			else {
				JusoUtil.showKakaoMapInstallDialog(this, false);
			}
		}
		catch (Exception e) {
			JusoUtil.showKakaoMapInstallDialog(this, false);
		}
	}

	/**
	 * The goal name is chosen like gotoNaver's, but without the sido prefix.
	 */
	public void gotoTmap(View view) {
		if (!hasCoordinate) {
			Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder finalAddress = new StringBuilder(64);
		String targetAddress = (juso.gubun == JusoItem.DORO) ? juso.doro : juso.jibun;
		// 명시적 인텐트로 Tmap 앱을 실행한다.
		try {
			// goalx carries the longitude and goaly the latitude, the reverse of the lat/lng order
			// used elsewhere. Because the encoding call is inside the try, an encoding failure
			// lands in the catch toast.
			finalAddress.append("tmap://route?")
					.append("goalx=").append(longitude).append("&")
					.append("goaly=").append(latitude).append("&")
					.append("goalname=").append(URLEncoder.encode(targetAddress, "UTF-8"));
			// No package is set here, so any app that handles this URI scheme can answer.
			Intent gomap = new Intent(Intent.ACTION_VIEW, Uri.parse(finalAddress.toString()));
			if (gomap.resolveActivity(getPackageManager()) != null) {
				startActivity(gomap);
			}
			else {
				Toast.makeText(context, "Tmap을 찾을 수 없습니다.", Toast.LENGTH_LONG).show();
			}
		}
		catch (Exception e) {
			Toast.makeText(context, "Tmap을 실행 할 수 없습니다.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Same as gotoCar, except that by=FOOT asks for a walking route.
	 */
	public void gotoWalk(View view) {
		if (!hasCoordinate) {
			Toast.makeText(this, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
			return;
		}
		StringBuilder sbUrl = new StringBuilder(64);
		sbUrl.append("daummaps://route?sp=&");
		sbUrl.append("ep=").append(juso.coordinate).append("&");
		sbUrl.append("by=FOOT");
		try {
			Intent gomap = new Intent(Intent.ACTION_VIEW, Uri.parse(sbUrl.toString()));
			gomap.setPackage(getString(R.string.daummappackage));
			if (gomap.resolveActivity(getPackageManager()) != null) {
				startActivity(gomap);
			}
			else {
				JusoUtil.showKakaoMapInstallDialog(this, false);
			}
		}
		catch (Exception e) {
			JusoUtil.showKakaoMapInstallDialog(this, false);
		}
	}

	@Override
	public void onMapLongClick(LatLng latLng) {
		// Locale.US keeps the decimal point a dot whatever the device language. For example, 37.5
		// and 127 become "37.500000,127.000000".
		String coordinate = String.format(Locale.US, "%f,%f", latLng.latitude, latLng.longitude);
		Toast.makeText(this, "지도에서 주소 검색", Toast.LENGTH_LONG).show();
		Intent go = new Intent(context, LongClickMapActivity.class);
		go.putExtra("coordinate", coordinate);
		// NEW_TASK starts the lookup screen in a new task.
		go.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(go);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);

		// 인텐트 처리
		Intent intent = getIntent();
		// Every handler reads juso without a null check, so finishing and returning here keeps
		// them from running on a missing record.
		juso = (JusoItem) intent.getSerializableExtra("jusoitem");
		if (juso == null) {
			finish();
			return;
		}

		// 컨트롤 핸들러
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		TextView zipcodeView = (TextView) findViewById(R.id.zipcode);
		TextView zipcd6View = (TextView) findViewById(R.id.zipcd6);
		TextView coordinateView = (TextView) findViewById(R.id.coordinate);
		TextView doroView = (TextView) findViewById(R.id.doro);
		TextView jibunView = (TextView) findViewById(R.id.jibun);
		TextView englishView = (TextView) findViewById(R.id.engjuso);
		TextView dongView = (TextView) findViewById(R.id.dong);
		TextView postcodeView = (TextView) findViewById(R.id.postcode);
		zipcodeView.setText(juso.zipcode);
		// Shows the old six-digit code only when it has exactly six characters. For example,
		// "123456" is shown as "(123-456)".
		if (juso.zipcd6 != null && juso.zipcd6.length() == 6) {
			zipcd6View.setVisibility(View.VISIBLE);
			zipcd6View.setText("(" + juso.zipcd6.substring(0, 3) + "-" + juso.zipcd6.substring(3, 6) + ")");
		}
		else {
			zipcd6View.setVisibility(View.GONE);
		}
		// 좌표가 유효한지 확인.
		if (JusoUtil.isValidCoordinate(juso.coordinate)) {
			coordinateView.setText("(" + juso.coordinate + ")");
			hasCoordinate = true;
		} else {
			coordinateView.setVisibility(View.GONE);
			hasCoordinate = false;
		}

		doroView.setText(juso.sido + " " + juso.doro);
		// For POSTBOX records, the icon texts change, the English, postcode and land sections are
		// hidden, and the jibun line is shown without sido.
		if (juso.gubun == JusoItem.POSTBOX) {
			((TextView) findViewById(R.id.icondoro)).setText("사");
			((TextView) findViewById(R.id.iconjibun)).setText("번");
			findViewById(R.id.englishLayout).setVisibility(View.GONE);
			findViewById(R.id.postcodeLayout).setVisibility(View.GONE);
			findViewById(R.id.goLand).setVisibility(View.GONE);
			jibunView.setText(juso.jibun);
		}
		else {
			jibunView.setText(juso.sido + " " + juso.jibun);
		}
		if (juso.english != null) {
			englishView.setText(juso.english + ", " + juso.zipcode + ", Republic of Korea");
		}

		StringBuilder sb = new StringBuilder(100);
		sb.append("법정동: ");
		if (juso.bname != null) {
			sb.append(juso.bname).append(" (").append(juso.bcode).append(")");
		}
		sb.append("\n");
		sb.append("행정동: ");
		if (juso.hname != null) {
			sb.append(juso.hname).append(" (").append(juso.hcode).append(")");
		}
		dongView.setText(sb.toString());
		if (juso.parcelcode != null) {
			postcodeView.setText(juso.parcelcode + "\n" + juso.postcode);
		}
		if (hasCoordinate) {
			// Expects "lat,lon". Any other number of parts, or a parse error, leaves latitude and
			// longitude at 0 while hasCoordinate stays true.
			String[] arr = juso.coordinate.split(",");
			if (arr.length == 2) {
				try {
					latitude = Double.parseDouble(arr[0]);
					longitude = Double.parseDouble(arr[1]);
				}
				catch (Exception e) {
				}
			}
		}

		// When the map fragment cannot be found or cast, the exception is swallowed and onMapReady
		// never runs, so no map is shown.
		try {
			SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map);
			mapFragment.getMapAsync(this);
		} catch (Exception e){

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 and 6 must match the cases in onOptionsItemSelected.
		menu.add(Menu.NONE, 0, Menu.NONE, "홈").setIcon(R.drawable.ic_menu_home);
		menu.add(Menu.NONE, 6, Menu.NONE, "즐겨찾기").setIcon(R.drawable.ic_favorite_red);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case 0:{
				Intent home = new Intent(context, MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses an existing home instance and drops the screens
				// above it, instead of stacking a new one.
				home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(home);
				break;
			}
			case 6:{
				Intent favorite = new Intent(context, FavoriteActivity.class);
				favorite.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(favorite);
				break;
			}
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
		// Runs on every resume, not just the first, so losing the network while the user is away
		// closes this screen on return.
		if (!JusoUtil.isNetworkConnected(this)) {
			Toast.makeText(this, "네트워크 상태가 좋지 않습니다\n지도를 보기위해 네트워크 연결이 필요합니다",
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Shares the same full-address text that copyAll copies.
	 */
	public void sendAll(View view) {
		String text = juso.getTextJuso();
		JusoUtil.shareAddress(text, context);
	}
}
