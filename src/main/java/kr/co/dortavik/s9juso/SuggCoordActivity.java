/*
 * An autocomplete screen centred on the device's position. onCreate takes the first non-null
 * last-known location from the enabled providers and formats it as "latitude,longitude" with seven
 * decimals into coordinate. request() sends that coordinate, and SuggActivity copies it into each
 * result. With no location or no permission, coordinate stays null and a toast says the position
 * is unknown.
 */
package kr.co.dortavik.s9juso;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.Toast;

/**
 * 현재 위치 주변의 주소 자동완성: 단말기의 마지막 위치에서 가까운 주소부터 보여준다.
 * MainActivity가 위치 권한을 얻은 뒤에 연다.
 */
public class SuggCoordActivity extends SuggActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        try {
            // getProviders(true) lists only enabled providers; after the first non-null location
            // the remaining ones are skipped.
            for (String provider : locationManager.getProviders(true)) {
                if (last == null) {
                    last = locationManager.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException ignored) {
        }
        if (last != null) {
            coordinate = String.format("%.7f,%.7f", last.getLatitude(), last.getLongitude());
        } else {
            Toast.makeText(this, "현재 단말기의 GPS 정보를 알 수 없습니다", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    String request(String query) {
        return JusoUtil.suggestAddressInArea(query, regionCode, coordinate);
    }
}
