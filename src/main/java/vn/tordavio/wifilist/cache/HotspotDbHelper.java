package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * ts is the primary key, so a day's counts are overwritten as a whole. Any upgrade drops every
 * stored count.
 */
class HotspotDbHelper extends CacheDbOpenHelper{

    private static int PLACEMENT_MODE = 2;

    public HotspotDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int currentVersion) {
        super(context, name, factory, currentVersion, PLACEMENT_MODE, 100);
    }


    // Called when there is no database and the class needs to create it.
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table table_hotspots (ts int8 primary key,found  int8,connected int8);");
    }

    // Called when the database must be changed for a new version.
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        recreateTable(database);
    }

    public void recreateTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS table_hotspots");
        onCreate(database);
    }

}
