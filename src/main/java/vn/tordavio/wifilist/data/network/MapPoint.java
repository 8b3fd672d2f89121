/*
 * Models one map point that is read from the server's compact JSON and saved in, or restored from,
 * an Android Bundle. The JSON constructor and toJson use the short keys x, y, t, r, p, c, n, id,
 * pr, addr, saddr and lr. The Bundle constructor and toBundle use their own key set, which also
 * keeps display state: short distance, distance, bearing and the address flag. updateDistance
 * fills that display state from the current location and azimuth, and compareByDistance and
 * compareByKey order points by it or by getKey. The nested NetworkId, PointProfile and optional
 * MapReview are serialized by their own classes.
 */
package vn.tordavio.wifilist.data.network;

import android.graphics.drawable.BitmapDrawable;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONObject;

import vn.tordavio.wifilist.core.AppLog;

/**
 * JSON: {x, y, t, n, p, r, c, id:{...}, pr:{...}} 
 */
public class MapPoint extends BaseItem {


    
    
    public double longitude;
    public double latitude;
    public String label;
    
    /**
     * The JSON constructor keeps this in 0..3 and replaces any other value with 0; getNetworkType
     * returns it.
     */
    public int priority = 2;
    public int count = 0;
    /**
     * The JSON constructor keeps this in 1..3 and replaces any other value, including a missing
     * one, with 3.
     */
    public int strength = 3;
    public PointType pointType = PointType.PT_UNKNOWN;
    public Object tag = null;
    public NetworkId netId = new NetworkId();
    public PointProfile profile = new PointProfile();
    public MapReview lastReview = null;
    public Integer score = 0;
    public Integer ratingCount = 0;
    public String address = "";
    public String shortAddress = "...";
    public boolean addressChanged = false;
    
    /**
     * Text from updateDistance, such as "160 m" or "1.2 km"; it stays "--" until the first update.
     */
    public String shortDistance = "--";
    /**
     * Starts far outside any real angle, so the first updateDistance call always differs by more
     * than 3 degrees and reports a change.
     */
    public float bearing = -1000;
    /**
     * Metres to the location last passed to updateDistance.
     */
    public float distance;
    
    public BitmapDrawable iconDrawable = null;
    
    /**
     * Saved only in the Bundle form, not in JSON.
     */
    private long lastUpdate = 0; 
    
    public MapPoint(JSONObject jPoint) {
        // Sets the inherited type code to 202; reviews use 201.
        type = 202;
        try {
            longitude = jPoint.optDouble("x", 0);
            latitude = jPoint.optDouble("y", 0);
            // This local hides the inherited type field. A missing "t" defaults to "p", so only
            // "b" gives a bulk point and any other value gives a network point.
            String type = jPoint.optString("t", "p");

            if (type.equals("b")) {
                pointType = PointType.PT_BULK;
            } else {
                pointType = PointType.PT_NETWORK;
            }
            
            // Missing numeric keys read as 0; the range checks below then turn a strength of 0
            // into 3, while a priority of 0 stays.
            strength = jPoint.optInt("r", 0);
            priority = jPoint.optInt("p", 0);
            count = jPoint.optInt("c", 0);
            
            
            label = jPoint.optString("n", "");
            
            // The SSID is preset from the label so it survives when "id" is absent or has no
            // "ssid", because readJson only overwrites the keys it finds.
            netId.setSsid(label);
            
            if (strength < 1 || strength > 3) {
                strength = 3;
            }
            
            if (priority < 0 || priority > 3) {
                priority = 0;
            }             

            if (jPoint.has("id")) {
                netId.readJson(jPoint.getJSONObject("id"));
            } else {
                netId.setSsid(label);
            }
            
            if (jPoint.has("pr")) {
                profile.readJson(jPoint.getJSONObject("pr"));
            }

            if (jPoint.has("addr")) {
                address = jPoint.getString("addr");
            }
            
            if (jPoint.has("saddr")) {
                shortAddress = jPoint.getString("saddr");
            }

            if (jPoint.has("lr")) {
                lastReview = new MapReview(jPoint.getJSONObject("lr"));
            }
            
        } catch (Exception e) {
            // A failure stops parsing at that key; fields set before it keep their parsed values
            // and later ones keep their defaults.
            AppLog.error("Exception:" + e.getMessage());            
            e.printStackTrace();
        }
    }

    public int getNetworkType() {
        return priority;
    }
    
    /**
     * Конструктор на основе Bundle
     * @param bundle - входящий Bundle
     */
    public MapPoint(Bundle bundle) {
        // Reads the keys toBundle writes, so a Bundle from anywhere else must use the same keys,
        // and "etype" must be a valid PointType ordinal.
        super(bundle);
        
        type = 202;
        label = bundle.getString("text");
        longitude = bundle.getDouble("x");
        latitude = bundle.getDouble("y");
        priority = bundle.getInt("type");
        count = bundle.getInt("cnt");
        strength = bundle.getInt("strength");
        pointType = PointType.values()[bundle.getInt("etype")];
        
        address = bundle.getString("addr");
        shortAddress = bundle.getString("saddr");

        shortDistance = bundle.getString("sdist");
        distance = bundle.getFloat("fdist");
        bearing = bundle.getFloat("angle");

        addressChanged = bundle.getBoolean("newaddr");
        lastUpdate = bundle.getLong("last_update");
        
        netId.parse(bundle.getString("oNetID"));
        profile.parse(bundle.getString("oProfile"));
        
        // The review is optional; toBundle writes it only when one is set.
        if (bundle.containsKey("oLastReview")) {
            lastReview = new MapReview(bundle.getBundle("oLastReview"));
        }
        
    }
    
    
    /**
     * Заполнить Bundle данными
     */
    @Override
    public Bundle toBundle() {
        Bundle bundle =  super.toBundle();
        bundle.putString("text", label);
        bundle.putDouble("x", longitude);
        bundle.putDouble("y", latitude);
        bundle.putInt("type", priority);
        bundle.putInt("cnt", count);
        bundle.putInt("strength", strength);
        // The type is stored as an ordinal, so reordering PointType changes how saved Bundles read
        // back.
        bundle.putInt("etype", pointType.ordinal());
        
        bundle.putString("addr", address);
        bundle.putString("saddr", shortAddress);

        bundle.putString("sdist", shortDistance);
        bundle.putFloat("fdist", distance);
        bundle.putFloat("angle", bearing);

        bundle.putBoolean("newaddr", addressChanged);
        bundle.putLong("last_update", lastUpdate);
        
        // Nested objects are stored as JSON text and parsed back by the Bundle constructor.
        bundle.putString("oNetID", netId.toJsonString());
        bundle.putString("oProfile", profile.getTextForm());
        
        if (lastReview != null) {
            bundle.putBundle("oLastReview", lastReview.toBundle());
        }
        return bundle;
    }
    
    
    /**
     * Преобразовать в JSON-объект
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("x", longitude);
            result.put("y", latitude);
            // PT_UNKNOWN is written as "p", so it reads back as PT_NETWORK.
            result.put("t", (pointType == PointType.PT_BULK) ? "b" : "p");
            result.put("r", strength);
            result.put("p", priority);
            result.put("c", count);
            result.put("n", label);
            result.put("id", netId.toJson());
            result.put("pr", profile.toJson());

            // shortDistance, distance and bearing are not written here; only the Bundle form keeps
            // them.
            result.put("saddr", shortAddress);
            result.put("addr", address);
            
            if (lastReview != null) {
                result.put("lr", lastReview.toJson());
            } 
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    
   @Override
   public String toString() {
      return toJson().toString();
   }

    @Override
    public String getKey() {
        // Network points are keyed by "ssid:bssid". Other points are keyed by their coordinates,
        // so longitude 105.8 and latitude 21.0 give "105.8-21.0".
        if (pointType == PointType.PT_NETWORK) {
            return netId.getKey();
        } else {
            return "" + longitude + "-" + latitude;
        }
    }

    /**
     * Геопозиция точки
     */
    public Location toLocation() {
        // The location has an empty provider name and only latitude and longitude set.
        Location loc = new Location("");
        loc.setLatitude(latitude);
        loc.setLongitude(longitude);
        return loc;
    }

    @SuppressWarnings("rawtypes")
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        
        if (that == null || getClass() != that.getClass()) { 
            return false;
        }
        
        MapPoint thatPoint = (MapPoint) that;
        
        // Equality rests only on the NetworkId; coordinates, type and profile are ignored.
        return netId.equals(thatPoint.netId);
    }
    
    
    public String getDisplayName() {
        // Uses a non-empty spot name from the profile and falls back to the SSID.
        return ((profile != null) && !TextUtils.isEmpty(profile.spotName))
                ? profile.spotName
                : netId.ssid;
    }
    
    public SpotType getSpotType() {
        return (profile != null) ? profile.spotType : SpotType.PST_UNKNOWN;
    }
    
    
    /**
     * Обновить расстояние и направление относительно текущей позиции
     * @return были ли изменения
     */
    public boolean updateDistance(Location curLoc, float curAzimuth) {
        

        // A pending address change is enough on its own to report a change.
        boolean hasChanges = addressChanged;
        
        //выставляем назначение
        Location destLoc = toLocation();

        distance = curLoc.distanceTo(destLoc);
        
        String dString;
        // Above 200 m the text is in kilometres to one decimal: 1234 m gives round(12.34) = 12,
        // then "1.2 km", and 250 m gives "0.3 km".
        if (distance > 200) {
            float frac = (((float)Math.round(distance / 100f)) / 10);
            dString = frac + " km";
        } else {
            // Up to 200 m the distance is rounded to the nearest 10 m: 157 m gives round(15.7) =
            // 16, then "160 m".
            dString = (Math.round(distance / 10) * 10) + " m";     
        }
        
        // A change is reported only when the rounded text changes, not on every small move.
        if (!shortDistance.equals(dString)) {
            shortDistance = dString;
            hasChanges = true;
        }
        
        //magnetic delta
        GeomagneticField geoField = new GeomagneticField (
                Double.valueOf(curLoc.getLatitude()).floatValue(), 
                Double.valueOf(curLoc.getLongitude()).floatValue(), 
                Double.valueOf(curLoc.getAltitude()).floatValue(), 
                curLoc.getTime());
        
        //delta for bearing            
        float newBearing = (curAzimuth + 360f - curLoc.bearingTo(destLoc));
        //corrected by magnetic
        newBearing = (newBearing + geoField.getDeclination() ) % 360;

        // The new bearing is the azimuth minus the true bearing to the point, plus 360, corrected
        // by magnetic declination and taken modulo 360. For example, azimuth 90, bearing 45 and
        // declination 0 give 405 % 360 = 45. Moves of 3 degrees or less do not count as a change.
        if (Math.abs(bearing - newBearing) > 3) {
            bearing = newBearing;
            hasChanges = true;
        }
        
        return hasChanges;
    }

   /**
    * Сравнить две точки по признаку близости
    */
   public int compareByDistance(MapPoint o) {
      float thatDistance;
      if (o == null) {
         thatDistance = 0;
      } else {
         thatDistance = o.distance;
      }

      // Returns the other point's distance minus this one, truncated to int. Points less than 1 m
      // apart therefore compare equal, a farther argument gives a positive result, and a null
      // argument counts as distance 0.
      return (int) (thatDistance - distance);
   }

   public int compareByKey(MapPoint o) {
      String thatKey;
      if (o == null) {
         thatKey = "";
      } else {
         thatKey = o.getKey();
      }
      // Orders points by the text of getKey; a null argument is treated as an empty key.
      return getKey().compareTo(thatKey);
   }
    
}
