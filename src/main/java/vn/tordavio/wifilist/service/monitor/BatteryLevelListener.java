/*
 * Callback contract that receives a charging flag and an integer battery level.
 */
package vn.tordavio.wifilist.service.monitor;

public interface BatteryLevelListener
{
    void onBatteryLevel(boolean charging, int level);
}
