package vn.tordavio.wifilist.core;

/**
 * Three notification choices; no behaviour is attached to them here.
 */
public enum NotificationMode {
	NM_NONE, NM_VIBRO, NM_VIBRO_SOUND
}
