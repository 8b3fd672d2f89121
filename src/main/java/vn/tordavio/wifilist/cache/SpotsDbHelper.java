package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Only the dummy table is created here, and an upgrade rebuilds only that table. Tables read by
 * WifiSpotStore are left as they are.
 */
class SpotsDbHelper extends CacheDbOpenHelper{

    private static int PLACEMENT_MODE = 1;

    public SpotsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int currentVersion) {
        super(context, name, factory, currentVersion, PLACEMENT_MODE, 1);

    }

    // Called when there is no database and the class needs to create it.
    @Override
    public void onCreate(SQLiteDatabase database) {
        database.execSQL("create table dummy (square text primary key, spots text );");
    }

    // Called when the database must be changed for a new version.
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        recreateTable(database);
    }

    public void recreateTable(SQLiteDatabase database){
        database.execSQL("DROP TABLE IF EXISTS dummy");
        onCreate(database);
    }

}
