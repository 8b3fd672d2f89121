/*
 * Called by SquareSearch on its executor thread after each update.
 */
package vn.tordavio.wifilist.service.monitor;

public interface SquareListener {
    void onUpdated();
}
