/*
 * Holds the profile of a point: Wi-Fi and spot ratings, spot type, spot name and image key, read
 * from and written to the "pr" JSON object. Parsing keeps current values for missing keys.
 * getTextForm returns the same JSON string that parse reads back, which is how points and reviews
 * store the profile in a Bundle.
 */
package vn.tordavio.wifilist.data.network;

import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifilist.core.AppLog;

/**
 * "pr":{"wifi rate":2, "spot rate":3, "spot type":0, "spot name":"..." }
 */
public class PointProfile {
    public short wifiRate = 0;
    public short spotRate = 0;
    public SpotType spotType = SpotType.PST_UNKNOWN;
    public String spotName = "";
    public String image = "";


    public PointProfile readJson(JSONObject jProfile) {
        try {
            if (jProfile.has("wifi rate")) {
                int val = jProfile.getInt("wifi rate");
                // Ratings are capped at 5 from above only, so 7 becomes 5 while a negative value
                // passes through unchanged.
                wifiRate = (short) Math.min(val, 5);
            }

            if (jProfile.has("spot rate")) {
                int val = jProfile.getInt("spot rate");
                spotRate = (short) Math.min(val, 5);
            }

            if (jProfile.has("spot type")) {
                // An out-of-range type leaves the type as it was.
                int type = jProfile.getInt("spot type");
                if (type >= 0 && type < SpotType.values().length) {
                    spotType = SpotType.values()[type];
                }
            }

            if (jProfile.has("spot name")) {
                spotName = jProfile.getString("spot name");
            }

            if (jProfile.has("image")) {
                image = jProfile.getString("image");
            }
        } catch (Exception e) {
            AppLog.error(e.getMessage());            
            e.printStackTrace();
        }
        return this;
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("wifi rate", wifiRate);
            result.put("spot rate", spotRate);
            // The spot type is written as its ordinal, the same number readJson maps back.
            result.put("spot type", spotType.ordinal());
            result.put("spot name", spotName);
            result.put("image", image);
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        } 
        return result;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public String getTextForm() {
        return toString();
    }

    /**
     * Unparseable text is ignored and leaves the profile as it was.
     */
    public void parse(String jPs) {
        try {
            JSONObject jProfile = new JSONObject(jPs);
            readJson(jProfile);
        } catch (JSONException e) {

        }
    }

    @Override
    public int hashCode() {
        // The image key is not part of the hash.
        int result = 0;
        result = 31 * result + wifiRate;
        result = 31 * result + spotRate;
        result = 31 * result + spotType.ordinal();
        result = 31 * result + spotName.hashCode();
        return result;
    }
}
