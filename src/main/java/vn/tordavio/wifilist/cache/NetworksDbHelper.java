package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds a single table keyed by network_key. Any upgrade drops it, so stored networks are lost on
 * a version change.
 */
class NetworksDbHelper extends CacheDbOpenHelper{

    private static int PLACEMENT_MODE = 2;

    public NetworksDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int currentVersion) {
        super(context, name, factory, currentVersion, PLACEMENT_MODE, 10);
    }

    // Called when there is no database and the class needs to create it.
    @Override
    public void onCreate(SQLiteDatabase database) {
        // The primary key on network_key is what makes INSERT OR REPLACE keep one row per network.
        database.execSQL("create table table_nets (network_key text primary key, network text, ts int8);");
    }

    // Called when the database must be changed for a new version.
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        recreateTable(database);
    }

    public void recreateTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS table_nets");
        onCreate(database);
    }

}
