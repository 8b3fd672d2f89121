/*
 * Holds what is known about one Wi-Fi access point, identified by SSID plus BSSID, and converts it
 * between Android scan results, Bundles, two JSON shapes and a WifiConfiguration used to join the
 * network. Records from different sources are combined through mergeFrom. Per-group timestamps
 * there decide whether newer security, level, type and check data replace the current values. Most
 * mutators raise needsUpdate when a change matters, and after construction only setNeedsUpdate
 * lowers it again. Check results drive a retry counter and a priority held in -1..5, and getRank
 * folds priority, freshness, type and signal level into one sortable number.
 */
package vn.tordavio.wifilist.data.network;

import android.location.Location;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Locale;

import org.json.JSONObject;

import com.osmino.lib.common.time.TimeUtils;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.service.NetworkStatus;

public class WifiNetworkRecord {
    /**
     * Stored without surrounding quotes when built through the (ssid, bssid) constructor; together
     * with bssid it forms the "ssid:bssid" key.
     */
    private String ssid;
    private String bssid;
    private String password;
    /**
     * "OPEN", "WEP" or "WPA2" when derived from a scan; capabilities keeps the raw scan string it
     * was derived from.
     */
    private String security;
    private String capabilities;
    private String address;
    /**
     * A pending password and owner-private flag; applyCandidate promotes them, and clearCandidate
     * or a failing check drops them.
     */
    private String passwordCandidate;
    private String geoProvider;
    /**
     * Tri-state: null means unknown, which isOwnerPrivate reads as false; toBundle and toJson skip
     * it while null.
     */
    private Boolean ownerPrivate;
    private Boolean ownerPrivateCandidate;
    private Boolean dontConnect;
    /**
     * Null means never set and getPriority reads it as 0; setPriority, increasePriority and
     * decreasePriority keep it within -1..5.
     */
    private Byte prio;
    private NetworkStatus state;

    /**
     * Raised by most mutators when something worth saving changed; after construction only
     * setNeedsUpdate can lower it.
     */
    private boolean needsUpdate;
    private boolean geoPresent;
    private boolean owner;
    private boolean removeFromConfig;
    private boolean configured;
    private boolean hasAdditionalInfo;
    private boolean starred;
    private boolean highlighted;

    private double geoAccuracy;
    private double geoX;
    private double geoY;
    private long speedUp;
    private long speedDown;

    /**
     * Result code of the last check. 1 counts as success (isChecked, counter reset); 3 makes
     * isConnectable false for password networks and is not overwritten by a later 2.
     */
    private int lastCheck;
    /**
     * Counts consecutive checks with a result other than 1; reset to 0 by a result of 1 or by
     * setLastTimeConnected.
     */
    private Integer lastCheckCounter;
    private int sysLevel;
    private int geoLevel;
    /**
     * -1 means the fix carried no speed; toJsonObject omits it in that case.
     */
    private int geoSpeed;
    private int type;
    private int frequency;
    private int geoLocVersion;

    /**
     * Epoch milliseconds; the sys, type, check and geo stamps each guard their own field group, so
     * a merge only copies a group whose stamp is strictly newer.
     */
    private long lastTimeAsked;
    private long lastTimeConnected;
    private long lastCheckTimestamp;
    private long lastTimeUpdated;
    private long sysLevelTimestamp;
    private long sysSecTimestamp;
    private long typeTimestamp;
    private long geoTimestamp;

    /**
     * Starts every field from defaults, stamps lastTimeUpdated with the current time and strips
     * one pair of quotes from the SSID, so "\"Cafe\"" is stored as Cafe.
     */
    public WifiNetworkRecord(String ssid, String bssid) {
        this.needsUpdate = false;
        this.geoPresent = false;
        this.ownerPrivate = null;
        this.owner = false;
        this.sysLevelTimestamp = 0L;
        this.sysSecTimestamp = 0L;
        this.geoProvider = "";
        this.geoSpeed = -1;
        this.lastTimeConnected = 0L;
        this.lastTimeUpdated = 0L;
        this.removeFromConfig = false;
        this.dontConnect = null;
        this.hasAdditionalInfo = false;
        this.passwordCandidate = null;
        this.ownerPrivateCandidate = null;
        this.prio = null;
        this.address = "";
        this.geoTimestamp = 0L;
        this.lastCheck = 0;
        this.lastCheckTimestamp = 0L;
        this.lastCheckCounter = 0;
        this.configured = false;
        this.geoLocVersion = 0;
        this.state = NetworkStatus.NS_NOT_CONNECTED;
        this.typeTimestamp = 0L;
        this.type = 0;
        this.ssid = unquote(ssid);
        this.bssid = bssid;
        this.starred = false;
        this.lastTimeAsked = 0L;
        this.lastTimeUpdated = TimeUtils.now();
        this.lastTimeConnected = 0L;
        this.highlighted = false;
    }

    /**
     * Restores a record written by toBundle. Each key is read only when present, so missing keys
     * keep the defaults above and nullable wrappers stay null. The SSID is taken as stored,
     * without unquoting, and lastTimeUpdated stays 0 if its key is absent.
     */
    public WifiNetworkRecord(Bundle bundle) {
        this.needsUpdate = false;
        this.geoPresent = false;
        this.ownerPrivate = null;
        this.owner = false;
        this.sysLevelTimestamp = 0L;
        this.sysSecTimestamp = 0L;
        this.geoProvider = "";
        this.geoSpeed = -1;
        this.lastTimeConnected = 0L;
        this.lastTimeUpdated = 0L;
        this.removeFromConfig = false;
        this.dontConnect = null;
        this.hasAdditionalInfo = false;
        this.passwordCandidate = null;
        this.ownerPrivateCandidate = null;
        this.prio = null;
        this.address = "";
        this.geoTimestamp = 0L;
        this.lastCheck = 0;
        this.lastCheckTimestamp = 0L;
        this.lastCheckCounter = 0;
        this.configured = false;
        this.geoLocVersion = 0;
        this.state = NetworkStatus.NS_NOT_CONNECTED;
        if (bundle.containsKey("bGeoPresent")) {
            this.geoPresent = bundle.getBoolean("bGeoPresent");
        }
        if (bundle.containsKey("bOwnerPrivate")) {
            this.ownerPrivate = bundle.getBoolean("bOwnerPrivate");
        }
        if (bundle.containsKey("bOwner")) {
            this.owner = bundle.getBoolean("bOwner");
        }
        if (bundle.containsKey("bUpdate")) {
            this.needsUpdate = bundle.getBoolean("bUpdate");
        }
        if (bundle.containsKey("fGeoAcc")) {
            this.geoAccuracy = bundle.getDouble("fGeoAcc");
        }
        if (bundle.containsKey("fGeoX")) {
            this.geoX = bundle.getDouble("fGeoX");
        }
        if (bundle.containsKey("fGeoY")) {
            this.geoY = bundle.getDouble("fGeoY");
        }
        if (bundle.containsKey("nGeoLevel")) {
            this.geoLevel = bundle.getInt("nGeoLevel");
        }
        if (bundle.containsKey("nLastCheck")) {
            this.lastCheck = bundle.getInt("nLastCheck");
        }
        if (bundle.containsKey("nLastCheckTimestamp")) {
            this.lastCheckTimestamp = bundle.getLong("nLastCheckTimestamp");
        }
        if (bundle.containsKey("nLastTimeConnected")) {
            this.lastTimeConnected = bundle.getLong("nLastTimeConnected");
        }
        if (bundle.containsKey("nLastTimeUpdated")) {
            this.lastTimeUpdated = bundle.getLong("nLastTimeUpdated");
        }
        if (bundle.containsKey("nSysLevel")) {
            this.sysLevel = bundle.getInt("nSysLevel");
        }
        if (bundle.containsKey("nSysLevelTimestamp")) {
            this.sysLevelTimestamp = bundle.getLong("nSysLevelTimestamp");
        }
        if (bundle.containsKey("nSysSecTimestamp")) {
            this.sysSecTimestamp = bundle.getLong("nSysSecTimestamp");
        }
        if (bundle.containsKey("nType")) {
            this.type = bundle.getInt("nType");
        }
        if (bundle.containsKey("nTypeTimestamp")) {
            this.typeTimestamp = bundle.getLong("nTypeTimestamp");
        }
        if (bundle.containsKey("sBSSID")) {
            this.bssid = bundle.getString("sBSSID");
        }
        if (bundle.containsKey("sPassword")) {
            this.password = bundle.getString("sPassword");
        }
        if (bundle.containsKey("sSSID")) {
            this.ssid = bundle.getString("sSSID");
        }
        if (bundle.containsKey("sSysSec")) {
            this.security = bundle.getString("sSysSec");
        }
        if (bundle.containsKey("sSysSec_src")) {
            this.capabilities = bundle.getString("sSysSec_src");
        }
        if (bundle.containsKey("bRemoveFromConfig")) {
            this.removeFromConfig = bundle.getBoolean("bRemoveFromConfig");
        }
        if (bundle.containsKey("bOwnerPrivateCandidate")) {
            this.ownerPrivateCandidate = bundle.getBoolean("bOwnerPrivateCandidate");
        }
        if (bundle.containsKey("sPasswordCandidate")) {
            this.passwordCandidate = bundle.getString("sPasswordCandidate");
        }
        if (bundle.containsKey("nLastCheckCounter")) {
            this.lastCheckCounter = bundle.getInt("nLastCheckCounter");
        }
        if (bundle.containsKey("nPrio")) {
            this.prio = bundle.getByte("nPrio");
        }
        if (bundle.containsKey("bHasAdditionalInfo")) {
            this.hasAdditionalInfo = bundle.getBoolean("bHasAdditionalInfo");
        }
        if (bundle.containsKey("sGeoProv")) {
            this.geoProvider = bundle.getString("sGeoProv");
        }
        if (bundle.containsKey("nGeoSpeed")) {
            this.geoSpeed = bundle.getInt("nGeoSpeed");
        }
        if (bundle.containsKey("sAddress")) {
            this.address = bundle.getString("sAddress");
        }
        if (bundle.containsKey("bDontConnect")) {
            this.dontConnect = bundle.getBoolean("bDontConnect");
        }
        if (bundle.containsKey("nGeoLocVer")) {
            this.geoLocVersion = bundle.getInt("nGeoLocVer");
        }
        if (bundle.containsKey("nGeoTimestamp")) {
            this.geoTimestamp = bundle.getLong("nGeoTimestamp");
        }
        if (bundle.containsKey("eState")) {
            // The state is restored by ordinal, so the order of the NetworkStatus constants must
            // match the order used when the Bundle was saved; an out-of-range index throws.
            this.state = NetworkStatus.values()[bundle.getInt("eState")];
        }
        if (bundle.containsKey("bConfigured")) {
            this.configured = bundle.getBoolean("bConfigured");
        }
        if (bundle.containsKey("nLastTimeAsked")) {
            this.lastTimeAsked = bundle.getLong("nLastTimeAsked");
        }
    }

    /**
     * Builds a record from one live scan. Security, level and type are stamped with the current
     * time so they win over older data in mergeFrom.
     */
    public WifiNetworkRecord(ScanResult scanResult) {
        this.needsUpdate = false;
        this.geoPresent = false;
        this.ownerPrivate = null;
        this.owner = false;
        this.sysLevelTimestamp = 0L;
        this.sysSecTimestamp = 0L;
        this.geoProvider = "";
        this.geoSpeed = -1;
        this.lastTimeConnected = 0L;
        this.lastTimeUpdated = 0L;
        this.removeFromConfig = false;
        this.dontConnect = null;
        this.hasAdditionalInfo = false;
        this.passwordCandidate = null;
        this.ownerPrivateCandidate = null;
        this.prio = null;
        this.address = "";
        this.geoTimestamp = 0L;
        this.lastCheck = 0;
        this.lastCheckTimestamp = 0L;
        this.lastCheckCounter = 0;
        this.configured = false;
        this.geoLocVersion = 0;
        this.state = NetworkStatus.NS_NOT_CONNECTED;
        this.ssid = scanResult.SSID;
        // Lowercased with a fixed English locale so BSSIDs from scans compare equal whatever case
        // the platform reported.
        this.bssid = scanResult.BSSID.toLowerCase(Locale.ENGLISH);
        this.capabilities = scanResult.capabilities;
        // WEP is tested first, and any other string containing WPA maps to WPA2:
        // "[WPA2-PSK-CCMP][ESS]" gives WPA2, "[WEP][ESS]" gives WEP, "[ESS]" gives OPEN.
        if (this.capabilities.contains("WEP")) {
            this.security = "WEP";
        } else if (this.capabilities.contains("WPA")) {
            this.security = "WPA2";
        } else {
            this.security = "OPEN";
        }
        this.sysSecTimestamp = TimeUtils.now();
        this.sysLevel = scanResult.level;
        this.sysLevelTimestamp = TimeUtils.now();
        // Open networks get type 0 with stamp 0, so any later setType with a positive stamp
        // overrides it; secured ones get type 1 stamped now.
        if (this.security.equals("OPEN")) {
            this.type = 0;
            this.typeTimestamp = 0L;
        } else {
            this.type = 1;
            this.typeTimestamp = TimeUtils.now();
        }
        this.lastTimeUpdated = TimeUtils.now();
        this.frequency = scanResult.frequency;
        this.state = NetworkStatus.NS_NOT_CONNECTED;
    }

    /**
     * Nullable fields are written only when non-null, so a round trip through the Bundle
     * constructor brings them back as null; the state goes in as its ordinal.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("bGeoPresent", this.geoPresent);
        if (this.ownerPrivate != null) {
            bundle.putBoolean("bOwnerPrivate", this.ownerPrivate.booleanValue());
        }
        bundle.putBoolean("bOwner", this.owner);
        bundle.putBoolean("bUpdate", this.needsUpdate);
        bundle.putDouble("fGeoAcc", this.geoAccuracy);
        bundle.putDouble("fGeoX", this.geoX);
        bundle.putDouble("fGeoY", this.geoY);
        bundle.putInt("nGeoLevel", this.geoLevel);
        bundle.putInt("nLastCheck", this.lastCheck);
        bundle.putLong("nLastCheckTimestamp", this.lastCheckTimestamp);
        bundle.putLong("nLastTimeConnected", this.lastTimeConnected);
        bundle.putLong("nLastTimeUpdated", this.lastTimeUpdated);
        bundle.putInt("nSysLevel", this.sysLevel);
        bundle.putLong("nSysLevelTimestamp", this.sysLevelTimestamp);
        bundle.putLong("nSysSecTimestamp", this.sysSecTimestamp);
        bundle.putInt("nType", this.type);
        bundle.putLong("nTypeTimestamp", this.typeTimestamp);
        if (this.bssid != null) {
            bundle.putString("sBSSID", this.bssid);
        }
        if (this.password != null) {
            bundle.putString("sPassword", this.password);
        }
        if (this.ssid != null) {
            bundle.putString("sSSID", this.ssid);
        }
        if (this.security != null) {
            bundle.putString("sSysSec", this.security);
        }
        if (this.capabilities != null) {
            bundle.putString("sSysSec_src", this.capabilities);
        }
        bundle.putBoolean("bRemoveFromConfig", this.removeFromConfig);
        if (this.ownerPrivateCandidate != null) {
            bundle.putBoolean("bOwnerPrivateCandidate", this.ownerPrivateCandidate.booleanValue());
        }
        if (this.passwordCandidate != null) {
            bundle.putString("sPasswordCandidate", this.passwordCandidate);
        }
        if (this.lastCheckCounter != null) {
            bundle.putInt("nLastCheckCounter", this.lastCheckCounter.intValue());
        }
        if (this.prio != null) {
            bundle.putByte("nPrio", this.prio.byteValue());
        }
        bundle.putBoolean("bHasAdditionalInfo", this.hasAdditionalInfo);
        if (this.geoProvider != null) {
            bundle.putString("sGeoProv", this.geoProvider);
        }
        bundle.putInt("nGeoSpeed", this.geoSpeed);
        if (this.address != null) {
            bundle.putString("sAddress", this.address);
        }
        if (this.dontConnect != null) {
            bundle.putBoolean("bDontConnect", this.dontConnect.booleanValue());
        }
        bundle.putInt("nGeoLocVer", this.geoLocVersion);
        bundle.putLong("nGeoTimestamp", this.geoTimestamp);
        bundle.putInt("eState", this.state.ordinal());
        bundle.putBoolean("bConfigured", this.configured);
        bundle.putLong("nLastTimeAsked", this.lastTimeAsked);
        return bundle;
    }

    /**
     * For example, SSID Cafe and BSSID aa:bb:cc:dd:ee:ff give "Cafe:aa:bb:cc:dd:ee:ff", the same
     * shape keyOf builds from a WifiInfo.
     */
    public String getKey() {
        return this.ssid + ":" + this.bssid;
    }

    /**
     * Strips exactly one pair of quotes, and only when both ends are quotes: "\"Cafe\"" becomes
     * Cafe, while Cafe and empty or null values come back unchanged.
     */
    public static String unquote(String value) {
        return (TextUtils.isEmpty(value) || !value.startsWith("\"") || !value.endsWith("\"")) ? value : value.substring(1, value.length() - 1);
    }

    /**
     * True for open networks; any other network needs a stored password and a last check other
     * than 3. A password candidate alone does not count.
     */
    public boolean isConnectable() {
        return (this.security != null && this.security.equals("OPEN")) || (this.password != null && this.lastCheck != 3);
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public String getDescription() {
        return getKey() + " " + this.capabilities;
    }

    /**
     * A multi-line dump for logging. The two timestamps are formatted as date and time in the
     * default zone, and the prio line shows getRank, which depends on the current time.
     */
    public String toDebugString() {
        String key = getKey();
        return ((((((((((((key + " SEC: " + this.security + "\n") + " Level: " + this.sysLevel + " type: " + this.type + "\n") + " check: " + this.lastCheck + "(" + this.lastCheckCounter + ") geo: " + this.geoPresent + "\n") + " update: " + this.needsUpdate + " own/private " + this.owner + "/" + this.ownerPrivate + "\n") + " LastCheck: " + String.format("%tF %<tT", new Object[]{Long.valueOf(this.lastCheckTimestamp)}) + " LastConnect: " + String.format("%tF %<tT", new Object[]{Long.valueOf(this.lastTimeConnected)}) + "\n") + " pwd: " + this.password + " pwd_c: " + this.passwordCandidate + "\n") + " prio: " + getRank() + " add-info: " + this.hasAdditionalInfo + "\n") + " dont: " + this.dontConnect + "\n") + " state: " + this.state + " configured: " + this.configured + "\n") + " freq: " + this.frequency + "\n") + " speedDown: " + this.speedDown + "\n") + " speedUp: " + this.speedUp + "\n") + "\n";
    }

    /**
     * Folds another record for the same network into this one. Timestamped groups are taken only
     * when the other stamp is strictly newer. configured and owner only ever move from false to
     * true. Changes to password, extra info, ownership, address, dontConnect, geo version and
     * last-asked time raise needsUpdate. lastTimeUpdated becomes now in every case.
     */
    public void mergeFrom(WifiNetworkRecord other, boolean mergeGeo) {
        if (other.sysSecTimestamp > this.sysSecTimestamp) {
            this.capabilities = other.capabilities;
            this.security = other.security;
            this.sysSecTimestamp = other.sysSecTimestamp;
        }
        if (other.sysLevelTimestamp > this.sysLevelTimestamp) {
            this.sysLevel = other.sysLevel;
            this.sysLevelTimestamp = other.sysLevelTimestamp;
        }
        // A frequency of 0 on the other record means unknown and leaves this one unchanged.
        if (!(other.frequency == 0 || other.frequency == this.frequency)) {
            this.frequency = other.frequency;
        }
        if (other.configured && !this.configured) {
            this.configured = true;
        }
        // Speeds are replaced only as a pair and only when both are positive.
        if (other.speedDown > 0 && other.speedUp > 0) {
            this.speedDown = other.speedDown;
            this.speedUp = other.speedUp;
        }
        // The other record's counter is passed as the increment. For example, this counter 1 plus
        // other counter 2, with a newer failing check, gives 3. other.lastCheckCounter must not be
        // null.
        setCheck(other.lastCheck, other.lastCheckTimestamp, other.lastCheckCounter.intValue());
        setType(other.type, other.typeTimestamp);
        if (other.password != null && (this.password == null || !this.password.equals(other.password))) {
            this.needsUpdate = true;
            this.password = other.password;
        }
        if (other.hasAdditionalInfo && !this.hasAdditionalInfo) {
            this.needsUpdate = true;
            this.hasAdditionalInfo = other.hasAdditionalInfo;
        }
        if (other.ownerPrivate != null && (this.ownerPrivate == null || this.ownerPrivate.booleanValue() != other.ownerPrivate.booleanValue())) {
            this.needsUpdate = true;
            this.ownerPrivate = other.ownerPrivate;
        }
        if (other.owner && !this.owner) {
            this.needsUpdate = true;
            this.owner = true;
        }
        // Geo data is offered only when the caller asks for it and the other record has a fix;
        // setGeo still applies its own acceptance rules.
        if (other.geoPresent && mergeGeo) {
            setGeo(other.geoX, other.geoY, other.geoAccuracy, other.geoProvider, other.geoSpeed, other.geoLevel, other.geoTimestamp);
        }
        if (other.lastTimeConnected > this.lastTimeConnected) {
            this.lastTimeConnected = other.lastTimeConnected;
        }
        this.lastTimeUpdated = TimeUtils.now();
        if (other.ownerPrivateCandidate != null) {
            this.ownerPrivateCandidate = other.ownerPrivateCandidate;
        }
        if (other.passwordCandidate != null) {
            this.passwordCandidate = other.passwordCandidate;
        }
        if (other.prio != null) {
            setPriority(other.prio.byteValue());
        }
        // Any non-empty address replaces this one and raises needsUpdate, even when it is the same
        // text.
        if (!TextUtils.isEmpty(other.address)) {
            this.needsUpdate = true;
            this.address = other.address;
        }
        // Any non-null value raises needsUpdate, even when it equals the current one.
        if (other.dontConnect != null) {
            this.needsUpdate = true;
            this.dontConnect = other.dontConnect;
        }
        if (this.geoLocVersion < other.geoLocVersion) {
            this.needsUpdate = true;
            this.geoLocVersion = other.geoLocVersion;
        }
        if (other.lastTimeAsked > this.lastTimeAsked) {
            this.needsUpdate = true;
            this.lastTimeAsked = other.lastTimeAsked;
        }
        // The state is copied whenever it differs, without any timestamp check.
        if (other.state != null && this.state != other.state) {
            this.state = other.state;
        }
    }

    /**
     * Only the flag is cleared; the coordinates stay in place but are no longer exported.
     */
    public void clearGeoPresent() {
        this.needsUpdate = true;
        this.geoPresent = false;
    }

    /**
     * Clamps to -1..5, so 9 becomes 5 and -4 becomes -1. A null prio is first made an explicit 0,
     * and needsUpdate is raised only when the stored value actually changes.
     */
    private void setPriority(byte priority) {
        byte clamped = (byte) Math.max(Math.min(priority, 5), -1);
        this.prio = getPriority();
        if (this.prio.byteValue() != clamped) {
            this.prio = Byte.valueOf(clamped);
            this.needsUpdate = true;
        }
    }

    /**
     * Steps up by one to at most 5; a null prio becomes 0 and then 1. No change at 5.
     */
    public void increasePriority() {
        this.prio = getPriority();
        if (this.prio.byteValue() < 5) {
            this.prio = Byte.valueOf((byte) (this.prio.byteValue() + 1));
            this.needsUpdate = true;
        }
    }

    /**
     * Steps down by one to at least -1, raising needsUpdate only when it moves.
     */
    public void decreasePriority() {
        this.prio = getPriority();
        if (this.prio.byteValue() > -1) {
            this.prio = Byte.valueOf((byte) (this.prio.byteValue() - 1));
            this.needsUpdate = true;
        }
    }

    /**
     * Accepts a fix only at level -90 or above, and only when there is no fix yet, the new one is
     * more than a day newer, it is more accurate (a smaller value), or it is equally accurate with
     * a stronger level. For example, a stored 50 m fix is replaced by a 20 m fix at -70, while
     * anything at -95 is dropped.
     */
    private void setGeo(double x, double y, double accuracy, String provider, int speed, int level, long timestamp) {
        boolean accept = level >= -90 && (!this.geoPresent || timestamp - this.geoTimestamp > DateUtils.DAY_IN_MILLIS || this.geoAccuracy > accuracy || (this.geoAccuracy == accuracy && this.geoLevel < level));
        if (accept) {
            this.geoPresent = true;
            this.geoAccuracy = accuracy;
            this.geoX = x;
            this.geoY = y;
            this.geoProvider = provider;
            this.geoLevel = level;
            this.geoSpeed = speed;
            this.geoTimestamp = timestamp;
            // Type 1 networks flag an update only when a password is known; all other types always
            // flag. setType and setCheck follow the same rule.
            if (this.type == 1) {
                if (this.password != null) {
                    this.needsUpdate = true;
                }
            } else {
                this.needsUpdate = true;
            }
            // A new position invalidates the resolved address, so it is cleared and the geo format
            // version is set to 2.
            this.address = "";
            this.geoLocVersion = 2;
        }
    }

    /**
     * Only a strictly newer stamp is applied, and the stamp advances even when the type is
     * unchanged. Leaving type 1 flags an update only when a fix exists.
     */
    public void setType(int newType, long timestamp) {
        if (timestamp > this.typeTimestamp) {
            if (newType != this.type) {
                this.type = newType;
                if (this.type == 1) {
                    if (this.password != null) {
                        this.needsUpdate = true;
                    }
                } else if (this.geoPresent) {
                    this.needsUpdate = true;
                }
            }
            this.typeTimestamp = timestamp;
        }
    }

    /**
     * Each attempt adds 1 to the counter unless the result is 1, which resets it.
     */
    public void recordConnectAttempt(int check, long timestamp) {
        setCheck(check, timestamp, 1);
        AppLog.debug("Это была попытка подключения № " + this.lastCheckCounter);
    }

    /**
     * Applies a check result with a strictly newer timestamp. The increment is how much a
     * non-success adds to the counter: 1 for a local attempt, or the other record's counter during
     * a merge.
     */
    private void setCheck(int check, long timestamp, int increment) {
        if (timestamp > this.lastCheckTimestamp) {
            // A 3 is not downgraded to 2, and the timestamp is not advanced in that case either.
            if (this.lastCheck == 3 && check == 2) {
                AppLog.debug("после некорректного пароля не обновляем неудачный статус проверки");
            } else if (check == 3 && this.passwordCandidate != null) {
                AppLog.debug("пароль-кандидат некорректный");
                clearCandidate();
            } else {
                if (this.lastCheck != check) {
                    this.lastCheck = check;
                    if (this.type == 1) {
                        if (this.password != null) {
                            this.needsUpdate = true;
                        }
                    } else {
                        this.needsUpdate = true;
                    }
                }
                this.lastCheckTimestamp = timestamp;
                // A result of 1 resets the counter and raises priority; the return skips the
                // counter and priority step below.
                if (check == 1) {
                    this.lastCheckCounter = 0;
                    increasePriority();
                    return;
                }
                // For example, with counter 2 and prio 0, recordConnectAttempt(2, t) with a newer
                // t leaves the counter at 3 and prio at -1.
                this.lastCheckCounter = this.lastCheckCounter + increment;
                decreasePriority();
            }
        }
    }

    public void setLastTimeConnected(long time) {
        // 1209600000 ms is 14 days. A reconnect more than 14 days after the previous one flags an
        // update for a non-owner with a fix, and a first connection (previous 0) always qualifies.
        if (time > this.lastTimeConnected && !this.owner && time - this.lastTimeConnected > 1209600000 && this.geoPresent) {
            this.needsUpdate = true;
        }
        // The time is stored and the counter reset even when the new time is older than the stored
        // one.
        this.lastTimeConnected = time;
        this.lastCheckCounter = 0;
    }

    public void setLocation(Location location) {
        // Longitude goes to x and latitude to y. Speed is truncated to int, or -1 when absent. The
        // current scan level is passed as the fix level, so setGeo's -90 floor applies to it.
        setGeo(location.getLongitude(), location.getLatitude(), location.getAccuracy(), location.getProvider(), (int) (location.hasSpeed() ? location.getSpeed() : -1.0f), this.sysLevel, location.getTime());
    }

    /**
     * Only records the candidate; applyCandidate must be called to make it the real password and
     * ownership.
     */
    public void setPasswordCandidate(String password, boolean ownerPrivate) {
        this.passwordCandidate = password;
        this.ownerPrivateCandidate = Boolean.valueOf(ownerPrivate);
    }

    /**
     * Copies a differing password candidate into password and returns true when it did. If the
     * owner-private candidate differs from the current value, or the current value is unknown,
     * ownerPrivate is replaced, owner set, and the result becomes the negation of the new flag.
     * Candidates are left in place.
     */
    public boolean applyCandidate() {
        boolean changed;
        if (this.passwordCandidate == null || (this.password != null && this.password.equals(this.passwordCandidate))) {
            changed = false;
        } else {
            this.needsUpdate = true;
            this.password = this.passwordCandidate;
            changed = true;
        }
        if (this.ownerPrivateCandidate != null) {
            if (this.ownerPrivate == null || this.ownerPrivateCandidate.booleanValue() != this.ownerPrivate.booleanValue()) {
                this.needsUpdate = true;
                this.ownerPrivate = this.ownerPrivateCandidate;
                changed = !this.ownerPrivate.booleanValue();
                this.owner = true;
            }
        }
        return changed;
    }

    public void clearCandidate() {
        this.passwordCandidate = null;
        this.ownerPrivateCandidate = null;
    }

    /**
     * Builds a platform config with the SSID in the quotes Android expects and a fixed priority of
     * 32. A security value other than the three known ones leaves key management unset.
     */
    public WifiConfiguration toWifiConfiguration() {
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.status = WifiConfiguration.Status.ENABLED;
        wifiConfiguration.SSID = "\"" + this.ssid + "\"";
        wifiConfiguration.priority = 32;
        AppLog.debug("getWifiConfigd sSysSec: " + this.security);
        if (this.security.equals("OPEN")) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (this.security.equals("WEP")) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            // A non-empty candidate takes precedence over the stored password, so a candidate is
            // what gets tried on the next join.
            String password = (this.passwordCandidate == null || this.passwordCandidate.length() == 0) ? this.password : this.passwordCandidate;
            if (!TextUtils.isEmpty(password)) {
                int length = password.length();
                AppLog.debug("Received password");
                wifiConfiguration.wepTxKeyIndex = 0;
                // hex keys of WEP key lengths go in raw, anything else as a quoted ASCII key
                if (!(length == 10 || length == 26 || length == 58) || !password.matches("[0-9A-Fa-f]*")) {
                    // For example, "0123456789" (10 hex digits) is stored raw, while "secret1"
                    // becomes the quoted key "\"secret1\"".
                    wifiConfiguration.wepKeys[0] = "\"" + password + "\"";
                } else {
                    wifiConfiguration.wepKeys[0] = password;
                }
            }
        } else if (this.security.equals("WPA2")) {
            wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            String password = (this.passwordCandidate == null || this.passwordCandidate.length() == 0) ? this.password : this.passwordCandidate;
            AppLog.debug("Received usedPass TextUtils.isEmpty(usedPass): " + TextUtils.isEmpty(password));
            if (!TextUtils.isEmpty(password)) {
                AppLog.debug("Received password");
                // A 64-digit hex string is taken as a raw PSK; anything else, such as
                // "mypassword", is quoted as a passphrase.
                if (password.matches("[0-9A-Fa-f]{64}")) {
                    wifiConfiguration.preSharedKey = password;
                } else {
                    wifiConfiguration.preSharedKey = "\"" + password + "\"";
                }
            }
        }
        AppLog.debug("TO: " + wifiConfiguration.toString());
        return wifiConfiguration;
    }

    public boolean isGeoPresent() {
        return this.geoPresent;
    }

    public boolean isOwnerPrivate() {
        return this.ownerPrivate != null && this.ownerPrivate.booleanValue();
    }

    public boolean isOwner() {
        return this.owner;
    }

    public boolean needsUpdate() {
        return this.needsUpdate;
    }

    public boolean setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
        return needsUpdate;
    }

    public String getSsid() {
        return this.ssid;
    }

    public String getBssid() {
        return this.bssid;
    }

    public int getSysLevel() {
        return this.sysLevel;
    }

    /**
     * Setting the level also stamps it now, so this value wins over older levels in mergeFrom.
     */
    public int setSysLevel(int level) {
        this.sysLevelTimestamp = TimeUtils.now();
        this.sysLevel = level;
        return level;
    }

    public long getLastTimeUpdated() {
        return this.lastTimeUpdated;
    }

    public long getLastTimeConnected() {
        return this.lastTimeConnected;
    }

    public long getSpeedDown() {
        return this.speedDown;
    }

    public long getSpeedUp() {
        return this.speedUp;
    }

    public boolean hasPassword() {
        return this.password != null;
    }

    public boolean isConfigured() {
        return this.configured;
    }

    public boolean hasPasswordCandidate() {
        return this.passwordCandidate != null;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Null reads as 0, the neutral midpoint of the -1..5 range.
     */
    public byte getPriority() {
        return this.prio == null ? 0 : this.prio.byteValue();
    }

    public boolean isOpen() {
        return this.security != null && this.security.equals("OPEN");
    }

    // Sort key: digits for type, freshness, priority and signal level
    public int getRank() {
        int typeScore;
        // Type 3 scores 0 and every other type 1, so type 3 networks sort below all others at the
        // thousands digit.
        if (this.type == 3) {
            typeScore = 0;
        } else {
            typeScore = 1;
        }
        int ageScore;
        // Whole minutes since the last update; more recently updated records score higher at the
        // hundreds digit.
        long ageMinutes = (TimeUtils.now() - getLastTimeUpdated()) / DateUtils.MINUTE_IN_MILLIS;
        if (ageMinutes < 10) {
            ageScore = 9;
        } else if (ageMinutes < 20) {
            ageScore = 5;
        } else if (ageMinutes < 30) {
            ageScore = 2;
        } else {
            ageScore = 0;
        }
        // Maps prio -1..5 to 0..6, with null treated as 0.
        int prioScore = (this.prio == null ? 0 : this.prio.byteValue()) + 1;
        // For example, type 1, updated 5 minutes ago, prio 2 and level -65 give 1000 + 900 + 30 +
        // 3 = 1933. Levels at or below -100 add 0, and -10 or above add 9.
        return typeScore * 1000 + ageScore * 100 + prioScore * 10 + Math.max(Math.min((this.sysLevel + 100) / 10, 9), 0);
    }

    public void setRemoveFromConfig(boolean remove) {
        this.removeFromConfig = remove;
    }

    public boolean isRemoveFromConfig() {
        return this.removeFromConfig;
    }

    public boolean hasAdditionalInfo() {
        return this.hasAdditionalInfo;
    }

    /**
     * Flags an update only the first time extra info is marked.
     */
    public void markAdditionalInfo() {
        if (!this.hasAdditionalInfo) {
            this.needsUpdate = true;
        }
        this.hasAdditionalInfo = true;
    }

    public boolean isStarred() {
        return this.starred;
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    public boolean isHighlighted() {
        return this.highlighted;
    }

    /**
     * Flags an update on the first setting or on a change of value.
     */
    public void setDontConnect(boolean dontConnect) {
        if (this.dontConnect == null || this.dontConnect.booleanValue() != dontConnect) {
            this.needsUpdate = true;
        }
        this.dontConnect = Boolean.valueOf(dontConnect);
    }

    public boolean isChecked() {
        return this.lastCheck == 1;
    }

    public NetworkStatus getState() {
        return this.state;
    }

    public void setState(NetworkStatus networkStatus) {
        NetworkStatus resolved;
        // A null status is stored as NS_NOT_CONNECTED, so state is never set to null here.
        if (networkStatus == null) {
            resolved = NetworkStatus.NS_NOT_CONNECTED;
        } else {
            resolved = networkStatus;
        }
        this.state = resolved;
    }

    /**
     * Returns null when the info is null or either field is empty. Every double quote is removed
     * from the SSID, so "\"Cafe\"" gives "Cafe:" plus the BSSID as reported, the same shape as
     * getKey.
     */
    public static String keyOf(WifiInfo wifiInfo) {
        if (wifiInfo == null) {
            return null;
        }
        String ssid = wifiInfo.getSSID();
        String bssid = wifiInfo.getBSSID();
        if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(bssid)) {
            return null;
        }
        return ssid.replace("\"", "") + ":" + bssid;
    }

    /**
     * The full JSON form read back by fromJson. Optional fields are omitted while they hold their
     * defaults, and any exception is logged and returns null.
     */
    public String toJsonString() {
        String result;
        try {
            JSONObject json = new JSONObject();
            json.put("ssid", this.ssid);
            json.put("bssid", this.bssid);
            if (this.geoPresent) {
                json.put("x", this.geoX);
                json.put("y", this.geoY);
                json.put("acc", this.geoAccuracy);
                json.put("level", this.geoLevel);
                json.put("geoprov", this.geoProvider);
                json.put("geosp", this.geoSpeed);
                if (this.geoLocVersion > 0) {
                    json.put("geover", this.geoLocVersion);
                }
                json.put("geots", this.geoTimestamp);
            }
            if (this.type > 0) {
                json.put("type", this.type);
            }
            if (this.lastCheck > 0) {
                json.put("check", this.lastCheck);
                json.put("check_t", this.lastCheckTimestamp);
            }
            if (this.password != null) {
                json.put("pass", this.password);
            }
            if (this.prio != null) {
                json.put("prio", this.prio);
            }
            if (this.hasAdditionalInfo) {
                json.put("addinfo", this.hasAdditionalInfo);
            }
            if (!TextUtils.isEmpty(this.address)) {
                json.put("addr", this.address);
            }
            if (this.dontConnect != null) {
                json.put("dont", this.dontConnect.booleanValue());
            }
            if (this.lastTimeAsked != 0) {
                json.put("ask", this.lastTimeAsked);
            }
            return json.toString();
        } catch (Exception e) {
            AppLog.error("Exception:" + e.getMessage());
            result = null;
        }
        return result;
    }

    /**
     * A compact JSON form. The provider shrinks to glm 0 for "network" and 1 otherwise, speeds are
     * always present, and extra info is folded into check as +8, so check 2 with extra info is
     * sent as 10. If an exception occurs, the partially filled object is returned.
     */
    public JSONObject toJsonObject() {
        JSONObject json = new JSONObject();
        try {
            json.put("ssid", this.ssid);
            json.put("bssid", this.bssid);
            if (this.geoPresent) {
                json.put("x", this.geoX);
                json.put("y", this.geoY);
                json.put("acc", this.geoAccuracy);
                json.put("level", this.geoLevel);
                if (!TextUtils.isEmpty(this.geoProvider)) {
                    int mode;
                    String modeKey = "glm";
                    if (this.geoProvider.equals("network")) {
                        mode = 0;
                    } else {
                        mode = 1;
                    }
                    json.put(modeKey, mode);
                }
                if (this.geoSpeed != -1) {
                    json.put("glsp", this.geoSpeed);
                }
                if (this.geoLocVersion > 0) {
                    json.put("glv", this.geoLocVersion);
                }
            }
            if (this.lastCheck != 0) {
                int additionalInfoFlag;
                String checkKey = "check";
                int check = this.lastCheck;
                if (this.hasAdditionalInfo) {
                    additionalInfoFlag = 8;
                } else {
                    additionalInfoFlag = 0;
                }
                json.put(checkKey, additionalInfoFlag + check);
            }
            if (this.type != 0) {
                json.put("type", this.type);
            }
            if (this.password != null) {
                json.put("pass", this.password);
            }
            json.put("sdwn", this.speedDown);
            json.put("sup", this.speedUp);
            return json;
        } catch (Exception e) {
            return json;
        }
    }

    /**
     * Parses the toJsonString form; fields the JSON does not carry come from the parameters.
     * Returns null on any outer failure, such as unparsable text or a missing ssid or bssid. The
     * (ssid, bssid) constructor unquotes the SSID and stamps lastTimeUpdated with now.
     */
    public static WifiNetworkRecord fromJson(String source, boolean needsUpdate, boolean owner, boolean ownerPrivate, long lastTimeConnected, long lastCheckTimestamp, long speedDown, long speedUp) {
        WifiNetworkRecord result = null;
        try {
            JSONObject json = new JSONObject(source);
            WifiNetworkRecord network = new WifiNetworkRecord(json.getString("ssid"), json.getString("bssid"));
            // A fix is kept only when geots is present; otherwise every geo field is reset to its
            // defaults. A failure inside is swallowed, and fields assigned before it stay set.
            if (json.has("x")) {
                try {
                    network.geoX = json.getDouble("x");
                    network.geoY = json.getDouble("y");
                    network.geoAccuracy = json.getDouble("acc");
                    network.geoLevel = json.getInt("level");
                    network.geoPresent = true;
                    if (json.has("geoprov")) {
                        network.geoProvider = json.getString("geoprov");
                    }
                    if (json.has("geosp")) {
                        network.geoSpeed = json.getInt("geosp");
                    }
                    if (json.has("geover")) {
                        network.geoLocVersion = json.getInt("geover");
                    }
                    if (json.has("geots")) {
                        network.geoTimestamp = json.getLong("geots");
                    } else {
                        network.geoX = 0.0d;
                        network.geoY = 0.0d;
                        network.geoAccuracy = 0.0d;
                        network.geoLevel = 0;
                        network.geoPresent = false;
                        network.geoProvider = "";
                        network.geoSpeed = -1;
                        network.geoLocVersion = 0;
                    }
                } catch (Exception ignored) {
                }
            }
            if (json.has("type")) {
                network.type = json.getInt("type");
                // A stamp of 1 beats the 0 of a fresh record but loses to any real timestamp
                // passed to setType later.
                network.typeTimestamp = 1L;
            }
            if (json.has("check")) {
                network.lastCheck = json.getInt("check");
                // check_t defaults to 1 when absent.
                network.lastCheckTimestamp = json.optLong("check_t", 1L);
            }
            if (json.has("pass")) {
                network.password = json.getString("pass");
            }
            if (json.has("prio")) {
                // The stored int is cast straight to byte.
                network.prio = (byte) json.getInt("prio");
            }
            if (json.has("addinfo")) {
                network.hasAdditionalInfo = json.getBoolean("addinfo");
            }
            if (json.has("addr")) {
                network.address = json.getString("addr");
            }
            if (json.has("dont")) {
                network.dontConnect = json.getBoolean("dont");
            }
            // These caller-supplied values override the record; lastCheckTimestamp here replaces
            // any check_t read above.
            network.needsUpdate = needsUpdate;
            network.ownerPrivate = Boolean.valueOf(ownerPrivate);
            network.owner = owner;
            network.lastTimeConnected = lastTimeConnected;
            network.lastCheckTimestamp = lastCheckTimestamp;
            network.speedDown = speedDown;
            network.speedUp = speedUp;
            if (json.has("ask")) {
                network.lastTimeAsked = json.getLong("ask");
            }
            return network;
        } catch (Exception e) {
            return result;
        }
    }

    /**
     * Copies field by field onto a record from the (ssid, bssid) constructor. A new field must be
     * added here, as well as in toBundle and the Bundle constructor, to survive copying. Strings
     * and wrappers are shared, which is harmless since they are immutable.
     */
    public WifiNetworkRecord copy() {
        WifiNetworkRecord copy = new WifiNetworkRecord(this.ssid, this.bssid);
        copy.geoPresent = this.geoPresent;
        copy.ownerPrivate = this.ownerPrivate;
        copy.owner = this.owner;
        copy.needsUpdate = this.needsUpdate;
        copy.geoAccuracy = this.geoAccuracy;
        copy.geoX = this.geoX;
        copy.geoY = this.geoY;
        copy.geoLevel = this.geoLevel;
        copy.lastCheck = this.lastCheck;
        copy.lastCheckTimestamp = this.lastCheckTimestamp;
        copy.lastTimeConnected = this.lastTimeConnected;
        copy.lastTimeUpdated = this.lastTimeUpdated;
        copy.sysLevel = this.sysLevel;
        copy.sysLevelTimestamp = this.sysLevelTimestamp;
        copy.sysSecTimestamp = this.sysSecTimestamp;
        copy.type = this.type;
        copy.typeTimestamp = this.typeTimestamp;
        copy.password = this.password;
        copy.security = this.security;
        copy.capabilities = this.capabilities;
        copy.removeFromConfig = this.removeFromConfig;
        copy.ownerPrivateCandidate = this.ownerPrivateCandidate;
        copy.passwordCandidate = this.passwordCandidate;
        copy.lastCheckCounter = this.lastCheckCounter;
        copy.prio = this.prio;
        copy.hasAdditionalInfo = this.hasAdditionalInfo;
        copy.geoProvider = this.geoProvider;
        copy.geoSpeed = this.geoSpeed;
        copy.address = this.address;
        copy.dontConnect = this.dontConnect;
        copy.geoLocVersion = this.geoLocVersion;
        copy.geoTimestamp = this.geoTimestamp;
        copy.state = this.state;
        copy.configured = this.configured;
        copy.lastTimeAsked = this.lastTimeAsked;
        return copy;
    }

    public boolean matches(String ssid, String bssid) {
        // Exact, case-sensitive comparison on both parts; a null argument gives false.
        return ssid != null && bssid != null && this.ssid.equals(ssid) && this.bssid.equals(bssid);
    }
}
