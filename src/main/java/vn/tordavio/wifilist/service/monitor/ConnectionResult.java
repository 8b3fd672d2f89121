/*
 * Outcomes of the HTTP probe: a marker page, a page without the marker, or failure.
 */
package vn.tordavio.wifilist.service.monitor;

public enum ConnectionResult
{
	CT_CONNECT,
	CT_LOGIN,
	CT_ERROR
}
