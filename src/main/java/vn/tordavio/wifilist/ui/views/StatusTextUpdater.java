/*
 * Copies the view's pending empty-list string resource into the empty view; a zero id leaves the
 * text unchanged.
 */
package vn.tordavio.wifilist.ui.views;

class StatusTextUpdater implements Runnable
{
	final OsminoNetworkListView listView;
	
	StatusTextUpdater(final OsminoNetworkListView ref)
	{
		listView = ref;
	}
	
	@Override
	public void run()
	{
		if (listView.emptyListStringRes != 0)
			listView.emptyView.setText(listView.emptyListStringRes);
	}
}
