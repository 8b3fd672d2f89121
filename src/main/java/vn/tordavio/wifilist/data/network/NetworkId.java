/*
 * Pairs the SSID and BSSID that identify a network, reads and writes them as JSON {"ssid",
 * "bssid"}, and gives them the key "ssid:bssid".
 */
package vn.tordavio.wifilist.data.network;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifilist.core.AppLog;

/**
 * Уникальные данные для сетей (SSID и BSSID)
 */
public class NetworkId {
    public String ssid;
    public String bssid;

    public String getKey() {
        // A null part prints as "null", so SSID "Home" with no BSSID gives "Home:null".
        return ssid + ":" + bssid;
    }

    /**
     * Заполнить свои поля из JSON-объекта
     */
    public NetworkId readJson(JSONObject json) {
        // Only keys present in the JSON overwrite fields; the other fields keep their current
        // values.
        try {
            if (json.has("ssid")) {
                ssid = json.getString("ssid");
            }

            if (json.has("bssid")) {
                bssid = json.getString("bssid");
            }

        } catch (Exception e) {
            AppLog.error(e.getMessage());            
            e.printStackTrace();
        }
        return this;
    }
    
    /**
     * Преобразовать себя в JSON-объект
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("ssid", ssid);
            // A null BSSID is written as an empty string.
            result.put("bssid", (bssid == null ? "" : bssid));
        } catch (JSONException e) {
            AppLog.error(e.getMessage());
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * Получить JSON в строке
     */
    public String toJsonString() {
        return toJson().toString();
    }

    /**
     * Заполнить поля по данным строки со сериализованными данными
     */
    public NetworkId parse(String value) {
        // Text that does not parse leaves the fields unchanged.
        try {
            JSONObject jIds = new JSONObject(value);
            readJson(jIds);
        } catch (JSONException e) {
            return this;
        }
        return this;
    }

    public NetworkId setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }

    public NetworkId setBssid(String bssid) {
        this.bssid = bssid;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        // Both ssid and bssid of this object must be non-null here and in hashCode.
        if (o == null || !(o instanceof NetworkId)) {
            return false;
        }

        return ssid.equals(((NetworkId) o).ssid)
                && bssid.equals(((NetworkId) o).bssid);
    }

    @Override
    public int hashCode() {
        int result = 0;
        result = 31 * result + ssid.hashCode();
        result = 31 * result + bssid.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return getKey();
    }
}
