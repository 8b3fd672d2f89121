/*
 * Stores WifiNetworkRecord objects as JSON rows in table_network_cache, with flag, timestamp and
 * speed columns alongside, through one shared instance. getInstance() builds it from the
 * application context and opens the NetworkCacheDbHelper. Each query fetches the current handle
 * via getDatabase(), so a handle swapped by an SD card refresh is picked up on the next call.
 * save() reads through findByKey() to merge before writing. getPendingUpdates() and
 * clearUpdateFlags() work on the toupdate flag, and trimOldEntries() bounds the table size using
 * count().
 */
package vn.tordavio.wifilist.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;

import com.osmino.lib.utils.time.TimeUtils;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;

/**
 * Singleton cache of WifiNetworkRecord rows keyed by network key. Every method tolerates a missing
 * database and returns null, false or -1 instead of throwing.
 */
public class NetworkCache {
	private Context mContext = null;
	private NetworkCacheDbHelper dbHelper;

	private static NetworkCache instance = null;

	/**
	 * Lazily creates and opens the shared instance; release() closes it and clears the field, so
	 * the next call builds and opens a new one.
	 */
	public static NetworkCache getInstance(Context context){
		if (instance == null){
			instance = new NetworkCache(context.getApplicationContext()).open();
		}
		return instance;
	}
	
	public static void release(){
		if (instance != null){
			instance.close();
			instance = null;
		}
	}
	
	public NetworkCache(Context context) 
	{
		mContext = context;
		dbHelper = new NetworkCacheDbHelper(mContext, "osmino_wifi_network_cache.db", null, 3);
	}

	/**
	 * refresh() closes any current handle, recomputes placement and opens again, so this also
	 * works on a cache that is already open.
	 */
	public NetworkCache open() 
	{
		dbHelper.refresh();
		return this;
	}

	public void close() 
	{
		dbHelper.close();
	}

	public boolean isOpen(){
		return dbHelper.getStatus() == 0;
	}
		
	
	/**
	 * Integer flag columns count as true when greater than zero.
	 */
	private static WifiNetworkRecord fromCursor(Cursor cu){
		return WifiNetworkRecord.fromJson(cu.getString(cu.getColumnIndex("network")), 
				(cu.getInt(cu.getColumnIndex("toupdate")) > 0),(cu.getInt(cu.getColumnIndex("isown")) > 0), 
				(cu.getInt(cu.getColumnIndex("isprivate")) > 0),
				cu.getLong(cu.getColumnIndex("lastuse")),
				cu.getLong(cu.getColumnIndex("timestamp")),
				cu.getLong(cu.getColumnIndex("speeddown")),
				cu.getLong(cu.getColumnIndex("speedup")));
	}
	
	public WifiNetworkRecord findByKey(String key){
		WifiNetworkRecord result = null;

		SQLiteDatabase db = dbHelper.getDatabase();
		
		if (db == null)
			return null;
		
		
		try {
			Cursor c = db.query("table_network_cache", null, "network_key = ?", 
					new String[]{key}, null, null, null);
			
			
			if (c.moveToFirst()){
				result = fromCursor(c);
			}
			c.close();
			
		}catch(Exception ex){
			AppLog.error("Database Exception: " + ex.getMessage());
		}
		
		return result;
	}
	
	public boolean save(WifiNetworkRecord networkobj){
		boolean result = false;
		SQLiteDatabase db = dbHelper.getDatabase();
		if (db != null){
			try {
				// получаем ключ
				String key = networkobj.getKey();

				// An existing row absorbs the new record via mergeFrom and the merged object is
				// written; a key not seen before is flagged for update.
				WifiNetworkRecord old = findByKey(key);
				if (old != null) {
					// now merging old network with new
					old.mergeFrom(networkobj, true);
					networkobj = old;
				} else {
					networkobj.setNeedsUpdate(true);
				}

				// вносим в кэш
				String query = "INSERT OR REPLACE INTO table_network_cache (network_key, network, timestamp, toupdate, isown, isprivate, lastuse, speeddown, speedup)" +
						" VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)";
				// INSERT OR REPLACE on the network_key primary key overwrites the whole row, and
				// timestamp is reset to the current time on every save.
				db.execSQL(query, new Object[]{
						key,
						networkobj.toJsonString(),
						TimeUtils.now(),
						(networkobj.needsUpdate() ? 1 : 0),
						(networkobj.isOwner() ? 1 : 0),
						(networkobj.isOwnerPrivate() ? 1 : 0),
						networkobj.getLastTimeConnected(),
						networkobj.getSpeedDown(),
						networkobj.getSpeedUp()});
				result = true;
			}
			catch(Exception ex){
				AppLog.error("Database Exception: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Returns records with toupdate=1 and isprivate=0: an empty set when none match, and null when
	 * there is no database or the query fails.
	 */
	public HashSet getPendingUpdates(){
		HashSet pending = null;
		SQLiteDatabase db = dbHelper.getDatabase();
		if (db == null)
			return pending;
		
		pending = new HashSet();
		try
		{
			Cursor cu = db.query("table_network_cache", null, "toupdate = 1 and isprivate = 0", null, null, null, null);
			if (cu.moveToFirst()){
				do {
					pending.add(fromCursor(cu));
				}
				while (cu.moveToNext());
			}
			cu.close();
		}
		catch(Exception ex){
			AppLog.debug("Database Exception: " + ex.getMessage());
			pending = null;
		}
		
		return pending;		
	}

	public int count(){
		// -1 signals no database or a failed query.
		int count = -1;
		SQLiteDatabase db = dbHelper.getDatabase();
		if (db == null)
			return count;
		
		try
		{
			Cursor cu = db.query("table_network_cache", new String[]{"network_key"}, null, null, null, null, null);
			count = cu.getCount();
			cu.close();
		}
		catch (Exception ex){
			AppLog.error("Database Exception: " + ex.getMessage());
		}
		
		return count;
	}
	
	public void trimOldEntries() 
	{
		int count = count();
		// Above 1000 rows, deletes up to 300 rows with isown=0. Rows with toupdate 0 go first,
		// then the oldest lastuse, then the oldest timestamp; rows with isown set are kept.
		if (count>1000){
			try
			{
				SQLiteDatabase mDatabase = dbHelper.getDatabase();
				if (mDatabase != null){
					int not_own = 300;
					String cmd_q="DELETE FROM 'table_network_cache' WHERE network_key in (SELECT network_key " +
							"FROM 'table_network_cache' WHERE isown=0 ORDER BY toupdate ASC, lastuse ASC, timestamp ASC LIMIT '"+
							((double)not_own)+"')";
					mDatabase.execSQL(cmd_q);
				}
			}
			catch (Exception ex)
			{
				AppLog.error("Database Exception: " + ex.getMessage());
			}
		}
	}
	

	/**
	 * Resets toupdate to 0 on every row, pending or not.
	 */
	public void clearUpdateFlags(){
		try {
			AppLog.debug("database: clear updates");
			SQLiteDatabase mDatabase = dbHelper.getDatabase();
			if (mDatabase != null)
				mDatabase.execSQL("UPDATE 'table_network_cache' SET toupdate=0");
		} catch (Exception ex) {
			AppLog.error("Database Exception: " + ex.getMessage());
		}
	}
	
}
