package vn.tordavio.wifilist.ui.views;

import java.util.Comparator;

import vn.tordavio.wifilist.data.network.WifiNetwork;
import vn.tordavio.wifilist.service.NetworkStatus;

public class VisibleComparator implements Comparator
{
	final OsminoNetworkListView listView;
	
	public VisibleComparator(final OsminoNetworkListView ref) { listView = ref; }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareVisible((WifiNetwork) lhs, (WifiNetwork) rhs);
    }

    public int compareVisible(WifiNetwork lhs, WifiNetwork rhs)
    {
        // A null on either side compares as equal.
        if (lhs==null || rhs==null)
            return 0;
        // Stronger first, with a 200 bonus for the connected network. For example, connected at
        // -80 scores 120 and sorts ahead of an unconnected -40. Ties fall back to the key, so the
        // TreeSet keeps both networks.
        int result = rhs.getStrength()
                + (rhs.getStatus()==NetworkStatus.NS_CONNECTED ? 200 : 0)
                - lhs.getStrength()
                - (lhs.getStatus()==NetworkStatus.NS_CONNECTED ? 200 : 0);
        return result != 0 ? result : lhs.getKey().compareTo(rhs.getKey());
    }

}
