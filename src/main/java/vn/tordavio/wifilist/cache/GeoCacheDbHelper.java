package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Only square_id is the primary key, so mode does not separate rows. Any upgrade drops every
 * cached square.
 */
class GeoCacheDbHelper extends CacheDbOpenHelper{

    private static int PLACEMENT_MODE = 3;

    public GeoCacheDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int currentVersion) {
        super(context, name, factory, currentVersion, PLACEMENT_MODE, 100);
    }

    // Called when there is no database and the class needs to create it.
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table table_geo_cache (square_id text primary key, mode integer, square text, timestamp int8);");
    }

    // Called when the database must be changed for a new version.
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        recreateTable(database);
    }

    public void recreateTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS table_geo_cache");
        onCreate(database);
    }

}
