/*
 * Static helpers that post and cancel status-bar notifications through NotificationManager.
 * showNotification builds a plain notification from the text, icon, tap intent, flags, vibration
 * and sound the caller gives. showBrowseNotification builds a fixed prompt with countdown text and
 * three choices, each opening its own activity, under one fixed id that hideNotification cancels.
 * On Jelly Bean and later, the framework Notification.Builder is used, with action buttons and
 * big-text style. Older releases use the support NotificationCompat builder, and the browse prompt
 * falls back to a custom layout there.
 */
package vn.tordavio.wifilist.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.ui.notif.NotificationBrowserActivity;
import vn.tordavio.wifilist.ui.notif.NotificationOffActivity;
import vn.tordavio.wifilist.ui.notif.NotificationOffForeverActivity;

public class NotificationHelper{
	/**
	 * NewApi lint is suppressed because the framework builder calls are guarded by the Jelly Bean
	 * version check.
	 */
	@SuppressLint("NewApi")
	public static void showNotification(Context context, int notificationId, String title, String description, PendingIntent onTap, int icon, boolean isOngoing , boolean isAutocancel, long[] vibration, boolean sound){
		Log.e("DEBUG","doNotify "+notificationId+" "+title+" "+description);
		// Posting with an id that is already shown replaces that notification in place.
		Notification notification;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			// When sound is true, the device's default notification sound URI is used; when false,
			// null is passed. The vibration array is passed as given.
			notification =	new Notification.Builder(context)
				.setContentTitle(title)
				.setContentText(description)
				.setSmallIcon(icon)
				.setOngoing(isOngoing)
				.setAutoCancel(isAutocancel)
				.setContentIntent(onTap)
				.setSound(sound?RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION):null)
				.setVibrate(vibration)
				.build();
		}else{
			// Same fields set through the support builder for releases before Jelly Bean.
			notification =	new NotificationCompat.Builder(context)
				.setContentTitle(title)
				.setContentText(description)
				.setSmallIcon(icon)
				.setOngoing(isOngoing)
				.setAutoCancel(isAutocancel)
				.setContentIntent(onTap)
				.setSound(sound?RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION):null)
				.setVibrate(vibration)
				.build();
		}
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(notificationId, notification);
	}
	
	/**
	 * Pass the same id that was given to showNotification to remove that notification.
	 */
	public static void cancelNotification(Context context, int notificationId){
		Log.e("DEBUG","suppressNotify "+notificationId);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
	}
	
	public static void showBrowseNotification(Context context, int time){
		String appName = context.getString(R.string.app_name);
		// The countdown is appended as minutes:seconds with a fixed zero minute; for example, time
		// 7 gives " 00:07 ".
		String bigText = context.getString(R.string.networks_to_browser) + String.format(" 00:%02d ", time);
		
		Notification not = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			Intent intentYes = new Intent(context, NotificationBrowserActivity.class);
			Intent intentCancel = new Intent(context, NotificationOffActivity.class);
			Intent intentDontConnect = new Intent(context, NotificationOffForeverActivity.class);
			// All three PendingIntents use request code 0 but target different activities, so they
			// stay distinct. FLAG_UPDATE_CURRENT reuses a matching existing one and refreshes its
			// extras.
			PendingIntent clickYes = PendingIntent.getActivity(context, 0, intentYes, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent clickCancel = PendingIntent.getActivity(context, 0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent clickDontConnect = PendingIntent.getActivity(context, 0, intentDontConnect, PendingIntent.FLAG_UPDATE_CURRENT);

			// The three action buttons use icon id 0 and open the browser, off, and off-forever
			// activities in that order.
			Notification.Builder builder = new Notification.Builder(context);
			builder.setContentTitle(appName)
					.setContentText(bigText)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.addAction(0,  context.getString(android.R.string.yes), clickYes)
					.addAction(0,  context.getString( android.R.string.cancel), clickCancel)
					.addAction(0, context.getString(R.string.dont_connect), clickDontConnect);

			// The big-text style shows the full prompt when expanded, and style.build() produces
			// the notification that is posted.
			Notification.BigTextStyle style = new Notification.BigTextStyle(builder);
			style.bigText(bigText);
			not = style.build();
		} else {
			Intent intentYes = new Intent(context, NotificationBrowserActivity.class);
			Intent intentCancel = new Intent(context, NotificationOffActivity.class);
			Intent intentDontConnect = new Intent(context, NotificationOffForeverActivity.class);
			PendingIntent clickYes = PendingIntent.getActivity(context, 0, intentYes, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent clickCancel = PendingIntent.getActivity(context, 0, intentCancel, PendingIntent.FLAG_UPDATE_CURRENT);
			PendingIntent clickDontConnect = PendingIntent.getActivity(context, 0, intentDontConnect, PendingIntent.FLAG_UPDATE_CURRENT);


			// On older releases, this custom layout stands in for the action buttons.
			RemoteViews rv = new RemoteViews(context.getPackageName(),
					R.layout.notification_bar);

			NotificationCompat.Builder bui = new NotificationCompat.Builder(context);
			// Here, tapping the notification body launches the same browser activity as the yes
			// choice.
			bui.setContentText(bigText)
					.setContentIntent(clickYes)
					.setSmallIcon(R.drawable.ic_launcher)
					.setAutoCancel(true)
					.setContent(rv);

			not = bui.build();

			// contentView is set directly after build, so the text and click updates below act on
			// the view that is actually posted.
			not.contentView = rv;

				 //Работа с текстом уведомления такжеже как с обыным RemoteView
			not.contentView.setTextViewText(R.id.txtBigText, bigText);

			// Click intents on individual views are set only from Honeycomb on. Below that, only
			// the body tap works.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				not.contentView.setOnClickPendingIntent(R.id.btnFirst, clickYes);
				not.contentView.setOnClickPendingIntent(R.id.btnSecond, clickCancel);
				not.contentView.setOnClickPendingIntent(R.id.btnThird, clickDontConnect);
			}
		}
		if(not != null){
			//сбрасываем по нажатию
			not.flags |= Notification.FLAG_AUTO_CANCEL;
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// This fixed id is the one hideNotification cancels, and posting again replaces the
			// previous prompt.
			nm.notify(1231245114, not);
		}
		
	}
	
	@SuppressWarnings("deprecation")
	public static void hideNotification(Context context) {
		Log.e("DEBUG", "hideNotification 1231245114");
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1231245114);
	}
}
