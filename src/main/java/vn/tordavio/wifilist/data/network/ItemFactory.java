/*
 * Builds the BaseItem subclass named by the i_eType code in a bundle; unknown codes give null.
 */
package vn.tordavio.wifilist.data.network;

import android.os.Bundle;

public  class ItemFactory	{	
	public static BaseItem create(Bundle bundle) {
		switch (bundle.getInt("i_eType"))
		{
		case 200: return new WifiNetwork(bundle);
		case 201: return new MapReview(bundle);
		case 202: return new MapPoint(bundle);
		default: return null;			
		}
	}
}
