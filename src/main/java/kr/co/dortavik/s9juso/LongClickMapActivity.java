/*
 * Shows a map around the coordinate passed in the "coordinate" extra, searches for addresses
 * within a radius of it, and lists the results in an expandable list. The first search runs once
 * the map is ready. Each long press on the map moves the center and searches again, and releasing
 * the seek bar on a new radius does the same and stores that radius in shared preferences. Every
 * search goes through searchAround, which redraws the center marker and circle and starts a
 * SearchTask whose result fills the adapter. Group clicks mark a result on the map, child clicks
 * open its details, and long presses share the result or save it as a favorite.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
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

public class LongClickMapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener {

	private GoogleMap map;
	SeekBar radiusSeekBar;
	Context context;
	GeoListAdapter adapter;
	TextView searchedQueryText, gpsProviderText, meterText;
	ViewGroup mapView, waitView;
	ExpandableListView listView;
	/**
	 * Accepts "A,B" or "A,B,R". A lies between 33 and 38 and B between 124 and 131, each with 4 to
	 * 10 decimals, and the optional R is 5 to 9, 10 to 999 or 1000. searchAround only sends a
	 * request when its formatted coordinate matches.
	 */
	String coordinatePattern = "3[3-8]\\.\\d{4,10},1(2[4-9]|3[0-1])\\.\\d{4,10}(,(1000|[1-9]\\d{1,2}|[5-9]))?";
	String coordinateText=null, clientInfo=null;
	/**
	 * Set by group clicks and used only to place the destination marker.
	 */
	double destLatitude=0, destLongitude=0;
	/**
	 * Center of the search; it starts from the intent extra and is replaced by each map long
	 * press.
	 */
	LatLng position;
	ImageView currentLocationIcon = null, userLocationIcon = null;
	boolean hasSearchResult;
	/**
	 * Sent as the fourth SearchTask parameter, which doInBackground parses into an integer.
	 */
	String defaultSource = "100";
	float zoomLevel = 15.0f;
	/**
	 * Seek bar value snapped to multiples of 100. The radius that is drawn and searched is this
	 * plus radiusOffset, so progress 200 means 300 m.
	 */
	int radiusProgress = 200;
	/**
	 * Progress of the last search that was started, compared on seek bar release to skip a repeat
	 * search.
	 */
	int lastRadius = 200;
	int radiusOffset = 100;
	SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    String progressKey = "progress";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_gmapsugg);
	    context=this;
	    Intent intent=getIntent();
	    // parseCoordinate returns null unless the extra has two or three comma-separated fields
	    // whose first two parse as numbers, so a missing or malformed extra closes the activity
	    // here.
	    position=parseCoordinate(intent.getStringExtra("coordinate"));
	    if (position==null) {
	    	Toast.makeText(this, "잘못된 접근입니다.", Toast.LENGTH_LONG).show();
	    	finish();
	    	return;
		}
	    
	    prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefsEditor = prefs.edit();
        // Restores the radius the user last released the seek bar on, defaulting to 200, and marks
        // it as already searched.
        radiusProgress = prefs.getInt(progressKey, 200);
        lastRadius = radiusProgress;
	    
	    listView=(ExpandableListView)findViewById(R.id.el_list);
	    searchedQueryText = (TextView) findViewById(R.id.searchedQuery);
	    
	    radiusSeekBar=(SeekBar)findViewById(R.id.seekBar);
        radiusSeekBar.setProgress(radiusProgress);
        meterText=(TextView)findViewById(R.id.meter);
        meterText.setText((radiusProgress+radiusOffset)+"m");
        // Tinting is limited to API 16 and above because SeekBar.getThumb() only exists from that
        // level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
        	radiusSeekBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        	radiusSeekBar.getThumb().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        }
	    
	    // Any failure to find the fragment or request the map is swallowed. onMapReady is then
	    // never called, so no search starts and the wait view stays shown.
	    try {
	    	SupportMapFragment smf=(SupportMapFragment)getSupportFragmentManager().findFragmentById(R.id.gpsmap);
			smf.getMapAsync(this);
		} catch (Exception e1) {
		}
	    waitView=(ViewGroup)findViewById(R.id.gpswait);
	    mapView=(ViewGroup)findViewById(R.id.showmap);
	    // Built once and passed as the second parameter of every search.
	    clientInfo=JusoUtil.buildClientKey(context);
	    adapter=new GeoListAdapter(context, null);
	    listView.setAdapter(adapter);
	    gpsProviderText=(TextView)findViewById(R.id.gps_provider);
	    gpsProviderText.setTextColor(0xefffffff);
	    gpsProviderText.setText("Map long-touch");
	    currentLocationIcon = (ImageView) findViewById(R.id.currentLocation);
		userLocationIcon = (ImageView) findViewById(R.id.userLocation);
		currentLocationIcon.setVisibility(View.GONE);
		userLocationIcon.setVisibility(View.VISIBLE);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

	    listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			// Parses the item's coordinate as exactly two comma-separated numbers. A null
			// coordinate or another field count adds nothing, and a parse failure returns early.
			// Every path returns false, so the list still expands or collapses the group.
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				JusoItem juso=adapter.getItem(groupPosition);
				String target=juso.coordinate;
				if (target!=null) {
					String[] parsed=target.split(",");
					if (parsed.length==2) {
						try {
							destLatitude=Double.parseDouble(parsed[0]);
							destLongitude=Double.parseDouble(parsed[1]);
						} catch (Exception e) {
							return false;
						}
						// Redraws the center marker and radius circle, then adds a marker at the
						// parsed point titled with the item's doro field.
						map.clear();
						map.addMarker(new MarkerOptions().position(position).title("현위치").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
						map.addCircle(new CircleOptions().center(position).radius(radiusProgress+radiusOffset).strokeColor(Color.RED).strokeWidth(3) );

						LatLng dest=new LatLng(destLatitude, destLongitude);
				    	map.addMarker(new MarkerOptions().position(dest).title(juso.doro));
					} else return false;
				}
				return false;
			}
		});

	    listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
				JusoItem juso=adapter.getItem(groupPosition);
				// A coordinate that fails the check only triggers a warning; the detail screen
				// still opens.
				if (!JusoUtil.isValidCoordinate(juso.coordinate)) {
					Toast.makeText(context, "해당 주소는 좌표 정보가 없습니다", Toast.LENGTH_SHORT).show();
				}
				Intent intent=new Intent(context, DetailActivity.class);
		        intent.putExtra("jusoitem", juso);
		        startActivity(intent);
		        
				return false;
			}
		});
	    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The id is a packed position, so its type tells a header row from a detail row.
				// Returning true for either row consumes the press, so no click follows.
				int itemType = ExpandableListView.getPackedPositionType(id);
				int groupPosition = ExpandableListView.getPackedPositionGroup(id);
				JusoItem juso=adapter.getItem(groupPosition);
				if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					JusoUtil.shareAddress(juso.getTextJuso(), context);
					return true;
				} else if (itemType == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {
					addToFavorites(juso);
					return true;
				}
				return false;
			}
		});
	    radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
	    	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// snap the radius to steps of 100
				radiusProgress = Math.round((float)progress/100) * 100;
				if(position==null) return;
				meterText.setText(radiusProgress+radiusOffset+"m");
				// Zooms out to 15 only when a smaller radius had zoomed further in, so the wider
				// circle stays in view while dragging.
				if (zoomLevel > 15.0f) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 15f));
				}
				map.clear();
				map.addMarker(new MarkerOptions().position(position).title("Here").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
				map.addCircle(new CircleOptions().center(position).radius(radiusProgress+radiusOffset).strokeColor(Color.RED).strokeWidth(3) );
			}
	    	public void onStartTrackingTouch(SeekBar seekBar) {

			}
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Moves the thumb onto the snapped value so the bar matches the radius in use.
				seekBar.setProgress(radiusProgress);
				// Only a changed radius triggers a new search and gets persisted. Releasing on the
				// same value just recenters the camera at the zoom for that radius.
				if(lastRadius != radiusProgress) {
					lastRadius = radiusProgress;
					searchAround(radiusProgress, defaultSource);
					prefsEditor.putInt(progressKey, radiusProgress);
					prefsEditor.commit();
				} else {
					zoomLevel = zoomForRadius(radiusProgress + radiusOffset);
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
				}
			}
		});
	}

	public void goCurrentLocation(View view) {}
	/**
	 * Accepts two or three fields and ignores the third. Any number format error returns null
	 * instead of throwing.
	 */
	private LatLng parseCoordinate(String coordinate) {
		try {
			if (coordinate==null) return null;
			String[] coordSet=coordinate.split(",");
			double lat, lon;
			if (coordSet.length==2||coordSet.length==3) {
				lat=Double.parseDouble(coordSet[0]);
		        lon=Double.parseDouble(coordSet[1]);
		        return new LatLng(lat, lon);
			}
			return null;
		} catch (Exception e) {
			return null;
		}
    }
	@Override
	public void onMapReady(GoogleMap map) {
		// Storing the map before searching lets searchAround draw markers; this call runs the
		// first search for the initial coordinate.
		this.map = map;
		map.setOnMapLongClickListener(this);
		searchAround(radiusProgress,defaultSource);
	}
	/**
	 * Adds radiusOffset first, so the zoom, the circle and the request all use the offset value.
	 * For example, progress 100 gives 200 m and zoom 16.
	 */
	public synchronized void searchAround(int radius, String source) {
		int offsetradius = radius + radiusOffset;
		if (position!=null) {
			zoomLevel = zoomForRadius(offsetradius);
			// Formats latitude and longitude of the position to seven decimals joined by a comma. The result must
			// match coordinatePattern before any request is sent.
			coordinateText = String.format(Locale.US, "%.7f,%.7f", position.latitude, position.longitude);
			if(coordinateText.matches(coordinatePattern)) {
				try {
					searchedQueryText.setText(coordinateText);
					if (map!=null) {
						map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
						map.clear();
						map.addMarker(new MarkerOptions().position(position).title("Here").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
						map.addCircle(new CircleOptions().center(position).radius(offsetradius).strokeColor(Color.RED).strokeWidth(3) );
					}
					// The request carries four parameters: the coordinate with the radius
					// appended, the client key, null and the source, so doInBackground takes its
					// four-argument branch. The wait view is hidden right after the task starts,
					// not when it finishes.
					new SearchTask().execute(coordinateText + "," + offsetradius, clientInfo, null, source);
					waitView.setVisibility(View.GONE);
					mapView.setVisibility(View.VISIBLE);
				} catch (RuntimeException e1) {
					finish();
				} catch (Exception e2) {
					finish();
				}
			} else {
				// Out-of-range coordinates still show the map and center marker but send no
				// request, leaving the previous list in place.
				if (map!=null) {
					map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, zoomLevel));
					map.clear();
					map.addMarker(new MarkerOptions().position(position).title("Here").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE)));
				}
				waitView.setVisibility(View.GONE);
				mapView.setVisibility(View.VISIBLE);
				Toast.makeText(this, "대한민국 내의 좌표가 아닙니다", Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, "현재 단말기의 GPS 정보를 알 수 없습니다", Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onMapLongClick(LatLng latLng) {
		// The pressed point becomes the new center for this search and for all later seek bar
		// searches.
		position = latLng;
		searchAround(radiusProgress,defaultSource);
	}
	private void addToFavorites(JusoItem juso) {
		// The favorites store is opened and closed on each call. When addItem returns false, the
		// toast reports that the address is already saved.
		FavoriteDao favorite = new FavoriteDao( context );
		favorite.open();
		boolean isadded=favorite.addItem(juso);
		favorite.close();
		if (isadded) Toast.makeText(context, "즐겨찾기에 등록되었습니다", Toast.LENGTH_SHORT).show();
		else Toast.makeText(context, "즐겨찾기에 이미 있습니다", Toast.LENGTH_SHORT).show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids must match the cases in onOptionsItemSelected.
		menu.add(0, 0, 0, "홈").setIcon(R.drawable.ic_menu_home);
		menu.add(0, 1, 0, "주소찾기 (자동완성)").setIcon(R.drawable.ic_find_blue);
		menu.add(0, 3, 0, "주소찾기 (검색/수동)").setIcon(R.drawable.ic_find_green);
		menu.add(0, 6, 0, "즐겨찾기").setIcon(R.drawable.ic_favorite_red);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 0:
			intent=new Intent(context, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP returns to an existing instance of the target screen
			// instead of stacking a new one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
			break;
		case 1:
			intent=new Intent(context, SuggActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
			break;
		case 2:
			intent=new Intent(context, LongClickMapActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
			break;
		case 3:
			intent=new Intent(context, SearchActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
			break;
		case 6:
			intent=new Intent(context, FavoriteActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        startActivity(intent);
			break;

		}
		return super.onOptionsItemSelected(item);
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Without any network the screen closes. Otherwise server setup runs at the start of every
		// visible period, paired with the close in onStop.
		if(!JusoUtil.isNetworkConnected(this)) {
			Toast.makeText(context, "네트워크 연결이 모두 꺼져 있습니다", Toast.LENGTH_LONG).show();
			finish();
		} else {
			JusoUtil.initServers(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// connectionThread is paused on every stop and woken again by initServers in onStart.
		JusoUtil.connectionThread.pause();
	}

	/**
	 * Takes the offset radius: 100 m gives zoom 17, 200 m gives 16, and every other value gives
	 * 15.
	 */
	float zoomForRadius(int radius) {
		switch(radius) {
			case 100:
				return 17;
			case 200:
				return 16;
			default:
				return 15;
		}
    }
	//=========================================================
	class SearchTask extends AsyncTask<String, Void, String> {
		protected void onCancelled() {
			super.onCancelled();
		}
		protected void onPreExecute() {
			super.onPreExecute();
		}
		/**
		 * Chooses the lookup by argument count. searchAround always passes four, so the fourth is
		 * parsed as an integer, and a parse failure falls back to the three-argument area lookup.
		 */
		protected String doInBackground(String... param) {
			switch (param.length) {
				case 1:
					return JusoUtil.suggestAddress(param[0]);
				case 2:
					return JusoUtil.suggestAddressInRegion(param[0], param[1]);
				case 3:
					return JusoUtil.suggestAddressInArea(param[0], param[1], param[2]);
				case 4:
					try {
						return JusoUtil.suggestAddressWithCount(param[0], param[1], param[2], Integer.parseInt(param[3]));
					} catch (Exception e) {
						return JusoUtil.suggestAddressInArea(param[0], param[1], param[2]);
					}

				default:
					return JusoUtil.suggestAddress(param[0]);
			}
		}
		protected void onPostExecute(String result){
			// A null parse is treated as a network problem: searches move to the sub host, and the
			// ping thread is woken to bring them back.
			JusoResult juso = JusoUtil.parseSearchResult(result);
			if (juso==null) {
				Toast.makeText(context, "네트워크 상태가 좋지 않습니다", Toast.LENGTH_LONG).show();
				JusoUtil.connectionThread.useAlternate().wakeUp();
				hasSearchResult = false;
			} else {
				hasSearchResult = true;
				// Tags the result with the coordinate held when the task finishes, which is the
				// one from the latest searchAround call.
				juso.coordinate = coordinateText;
				if (juso.count == 0) Toast.makeText(context,"주변에 주소를 찾을 수 없습니다\n반경 500m 로 검색해 보세요",Toast.LENGTH_LONG).show();

				// Shows "count/total" with grouping separators when the reported total exceeds the
				// returned count, for example 30/1,250; otherwise it shows just the count.
				if(juso.totalcount > juso.count)searchedQueryText.setText(String.format("%,d/%,d 건",juso.count,juso.totalcount));
				else searchedQueryText.setText(String.format("%,d 건",juso.count));
				adapter.setResult(juso);
				adapter.notifyDataSetChanged();
				// Collapses every group and scrolls to the top, so rows expanded for the previous
				// result do not stay open.
				for (int i=0; i<adapter.getGroupCount(); ++i) {
					if (listView.isGroupExpanded(i)) listView.collapseGroup(i);
				}
				listView.setSelection(0);
			}
		}
	};
}
