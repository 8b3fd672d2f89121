package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.protocol.BasicHttpContext;

import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.NetworkConstants;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.SubscriptionCheck;
import vn.tordavio.wifilist.ui.activities.AskOpenBrowserActivity;

/**
 * This class contains several methods that check the availability of a wifi network.
 */
public class ConnectionChecker
{
    /**
     * Checks the connection to the network and updates the network with the results.
     * @param context the application or an activity context
     * @param network the network to check
     * @return the network filled with check results
     */
    public static WifiNetworkRecord checkConnection(Context context, WifiNetworkRecord network)
    {
        AppLog.verbose("\u041d\u0430\u0447\u0438\u043d\u0430\u0435\u043c \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0443 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f: " + network.toDebugString());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifiManager.getConnectionInfo();

		boolean connection = false;
		boolean isBssidMatching = false;
		// The wait loop runs only if some BSSID is already reported. Otherwise the attempt is
		// recorded as failed at once.
		if (wi != null && wi.getBSSID() != null) {
            // ждём подключения к нужной точке до 20 секунд, проверяя каждые 3 секунды
            for (int time = 0; time < 20; time += 3) {
				try {
                    // Checks at time 0, 3, 6 … 18: seven checks, each failure followed by a 3 s
                    // sleep, so up to 21 s of blocking. Must not run on the main thread.
                    isBssidMatching = isBssidMatching(context, network);
                    if (isBssidMatching) {
                        connection = true;
                        break;
                    } else {
                        Thread.sleep(3000L);
                    }
                } catch (Exception ex) {
                    // Any exception, interruption included, ends the wait and counts as no
                    // connection.
                    AppLog.error("Exceptionconnection");
                    ex.printStackTrace();
                    break;
                }
            }
		}

        AppLog.verbose("\u041f\u0440\u043e\u0448\u043b\u0430 \u043f\u0440\u043e\u0432\u0435\u0440\u043a\u0430 \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f: RES=" + connection + "\n" + network.toDebugString());
        if (connection)
		{
            network.applyCandidate();
			ConnectionResult connresult = probeNetwork(context, network);
            // A failed HTTP check flags the network for removal and records attempt code 2. Code 2
            // is used for every failure here and 1 for success.
            if (connresult == null || connresult == ConnectionResult.CT_ERROR) {
				// ошибка при проверке ссылки http
                network.setRemoveFromConfig(true);
                network.recordConnectAttempt(2,
                        com.osmino.lib.utils.time.Clock.now());
            }
			else
			{
				// If the network has additional info, only the store page is opened, and only when
				// UI is allowed. Otherwise type 2 becomes 3, then either the browser prompt plus
				// retries, or retries for starred networks only, or removal.
				if (connresult == ConnectionResult.CT_LOGIN)
				{
					if (network.hasAdditionalInfo())
					{
						if (SubscriptionCheck.canShowUi(context))
						{
							// показываем, что пора в store
							Intent intentStore = new Intent(android.content.Intent.ACTION_VIEW,
									Uri.parse("http://shop.example"));
							context.startActivity(intentStore);
						}
					} else
					{
						if (network.getType() == 2)
							network.setType(3, com.osmino.lib.utils.time.Clock.now());

						if (SubscriptionCheck.canShowUi(context))
						{
							Intent intent = new Intent(context, AskOpenBrowserActivity.class);
							intent.putExtra("id", network.getKey());
							context.startActivity(intent);
                            // The object is not kept; its constructor schedules the task, and the
                            // Timer thread keeps it alive.
                            new ConnectionRetryTimer(context, network);
						} else
						{
							if (network.isStarred()) {
                                new ConnectionRetryTimer(context, network);
							}
							else
                            {
								AppLog.verbose("\u041d\u0435\u0442 \u0440\u0435\u0430\u043b\u044c\u043d\u043e\u0433\u043e \u043f\u043e\u0434\u043a\u043b\u044e\u0447\u0435\u043d\u0438\u044f.");
								network.setRemoveFromConfig(true);
                                network.recordConnectAttempt(2,
                                        com.osmino.lib.utils.time.Clock.now());
							}
						}
					}

				}else if (connresult == ConnectionResult.CT_CONNECT)
				{
					// The type becomes 2 for open networks without additional info and 1 for
					// secured ones; setType is skipped when already set.
					network.setRemoveFromConfig(false);
					if (network.isOpen() && network.getType() != 2 && !network.hasAdditionalInfo())
					{	// обновляем тип для открытой сети
						network.setType(2, com.osmino.lib.utils.time.Clock.now());
					}else if (!network.isOpen() && network.getType() != 1)
					{	// обновляем тип для закрытой сети
						network.setType(1, com.osmino.lib.utils.time.Clock.now());
					}
					// записываем удачную попытку соединения
                    network.recordConnectAttempt(1,
                            com.osmino.lib.utils.time.Clock.now());
					// обновляем время последнего подключения
					network.setLastTimeConnected(com.osmino.lib.utils.time.Clock.now());
                }
            }
            AppLog.verbose("\u0421\u0435\u0442\u044c \u043f\u043e\u0441\u043b\u0435 \u0430\u043f\u0434\u0435\u0439\u0442\u043e\u0432: " + network.toDebugString());
        } else {
            // обновляем неудачные попытки соединения
            network.recordConnectAttempt(2,
                    com.osmino.lib.utils.time.Clock.now());
        }
        // Returns the same object that was passed in, updated in place.
        return network;
    }

	/**
	 * Checks that Wi-Fi is the active network and the current BSSID is the network's BSSID.
	 * @param ctx the application or an activity context
	 * @param network the network to check
	 * @return true if the current connection has the network BSSID value
	 */
    public static boolean isBssidMatching(final Context ctx, final WifiNetworkRecord network)
    {
        boolean result = false;
        WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wifiManager.getConnectionInfo();

        ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

        // Wi-Fi must be the active network, so a matching BSSID still gives false while traffic
        // goes elsewhere. Matching is exact string equality.
        if (wi != null && (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI))
        {
            String bssid = wi.getBSSID();

            if (bssid != null && bssid.equals(network.getBssid()))
            {
                //если все нормально, передаем результат
                result = true;
            }
        }
        return result;
    }

	/**
	 * Checks HTTP access to the check hosts through the given network.
	 * @return an enum of {@link ConnectionResult} describing different result of check
     */
    static ConnectionResult probeNetwork(final Context ctx, final WifiNetworkRecord network)
    {
        // Up to three attempts: cnt runs 1 to 3, and the loop repeats while cnt <= 2 and no
        // answer came (a page with the marker, or a login page without it).
        ConnectionResult res = null;
        String checkHost = NetworkConstants.PRIMARY_CHECK_HOST; // сначала проверяется основной адрес
        int cnt = 0;

        do {
            WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wi = wifiManager.getConnectionInfo();

            ConnectivityManager connManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();

            cnt++;
            AppLog.verbose("Checking HTTP #" + cnt);
            // Each attempt re-checks that Wi-Fi is active and on this network's BSSID, so the
            // request goes out only over that link. Otherwise it waits 2 s and counts as failed.
            if (wi != null && (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) && wi.getBSSID() != null && wi.getBSSID().equals(network.getBssid())) {
                try {
                    BasicHttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 1000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 1000);

                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    HttpGet httpGet = new HttpGet("http://" + checkHost + NetworkConstants.CHECK_PATH);
                    // проверяем адрес...
                    HttpResponse response = httpClient.execute(httpGet, new BasicHttpContext());
                    BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                    int responseCode = response.getStatusLine().getStatusCode();
                    AppLog.debug("response code = " + responseCode);
                    if (AppConfig.debugMode) {
                        // Toast must be shown on the main thread, so it is posted through a
                        // main-looper handler.
                        Handler handler = new Handler(ctx.getMainLooper());
                        handler.post(new ResponseCodeToast(ctx, responseCode));
                    }
                    String firstLine = rd.readLine();

                    AppLog.debug("http get string \"" + firstLine + "\"");
                    // Only the first line is checked for the marker, and the second line goes to
                    // LocationTracker. An empty body makes readLine return null; the exception is
                    // caught below and the attempt fails.
                    if (firstLine.contains(NetworkConstants.CHECK_MARKER)) {
                        // если все нормально, передаем результат
                        res = ConnectionResult.CT_CONNECT;
                        LocationTracker.getInstance(ctx).submit(network, rd.readLine());
                        rd.close();
                    } else {
                        // ответ без ожидаемой строки
                        res = ConnectionResult.CT_LOGIN;
                        LocationTracker.getInstance(ctx).submit(network, "");
                    }
                } catch (SocketException ex) {
                    AppLog.error("SOCKET ERROR in checking");
                    ex.printStackTrace();
                } catch (Exception ex) {
                    AppLog.error("ERROR checking");
                    ex.printStackTrace();
                }

                // Hosts alternate: primary, then backup after the first failure, then primary
                // again after the second.
                if (res == null || res == ConnectionResult.CT_ERROR) {
                    // проверка не удалась, пробуем еще раз с другим адресом
                    if (cnt % 2 == 0)
                        checkHost = NetworkConstants.PRIMARY_CHECK_HOST;
                    else
                        checkHost = NetworkConstants.BACKUP_CHECK_HOST;
                }
            } else {
                AppLog.verbose("wrong type of connection ");
                try {
                    Thread.sleep(2 * 1000);
                } catch (InterruptedException e) {
                    // An interrupted wait keeps the flag and ends the attempts as failed.
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                    break;
                }
                res = null;
            }
		}
		while (cnt <= 2 && (res == null || res == ConnectionResult.CT_ERROR));

		// Callers never see null. This method yields CT_CONNECT, CT_LOGIN or CT_ERROR.
		if (res == null)
			res = ConnectionResult.CT_ERROR;

		AppLog.verbose("HTTP check to host = " + res);

		return res;
	}
}
