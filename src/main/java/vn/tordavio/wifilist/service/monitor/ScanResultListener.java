/*
 * Callback that receives the set of network records built from each scan delivery.
 */
package vn.tordavio.wifilist.service.monitor;

import java.util.HashSet;

public interface ScanResultListener
{
	void onScanResults(HashSet wifiNetworks);
}
