/*
 * Records Wi-Fi networks as JSON in a SQLite table keyed by each record's key, with the time of
 * the last write. addNetwork inserts or replaces, and the remove methods delete by exact key.
 * hasNetwork matches any stored key that shares everything but the last 18 characters.
 */
package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.osmino.lib.core.utils.TimeUtils;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

public class WifiNetworkStore {

    private static WifiNetworkStore instance = null;
    private Context context;
    private NetworksDbHelper helper;

    public static WifiNetworkStore getInstance(Context context){
        if(instance == null){ //lazy and not thread-safe
            instance = new WifiNetworkStore(context).open();
        }
        return instance;
    }

    public WifiNetworkStore(Context context) {
        this.context = context;
        helper = new NetworksDbHelper(this.context, "osmino_wifi_networks_in_system.db", null, 1);
    }

    public WifiNetworkStore open() {
        helper.refresh();
        return this;
    }

    public boolean addNetwork(WifiNetworkRecord network){
        boolean res = false;
        SQLiteDatabase db = helper.getDatabase();
        if (db != null) {
            try {
                // The key and the JSON both have single quotes doubled so they stay inside the SQL
                // literals. Returns true only when the statement ran.
                String sql = "INSERT OR REPLACE INTO table_nets"
                        + " (network_key, "
                        + "network, "
                        + "ts) "
                        + "VALUES ('" + network.getKey().replace("'", "''") + "', '"
                        + network.toJsonString().replace("'", "''") + "', '"
                        + TimeUtils.now() + "')";
                db.execSQL(sql);
                res = true;
            } catch (Exception e) {
                AppLog.error("Database Exception: " + e.getMessage());
            }
        }
        return res;
    }

    public void removeNetwork(WifiNetworkRecord network){
        removeNetworkByKey(network.getKey());
    }

    public void removeNetworkByKey(String networkKey){
        SQLiteDatabase db = helper.getDatabase();
        if (db != null) {
            try{
                String sql = "DELETE FROM table_nets"
                        + " WHERE network_key = '"
                        + networkKey.replace("'", "''") + "'";
                // Failures are printed and ignored; an absent key deletes nothing.
                db.execSQL(sql);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    public boolean hasNetwork(WifiNetworkRecord network){
        return hasMatchingKey(network.getKey());
    }

    private boolean hasMatchingKey(String wifiKey){
        SQLiteDatabase db = helper.getDatabase();
        if (db == null)
            return false;

        // Keys shorter than 19 characters cannot hold one prefix character plus the 18-character
        // tail, so they never match.
        if (wifiKey.length() < 19)
            return false;

        // match the same network with any BSSID
        String key = TextUtils.substring(wifiKey, 0, wifiKey.length()-18)+":__:__:__:__:__:__";

        // Example: 'HomeNet:aa:bb:cc:dd:ee:ff' (25 chars) keeps 'HomeNet' and becomes
        // 'HomeNet:__:__:__:__:__:__', where each _ in LIKE matches one character. SQLite LIKE
        // also ignores ASCII case.
        key = key.replace("'", "''");
        boolean bRet = false;
        try {
            String query = "network_key like '" + key + "'";
            Cursor cursor = db.query("table_nets",
                    null, query, null, null, null, null);
            // Any matching row counts; query errors report false.
            if (cursor.getCount() > 0) {
                bRet = true;
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }
        return bRet;
    }

}
