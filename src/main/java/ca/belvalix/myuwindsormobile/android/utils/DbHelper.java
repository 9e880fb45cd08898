/*
 * Caches event rows in one SQLite table. SQLiteOpenHelper calls onCreate to build the table on
 * first open, and onUpgrade when the version passed to the constructor rises; onUpgrade drops the
 * table and builds it again, so every cached row is lost. insertEvents appends one row,
 * getAllEvents reads the rows back in insertion order, and numberOfRows and deleteAll count and
 * clear the cache. Each method asks the helper for its own readable or writable database.
 */
package ca.belvalix.myuwindsormobile.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The cache of the event calendar, one row per event.
 */
public class DbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "events.db";
	private static final String TABLE = "events";

	public DbHelper(Context context) {
		// Raising the 1 here makes the next open run onUpgrade.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, location TEXT,"
				+ " date_start TEXT, date_end TEXT, formatted TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the drop from failing when the table was never made.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * formatted holds the formatted start and end dates, as "start@end".
	 */
	public boolean insertEvents(String title, String location, String dateStart, String dateEnd, String formatted) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("location", location);
		values.put("date_start", dateStart);
		values.put("date_end", dateEnd);
		values.put("formatted", formatted);
		// insert returns the new row id, or -1 when the row could not be stored, so false means
		// nothing was added.
		return getWritableDatabase().insert(TABLE, null, values) != -1;
	}

	/**
	 * Each event in the order stored, as {title, location, date_start, date_end, formatted}.
	 */
	public ArrayList<String[]> getAllEvents() {
		ArrayList<String[]> events = new ArrayList<String[]>();
		Cursor cursor = getReadableDatabase().query(TABLE,
				new String[]{"title", "location", "date_start", "date_end", "formatted"}, null, null, null, null, "id");
		try {
			while (cursor.moveToNext()) {
				String[] row = new String[cursor.getColumnCount()];
				for (int i = 0; i < row.length; i++) {
					row[i] = cursor.getString(i);
				}
				events.add(row);
			}
		} finally {
			// The cursor is closed in finally, so it is released even when reading a row throws.
			cursor.close();
		}
		return events;
	}

	public int numberOfRows() {
		return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE);
	}

	public void deleteAll() {
		getWritableDatabase().delete(TABLE, null, null);
	}
}
