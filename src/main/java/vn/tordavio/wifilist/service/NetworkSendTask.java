/*
 * Runnable that calls the owning plugin's sendNetworksToUi on whatever thread runs it.
 */
package vn.tordavio.wifilist.service;

class NetworkSendTask implements Runnable
{
    final WifiStatePlugin owner;

    NetworkSendTask(WifiStatePlugin owner) {
        this.owner = owner;
    }

    @Override
    public void run()
    {
        owner.sendNetworksToUi();
    }
}
