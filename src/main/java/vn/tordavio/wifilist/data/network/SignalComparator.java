package vn.tordavio.wifilist.data.network;

import java.util.Comparator;

class SignalComparator implements Comparator	{
	final NetworkManager manager;
	
	SignalComparator(NetworkManager manager)	{
		this.manager = manager; 
	}
	
	@Override
	public int compare(Object obj1, Object obj2)
	{
		return compareStrength((String)obj1, (String)obj2);
	}

	public int compareStrength(String key1, String key2)
	{		
		WifiNetworkRecord win1 = (WifiNetworkRecord) manager.networks.get(key1);
		WifiNetworkRecord win2 = (WifiNetworkRecord) manager.networks.get(key2);
				
		// A missing network counts as -200. Stronger levels sort first, so -50 comes before -70.
		// Equal levels fall back to the key, so the TreeSet keeps both networks.
		int str1 = win1 == null ? -200 : win1.getSysLevel();		
		int str2 = win2 == null ? -200 : win2.getSysLevel();		
		return str2 != str1 ? str2 - str1 : key1.compareTo(key2);
	}
}
