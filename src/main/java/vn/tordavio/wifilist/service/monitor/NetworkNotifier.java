/*
 * Follows the Wi-Fi network the device is connected to and schedules notifications about it on the
 * main looper. notifyConnected and notifyLevel refresh the current network's NetworkNotice, queue
 * it on connectedQueue and post notifyTask; notifyDisconnected clears the current notice and posts
 * suppressTask. notifyFillReview applies to a connectable, non-private network with no cached
 * review. It starts a timer that checks every 30 s that the same BSSID stays connected, and on the
 * sixth check it queues the notice on reviewQueue and asks the server for the user's review.
 * startCountdown shows a ticking notification and, after 15 s, removes and disconnects the current
 * Wi-Fi network unless stopCountdown runs first.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.osmino.lib.utils.time.TimeUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.core.ReviewCache;
import vn.tordavio.wifilist.data.network.MapReview;
import vn.tordavio.wifilist.data.network.MessageFactory;
import vn.tordavio.wifilist.data.network.WifiNetworkRecord;
import vn.tordavio.wifilist.service.NotificationHelper;

public class NetworkNotifier {
    public static int NOTIFICATION_ID = 42196528;

    private static int STATE = 1;

    Context context;

    /**
     * Очередь последних точек для анализа
     */
    LinkedBlockingQueue connectedQueue;
    /**
     * Точки, которые отслеживаются
     */
    private ArrayList connectedList;

    /**
     * Очередь проверок на ревью
     */
    LinkedBlockingQueue reviewQueue;
    /**
     * Точки, проверки по которым идут
     */
    private ArrayList reviewList;

    /**
     * Last point in queue
     */
    NetworkNotice connectedNetwork = null;

    /**
     * Gates notifyLevel. It starts false, and nothing in this class sets it.
     */
    AtomicBoolean connected = new AtomicBoolean(false);

    private int counter=0;

    private static NetworkNotifier instance = null;

    /**
     * The first caller's context is kept. Unlike LocationState, nothing here ever resets the
     * instance.
     */
    public static NetworkNotifier getInstance(Context context) {
        if (instance==null) {
            instance = new NetworkNotifier(context);
        }
        return instance;
    }

    private NetworkNotifier(Context context) {
        this.context = context;
        connectedQueue = new LinkedBlockingQueue();
        connectedList =  new ArrayList();
        reviewQueue = new LinkedBlockingQueue();
        reviewList =  new ArrayList();
    }



    public void notifyConnected(WifiNetworkRecord network) {
        AppLog.debug("NetworkNotificationsUnit: notifyConnected");

        // Looks up the notice by network key, so a network seen before keeps the same object.
        // connectedList only ever grows.
        connectedNetwork = findConnected(network);
        if (connectedNetwork==null) {
            connectedNetwork = new NetworkNotice(this, network);
            connectedList.add(connectedNetwork);
        }
        connectedNetwork.updateMode();

        try {
            // The notice is queued before notifyTask is posted, so it is already in connectedQueue
            // when the task runs. put never waits on this unbounded queue.
            connectedQueue.put(connectedNetwork);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Handler rtHandler = new Handler(context.getMainLooper());
        rtHandler.post(notifyTask);

        // These are set after the post. When this method is called on the main thread, notifyTask
        // runs only after it returns and so sees these values.
        connectedNetwork.silenced=true;
        connectedNetwork.timestamp = TimeUtils.currentTime();
    }

    int countdown;
    Handler handler;

    public void startCountdown() {
        handler = new Handler(context.getMainLooper());
        countdown = 15;
        handler.post(countdownTask);
    }

    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            NotificationHelper.showBrowseNotification(context, countdown);
            countdown--;
            // Trace: the ticks show 15, 14, ..., 0 one second apart. After the 0 tick, countdown
            // is -1 and the end branch runs, 15 s after the start.
            if (countdown > -1) {
                handler.postDelayed(this, 1000);
            } else {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // The current network's saved configuration is removed, saved and disconnected
                // only if Wi-Fi is still connected at the end. The notification is hidden either
                // way.
                if (connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                    WifiInfo connectedInfo = wifiManager.getConnectionInfo();
                    if (connectedInfo != null) {
                        wifiManager.removeNetwork(connectedInfo.getNetworkId());
                        wifiManager.saveConfiguration();
                        wifiManager.disconnect();
                    }
                }
                NotificationHelper.hideNotification(context);
            }
        }
    };

    /**
     * Needs a prior startCountdown, which creates handler. It drops the next tick, so the end
     * branch and the network removal never run.
     */
    public void stopCountdown() {
        countdown = 0;
        handler.removeCallbacks(countdownTask);
        NotificationHelper.hideNotification(context);
    }

    /**
     * The notice the review timer watches. It is written on both the caller's thread and the
     * timer's thread, and is null when no watch is running.
     */
    NetworkNotice pendingNetwork = null;

    /**
     * Six ticks 30 s apart mean the review step runs on the sixth tick, about 3 minutes after
     * notifyFillReview.
     */
    private final int maxRetries = 6;
    private final long intervalMs = 30000;

    private Timer reviewTimer = null;

    public void notifyFillReview(final WifiNetworkRecord network) {
        AppLog.error("notifyFillReview");
        if (!network.isConnectable()) {
            AppLog.debug("We haven't connection info. So shouldn't ask review.");
            return;
        }
        if (network.isOwnerPrivate()) {
            AppLog.debug("Network is private. So shouldn't ask review.");
            return;
        }
        AppLog.debug("Network to notify: " + network.toDebugString());
        MapReview review = ReviewCache.getInstance(context).getReview(network.getKey());
        if (review != null) {
            AppLog.debug("Already have review: " + review);
            return;
        }
        AppLog.debug("Haven't review. Notify.");
        // NetworkNotice.key is compared against network keys, here and in findPending. The timer
        // thread may clear the field meanwhile, so it is read once.
        NetworkNotice pending = pendingNetwork;
        if (pending!=null && pending.key.equals(network.getKey())) {
            return;
        }

        // A request for another network replaces pendingNetwork and cancels the old timer below,
        // so only one network is watched at a time.
        pendingNetwork = findPending(network);
        if (pendingNetwork==null) {
            pendingNetwork = new NetworkNotice(this, network);
            reviewList.add(pendingNetwork);
        }
        // Restarts the six-tick wait for the new watch.
        retryCount = maxRetries;

        if (reviewTimer !=null) {
            try {
                reviewTimer.cancel();
            } catch (Exception ignored) {}
        }
        reviewTimer = new Timer();
        // Runs on the Timer's own thread, first after intervalMs and then every intervalMs, until
        // cancelled.
        reviewTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Ends the watch and clears pendingNetwork once the watched notice no longer
                // matches the current connected one.
                if (!pendingNetwork.matches(connectedNetwork)) {
                    cancel();
                    pendingNetwork = null;
                    return;
                }

                // Trace: the count is 6 before the first tick and 5 after it, reaching 0 on the
                // sixth tick, the only tick that queues the review.
                retryCount--;

                WifiManager wifman = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                //выясним текущий бссид: если он соответствует, а статус соединения - connected, продолжаем отсчёт
                WifiInfo connInfo = wifman.getConnectionInfo();
                // Still connected means the same BSSID with supplicant state COMPLETED. Null info,
                // a null BSSID or any other state ends the watch as a disconnect.
                if (   connInfo!=null
                    && connInfo.getBSSID()!=null
                    && connInfo.getBSSID().equals(pendingNetwork.network.getBssid())
                    && connInfo.getSupplicantState().equals(SupplicantState.COMPLETED)
                        ) {
                    AppLog.verbose("Will waiting for "+retryCount+ " minutes to create Notification");
                    if (retryCount==0) {
                        cancel();
                        try {
                            reviewQueue.put(pendingNetwork);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        MapReview review = ReviewCache.getInstance(context).getReview(pendingNetwork.key);
                        if (review==null) {
                            AppLog.debug("Haven't review. Notify.");

                            // Asks the server for the user's own review of this network. A review
                            // object in the reply's first message is parsed into a MapReview.
                            String response = ApiClient.postObject(MessageFactory.buildMyReviewRequest(pendingNetwork.networkId));
                            if (response != null) {
                                JSONObject obj = MessageFactory.getMessageAt(response, 0);
                                if (obj != null) {
                                    JSONObject part = obj.optJSONObject("review");
                                    if (part != null) {
                                        AppLog.debug("initiated my review by " + obj);
                                        review = new MapReview(part);
                                    }
                                }
                            }
                        } else {
                            AppLog.debug("Already have review: " +review);
                        }
                    }
                } else {
                    AppLog.verbose("соединение разорвано to create Notification");
                    // Clears connectedNetwork and posts suppressTask before this timer stops.
                    notifyDisconnected();
                    cancel();
                    pendingNetwork = null;
                }
            }
        }, intervalMs, intervalMs);
    }

    /**
     * Set by notifyFillReview and counted down on the timer thread.
     */
    int retryCount;

    /**
     * Acts only while connected is true. With a current notice, it stores the level, re-queues the
     * notice and posts notifyTask; without one, it posts suppressTask.
     */
    public void notifyLevel(int level) {
        if (connected.get()) {
            if (connectedNetwork != null) {
                connectedNetwork.network.setSysLevel(level);
                connectedNetwork.updateMode();

                try {
                    connectedQueue.put(connectedNetwork);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                Handler rtHandler = new Handler(context.getMainLooper());
                rtHandler.post(notifyTask);

                connectedNetwork.timestamp = TimeUtils.currentTime();
            } else {
                Handler rtHandler = new Handler(context.getMainLooper());
                rtHandler.post(suppressTask);
            }
        }
    }

    public void notifyDisconnected() {
        if (connectedNetwork != null) {
            // Resets count on the notice itself, which stays in connectedList and is reused if the
            // network reconnects.
            connectedNetwork.count = 0;
            connectedNetwork = null;
        }

        Handler rtHandler = new Handler(context.getMainLooper());
        rtHandler.post(suppressTask);
    }

    /**
     * Each task is a single object reused for every post, so two posts made before it runs give
     * two runs.
     */
    private Runnable notifyTask = new NotifyTask(this);

    private Runnable suppressTask =
            new NotificationSuppressTask(this);

    /**
     * A linear search by network key over every notice that has ever been connected.
     */
    private NetworkNotice findConnected(WifiNetworkRecord network) {
        String key = network.getKey();
        for (Object o : connectedList) {
            NetworkNotice item = (NetworkNotice) o;
            if (item.key.equals(key)) {
                return item;
            }
        }
        return null;
    }

    private NetworkNotice findPending(WifiNetworkRecord network) {
        String key = network.getKey();
        for (Object o : reviewList) {
            NetworkNotice item = (NetworkNotice) o;
            if (item.key.equals(key)) {
                return item;
            }
        }
        return null;
    }
}
