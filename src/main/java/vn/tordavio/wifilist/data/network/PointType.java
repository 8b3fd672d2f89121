package vn.tordavio.wifilist.data.network;

public enum PointType {
    /**
     * Ordinals are stored in bundles as "etype", so keep this order.
     */
    PT_UNKNOWN,
    PT_NETWORK,     //отдельная точка (wifi)
    PT_BULK         //спот с множеством точек
}
