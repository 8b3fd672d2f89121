/*
 * Opens the review cache database and defines its one table. The table is keyed by id, has an
 * indexed net_id column, and holds the JSON data, a timestamp and an is_send flag.
 */
package vn.tordavio.wifilist.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import vn.tordavio.wifilist.cache.CacheDbOpenHelper;

class ReviewCacheDbHelper extends CacheDbOpenHelper {
	private static int PLACEMENT_MODE = 2;
	
	public ReviewCacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version, PLACEMENT_MODE, 100);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		
		database.execSQL("CREATE TABLE table_review_cache (" +
		        "id text PRIMARY KEY, " +
		        "net_id    text NOT NULL, " +
		        "data      text , " +
				"timestamp int8, " +
				"is_send INTEGER);");
		database.execSQL("CREATE INDEX table_review_cache_net_id_idx ON table_review_cache(net_id);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// Moving to version 2 adds is_send with default 0 and keeps existing rows. Any other
		// upgrade, and every downgrade, drops the table, so all cached reviews are lost. A new
		// database already gets is_send from onCreate.
		if(newVersion == 2) {
			database.execSQL("ALTER TABLE table_review_cache ADD COLUMN is_send INTEGER DEFAULT 0");
		}
		else {
			recreateTable(database);
		}
	}

	@Override
	public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		recreateTable(database);
	}

	public void recreateTable(SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS table_review_cache");
		onCreate(database);
	}
	
}
