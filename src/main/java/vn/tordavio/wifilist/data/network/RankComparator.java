/*
 * Orders keys by the rank of their records in NetworkManager, highest first, and counts a missing
 * record as -1000.
 */
package vn.tordavio.wifilist.data.network;

import java.util.Comparator;

class RankComparator implements Comparator	{
	final NetworkManager manager;
	RankComparator(NetworkManager manager)	{
		this.manager = manager; 
	}
	
	@Override
	public int compare(Object obj1, Object obj2)
	{
		return compareRank((String)obj1, (String)obj2);
	}

	public int compareRank(String key1, String key2)
	{	
		WifiNetworkRecord win1 = (WifiNetworkRecord) manager.networks.get(key1);
		WifiNetworkRecord win2 = (WifiNetworkRecord) manager.networks.get(key2);

		int rank1 = win1 == null ? -1000 : win1.getRank();
		int rank2 = win2 == null ? -1000 : win2.getRank();
		// Ranks 5 and 3 give -2, so rank 5 sorts first; equal ranks give 0, and a TreeSet then
		// keeps only one of the two keys.
		return rank2 - rank1;
	}
}
