/*
 * Keeps favorite addresses in one SQLite table, with one row per item serialized by getStringJuso
 * and that text UNIQUE. open must run before the query methods, which all use the db field it
 * sets, and close resets that field to null. loadAll rebuilds a JusoResult from the newest rows
 * through parseJuso and takes each item's id from the row.
 */
package kr.co.dortavik.s9juso;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * 즐겨찾기 저장소: 주소는 JusoItem.getStringJuso() 형태로 한 행씩 저장된다.
 */
public class FavoriteDao extends SQLiteOpenHelper {
	static final int MAX_ITEMS = 100;

	private SQLiteDatabase db;

	public FavoriteDao(Context context) {
		super(context, "favorite.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE favorite (id INTEGER PRIMARY KEY AUTOINCREMENT, juso TEXT NOT NULL UNIQUE)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public void open() {
		db = getWritableDatabase();
	}

	@Override
	public void close() {
		super.close();
		db = null;
	}

	/**
	 * false when the address is already saved.
	 */
	public boolean addItem(JusoItem item) {
		String juso = item.getStringJuso();
		// A duplicate is caught by this count before inserting; any failure inside insert returns
		// -1 and also gives false.
		if (DatabaseUtils.queryNumEntries(db, "favorite", "juso = ?", new String[]{juso}) > 0) {
			return false;
		}
		ContentValues values = new ContentValues();
		values.put("juso", juso);
		return db.insert("favorite", null, values) != -1;
	}

	/**
	 * The latest 100 saved, newest first, or null when there are none.
	 */
	public JusoResult loadAll() {
		int total = (int) DatabaseUtils.queryNumEntries(db, "favorite");
		if (total == 0) {
			return null;
		}
		JusoResult result = new JusoResult();
		// totalcount counts every row, while the query below is capped at MAX_ITEMS, so 150 rows
		// give totalcount 150 and count 100.
		result.totalcount = total;
		result.items = new ArrayList<>();
		Cursor cursor = db.query("favorite", new String[]{"id", "juso"}, null, null, null, null,
				"id DESC", String.valueOf(MAX_ITEMS));
		try {
			while (cursor.moveToNext()) {
				JusoItem item = parseJuso(cursor.getString(1));
				// The id comes from the row, not from the stored text, and it is the value that
				// deleteById later matches.
				item.id = cursor.getInt(0);
				result.items.add(item);
			}
		}
		finally {
			cursor.close();
		}
		result.count = result.items.size();
		return result;
	}

	public JusoResult deleteById(int id) {
		db.delete("favorite", "id = ?", new String[]{String.valueOf(id)});
		// Returns the reloaded list, which is null once the last row is gone.
		return loadAll();
	}

	public void clearAll() {
		db.delete("favorite", null, null);
	}

	// reads back what JusoItem.getStringJuso wrote; an empty optional field was a null
	static JusoItem parseJuso(String juso) {
		// The -1 limit keeps trailing empty strings, so empty optional fields at the end still
		// fill their slots up to f[16].
		String[] f = juso.split("\\|", -1);
		JusoItem item = new JusoItem();
		// Tags other than jbn, pob and eng, "dro" included, map to DORO.
		item.gubun = "jbn".equals(f[0]) ? JusoItem.JIBUN : "pob".equals(f[0]) ? JusoItem.POSTBOX
				: "eng".equals(f[0]) ? JusoItem.ENGLISH : JusoItem.DORO;
		item.zipcode = f[1];
		item.sido = f[2];
		item.shortSido = f[3];
		item.doro = f[4];
		item.jibun = f[5];
		item.english = optional(f[6]);
		item.coordinate = optional(f[7]);
		item.parcelcode = optional(f[8]);
		item.postcode = optional(f[9]);
		item.bd_used = optional(f[10]);
		item.juso_no = optional(f[11]);
		item.zipcd6 = optional(f[12]);
		item.bname = optional(f[13]);
		item.bcode = optional(f[14]);
		item.hname = optional(f[15]);
		item.hcode = optional(f[16]);
		return item;
	}

	private static String optional(String field) {
		return field.isEmpty() ? null : field;
	}
}
