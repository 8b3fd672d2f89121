/*
 * Snapshot of one Wi-Fi network, built from a WifiNetworkRecord or a Bundle, carrying name,
 * BSSIDs, signal, status and password flags for display. The type is fixed at 200, so ItemFactory
 * rebuilds it as this class. toBundle and the Bundle constructor use the same keys on top of those
 * of BaseItem.
 */
package vn.tordavio.wifilist.data.network;

import android.os.Bundle;

import java.util.ArrayList;

import vn.tordavio.wifilist.service.NetworkStatus;

/**
 * Wi-Fi list entry that keeps its own key (networkKey), BSSIDs, signal and password flags
 * alongside the BaseItem state.
 */
public class WifiNetwork extends BaseItem {
	private String networkKey;
	public String name;
	public ArrayList bssids = new ArrayList();
	private int strength;
	private NetworkStatus status;
	private boolean open;
	private boolean commercial;
	private boolean passwordPresent;
	private boolean passwordCandidate;
	private int networkType;
	
	public WifiNetwork(Bundle bundle) {
		super(bundle);
		// Set after super, so the code is 200 even if the bundle held another value.
		type = 200;
		
		// sKey holds networkKey, which is separate from BaseItem's i_sKey.
		networkKey = bundle.getString("sKey");
		name = bundle.getString("sName");
		bssids = bundle.getStringArrayList("aBSSID");
		strength = bundle.getInt("nStrength");
		// Status is stored by ordinal, so NetworkStatus order must stay fixed between writing and
		// reading.
		status = NetworkStatus.values()[bundle.getInt("eStatus")];
		open = bundle.getBoolean("bOpen");
		commercial = bundle.getBoolean("bCommercial");
		passwordPresent = bundle.getBoolean("bPasswordPresent");
		passwordCandidate = bundle.getBoolean("bPasswordCandidate");
		networkType = bundle.getInt("nType");
	}
	
	/**
	 * Runs the BaseItem no-argument constructor, so the base key is "" and no images are set.
	 */
	public WifiNetwork(WifiNetworkRecord item)	{		 
		type = 200;
		networkKey = item.getKey();
		name = item.getSsid();
		bssids.add(item.getBssid());
		status = item.getState();		
		strength = item.getSysLevel();		
		this.open = item.isOpen();
		this.commercial = item.hasAdditionalInfo();
		// Counts as having a password when one is known or the record is configured.
		this.passwordPresent = item.hasPassword() || item.isConfigured();
		this.passwordCandidate = item.hasPasswordCandidate();
		this.networkType = item.getType();
	}

	public Bundle toBundle() {
		Bundle bundle = super.toBundle(); 
		bundle.putString("sKey", networkKey);
		bundle.putString("sName", name);
		bundle.putStringArrayList("aBSSID", bssids); 
		bundle.putInt("nStrength", strength);
		bundle.putInt("eStatus", status.ordinal());
		bundle.putBoolean("bOpen", open);
		bundle.putBoolean("bCommercial", commercial);
		bundle.putBoolean("bPasswordPresent", passwordPresent);
		bundle.putBoolean("bPasswordCandidate", passwordCandidate); 
		bundle.putInt("nType", networkType);
    	return bundle;
	}
	
	public int getNetworkType()	{
		return networkType;
	}

	/**
	 * Returns networkKey. BaseItem.hashCode still reads the base key field directly.
	 */
	public String getKey() {
		return networkKey;
	}
	
	public boolean hasBssid(String s) {		
		// Matches the exact BSSID string using equals.
		return bssids.contains(s);
	}

	public String getName() {	
		return name;
	}
	
	public boolean isOpen()	{
		return open;
	}
	
	public boolean isCommercial() {
		return commercial;
	}

	public boolean hasPassword() {
		return passwordPresent;
	}	

	public boolean isPasswordCandidate()
	{
		return this.passwordCandidate;
	}

	public NetworkStatus getStatus() {
		return status;
	}

	public void setStatus(NetworkStatus status) {
		// Null becomes NS_NOT_CONNECTED, so toBundle can always take the ordinal.
		this.status = status != null ? status : NetworkStatus.NS_NOT_CONNECTED;
	}

	public void setStrength(int strength) {
		this.strength = strength;
	}

	public int getStrength() {
		return strength;
	}	
}
