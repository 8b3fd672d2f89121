package vn.tordavio.wifilist.core;

/**
 * The check page that ConnectionChecker probes. The hosts are "host:port" and are set by
 * WifiListApp from the check_host setting before anything runs.
 */
public class NetworkConstants {
	public static String PRIMARY_CHECK_HOST;
	public static String BACKUP_CHECK_HOST;

	public static final String CHECK_PATH = "/check";

	/**
	 * The first line of the check page holds this text; a login page in between does not.
	 */
	public static final String CHECK_MARKER = "wifilist-check-ok";
}
