/*
 * Maps network and place state to drawable and string resource ids for list rows, notifications
 * and map markers. Network type codes 0 to 3 drive most choices. Where status is a parameter,
 * CONNECTED or CONNECTING overrides the type. Text colors are cached in a static array that
 * initColors fills once from Resources and getStatusColor reads.
 */
package vn.tordavio.wifilist.data.network;

import android.content.res.Resources;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.service.NetworkStatus;

public class NetworkIcons {
	/**
	 * Index 0 is regular, 1 connecting and 2 connected; the array is null until initColors runs.
	 */
	public static int[] colors = null;
		
	public static int getNotifyTextId(MapPoint spot) {
		// Passes hasPassword as true, so a type 1 spot gets the have-password text.
		return getStatusTextId(NetworkStatus.NS_NOT_CONNECTED, spot.getNetworkType(), true, false);
	}
	
	public static int getNotificationIcon(MapPoint spot)
	{
		return getNotificationDrawable(spot.getSpotType().ordinal());
	}
	
	public static int getCircleIcon(MapPoint spot)
	{
		int result = R.drawable.circle_orange;
		switch(spot.getNetworkType())
		{
			case 2: result = R.drawable.circle_green;break;
			case 3: result = R.drawable.circle_orange;break;
			default: result = R.drawable.circle_gray;
		}
		
		return result;
	}
	
	public static int getPlaceIcon(SpotType spot) {
		// SpotType values without a case keep the unknown icon.
		int result = R.drawable.chooseicon_unknow;
		
		switch(spot)
		{
			case PST_CAFE: result = R.drawable.chooseicon_cafe; break;
			case PST_CINEMA: result = R.drawable.chooseicon_movie; break;
			case PST_AIRPORT: result = R.drawable.chooseicon_airport; break;
			case PST_SHOP: result = R.drawable.chooseicon_shop; break;
			case PST_BAR: result = R.drawable.chooseicon_bar; break;
			case PST_BUSINESS: result = R.drawable.chooseicon_office; break;
			case PST_CONCERT: result = R.drawable.chooseicon_club; break;
			case PST_FITNESS: result = R.drawable.chooseicon_fitness; break;
			case PST_HOME: result = R.drawable.chooseicon_home; break;
			case PST_HOTEL: result = R.drawable.chooseicon_hotel; break;
			case PST_LIBRARY: result = R.drawable.chooseicon_library; break;
			case PST_MUSEUM: result = R.drawable.chooseicon_museum; break;
			case PST_PARK: result = R.drawable.chooseicon_park; break;
			case PST_POST: result = R.drawable.chooseicon_post; break;
			case PST_RAILWAY: result = R.drawable.chooseicon_railway; break;
			case PST_SALON: result = R.drawable.chooseicon_salon; break;
			case PST_SCHOOL: result = R.drawable.chooseicon_school; break;
			case PST_BANK: result = R.drawable.chooseicon_bank; break;
		}
		
		return result;
	}
	
	public static int getWifiIcon(WifiNetwork network)
	{		
		return getSignalIcon(network.getStatus(), network.getStrength(), network.getNetworkType(), network.isCommercial(), network.hasPassword());		
	}	
	
	public static int getSignalIcon(
			NetworkStatus status, 
			int strength, 
			int networkType, 
			boolean commercial, 
			boolean hasPassword)	
	{
		int iconId;
		// The checks run in order, so a connected network is green even when commercial. A network
		// that is not connected, has type 1 and has no password gives red. Type 1 with a password
		// falls through to green.
		if(status == NetworkStatus.NS_CONNECTED)	{
			iconId = R.drawable.icon_wifisignal_green;
		} else if (networkType == 3
				|| commercial
				) {
			iconId = R.drawable.icon_wifisignal_orange;
		} else if (networkType == 1 && !hasPassword)	{
			iconId = R.drawable.icon_wifisignal_red;		
		} else if (networkType == 0)	{
			iconId = R.drawable.icon_wifisignal_gray;
		} else {
			iconId = R.drawable.icon_wifisignal_green;
		}
		
		return iconId;
	}
	
	public static int getStrengthIcon(WifiNetwork network)	{
		int str = network.getStrength();
	
		// The tests are strict, so -65 gives strength_3, -75 strength_2 and -85 strength_1, while
		// -90 or lower gives the empty icon.
		return str > -70 ? R.drawable.icon_strength_3 
				: str > -80 ? R.drawable.icon_strength_2
				: str > -90 ? R.drawable.icon_strength_1
				: R.drawable.icon_strength_null;
	}
	
	public static int getStatusText(WifiNetwork win) {
		return getStatusTextId(win.getStatus(), win.getNetworkType(), win.hasPassword(), win.isPasswordCandidate());		
	}
	
	public static int getStatusTextId(NetworkStatus status, int networkType, boolean hasPassword, boolean isPasswordCandidate)
	{
		// Stays 0 when the network is neither connected nor connecting and its type is outside 0
		// to 3.
		int resultStringId = 0;
		if(status == NetworkStatus.NS_CONNECTED) resultStringId = R.string.networks_item_connected;
		else if(status == NetworkStatus.NS_CONNECTING) resultStringId = R.string.networks_item_connecting;
		else 
		{
			switch(networkType)
			{
				case 0: resultStringId = R.string.networks_item_open_unknown; break;
				case 1: 
					// Type 1 text prefers a known password, then a password being checked, and
					// otherwise the connect prompt.
					resultStringId = hasPassword ? R.string.networks_item_private_have_password 
							: isPasswordCandidate ? R.string.networks_item_private_checking_password
							: R.string.popup_connect; break;
				case 2: resultStringId = R.string.networks_item_open; break;
				case 3: resultStringId = R.string.networks_item_open_commercial; break;
			}										
		}
		
		return resultStringId;
	}
	
	public static int getStatusColor(NetworkStatus status) {
		// initColors must have run first.
		return status == NetworkStatus.NS_CONNECTED ? colors[2] 
				: status == NetworkStatus.NS_CONNECTING ? colors[1] 
						: colors[0];		
	}
	
	public static void initColors(Resources res) {
		// Later calls keep the first array, even when given other Resources.
		if(colors == null)
		{
			colors = new int[] { 
				res.getColor(R.color.networks_text_regular), 
				res.getColor(R.color.networks_text_connecting), 
				res.getColor(R.color.networks_text_connected) 
			};
		}
	}
	
	public static int getNotificationDrawable(int type) {		
		return R.drawable.ic_notification;
	}
}
