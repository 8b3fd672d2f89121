package vn.tordavio.wifilist.ui.views;

import java.util.Comparator;

import vn.tordavio.wifilist.data.network.MapPoint;

public class NearbyComparator implements Comparator
{
	final OsminoNetworkListView listView;
	
	public NearbyComparator(final OsminoNetworkListView ref) { listView = ref; }

    @Override
    public int compare(Object lhs, Object rhs)
    {
        return compareNearby((MapPoint) lhs, (MapPoint) rhs);
    }

    public int compareNearby(MapPoint lhs, MapPoint rhs)
    {
        // A null on either side compares as equal.
        if (lhs==null || rhs==null)
            return 0;
        // Ascending distance. For example, distances 12.5 and 3.0 give 9, so the nearer point
        // sorts first. Ties fall back to the key, so the TreeSet keeps both points.
        int result = (int) (lhs.distance - rhs.distance);
        return result != 0 ? result : lhs.compareByKey(rhs);
    }
}
