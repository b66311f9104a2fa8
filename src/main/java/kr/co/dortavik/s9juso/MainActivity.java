/*
 * Main menu screen whose button handlers open the address-search screens, the favorites list,
 * help, intro, mail and share. Most network features first check connectivity through JusoUtil and
 * show a dialog instead when offline. The GPS map and coordinate search also need fine-location
 * permission, so they record which menu was pressed in pendingMenu; when permission is granted
 * later, onRequestPermissionsResult opens that same screen. onCreate prepares JusoUtil's servers,
 * request counter and client key and logs "main", and onDestroy logs "exit". Immersive mode is
 * reapplied whenever the window regains focus or a network dialog is shown.
 */
package kr.co.dortavik.s9juso;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import kr.co.dortavik.ez_juso.R;
import base.BaseActivity;

/**
 * 메인 메뉴 액티비티
 */

public class MainActivity extends BaseActivity {
    ScrollView scrollView;
    TextView scrollDirectionView;
    Context context;
    View decorView;

    TextView companyView;
    TextView newsView;
    SharedPreferences prefs;

    /**
     * Menu waiting on the location permission: 1 opens the GPS map and 2 opens coordinate search.
     * Any other value makes the grant only show a toast asking the user to pick the menu again.
     */
    private int pendingMenu =1;

    @Override
    protected void onDestroy() {
        JusoUtil.sendLog("exit");
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Matches the request code 10 passed to requestPermissions in goGpsSearch and
            // goJusoCoord.
            case 10:
        // An empty result array counts as denied, and a single DENIED entry is enough to refuse.
        // For example, results {GRANTED} open the pending screen, while {} or {GRANTED, DENIED}
        // only show the toast.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
          if(grantResults[i]==PackageManager.PERMISSION_DENIED) {
              granted=false;
          }
        }
        if(!granted){
            Toast.makeText(this,"GPS 권한이 없습니다.",Toast.LENGTH_SHORT).show();
        }else{
            switch (pendingMenu){
                case 1:
                    openGpsMap();
                    break;
                case 2:
                    openSuggCoord();
                    break;
                default:
                    Toast.makeText(this,"GPS 권한을 얻었습니다\n메뉴를 다시 선택해 주세요",Toast.LENGTH_SHORT).show();
                    break;
            }
         }
        break;
        default:
        break;
      }
    }

    /**
     * keepScreenOn mirrors whether FLAG_KEEP_SCREEN_ON is set on the window. scrollDownNext says
     * which way the next scrollDown tap moves the view.
     */
    boolean keepScreenOn = false;
    boolean scrollDownNext =true;

    /**
     * 종료버튼 이벤트 처리
     */
    public void goExit(View v) {
        ActivityCompat.finishAffinity(this);
    }

    /**
     * 즐겨찾기 버튼 이벤트 처리
     */
    public void goFavorite(View v) {
        Intent intent = new Intent(MainActivity.this, FavoriteActivity.class);
        startActivity(intent);
    }

    /**
     * GPS 기반 주소 찾기버튼 이벤트 처리
     */
    public void goGpsSearch(View v) {
        // Set before any early return so that a permission granted later still opens the GPS map.
        pendingMenu=1;
        if (!JusoUtil.isNetworkConnected(this)) {
            JusoUtil.showNetworkRequiredDialog(this, false);
            // Reapplies immersive mode after the network dialog is shown.
            hideSystemUi();
        } else {
            // Runtime permissions exist only from Android M; below that the permission is granted
            // at install, so the map opens directly.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                int result =  checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if ( result  != PackageManager.PERMISSION_GRANTED) {
                    // When the system says a rationale should be shown, the explanation dialog
                    // appears instead, and no permission request is made from here.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                       JusoUtil.showGpsPermissionDialog(this);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},  10);
                    }
                }else{
                    openGpsMap();
                }
            }else{
               openGpsMap();
            }
        }
    }

    private void openGpsMap(){
        // Depends on the context field, which onCreate sets, so these handlers assume onCreate has
        // run.
        Intent intent = new Intent(context, GpsGoogleMapActivity.class);
        startActivity(intent);
    }

    /**
     * 도움말 보기 이벤트 처리
     */
    public void goHelp(View v) {
        Intent intent = new Intent(context, HelpActivity.class);
        startActivity(intent);
    }



    /**
     * 제품 소개 화면 열기
     */
    public void goIntro(View v) {
        Intent intent = new Intent(context, IntroActivity.class);
        startActivity(intent);
    }

    /***
     * 도로명 자동완성 화면 열기
     * @param v
     */
    public void goJusoAuto(View v){
        if (JusoUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(context, SuggActivity.class);
            // "speech" false opens the suggestion screen for typing; goJusoSpeech opens the same
            // screen with true.
            intent.putExtra("speech",false);
            startActivity(intent);
        } else {
            // Unlike the other offline branches, this one does not call hideSystemUi afterwards.
            JusoUtil.showNetworkRequiredDialog(context,false);
        }
    }

    /***
     * 좌표주소 자동완성 화면 열기
     * @param v
     */
    public void goJusoCoord(View v) {
        // Recorded so that a later permission grant opens coordinate search rather than the GPS
        // map.
        pendingMenu=2;
        if (!JusoUtil.isNetworkConnected(this)) {
            JusoUtil.showNetworkRequiredDialog(this, false);
            hideSystemUi();
        } else {
            if ( Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
                int result =  checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
                if ( result  != PackageManager.PERMISSION_GRANTED) {
                    if ( ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        JusoUtil.showGpsPermissionDialog(this);
                    } else {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},  10);
                    }
                }else{
                    openSuggCoord();
                }
            }else{
                openSuggCoord();
            }
        }
    }

    private void openSuggCoord(){
        Intent intent = new Intent(context, SuggCoordActivity.class);
        startActivity(intent);
    }

    public void goJusoEnglish(View v) {
        if (JusoUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(MainActivity.this, SuggEnglishActivity.class);
            startActivity(intent);
        } else {
            JusoUtil.showNetworkRequiredDialog(this, false);
            hideSystemUi();
        }
    }

    /**
     * 도로명 주소 검색 클릭 이벤트 처리
     */
    public void goJusoSearch(View v) {
        if (JusoUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(context, SearchActivity.class);
            intent.putExtra("speech",false);
            startActivity(intent);
        } else {
            JusoUtil.showNetworkRequiredDialog(this, false);
            hideSystemUi();
        }
    }

    /**
     * 음성 인식 도로명 검색 이벤트 처리
     */
    public void goJusoSpeech(View v) {
        if (JusoUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(context, SuggActivity.class);
            intent.putExtra("speech",true);
            startActivity(intent);
        } else {
            JusoUtil.showNetworkRequiredDialog(this, false);
            hideSystemUi();
        }
    }

    /**
     * 토지정보 도로명 자동완성 이벤트 처리
     */
    public void goLandSearch(View v) {
        if (JusoUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(context, LandSuggestActivity.class);
            startActivity(intent);
        } else {
            JusoUtil.showNetworkRequiredDialog(this, false);
            hideSystemUi();
        }
    }

    /**
     * 토지정보 도로명 음성인식 이벤트 처리
     */
    public void goLandSpeech(View v) {
        if (JusoUtil.isNetworkConnected(this)) {
            Intent intent = new Intent(context, LandSuggestActivity.class);
            intent.putExtra("speech", true);
            startActivity(intent);
        } else {
            JusoUtil.showNetworkRequiredDialog(this, false);
            hideSystemUi();
        }
    }

    /**
     * 메일 보내기 클릭 이벤트 처리
     */
    public void goMail(View v) {
        // startActivity throws when no app handles the mailto intent; that case is caught and
        // reported with a toast.
        try {
            Uri uri = Uri.parse("mailto:support@contact.example");
            Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(this, "E-Mail 앱을 찾을 수 없습니다", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 앱 공유하기 클릭 이벤트 처리
     */
    public void goShare(View v) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_share));
        // The chooser lets the user pick the app that receives the shared text from
        // R.string.app_share.
        Intent shareIntent = Intent.createChooser(intent, "참편한주소 2.0 소개하기");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(shareIntent);

    }

    /**
     * 화면 켜진 채로 유지 클릭 이벤트 처리
     */
    public void keepScreen(View v) {
        // Each tap toggles the flag, and the text color of the company and news views shows the
        // state: zipcode color while the screen is kept on, touch color while it is off.
        if (keepScreenOn) {
            keepScreenOn = false;
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            companyView.setTextColor(getResources().getColor(R.color.touch));
            newsView.setTextColor(getResources().getColor(R.color.touch));
        } else {
            keepScreenOn = true;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            companyView.setTextColor(getResources().getColor(R.color.zipcode));
            newsView.setTextColor(getResources().getColor(R.color.zipcode));
        }
    }

    //나갈때 두번누른시간
    long lastBackPressTime;

    /**
     * 백버튼 누름 처리
     */
    @Override
    public void onBackPressed() {

        // A second press within 2000 ms exits. For example, presses at 10000 and 11500 (a gap of
        // 1500) exit, but a second press at 12500 (a gap of 2500) shows the toast again and
        // restarts the window. lastBackPressTime starts at 0, so the first press always shows the
        // toast.
        if (System.currentTimeMillis() - lastBackPressTime < 2000) {
            // The condition is strictly greater than JELLY_BEAN, so on JELLY_BEAN and older the
            // process is killed instead of calling finishAffinity.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
            }
            return;
        }

        Toast.makeText(context, getString(R.string.backexit), Toast.LENGTH_SHORT).show();
        lastBackPressTime = System.currentTimeMillis();
    }

    /**
     * 콜백메서드: 액티비티가 생성될때 호출
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Must be assigned before any click handler or the back-press toast uses context.
        context = this;
        JusoUtil.initServers(this);
        try {
            // Writes the app's versionCode into the company line; if the package lookup fails, the
            // layout's own text stays.
            PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
            TextView tv = (TextView) findViewById(R.id.company);
            if (tv != null) {
                tv.setText("Rev." + pi.versionCode + " /  Example Corp.");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollDirectionView = (TextView) findViewById(R.id.scrollDirection);
        companyView = (TextView) findViewById(R.id.company);
        decorView = getWindow().getDecorView();
        newsView = (TextView) findViewById(R.id.news);
        // A TextView needs the selected state for marquee ellipsizing to animate.
        newsView.setSelected(true);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit();

        // Restores JusoUtil's static request counter from preferences under the key
        // JusoUtil.requestType, defaulting to 0.
        JusoUtil.requestCounter = prefs.getInt(JusoUtil.requestType, 0);
        JusoUtil.buildClientKey(this);

        JusoUtil.sendLog("main");
    }

    public void scrollDown(View v) {
        // The arrow shows the direction of the next tap: after scrolling down it shows "∧", and
        // after scrolling up it shows "∨".
        if(scrollDownNext){
            scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            scrollDirectionView.setText("∧");
            scrollDownNext=false;
        }else{
            scrollView.fullScroll(ScrollView.FOCUS_UP);
            scrollDirectionView.setText("∨");
            scrollDownNext=true;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Regaining focus, for example after a dialog closes, brings the navigation bar back, so
        // it is hidden again here.
        if (hasFocus)
            hideSystemUi();
    }

    private  void hideSystemUi(){
        // These flags exist only from KitKat; on older versions the system UI is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
