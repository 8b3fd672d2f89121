/*
 * Keeps one row of found and connected hotspot counts per day, keyed by TimeUtils.getDay of the
 * current time. The single shared instance uses the application context. saveCounts overwrites
 * today's row, and incrementConnected reads that row back and writes it with connected plus one.
 * getCounts returns today's pair after logging every stored row.
 */
package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.osmino.lib.core.utils.TimeUtils;

import vn.tordavio.wifilist.core.AppLog;

public class HotspotCounter {

    private static HotspotCounter instance = null;
    private Context context;
    private HotspotDbHelper helper;

    public static HotspotCounter getInstance(Context context){
        if(instance == null){ //lazy and not thread-safe
            instance = new HotspotCounter(context.getApplicationContext()).open();
        }
        return instance;
    }

    private HotspotCounter(Context context) {
        this.context = context;
        helper = new HotspotDbHelper(this.context, "osmino_count_hotspots.db", null, 1);
    }

    private HotspotCounter open() {
        helper.refresh();
        return this;
    }

    /* counting methods */
    public boolean saveCounts(long found, long connected){
        long ts = TimeUtils.getDay(TimeUtils.now());
        return storeCounts(ts, found, connected);
    }

    public boolean incrementConnected(){
        long [] counts = getCounts();
        // Read-modify-write: today's row {5, 2} is saved as {5, 3}, and with no row yet it saves
        // {0, 1}.
        return saveCounts(counts[0], ++counts[1]);
    }

    private boolean storeCounts(long ts, long found, long connected){
        // INSERT OR REPLACE on the ts primary key keeps one row per day. Returns false when there
        // is no database or the write throws.
        boolean success = false;
        SQLiteDatabase db = helper.getDatabase();
        if (db != null) {
            try {
                String sql = "INSERT OR REPLACE INTO table_hotspots"
                        + " (ts, "
                        + "found, "
                        + "connected) "
                        + "VALUES ('" + ts + "', '"
                        + found + "', '"
                        + connected + "' )";
                db.execSQL(sql);

                success = true;
            } catch (Exception e) {
                AppLog.error("Database Exception: " + e.getMessage());
            }
        }
        return success;
    }

    public long[] getCounts(){
        // Scans and logs the whole table on every call.
        logAllCounts();
        SQLiteDatabase db = helper.getDatabase();
        if (db == null)
            return new long [] {0, 0, 0};

        long found = 0;
        long connected = 0;
        long ts = TimeUtils.getDay(TimeUtils.now());
        String timestampQuery = "ts = '" + ts + "'";
        Cursor cursor = db.query("table_hotspots", new String[] {"found", "connected"},
                timestampQuery, null, null, null, null, null);
        // No row for today leaves both counts at 0.
        if (cursor.moveToFirst()){
            found = cursor.getLong(cursor.getColumnIndex("found"));
            connected = cursor.getLong(cursor.getColumnIndex("connected"));
        }
        cursor.close();
        return new long[] {found, connected};
    }

    private void logAllCounts(){
        SQLiteDatabase db = helper.getDatabase();
        if (db != null) {
            Cursor cursor = db.query("table_hotspots", null,
                    null, null, null, null, null);

            if (cursor.moveToFirst()){
                do {
                    long ts = cursor.getLong(cursor.getColumnIndex("ts"));
                    long found = cursor.getLong(cursor.getColumnIndex("found"));
                    long connected = cursor.getLong(cursor.getColumnIndex("connected"));
                    AppLog.info(ts + ": ["+found +","+connected + "]");
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
    }

}
