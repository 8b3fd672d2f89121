/*
 * Keeps one process-wide table of WifiNetworkRecord objects keyed by network key and merges each
 * scan into it. It also writes changed records to NetworkCache every ten minutes and drops stale
 * ones. updateNetworks fills the table first, then rebuilds key sets ordered by signal and by
 * rank; their comparators look records up in that same table. A location passed to updateLocation
 * is attached to the next scan only.
 */
package vn.tordavio.wifilist.data.network;

import android.content.Context;
import android.location.Location;

import com.osmino.lib.common.time.Clock;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

import vn.tordavio.wifilist.cache.NetworkCache;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.service.NetworkStatus;

public class NetworkManager
{	
	//local data storage
	final HashMap networks = new HashMap();
	/**
	 * Holds the keys of the last scan, strongest first; the whole set is replaced on each scan.
	 */
	private TreeSet visibleKeys = new TreeSet();
	/**
	 * Holds the same keys ordered by rank.
	 */
	private TreeSet sortedKeys = new TreeSet();
	private Iterator iterator = null;
	private Context context = null;
	Comparator strengthComparator = new SignalComparator(this);	
	Comparator rankComparator = new RankComparator(this);
	
	private Location lastLocation = null;
	
	/**
	 * Start of the ten-minute save interval that dumpIfDue checks.
	 */
	private long lastDumpTime = Clock.now();
	
	private static NetworkManager instance;
	
	private NetworkManager(Context context)
	{
		this.context = context;
	}
	
	public static NetworkManager getInstance(Context context)
	{
		// The context from the first call is kept for all later calls.
		if(instance == null) instance = new NetworkManager(context);
		
		return instance;
	}
	
	public void releaseCache()
	{
		NetworkCache.release();
	}
	
	public void addNetwork(WifiNetworkRecord newItem) 
	{
		WifiNetworkRecord innerItem = (WifiNetworkRecord) networks.get(newItem.getKey());
			
		if (innerItem != null)
		{					
			// Merges into the held record; the new object is not stored and the visible sets are
			// unchanged.
			innerItem.mergeFrom(newItem, true);			
		} else {
			networks.put(newItem.getKey(), newItem);			
		}		
	}
	
	public void updateNetworks(HashSet newNets)
	{
		long now = Clock.wallTime();
				
		WifiNetworkRecord innerItem;
		WifiNetworkRecord newItem;
		
		TreeSet newVisibleKeys = new TreeSet(strengthComparator);
		TreeSet newSortedKeys = new TreeSet(rankComparator);
							
		Iterator iter = newNets.iterator();
		
		while (iter.hasNext())
		{
			newItem = (WifiNetworkRecord)iter.next();
			// A record already held is merged. Otherwise the cached copy is loaded and merged, and
			// the scanned record is stored as is only when the cache has none.
			innerItem = (WifiNetworkRecord) networks.get(newItem.getKey());
					
			if (innerItem != null)
			{					
				innerItem.mergeFrom(newItem, true);
				networks.put(innerItem.getKey(), innerItem);
			} else 
			{
				innerItem = loadNetwork(newItem.getKey());

				if(innerItem != null)
				{
					innerItem.mergeFrom(newItem, true);
					networks.put(innerItem.getKey(), innerItem);
				}
				else {
					networks.put(newItem.getKey(), newItem);
				}
			}						
			
			// Keys are added only after the record is in networks, because both comparators read
			// records from networks during insertion.
			newVisibleKeys.add(newItem.getKey());
			newSortedKeys.add(newItem.getKey());			
		}		
			
		visibleKeys = newVisibleKeys;
		sortedKeys = newSortedKeys;		
		iterator = sortedKeys.iterator();
		
		applyLocation(now);
		dumpIfDue();					
		
		logNetworks();
	}
	
	public WifiNetworkRecord getNetwork(String key) {
		return (WifiNetworkRecord) networks.get(key);
	}
	
	public void updateLocation(Location loc) 
	{
		// Fixes without accuracy, or coarser than 70, leave the previous location in place.
		if(loc.hasAccuracy() && loc.getAccuracy() <= 70)
		{
			this.lastLocation = loc;
		}
	}
	
	// attaches the last accurate location to the visible networks if it is recent enough
	private void applyLocation(long now)
	{
		if(lastLocation != null)
		{					
			long ltime = lastLocation.getTime();
			AppLog.debug("loc: "+lastLocation.getTime()+" time: "+now);
			// A fix 4000 ms older than the scan is attached; one 12000 ms older is not.
			if(now - ltime < 10000L)
			{
				Iterator iter = visibleKeys.iterator();
				while (iter.hasNext())
				{
					String key = (String)iter.next();
					((WifiNetworkRecord) networks.get(key)).setLocation(lastLocation);
				}
			}
		}
		// Cleared even when unused, so a fix is never attached to more than one scan.
		lastLocation = null;
	}

	private WifiNetworkRecord loadNetwork(String key)
	{
		return NetworkCache.getInstance(context).findByKey(key);
	}

	private void dumpIfDue()
	{
		// Saves at most once per 600000 ms, that is ten minutes, of Clock.now.
		if(Clock.now() - this.lastDumpTime > 600000L)
		{
			this.dumpNetworks();
		}
	}
	
	public void dumpNetworks()
	{
		AppLog.debug("DumpNetworksNow started.");
		long now = Clock.now();
					
		NetworkCache cache = NetworkCache.getInstance(context);
		
		// Returning here leaves lastDumpTime unchanged, so dumpIfDue tries again on the next scan.
		if(!cache.isOpen())	{
			AppLog.debug(" DB is offline. dumpNetworksNow failed.");
			return;
		}
			
		synchronized (networks) {
			HashSet trash = new HashSet();
			
			Set set = networks.keySet();
			Iterator iter = set.iterator();

			while (iter.hasNext())
			{
				String key = (String)iter.next();
				WifiNetworkRecord inn = (WifiNetworkRecord)networks.get(key);
				
				// Only records flagged as changed are written, and the flag is cleared so the next
				// pass skips them.
				if(inn.needsUpdate())
				{
					AppLog.debug(" ==> dumping");
					
					cache.save(inn);
					inn.setNeedsUpdate(false);
				}				
				
				// Records not updated for 300000 ms are dropped only when absent from the last
				// scan.
				if(now - inn.getLastTimeUpdated() > 300000L)
				{
					AppLog.debug(" ==> old "); 
					if(!visibleKeys.contains(key))
					{
						AppLog.debug(" ==> remove from visible");
						trash.add(key);					
					}
				}
			}
			
			// Removal waits until the key loop ends, because removing from a HashMap while
			// iterating its key set throws ConcurrentModificationException.
			iter = trash.iterator();
			while (iter.hasNext())
			{
				networks.remove(iter.next());
			}
		}
		
		lastDumpTime = Clock.now();
	}

	/**
	 * The held networks that ConnectionChecker flagged for removal from the system configuration.
	 */
	public ArrayList<WifiNetworkRecord> getNetworksToRemove()
	{
		ArrayList<WifiNetworkRecord> result = new ArrayList<WifiNetworkRecord>();
		for (Object item : networks.values())
		{
			if (((WifiNetworkRecord) item).isRemoveFromConfig())
				result.add((WifiNetworkRecord) item);
		}
		return result;
	}
	
	public ArrayList<WifiNetworkRecord> getVisibleNetworks()
	{
		// The order follows visibleKeys, strongest signal first.
		ArrayList result = new ArrayList();		
		Iterator iter = visibleKeys.iterator();
		while (iter.hasNext())
		{
			String key = (String)iter.next();
			result.add(networks.get((key)));
		}
		
		return result;
	}
	
	public HashSet fetchStoredNetworks() 
	{
		// Saves held changes first, so the cache's pending updates include them.
		dumpNetworks();
		return NetworkCache.getInstance(context).getPendingUpdates();
	}
	
	public void clearUpdateFlags()
	{
		NetworkCache.getInstance(context).clearUpdateFlags();		
	}
	
	public void flushNetworks(HashSet newItems) 
	{
		Iterator iter = newItems.iterator();
		
		while (iter.hasNext())
		{
			WifiNetworkRecord item = (WifiNetworkRecord)iter.next();
			
			// Keys that are not held are ignored.
			if(networks != null && item != null && networks.containsKey(item.getKey()))
			{
				WifiNetworkRecord inn = (WifiNetworkRecord) networks.get(item.getKey());
				inn.clearGeoPresent();
			}
		}
	}

	public void logNetworks() 
	{
		Iterator iter = visibleKeys.iterator();
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			AppLog.debug("VN: "+((WifiNetworkRecord) networks.get(key)).getDescription());
		}
	}
	
	public void resetConnections() {
		Iterator iter = visibleKeys.iterator();
		while (iter.hasNext())
		{
			String key = (String) iter.next();
			if(((WifiNetworkRecord) networks.get(key)).getState() != NetworkStatus.NS_NOT_CONNECTED)
			{
				((WifiNetworkRecord) networks.get(key)).setState(NetworkStatus.NS_NOT_CONNECTED);
			}
		}		
	}
}
