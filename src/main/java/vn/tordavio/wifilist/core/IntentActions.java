/*
 * Intent action names kept as non-final static strings that can be reassigned at runtime. Each
 * value starts with "." and is not a complete action name on its own.
 */
package vn.tordavio.wifilist.core;

public class IntentActions {
	
	public static String disclaimerAgreedAction = ".intents.DISCLAIMER_AGREED";
	
	public static String packetReceivedAction = ".intents.PACKET_RECEIVED";
	
	public static String notConnectedAction = ".intents.NOT_CONNECTED";
	
	public static String connectedAction = ".intents.CONNECTED";
	
	public static String uploadingProgressAction = ".intents.UPLOADING_PROGRESS";
	
	public static String alarmMinuteAction = ".intents.ALARM_MINUTE";
	
	public static String alarmHourAction = ".intents.ALARM_HOUR";
	
	public static String alarmFifteenMinutesAction = ".intents.ALARM_FIFTEEN_MINUTES";
	
	public static String updateWidgetsAction = ".intents.UPDATE_WIDGETS";
	
	public static String newFeatureReturnAction = ".intents.NEW_FEATURE_RETURN";
	
}
