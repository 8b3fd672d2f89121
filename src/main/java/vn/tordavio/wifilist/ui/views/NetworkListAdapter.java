/*
 * Backs the network list with two snapshot lists: visible networks first, and nearest map points
 * after them. A position below visibleCount indexes visibles, and any later position indexes
 * nearest. UiPushTask calls refreshVisibles and refreshNearest to copy the view's shared sets, and
 * each call then posts the view's notifyRunnable. updateDistances recomputes point distances in
 * place and posts arrow turns to the point rows on screen. saveState and restoreState carry both
 * lists through a Bundle.
 */
package vn.tordavio.wifilist.ui.views;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.network.BaseItem;
import vn.tordavio.wifilist.data.network.MapPoint;
import vn.tordavio.wifilist.data.network.WifiNetwork;

public class NetworkListAdapter extends BaseAdapter
{
	final OsminoNetworkListView listView;
	
    /**
     * visibles holds WifiNetwork objects and nearest holds MapPoint objects, each cast when read;
     * refreshNearest and updateDistances lock on nearest while changing or walking it.
     */
    private volatile ArrayList visibles;
    private volatile ArrayList nearest;
    /**
     * Set by refreshVisibles and restoreState. getCount and getItem use it as the boundary between
     * the two parts.
     */
    private volatile int visibleCount = 0;

    /**
     * Copies the shared set. UiPushTask calls this while holding the visibleNetworks lock. The
     * notify is posted to the view's thread.
     */
    public void refreshVisibles()
    {
        visibles.clear();
        visibles.addAll(listView.visibleNetworks);
        visibleCount = visibles.size();
        AppLog.debug("notified visibles: " + visibleCount);
        for (Object ob : visibles)
        	AppLog.verbose("visibles: -- " + ((WifiNetwork)ob).getKey());
        listView.post(listView.notifyRunnable);
    }

	@Override
	public int getViewTypeCount()
	{
		// WifiNetwork rows get type 1, and every other item, including a null from getItem, gets
		// type 0; both values stay below this count, as the adapter contract requires.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return (getItem(position) instanceof WifiNetwork ? 1 : 0);
	}
	
    public void refreshNearest()
    {
    	synchronized (nearest)
    	{
	        // Copied under the list's lock so updateDistances never walks a half-filled list.
	        nearest.clear();
	        nearest.addAll(listView.nearestPoints);
    	}
        AppLog.debug("notified nearest");
        AppLog.debug("notified nearest: " + nearest.size());
        for (Object ob : nearest)
        	AppLog.verbose("nearest: -- " + ((MapPoint)ob).getKey());
        listView.post(listView.notifyRunnable);
    }

    public void updateDistances(final Location me, final float direction)
    {
    	synchronized (nearest)
    	{
	        // Distances change on the point objects themselves; the list order is not touched.
	        for (MapPoint point : (ArrayList<MapPoint>) nearest)
	        {
	            point.updateDistance(me, direction);
	        }
	        // Only rows now on screen are visited; other rows get fresh values when getView binds
	        // them again.
	        for (int i = 0; i < listView.getChildCount(); ++i)
	        {
	        	try
	        	{
	        		View rawRow = listView.getChildAt(i);
		        	NetworkRowHolder holder = (NetworkRowHolder) rawRow.getTag();
		        	// 202 is the type NetworkRowHolder gives a MapPoint row, so only point rows
		        	// are turned; the turn is posted to the row so it runs on the UI thread.
		        	if (holder.viewType == 202)
		        		rawRow.post(new RowRefreshTask(this, rawRow));
	        	} catch (Exception e)
	        	{
	        		e.printStackTrace();
	        	}
	        }
    	}
    }

    public Bundle saveState()
    {
        Bundle result = new Bundle();
        ArrayList<Bundle> visiblesArray = new ArrayList<Bundle>();
        for (int i = 0; i < visibles.size(); ++i)
            visiblesArray.add(((WifiNetwork) visibles.get(i)).toBundle());
        result.putParcelableArrayList("visibles", visiblesArray);
        ArrayList<Bundle> nearestArray = new ArrayList<Bundle>();
        for (int i = 0; i < nearest.size(); ++i)
            nearestArray.add(((MapPoint) nearest.get(i)).toBundle());
        result.putParcelableArrayList("nearest", nearestArray);
        return result;
    }

    /**
     * Appends to whatever the lists already hold. A missing key leaves that list unchanged, and
     * visibleCount is reset either way.
     */
    public void restoreState(Bundle state)
    {
        ArrayList visiblesArray = state.getParcelableArrayList("visibles");
        if (visiblesArray != null)
            for (int i = 0; i < visiblesArray.size(); ++i)
            {
                WifiNetwork net = new WifiNetwork((Bundle) visiblesArray.get(i));
                visibles.add(net);
            }
        visibleCount = visibles.size();
        ArrayList nearestArray = state.getParcelableArrayList("nearest");
        if (nearestArray != null)
            for (int i = 0; i < nearestArray.size(); ++i)
            {
                MapPoint net = new MapPoint((Bundle) nearestArray.get(i));
                nearest.add(net);
            }
    }

	public NetworkListAdapter(OsminoNetworkListView ref)
	{
		listView = ref;
		visibles = new ArrayList();
		nearest = new ArrayList();
    }

    @Override
    public int getCount()
    {
        // visibleCount, not visibles.size(), bounds the first part, so the two agree only after
        // refreshVisibles or restoreState finishes.
        return visibleCount + nearest.size();
    }

    @Override
    public Object getItem(int position)
    {
        BaseItem result = null;
        try
        {
            // Example: with visibleCount 3, position 2 reads visibles index 2, and position 4
            // reads nearest index 4 - 3 = 1.
            result =
                position < visibleCount ?
                    (BaseItem) visibles.get(position) :
                    (BaseItem) nearest.get(position - visibleCount);
        } catch (Exception e)
        {
            // An index outside the chosen list is caught and null is returned, which bind ignores.
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if (convertView == null)
        {
            // New rows get a holder in their tag and the view's click listener; recycled rows keep
            // both and are only rebound.
            view = LayoutInflater.from(listView.getContext()).inflate(R.layout.item_network_list, null);
            view.setTag(new NetworkRowHolder(listView, view));
            view.setOnClickListener(listView.itemClickListener);
        } else
        {
            view = convertView;
        }
        NetworkRowHolder holder = (NetworkRowHolder) view.getTag();
        holder.bind(getItem(position));
        return view;
    }

}
