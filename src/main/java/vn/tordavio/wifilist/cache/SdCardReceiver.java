/*
 * Listens for SD card mount, eject and removal broadcasts on behalf of one CacheDbOpenHelper. It
 * records whether the card is mounted in the helper's sdCardAvailable, then calls the helper's
 * refresh() to reopen its database in the right place.
 */
package vn.tordavio.wifilist.cache;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import vn.tordavio.wifilist.core.AppLog;

class SdCardReceiver extends BroadcastReceiver{
	final CacheDbOpenHelper owner;
	boolean registered = false;
	SdCardReceiver(CacheDbOpenHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!owner.silent) AppLog.debug( "SD card announcement: " + intent.getAction() );

		// Only a mount marks the card available; bad removal, eject and removal all mark it
		// unavailable.
		if ( Intent.ACTION_MEDIA_MOUNTED.equals( intent.getAction() ) )
		{
			owner.sdCardAvailable = true;
		}
		else
		{
			owner.sdCardAvailable = false;
		}
		owner.refresh();
	}
	
	public void register(Context context){
		// Unregistering first keeps the same receiver from being registered twice.
		if (registered) {
			context.unregisterReceiver( this );
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media broadcasts carry file URIs, so without this scheme the filter would match none of
		// them.
		intentFilter.addDataScheme("file");
		context.registerReceiver(this, intentFilter);
		registered = true;
	}
	
	public void unregister(Context context){
		if (registered) {
			context.unregisterReceiver( this );
			registered = false;
		}
	}
}
