/*
 * Caches square data in a SQLite table keyed by square id, with each row tagged by a mode and a
 * write timestamp. The single shared instance is built from the application context and opened
 * through the helper's refresh. Every method then asks the helper for the database, and when there
 * is none it does nothing or returns null or -1. putSquare writes rows, querySquares reads them
 * back by mode and id set, and prune trims the table by age and count.
 */
package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import com.osmino.lib.core.utils.TimeUtils;

import java.util.HashSet;

import vn.tordavio.wifilist.core.AppLog;

public class GeoCacheStore {

    private static GeoCacheStore instance = null;
    private Context context;
    private GeoCacheDbHelper helper;

    public static GeoCacheStore getInstance(Context context){
        if(instance == null){ //lazy and not thread-safe
            instance = new GeoCacheStore(context.getApplicationContext()).open();
        }
        return instance;
    }

    public GeoCacheStore(Context context) {
        this.context = context;
        helper = new GeoCacheDbHelper(this.context, "osmino_wifi_geo_cache.db", null, 3);
    }

    public GeoCacheStore open() {
        helper.refresh();
        return this;
    }

    /**
     * Returns the row count, or -1 when there is no database or the query fails.
     */
    public int count(){
        SQLiteDatabase db = helper.getDatabase();
        if (db == null)
            return -1;

        int count = -1;
        try{
            Cursor c = db.query("table_geo_cache", new String [] {"square_id"}, null, null, null, null, null);
            count = c.getCount();
            c.close();
        } catch(Exception e){
            AppLog.error("Database Exception: " + e.getMessage());
        }
        return count;
    }


    public Cursor querySquares(HashSet squareIds, int mode){
        Cursor result = null;
        StringBuilder filter = new StringBuilder();
        filter.append("mode = " + mode + " AND ");
        filter.append("square_id IN (");
        for (Object o : squareIds){
            filter.append("'" + o + "', ");
        }
        filter.append(")");
        // Drops the separator after the last id. For example, ids {a, b} with mode 1 give: mode =
        // 1 AND square_id IN ('a', 'b'). The caller closes the returned cursor.
        String fil = filter.toString().replace(", )", ")");
        AppLog.debug("get squares: filter=" + filter);
        SQLiteDatabase db = helper.getDatabase();
        if (db == null){
            AppLog.debug("DB is null");
        }else{
            result = db.query("table_geo_cache", null, fil, null, null, null, null);
        }
        return result;
    }

    public void putSquare(String squareId, String square, int mode){
        SQLiteDatabase db = helper.getDatabase();
        if (db != null) {
            try {
                long tmsp = TimeUtils.now();
                // INSERT OR REPLACE on the square_id primary key overwrites an earlier entry and
                // refreshes its timestamp. Single quotes in the data are doubled to fit the SQL
                // literal.
                String sql = "INSERT OR REPLACE INTO table_geo_cache"
                        + " (square_id, "
                        + "square, "
                        + "timestamp, "
                        + "mode) " +
                        "VALUES ('" + squareId + "', '"
                        + square.replace("'", "''") + "', '"
                        + tmsp + "', '" + mode + "')";
                AppLog.debug(sql);
                db.execSQL(sql);
            } catch (Exception e) {
                AppLog.error("Database Exception:" + e.getMessage());
            }
        }
    }

    public void prune(){
        SQLiteDatabase db = helper.getDatabase();

        if (db != null) {
            try{
                long now = TimeUtils.now();
                // Rows stamped more than two days before now are removed first.
                String timestampQuery = "timestamp < " + (now-2*DateUtils.DAY_IN_MILLIS);
                db.execSQL("DELETE FROM table_geo_cache WHERE "
                        + timestampQuery);

                // If more than 1000 rows remain, the 300 oldest by timestamp are deleted (1000 *
                // 0.3). A count of -1 skips this step.
                if (count() > 1000){
                    String prune = "square_id";
                    int numberToPrune = (int) (1000 * 0.3);
                    String query = "DELETE FROM 'table_geo_cache' WHERE " +
                            prune + " in (SELECT " + prune + " FROM '" +
                            "table_geo_cache' ORDER BY "
                            + "timestamp" +
                            " ASC LIMIT '"+numberToPrune+".0')";
                    db.execSQL(query);
                }
            }catch(Exception e){
                AppLog.error("Exception:" + e.getMessage());
            }

        }

    }

}
