/*
 * Supplies the network cache schema to CacheDbOpenHelper, asking for placement mode 3 with a 100
 * MB free-space setting.
 */
package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

class NetworkCacheDbHelper extends CacheDbOpenHelper {

	/**
	 * Passed to the base class as the placement mode, together with 100 as minFreeMb.
	 */
	private static int PLACEMENT_MODE = 3;
		
	public NetworkCacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super( context, name, factory, version, PLACEMENT_MODE, 100 );
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		db.execSQL("create table table_network_cache (" +
		        "network_key text primary key, " + 
				"network text, " + 
		        "timestamp int8, " +
		        "toupdate integer," +
		        "lastuse int8," +
		        "isown integer," +
		        "isprivate integer," +
		        "speeddown integer," +
		        "speedup integer" +
		        ");");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade whose target is 3 only adds the two speed columns, defaulting to 0. Any other
		// target drops and recreates the table, discarding cached rows. Both paths run inside the
		// base class's migration transaction.
		if (newVersion == 3) {
			db.execSQL("ALTER TABLE table_network_cache ADD COLUMN speeddown integer DEFAULT 0");
			db.execSQL("ALTER TABLE table_network_cache ADD COLUMN speedup integer DEFAULT 0");
		} else {
			dropAndRecreate(db);
		}
	}
	
    public void dropAndRecreate(SQLiteDatabase db) 
    {
		db.execSQL("DROP TABLE IF EXISTS table_network_cache");
        onCreate(db);
    }
}
