package vn.tordavio.wifilist.data.network;

//"статус": 0 - обычный, 1 - пре-мод, 2 - бан, 3- пост-мод 
public enum ReviewStatus {
    /**
     * Ordinals are the wire status values 0..3, so this order must not change.
     */
    RS_OK,
    RS_PREMOD,
    RS_BAN,
    RS_POSTMOD
}
