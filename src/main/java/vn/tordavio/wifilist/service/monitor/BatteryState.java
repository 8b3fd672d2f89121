/*
 * Process-wide singleton that registers one battery-changed receiver and forwards charging changes
 * to listeners held by weak references in a static list. getInstance creates it lazily with the
 * application context, the receiver drives dispatchState, and release unregisters and drops the
 * singleton only when the listener list is empty.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import vn.tordavio.wifilist.core.AppLog;

public class BatteryState {
    /**
     * Static and raw-typed; each entry is a WeakReference to a BatteryLevelListener, and entries
     * are pruned only inside dispatchState.
     */
    private static final ArrayList listeners = new ArrayList();
    private static BatteryState instance = null;
    private Context context;
    /**
     * Starts true, so a first broadcast that reports charging notifies nobody, while one that
     * reports not charging does.
     */
    private boolean charging = true;
    private BatteryLevelReceiver receiver;


    public static BatteryState getInstance(Context ctx) {
        if (instance == null) {
            instance = new BatteryState(ctx.getApplicationContext());
        }
        return instance;
    }

    public void addListener(BatteryLevelListener listener) {
        listeners.add(new WeakReference(listener));
    }

    private BatteryState(Context ctx) {
        context = ctx;
        if (receiver == null) {
            receiver = new BatteryLevelReceiver(this);
            ctx.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        }
    }

    public void release() {
        AppLog.debug("TRY DESTROY BatteryStateUnit");
        if (listeners.size() == 0) {
            AppLog.debug("DESTROY BatteryStateUnit");
            if (receiver != null) {
                context.unregisterReceiver(receiver);
            }
            instance = null;
        }

    }


    /**
     * Notifies only when the charging flag changes; a change in level alone notifies nobody. Dead
     * references are removed in place, and the index steps back so no entry is skipped.
     */
    final void dispatchState(boolean charging, int level) {
        if (this.charging != charging) {
            this.charging = charging;
            for (int i = 0; i < BatteryState.listeners.size(); i++) {
                BatteryLevelListener listener = (BatteryLevelListener) ((WeakReference) BatteryState.listeners.get(i)).get();
                if (listener == null) {
                    BatteryState.listeners.remove(i);
                    i--;
                } else {
                    listener.onBatteryLevel(charging, level);
                }
            }
        }
    }
}
