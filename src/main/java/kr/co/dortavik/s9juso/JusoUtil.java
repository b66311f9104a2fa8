/*
 * Static helpers for an address-lookup app. They send requests to remote search servers, parse the
 * JSON replies into result objects, tidy user-typed keywords, and show the app's dialogs,
 * clipboard and share actions. initServers must run first, because it loads the host and port
 * fields that every search method reads from resources. buildClientKey fills clientKey and
 * userAgent, which geocoding and logging attach to requests. Search methods return the raw reply
 * string, or null on any failure, and callers pass it to parseSearchResult, parseSuggestResult or
 * parseGeoResult. All state lives in static fields shared by every caller, and requestCounter
 * rises on each request to tag it with a sequence number.
 */
package kr.co.dortavik.s9juso;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import geo.HighlightUtil;
import com.google.gson.Gson;
import kr.co.dortavik.ez_juso.R;
import app.search.AddressSearchClient;
import app.search.AddressSearchClient.ResponseFormat;
import app.search.AddressSearchClient.ServiceType;

@SuppressWarnings("unused")
public class JusoUtil
{
	/**
	 * UTF-8 charset used for both directions of the raw socket exchange in requestRjibun.
	 */
	static Charset charset = Charset.forName("UTF-8");
	/**
	 * Single mapper instance shared by all three parse methods.
	 */
	static Gson gson = new Gson();

	/**
	 * Random id kept in default shared preferences under "UUID". buildClientKey loads or creates
	 * it once, and it is then kept for the life of the process.
	 */
	static String clientUuid = null;
	/**
	 * Cached result of buildClientKey. It is null until the first call; after that buildClientKey
	 * returns it unchanged, and searchGeocode and sendLogToHost attach it as the client.
	 */
	static String clientKey = null;
	/**
	 * Holds "/release/manufacturer/model" with spaces turned into underscores. buildClientKey sets
	 * it, and it is appended to every log message.
	 */
	static String userAgent = "";

	/**
	 * Result count used by the search and suggest wrappers that take no count argument.
	 */
	static int defaultCount = 30;

	/**
	 * Host for main search and log requests; initServers sets it to mainHost.
	 */
	static String currentHost = "";
	static String mainHost = "";
	static String subHost = "";
	static int mainPort = 0;

	/**
	 * Host and port for the land-lot and geocode services. initServers overwrites both from
	 * resources, so the 9193 default applies only before that call.
	 */
	static String landHost = "";
	static int landPort = 9193;

	/**
	 * Endpoint for requestRjibun; it stays empty and zero until initServers runs.
	 */
	static String rjibunHost = "";
	static int rjibunPort = 0;

	/**
	 * PingThread started by initServers. It is kept so that a later initServers call wakes it
	 * instead of starting another thread.
	 */
	static PingThread connectionThread = null;

	static SimpleDateFormat logDateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");

	static String requestType = "request";
	/**
	 * Incremented before every search request, even one rejected for empty input, and sent as that
	 * request's sequence number; sendLogToHost also reports it.
	 */
	static int requestCounter = 0;

	/**
	 * Shared empty list returned for replies that have no values. Callers must not add to it,
	 * since every such result holds this same instance.
	 */
	static ArrayList<JusoItem> emptyItems = new ArrayList<>(0);
	/**
	 * JSON body for requestRjibun; the two %s take the key and the client code.
	 */
	static private String requestTemplate = "{\"service\":\"rland\",\"key\":\"%s\",\"client\":\"%s\"}";

	/**
	 * Shared empty array for suggest replies, with the same rule as emptyItems.
	 */
	static LandItem[] emptyValues = new LandItem[0];

	/**
	 * Compiled once in the static block; matches runs of whitespace for collapseWhitespace.
	 */
	static Pattern whitespacePattern;

	static {
		whitespacePattern = Pattern.compile("\\s+");
	}

	/**
	 * Queries the land host, and isSuggest selects the SUGGEST service instead of SEARCH. Null or
	 * empty input returns null without sending a request. Any exception, including a read longer
	 * than 2000 ms, also returns null, so a caller cannot tell a failure from empty input. The
	 * reply text comes back unparsed, ready for parseSuggestResult.
	 */
	public static String searchLandApi(final String juso, final String region, final int count, boolean isSuggest)
	{
		requestCounter++;
		if (juso == null || juso.length() == 0) {
			return null;
		}
		try {
			final AddressSearchClient apiClient = new AddressSearchClient(landHost, landPort);
			apiClient.setServiceType(isSuggest ? ServiceType.SUGGEST : ServiceType.SEARCH);
			apiClient.setFormat(ResponseFormat.JSON);
			apiClient.setSequence(requestCounter);
			apiClient.setReadTimeout(2000);
			// When region is null the client field is left unset.
			if (region != null) {
				apiClient.setClient(region);
			}
			apiClient.setPrecision(-1);
			apiClient.setCount(count);
			return apiClient.search(juso);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Opens a plain TCP socket, writes one JSON request, then reads until the server closes the
	 * stream. The call therefore returns only after the server closes the connection. Connect
	 * waits up to 1000 ms and each read up to 2000 ms, and any exception yields null.
	 */
	public static String requestRjibun(final String key, final String clientCode)
	{
		if (key == null || key.length() == 0)
			return null;

		try (Socket socket = new Socket()) {
			final String request = String.format(requestTemplate, key, clientCode);
			socket.connect(new InetSocketAddress(rjibunHost, rjibunPort), 1000);
			socket.setTcpNoDelay(true);
			// SO_LINGER of 1 s makes close wait briefly for unsent data.
			socket.setSoLinger(true, 1);
			socket.setSoTimeout(2000);
			char[] buffer = new char[1024];

			StringBuilder builder = new StringBuilder(8192);

			final InputStreamReader in = new InputStreamReader(socket.getInputStream(), charset);
			final OutputStreamWriter out = new OutputStreamWriter(socket.getOutputStream(), charset);

			out.write(request);
			out.flush();

			int size;
			// Reads 1024 chars at a time; the builder grows past its 8192 initial capacity as
			// needed.
			while ((size = in.read(buffer, 0, 1024)) != -1) {
				builder.append(buffer, 0, size);
			}
			in.close();
			out.close();
			socket.close();
			return builder.toString();
		}
		catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Offers to install a missing map app and, on "좋아요", opens the link from a string resource.
	 * With isFinish set, the back key and "싫어요" also finish the screen. In that case context must
	 * be an Activity, or the cast throws.
	 */
	public static void showKakaoMapInstallDialog(final Context context, final boolean isFinish)
	{
		AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
		alertBox.setTitle(fromHtml("<font color=blue>카카오맵 설치</font>"));
		String msg =
			"\n* 카카오맵을 찾을 수 없습니다.\n" +
			"* 카카오맵을 설치 하시겠습니까?\n";
		alertBox.setMessage(msg);
		alertBox.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				// Returning true consumes the back key so the default cancel doesn't also run.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (isFinish) {
						((Activity) context).finish();
					}
					return true;
				}
				return false;
			}
		});
		alertBox.setPositiveButton("좋아요", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				final Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(context.getString(R.string.daummap)));
				// NEW_TASK lets the intent start from a non-Activity context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		alertBox.setNegativeButton("싫어요", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (isFinish) {
					((Activity) context).finish();
				}
			}
		});

		AlertDialog d = alertBox.create();
		// Outside taps are ignored, so the user must pick a button or press back.
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Explains why location is needed and, on "좋아요", requests fine location with request code 10.
	 * The outcome arrives in the activity's permission-result callback under that code.
	 */
	public static void showGpsPermissionDialog(final Activity context)
	{
		AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
		alertBox.setTitle(fromHtml("<font color=blue>GPS 권한 요청</font>"));
		String msg =
			"\n* 현재 위치 주소를 찾기 위해 GPS 권한이 필요합니다.\n";
		alertBox.setMessage(msg);
		alertBox.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		alertBox.setPositiveButton("좋아요", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
				ActivityCompat.requestPermissions(context, permissions, 10);
			}
		});
		alertBox.setNegativeButton("싫어요", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		AlertDialog d = alertBox.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Same flow as showKakaoMapInstallDialog, but the link comes from the navermap string
	 * resource.
	 */
	public static void showNaverMapInstallDialog(final Context context, final boolean isFinish)
	{
		AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
		alertBox.setTitle(fromHtml("<font color=blue>네이버지도 앱 설치</font>"));
		String msg =
			"\n* 네이버지도 앱을 찾을 수 없습니다.\n" +
			"* 네이버지도 앱을 설치 하시겠습니까?\n";
		alertBox.setMessage(msg);
		alertBox.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (isFinish) {
						((Activity) context).finish();
					}
					return true;
				}
				return false;
			}
		});
		alertBox.setPositiveButton("좋아요", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				final Intent i = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(context.getString(R.string.navermap)));
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		});
		alertBox.setNegativeButton("싫어요", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (isFinish) {
					((Activity) context).finish();
				}
			}
		});

		AlertDialog d = alertBox.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Information-only dialog: the null listener on "확인" just dismisses it, and isFinish is never
	 * read.
	 */
	public static void showNetworkRequiredDialog(final Context context, final boolean isFinish)
	{
		AlertDialog d = new AlertDialog.Builder(context)
			.setTitle(fromHtml("<font color=blue>네트워크 연결 요청</font>"))
			.setMessage("\n* 데이터나 WI-FI 연결이 필요합니다\n")
			.setNegativeButton("확인", null)
			.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Builds an HTML message of hints for land-lot searches. A non-empty keyword is shown first in
	 * blue. The text passes through fromHtml, so the br and font tags render.
	 */
	public static void showJibunNotFoundDialog(final Context context, final String keyword)
	{
		StringBuilder builder = new StringBuilder(512);
		if (keyword != null && ! keyword.isEmpty()) {
			builder.append("* 검색어: [<font color=blue>").append(keyword).append("</font>]<br><br>");
		}
		builder.append("* 찾는 토지/임야 지번 주소가 맞습니까?<br>")
			.append("* 틀린 글자는 없습니까?<br>")
			.append("* 읍면동과 번지로 먼저 찾아 보세요<br>")
			.append("* 건물명이나 상호는 검색이 안됩니다<br>")
			.append("* 띄어 쓰면 더 잘 찾아집니다<br><br>")
			.append("* 도로명주소는 <font color=#af0000>주소 자동완성</font>을 이용하세요.")
		;
		AlertDialog d = new AlertDialog.Builder(context)
			.setTitle(fromHtml(" <font color=#af0000>지번을 찾을 수 없습니다.</font>"))
			.setMessage(fromHtml(builder.toString()))
			.setNegativeButton("닫기", null)
			.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Same layout as showJibunNotFoundDialog, with hints for general address searches.
	 */
	public static void showAddressNotFoundDialog(final Context context, final String keyword)
	{
		StringBuilder builder = new StringBuilder(512);
		if (keyword != null && ! keyword.isEmpty()) {
			builder.append("* 검색어: [<font color=blue>").append(keyword).append("</font>]<br><br>");
		}
		builder.append("* 찾으려는 주소가 맞습니까?<br>")
			.append("* 틀린 글자는 없습니까?<br>")
			.append("* 특색있는 짧은 단어로 찾아보세요<br>")
			.append("* 동이름/도로명 + 번호로 찾아보세요<br>")
			.append("* 건물명이 아닌 상호는 검색이 안됩니다<br>")
			.append("* 띄어 쓰면 더 잘 찾아집니다<br><br>")
			.append("* 토지/임야 주소는 <font color=#af0000>지번찾기</font>를 이용하세요")
		;
		AlertDialog d = new AlertDialog.Builder(context)
			.setTitle(fromHtml(" <font color=#af0000>주소를 찾을 수 없습니다.</font>"))
			.setMessage(fromHtml(builder.toString()))
			.setNegativeButton("닫기", null)
			.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * Offers to open system settings when there is no data connection. Declining or pressing back
	 * can finish the Activity, as in the install dialogs.
	 */
	public static void showWifiSettingsDialog(final Context context, final boolean isFinish)
	{
		AlertDialog.Builder alertBox = new AlertDialog.Builder(context);
		alertBox.setTitle(fromHtml("<font color=blue>네트워크 연결 요청</font>"));

		String msg =
				"\n* 데이터나 WI-FI 연결이 필요합니다\n" +
						"\n * 설정으로 가시겠습니까?\n";
		alertBox.setMessage(msg);
		alertBox.setOnKeyListener(new DialogInterface.OnKeyListener()
		{
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dialog.dismiss();
					if (isFinish) {
						((Activity) context).finish();
					}
					return true;
				}
				return false;
			}
		});
		alertBox.setPositiveButton("좋아요", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				Intent i = new Intent(Settings.ACTION_SETTINGS);
				context.startActivity(i);
			}
		});
		alertBox.setNegativeButton("싫어요", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				if (isFinish) {
					((Activity) context).finish();
				}
			}
		});

		AlertDialog d = alertBox.create();
		d.setCanceledOnTouchOutside(false);
		d.show();
	}

	/**
	 * The four suggest and four search wrappers differ only in which of region, coordinate and
	 * count they pass on; all of them go through searchAddressInternal.
	 */
	public static String suggestAddress(String keyword)
	{
		return searchAddressInternal(keyword, null, null, defaultCount, true);
	}

	public static String suggestAddressInRegion(String keyword, String region)
	{
		return searchAddressInternal(keyword, region, null, defaultCount, true);
	}

	public static String suggestAddressInArea(String keyword, String region, String coordinate)
	{
		return searchAddressInternal(keyword, region, coordinate, defaultCount, true);
	}

	public static String suggestAddressWithCount(String keyword, String region, String coordinate, int count)
	{
		return searchAddressInternal(keyword, region, coordinate, count, true);
	}

	/**
	 * Turns control chars, spaces, '"' and '\\' into single spaces. It then strips separators,
	 * meaning anything normalizeChar maps to space or '-', from both ends, and returns null if
	 * nothing remains. Example: " (강남, 역) " becomes "(강남, 역) " after the first pass; then '(' and
	 * ')' are trimmed, giving "강남, 역". Punctuation inside the text survives.
	 */
	public static String normalizeSpaces(String input)
	{
		if (input != null && input.length() != 0) {
			char[] source = input.toCharArray();
			int to = 0;
			for (char c : source) {
				if (c <= 32 || c == '"' || c == '\\') {
					c = ' ';
				}
				if (c != ' ') {
					source[to++] = c;
					continue;
				}
				// A space is kept only after a non-space, which drops leading spaces and collapses
				// runs to one.
				if (to > 0 && source[to - 1] != c) {
					source[to++] = c;
				}
			}
			if (to == 0) {
				return null;
			}
			int i = 0;
			while (i < to && isSeparator(source[i])) {
				i++;
			}
			if (i == to) {
				return null;
			}
			int j = to;
			while (j > i && isSeparator(source[j - 1])) {
				j--;
			}
			if (i <= j) {
				return new String(source, i, j - i);
			}
		}
		return null;
	}

	/**
	 * Trims, then replaces each whitespace run with one space. Null stays null, and blank input
	 * returns "".
	 */
	public static String collapseWhitespace(String text)
	{
		if (text == null) {
			return text;
		}
		String trimmed = text.trim();
		if (trimmed.isEmpty()) {
			return trimmed;
		}
		Matcher matcher = whitespacePattern.matcher(trimmed);
		return matcher.replaceAll(" ");
	}

	/**
	 * Rewrites the keyword so each run of separators becomes one space or one '-', with a space
	 * winning over an adjacent '-'. Leading and trailing separators are dropped, and an empty
	 * result gives null or "" according to nullOnEmpty. Example: "A--B (C)" builds "A-B C-" while
	 * scanning, and the trailing trim turns it into "A-B C".
	 */
	public static String cleanKeyword(String text, boolean nullOnEmpty)
	{
		if (text == null || text.length() == 0) {
			return nullOnEmpty ? null : "";
		}
		// Writing back into the same array works because out never passes the index being read.
		char[] input = text.toCharArray();
		int out = 0;
		for (char c : input) {
			char normalized = normalizeChar(c);
			if (normalized == ' ') {
				if (out <= 0) {
					continue;
				}
				if (input[out - 1] == ' ') {
					continue;
				}
				// A dash followed by a space is replaced by that space, so "A- B" yields "A B".
				if (input[out - 1] == '-') {
					input[out - 1] = ' ';
					continue;
				}
				input[out++] = ' ';
			}
			else if (normalized == '-') {
				// Dashes are dropped at the start and after another separator.
				if (out > 0) {
					char last = input[out - 1];
					if (last != ' ' && last != '-') {
						input[out++] = '-';
					}
				}
			}
			else {
				input[out++] = normalized;
			}
		}
		if (out == 0) {
			return nullOnEmpty ? null : "";
		}
		// Strips a trailing space or dash left by the last separator.
		while (out > 0 && (input[out - 1] == ' ' || input[out - 1] == '-')) {
			out--;
		}
		if (out < 0) {
			return nullOnEmpty ? null : "";
		}
		return new String(input, 0, out);
	}

	/**
	 * Below API 11 the text is offered through a share chooser; otherwise it goes onto the
	 * clipboard with a toast. Null text does nothing.
	 */
	@Deprecated
	public static void copyAddress(String text, Context context)
	{
		if (text == null) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				Intent i = Intent.createChooser(sendIntent, "주소 보내기");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			catch (Exception e) {
			}
		}
		else {
			try {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("juso", text);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(context, "클립보드에 주소가 복사되었습니다", Toast.LENGTH_SHORT).show();
			}
			catch (Exception e) {
				Toast.makeText(context, "클립보드에 복사를 실패했습니다", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Same as copyAddress, but the success toast starts with label.
	 */
	public static void copyAddressWithLabel(String text, String label, Context context)
	{
		if (text == null) {
			return;
		}
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			try {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				sendIntent.putExtra(Intent.EXTRA_TEXT, text);
				Intent i = Intent.createChooser(sendIntent, "주소 보내기");
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			catch (Exception e) {
			}
		}
		else {
			try {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("juso", text);
				clipboard.setPrimaryClip(clip);
				Toast.makeText(context, label + " 클립보드에 복사되었습니다", Toast.LENGTH_SHORT).show();
			}
			catch (Exception e) {
				Toast.makeText(context, "클립보드에 복사를 실패했습니다", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Opens a share chooser for plain text. Null text does nothing, and a failure to start the
	 * chooser is ignored.
	 */
	public static void shareAddress(String text, Context context)
	{
		if (text == null) {
			return;
		}

		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.setType("text/plain");
			sendIntent.putExtra(Intent.EXTRA_TEXT, text);
			Intent i = Intent.createChooser(sendIntent, "주소 보내기");
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		}
		catch (Exception ignore) {
		}
	}

	/**
	 * API 24 and up pass flag 0, the legacy HTML mode, so both branches render the same tags.
	 */
	public static Spanned fromHtml(String source)
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
			@SuppressWarnings("deprecation")
			Spanned spanned = Html.fromHtml(source);
			return spanned;
		}
		else {
			return Html.fromHtml(source, 0);
		}
	}

	/**
	 * Builds and caches an id of the form "<v1><v2>.<sdk>.<device>". Later calls return the cache
	 * without touching context, so userAgent and clientUuid are also set only on the first call.
	 * The device part is ANDROID_ID, else the model, else "unknown", cut to 10 chars.
	 */
	public static String buildClientKey(Context context)
	{
		if (clientKey != null) {
			return clientKey;
		}

		// If the package lookup fails, the version stays 0, which gives an offset of 130.
		int appVersion = 0;
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException ignored) {
		}

		if (clientUuid == null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			clientUuid = pref.getString("UUID", null);
			if (clientUuid == null) {
				// A new id is a random UUID with its dashes removed, saved with apply(), which
				// writes in the background.
				clientUuid = UUID.randomUUID().toString().replaceAll("-", "");

				SharedPreferences.Editor editor = pref.edit();
				editor.putString("UUID", clientUuid);
				editor.apply();
			}
		}

		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (deviceId == null) {
			deviceId = Build.MODEL;
			if (deviceId == null) {
				deviceId = "unknown";
			}
		}
		if (deviceId.length() > 10) {
			deviceId = deviceId.substring(0, 10);
		}

		userAgent = new StringBuilder(64)
			.append('/').append(Build.VERSION.RELEASE)
			.append('/').append(Build.MANUFACTURER)
			.append('/').append(Build.MODEL).toString().replaceAll(" ", "_");

		// app version offset from 130, encoded as a letter and a digit
		char v1 = (char)('A' + (Math.abs(appVersion - 130) / 10));
		char v2 = (char)('0' + (Math.abs(appVersion - 130) % 10));

		// Example: versionCode 147 gives offset 17, so v1 is 'B' and v2 is '7'. On SDK 28 with
		// device id "abcdef1234" the key is "B7.28.abcdef1234". Offsets of 260 or more push v1
		// past 'Z'.
		clientKey = String.format(Locale.US, "%c%c.%02d.%s", v1, v2, Build.VERSION.SDK_INT, deviceId);
		return clientKey;
	}

	/**
	 * Asks the land host's "geo" service to geocode juso and returns the raw JSON-array reply for
	 * parseGeoResult, or null on any exception. It passes clientKey as is, and clientKey stays
	 * null until buildClientKey runs.
	 */
	static String searchGeocode(final String juso)
	{
		requestCounter++;
		try {
			final AddressSearchClient apiClient = new AddressSearchClient(landHost, landPort);
			apiClient.setService("geo");
			apiClient.setFormat(ResponseFormat.JSONARRAY);
			apiClient.setSequence(requestCounter);
			apiClient.setReadTimeout(2000);
			apiClient.setClient(clientKey);
			return apiClient.search(juso);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Produces zip code, road address and lot address on separate lines, plus an English line with
	 * zip and country when english is set. A null item gives "".
	 */
	public static String formatAddress(JusoItem item)
	{
		StringBuilder builder = new StringBuilder();
		if (item == null) {
			return "";
		}
		builder.append(item.zipcode).append('\n');
		builder.append(item.sido).append(' ').append(item.doro).append('\n');
		builder.append(item.sido).append(' ').append(item.jibun);
		if (item.english != null) {
			builder.append('\n').append(item.english)
				.append(", ").append(item.zipcode)
				.append(", Republic of Korea");
		}
		return builder.toString();
	}

	/**
	 * Accepts exactly two comma-separated parts that both parse as doubles, as in "37.5,127.0".
	 * "37.5", "1,2,3" and "a,b" all fail. split drops trailing empty parts, so "1," fails too.
	 */
	static boolean isValidCoordinate(String coord)
	{
		if (coord == null || coord.isEmpty()) {
			return false;
		}
		String[] c = coord.split(",");
		if (c.length != 2) {
			return false;
		}
		try {
			@SuppressWarnings("unused")
			double x = Double.parseDouble(c[0]);
			@SuppressWarnings("unused")
			double y = Double.parseDouble(c[1]);
			return true;
		}
		catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Separator test used by normalizeSpaces, so brackets and punctuation count as separators as
	 * well as spaces.
	 */
	static private boolean isSeparator(char input)
	{
		final char c = normalizeChar(input);
		return c == ' ' || c == '-';
	}

	// maps control characters and opening brackets to a space, other ASCII punctuation to '-'
	static private char normalizeChar(final char c)
	{
		switch (c) {
			case '!':
			case '"':
			case '#':
			case '$':
			case '%':
			case '&':
			case '\'':

			case ')':
			case '*':
			case '+':
			case ',':
			case '-':
			case '.':
			case '/':

			case '\\':
			case '^':
			case '`':
			case '_':

			case ':':
			case ';':
			case '<':
			case '=':
			case '>':
			case '?':
			case '@':
			case ']':
			case '|':
			case '}':
			case '~':
				return '-';
			case '(':
			case '[':
			case '{':
				return ' ';

			case ' ':
			case 0x0:
			case 0x1:
			case 0x2:
			case 0x3:
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x7:
			case 0x8:
			case 0x9:
			case 0xA:
			case 0xB:
			case 0xC:
			case 0xD:
			case 0xE:
			case 0xF:

			case 0x10:
			case 0x11:
			case 0x12:
			case 0x13:
			case 0x14:
			case 0x15:
			case 0x16:
			case 0x17:
			case 0x18:
			case 0x19:
			case 0x1A:
			case 0x1B:
			case 0x1C:
			case 0x1D:
			case 0x1E:
			case 0x1F:
				return ' ';
			// All other characters, including letters, digits and Hangul, pass through unchanged.
			default:
				break;
		}
		return c;
	}

	/**
	 * Sends a log line to the current main host and port.
	 */
	public static void sendLog(String log)
	{
		sendLogToHost(currentHost, mainPort, log);
	}

	/**
	 * Sends the log on a new thread and returns at once; errors are ignored. The message is msg,
	 * then userAgent, then "/" and the counter with locale grouping. Example: "x", "/14/M/A" and
	 * 1234 give "x/14/M/A/1,234" in a grouping locale. clientKey is read before the thread starts,
	 * while requestCounter is read when the thread runs.
	 */
	public static void sendLogToHost(final String host, final int port, final String msg)
	{
		final String key = clientKey;
		final String message = String.format("%s%s/%,d", msg, userAgent, requestCounter);
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try {
					AddressSearchClient apiClient = new AddressSearchClient(host, port);
					apiClient.setServiceType(ServiceType.LOG);
					apiClient.setFormat(ResponseFormat.TEXT);
					apiClient.setSequence(requestCounter);
					apiClient.setReadTimeout(2000);
					if (key != null) {
						apiClient.setClient(key);
					}
					apiClient.search(message);
				}
				catch (Exception ignore) {
				}
			}
		}).start();
	}

	/**
	 * Maps a search reply to a JusoResult, returning null for null input or any exception. Inside
	 * the loop, a null dororef, buildname, postcode or apartment, or an empty apartment, throws
	 * and discards the whole result.
	 */
	public static JusoResult parseSearchResult(String json)
	{
		if (json == null) {
			return null;
		}
		final JusoResult result = new JusoResult();

		try {
			JusoSearchResponse response = gson.fromJson(json, JusoSearchResponse.class);
			// With no values, only query and items are set; the counts keep their defaults.
			if (response.values == null) {
				result.query = "";
				result.items = emptyItems;
				return result;
			}
			result.totalcount = (int)response.totalcount;
			result.query = response.query;
			result.errorcode = response.errorcode;
			try {
				// A query the highlighter can't compile falls back to an empty pattern instead of
				// failing.
				result.hlPattern = HighlightUtil.compilePattern(response.query);
			}
			catch (Exception e) {
				result.hlPattern = HighlightUtil.compilePattern("");
			}
			JusoItem item;
			result.items = new ArrayList<>();
			int index = 0;
			for (JusoDetail value : response.values) {
				item = new JusoItem();
				// "dro" and unrecognized types both map to DORO
				switch (value.gubun) {
					case "jbn":
						item.gubun = JusoItem.JIBUN;
						break;
					case "pob":
						item.gubun = JusoItem.POSTBOX;
						break;
					case "eng":
						item.gubun = JusoItem.ENGLISH;
						break;
					case "dro":
						item.gubun = JusoItem.DORO;
						break;
					default:
						item.gubun = JusoItem.DORO;
						break;
				}
				// Reads the first char of apartment as a digit. "1" gives 1, which adds "(아파트) "
				// before the building use, and 2 adds "(다세대) ".
				item.bd_tp = value.apartment.charAt(0) - '0';
				item.zipcode = value.zipcode;
				item.sido = value.sido;
				item.shortSido = value.ssido;
				// dororef is appended directly after the number, with no space.
				item.doro = value.doro + " " + value.dorono + (value.dororef.isEmpty() ? "" : value.dororef);
				item.jibun = value.jibun + " " + value.jibunno
						+ (value.buildname.isEmpty() ? "" : " " + value.buildname);
				item.zipcd6 = value.zipcd6;
				item.juso_no = value.jusono;
				item.bd_used = (item.bd_tp == 1 ? "(아파트) " : item.bd_tp == 2 ? "(다세대) " :
						"") + value.bdused;
				item.bname = value.bname;
				item.bcode = value.bcode;
				item.hname = value.hname;
				item.hcode = value.hcode == null ? "" : value.hcode;

				// postcode holds the regular and parcel parts separated by one comma, and each
				// part is split on spaces. A regular part of six tokens, or a parcel part of six
				// or seven, is laid out with the 2nd and 4th tokens in parentheses. Any other
				// token count shows the raw part after its label. Unless there are exactly two
				// comma parts, postcode and parcelcode stay unset.
				if (!value.postcode.isEmpty()) {
					String[] splited = value.postcode.split(",");
					if (splited.length == 2) {
						String[] part1 = splited[0].split(" ");
						String[] part2 = splited[1].split(" ");
						if (part1.length == 6) {
							item.postcode = String.format("통상: %s(%s) %s(%s) %s %s", part1[0], part1[1], part1[2], part1[3], part1[4], part1[5]);
						}
						else {
							item.postcode = String.format("통상: %s", splited[0]);
						}
						if (part2.length == 7) {
							item.parcelcode = String.format("소포: %s(%s) %s(%s) %s %s -%s-", part2[0], part2[1], part2[2], part2[3], part2[4], part2[5], part2[6]);
						}
						else if (part2.length == 6) {
							item.parcelcode = String.format("소포: %s(%s) %s(%s) %s %s", part2[0], part2[1], part2[2], part2[3], part2[4], part2[5]);
						}
						else {
							item.parcelcode = String.format("소포: %s", splited[1]);
						}
					}
				}

				item.coordinate = value.latlng;
				item.english = value.english;
				result.items.add(item);
				index++;
			}
			// count is the number of items added here, which can differ from totalcount.
			result.count = index;
		}
		catch (Exception e) {
			return null;
		}
		return result;
	}

	/**
	 * Parses a land suggest reply and builds each item's juso from bname, then " 산" when bookid is
	 * "2" or a plain space otherwise, then lotno. For example, "역삼동", "2" and "12-3" give "역삼동
	 * 산12-3". Null input or any parse error gives null.
	 */
	public static LandResult parseSuggestResult(String json)
	{
		if (json == null) {
			return null;
		}
		try {
			LandResult response = gson.fromJson(json, LandResult.class);
			if (response.values == null) {
				response.values = emptyValues;
				return response;
			}
			try {
				response.hlPattern = HighlightUtil.compilePattern(response.query);
			}
			catch (Exception e) {
				response.hlPattern = HighlightUtil.compilePattern("");
			}
			for (LandItem value : response.values) {
				value.juso = value.bname + ("2".equals(value.bookid) ? " 산" : " ") + value.lotno;
			}
			return response;
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Any exception during mapping gives null.
	 */
	public static LandResponse parseGeoResult(String json)
	{
		try {
			return gson.fromJson(json, LandResponse.class);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * True only for an active mobile or Wi-Fi network. No active network, or any other type such
	 * as Ethernet or VPN, counts as disconnected.
	 */
	public static boolean isNetworkConnected(Context context)
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = cm.getActiveNetworkInfo();
		if (ni == null) {
			return false;
		}

		int netType = ni.getType();

		return (netType == ConnectivityManager.TYPE_MOBILE) || (netType == ConnectivityManager.TYPE_WIFI);
	}

	/**
	 * If the ping thread is alive, this only wakes it and keeps the current hosts. On first use
	 * connectionThread is null, so isAlive throws. The catch then falls through to loading every
	 * host and port from resources and starting a daemon PingThread.
	 */
	public static void initServers(Context context)
	{
		try {
			if (connectionThread.isAlive()) {
				connectionThread.wakeUp();
				return;
			}
		}
		catch (Exception ignore) {
		}

		mainHost = context.getResources().getString(R.string.hostmain);
		subHost = context.getResources().getString(R.string.hostsub);
		// currentHost starts as mainHost; here subHost is handed only to PingThread.
		currentHost = mainHost;
		mainPort = context.getResources().getInteger(R.integer.port);

		landHost = context.getResources().getString(R.string.hostland);
		landPort = context.getResources().getInteger(R.integer.landPort);

		rjibunHost = context.getResources().getString(R.string.hostrjibun);
		rjibunPort = context.getResources().getInteger(R.integer.rjibunPort);

		connectionThread = new PingThread(mainHost, mainPort, subHost);
		// Marked daemon so it does not keep the process alive.
		connectionThread.setDaemon(true);
		connectionThread.start();
	}

	/**
	 * English-address search against the main host, with a 1000 ms read timeout. Like the other
	 * searches, it bumps the counter before checking input and returns the raw reply. It gives
	 * null on empty input or any exception.
	 */
	public static String searchEnglishAddress(final String juso, final String region, final int count)
	{
		requestCounter++;
		if (juso == null || juso.length() == 0) {
			return null;
		}
		try {
			final AddressSearchClient apiClient = new AddressSearchClient(currentHost, mainPort);
			apiClient.setServiceType(ServiceType.ENGLISH);
			apiClient.setFormat(ResponseFormat.JSON8);
			apiClient.setSequence(requestCounter);
			apiClient.setDetail(5);
			apiClient.setReadTimeout(1000);
			if (region != null) {
				apiClient.setClient(region);
			}
			apiClient.setPrecision(-1);
			apiClient.setCount(count);
			return apiClient.search(juso);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String searchAddress(String keyword)
	{
		return searchAddressInternal(keyword, null, null, defaultCount, false);
	}

	public static String searchAddressInRegion(String keyword, String region)
	{
		return searchAddressInternal(keyword, region, null, defaultCount, false);
	}

	public static String searchAddressInArea(String keyword, String region, String coordinate)
	{
		return searchAddressInternal(keyword, region, coordinate, defaultCount, false);
	}

	public static String searchAddressWithCount(String keyword, String region, String coordinate, int count)
	{
		return searchAddressInternal(keyword, region, coordinate, count, false);
	}

	/**
	 * Common path for every search and suggest call, sent to currentHost and mainPort. Region goes
	 * into the client field, and a non-null coordinate is passed as the coordinate; a null value
	 * leaves that field unset. Reads wait up to 1500 ms, and any failure returns null.
	 */
	public static String searchAddressInternal(String keyword, String region, String coordinate, int count, boolean suggest)
	{
		requestCounter++;
		if (keyword == null || keyword.length() == 0) {
			return null;
		}
		try {
			final AddressSearchClient apiClient = new AddressSearchClient(currentHost, mainPort);
			apiClient.setServiceType(suggest ? ServiceType.SUGGEST : ServiceType.SEARCH);
			apiClient.setFormat(ResponseFormat.JSON8);
			apiClient.setSequence(requestCounter);
			apiClient.setDetail(5);
			apiClient.setReadTimeout(1500);
			if (region != null) {
				apiClient.setClient(region);
			}
			if (coordinate != null) {
				apiClient.setCoordinate(coordinate);
			}
			apiClient.setPrecision(-1);
			apiClient.setCount(count);
			return apiClient.search(keyword);
		}
		catch (Exception e) {
			return null;
		}
	}

}
