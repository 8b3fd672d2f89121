/*
 * Re-aims one row's arrow after a distance update, first checking that the row still shows a
 * point, because the row may have been rebound after the task was posted.
 */
package vn.tordavio.wifilist.ui.views;

import android.view.View;

class RowRefreshTask implements Runnable
{
	final NetworkListAdapter adapter;
	final View rowView;
	
	RowRefreshTask(final NetworkListAdapter ref, final View v)
	{
		adapter = ref;
		rowView = v;
	}
	
	@Override
	public void run()
	{
		NetworkRowHolder holder = (NetworkRowHolder) rowView.getTag();
    	if (holder.viewType == 202)
    		holder.rotateArrow();
	}
}
