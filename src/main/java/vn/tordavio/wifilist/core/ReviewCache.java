/*
 * Reads saved reviews from a local SQLite cache through one shared, already opened instance. A row
 * is keyed by the user id and the network BSSID, and its "data" column holds the review as JSON,
 * which is parsed into a MapReview.
 */
package vn.tordavio.wifilist.core;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifilist.data.network.MapReview;

public class ReviewCache {

	private static ReviewCache instance = null;

	public static ReviewCache getInstance(Context context) {
		if (instance == null) {
			// Uses the application context so the shared instance does not hold on to an activity.
			instance = new ReviewCache(context.getApplicationContext()).open();
		}
		return instance;
	}

	private Context context;

	private ReviewCacheDbHelper dbHelper;
	private long uid;

	public ReviewCache(Context context) {
		this.context = context;

		dbHelper = new ReviewCacheDbHelper(this.context,
				"osmino_wifi_myreview_cache.db", null, 2);

		// Read once here, so a uid stored later through CommonPrefs is not seen by this instance.
		uid = CommonPrefs.getInstance(context).getUid();
	}

	public ReviewCache open() {

		// open database
		dbHelper.refresh();

		return this;
	}

	public MapReview getReview(String strBssid) {
		MapReview ret = null;
		String strData = null;
		// Builds the key as "uid:bssid" and doubles single quotes to keep it a valid SQL literal.
		// With uid 5 and BSSID a'b this gives id = '5:a''b'.
		String strQuery = "id = '"
				+ uid
				+ ":"
				+ strBssid
						.replace("'", "''")
				+ "'";
		SQLiteDatabase db = dbHelper.getDatabase();

		// A null database means no lookup; the method then returns null.
		if (db != null) {
			Cursor cursorData = db.query("table_review_cache", null,
					strQuery, null, null, null, null);

			if (cursorData.moveToFirst()) {
				strData = cursorData.getString(cursorData
						.getColumnIndex("data"));
				AppLog.debug("FOUND SAVED:" + strData);
			}

			cursorData.close();
		}

		// Returns null when there is no row, the data is empty, or the JSON fails to parse.
		if (!TextUtils.isEmpty(strData)) {
			try {
				ret = new MapReview(new JSONObject(strData));

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return ret;
	}
}
