/*
 * Reads a spot archive database. load refreshes the helper and reads the LAYER and DATE values
 * from the wifi_ini table, and querySquares fetches WIFI_SPOTS rows for a set of squares.
 */
package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

import vn.tordavio.wifilist.core.AppLog;

public class WifiSpotStore {

    private static WifiSpotStore instance = null;
    private Context context;
    private SpotsDbHelper helper;

    private long archiveDate;
    private int layer = 0;

    public static WifiSpotStore getInstance(Context context){
        if(instance == null){ //lazy and not thread-safe
            instance = new WifiSpotStore(context.getApplicationContext()).load();
        }
        return instance;
    }

    public WifiSpotStore(Context context) {
        this.context = context;
        helper = new SpotsDbHelper(this.context, "wifi_spots.db", null, 4);
    }

    public WifiSpotStore load(){
        // Reset before reading, so a missing LAYER row leaves 0; archiveDate keeps its previous
        // value, which is 0 on the first load.
        layer = 0;
        helper.refresh();

        //retrieve layer and archive date
        try{
            // Any failure here, including a null database, a missing table or an unparsable value,
            // skips the remaining reads and keeps what was set so far.
            SQLiteDatabase db = helper.getDatabase();
            Cursor cursor = db.query("wifi_ini", new String[]{"VALUE"}, "NAME = 'LAYER'", null, null, null, null);
            if (cursor.moveToFirst())
                layer = Integer.parseInt(cursor.getString(0));
            cursor.close();

            cursor = db.query("wifi_ini", new String[]{"VALUE"}, "NAME = 'DATE'", null, null, null, null);
            if (cursor.moveToFirst())
                archiveDate = Long.parseLong(cursor.getString(0));
            cursor.close();

        }catch(Exception e){

        }

        return this;
    }

    public Cursor querySquares(HashSet squareIds){
        Cursor result = null;
        StringBuilder filter = new StringBuilder();
        filter.append("SQUARE IN (");
        for (Object o : squareIds){
            filter.append("'" + o + "', ");
        }
        filter.append(")");
        // Same filter shape as the geo cache: for example, {s1, s2} gives SQUARE IN ('s1', 's2').
        // Returns null with no database, otherwise an open cursor for the caller to close.
        String fil = filter.toString().replace(", )", ")");
        AppLog.debug("get archive squares: " + fil);
        SQLiteDatabase db = helper.getDatabase();
        if (db == null){
            AppLog.debug("DB is null");
        }else{
            result = db.query("WIFI_SPOTS", null, fil, null, null, null, null);
        }
        return result;
    }

}
