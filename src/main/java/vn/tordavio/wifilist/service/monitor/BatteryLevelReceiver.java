/*
 * Turns a battery broadcast into a percentage and forwards it to the listener's dispatchState with
 * a boolean flag. That flag is true while charging or full, true when discharging at 20% or more,
 * and false only when discharging below 20%.
 */
package vn.tordavio.wifilist.service.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

class BatteryLevelReceiver extends BroadcastReceiver
{
    final BatteryState listener;

    BatteryLevelReceiver(BatteryState l) {
        listener = l;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL);

        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The division is done in float before scaling, e.g. level 15 with scale 100 gives 15.0,
        // which is below 20 and dispatches (false, 15).
        float percent = (float)level / scale * 100;

        if (isCharging) {
            listener.dispatchState(true, (int)percent); // заряжается
        }
        else
        {
             if (percent < 20f) {
                listener.dispatchState(false, (int) percent); // меньше 20%
             } else if (percent >= 20f) {
                // A non-charging battery at exactly 20% takes this branch and is reported with
                // true.
                listener.dispatchState(true, (int) percent); // от 20% и больше
             }
        }
    }

}
