/*
 * Groups the map points of one square, keyed by each point's getKey value. A square is built from
 * a JSON array string of points or from a server object with "square" and "points". addPoints
 * keeps the key set and the key-to-point map in step, toJsonString writes the square back as
 * {"square", "points"}, and equals compares squares point by point.
 */
package vn.tordavio.wifilist.data.network;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.osmino.lib.core.common.TimeUtils;

import vn.tordavio.wifilist.core.AppLog;

/**
 * Список точек, сгруппированных по квадрату
 */
public class MapSquare {

    public String square;
    /**
     * Only the JSONObject constructor sets this, to the current time; the string constructor
     * leaves it at 0.
     */
    public long updated = 0;
    public int rank = -1;
    public boolean dirty = false;
    
    //точки карты
    public HashMap pointsByKey;
    
    //ключи точек
    public HashSet pointKeys;

    /**
     * A malformed points string leaves the square named but empty.
     */
    public MapSquare(String square, String jPoints) {
        pointsByKey = new HashMap();
        pointKeys = new HashSet();
        this.square = square;
        try {
            JSONArray jPntArray = new JSONArray(jPoints);
            addPoints(jPntArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
   
    /**
     * Конструктор на основе полученного JSON-объекта
     */
    public MapSquare(JSONObject jSquare) {
    	pointsByKey = new HashMap();
        pointKeys = new HashSet();
        try {
            square = jSquare.getString("square");
            updated = TimeUtils.now();
			//points
			if (!jSquare.isNull("points")) {
				JSONArray jSqPoints = jSquare.getJSONArray("points");
				addPoints(jSqPoints);
			}
        } catch(Exception e) {
        	AppLog.error("Exception: " + e.getMessage());
        	e.printStackTrace();
        }
    }

    /**
     * Each entry is parsed on its own, and a failing entry is logged and skipped. A repeated key
     * replaces the earlier point in the map, while the set holds the key only once.
     */
    public void addPoints(JSONArray jSqPoints) {
        for (int i = 0; i < jSqPoints.length(); i++) {
            
            try {
                JSONObject jpnt = jSqPoints.getJSONObject(i);
                MapPoint point = new MapPoint(jpnt);
                
                pointKeys.add(point.getKey());                
                pointsByKey.put(point.getKey(), point);
                
            } catch (Exception e) {
                AppLog.error("Exception: " + e.getMessage());            
                e.printStackTrace();
            }
        }
    }

    public String toJsonString() {
        JSONObject jResult = new JSONObject();

        try {
            jResult.put("square", square);
            JSONArray jPoints = new JSONArray();
            // Points are written in HashSet iteration order, not in input order.
            for (Iterator i = pointKeys.iterator(); i.hasNext(); ) {
                String pKey = (String) i.next();
                MapPoint point = (MapPoint)pointsByKey.get(pKey);
                jPoints.put(point.toJson());
            }
            jResult.put("points", jPoints);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jResult.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
    
    @SuppressWarnings("rawtypes")
	@Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        }

        MapSquare that = (MapSquare) o;
        
        if (!this.square.equals(that.square)) {
            return false;
        }

        // The squares are equal when the sizes match and every key of this square is found in the
        // other with an equal point, meaning the same NetworkId.
        if (pointsByKey.size() != that.pointsByKey.size()) {
            return false;
        }
        
        //если какой-то ключ не найден или состояния не равны
        for (Iterator i = pointKeys.iterator(); i.hasNext(); ) {
            String pKey = (String) i.next();
            if (!that.pointKeys.contains(pKey) || 
                (!((MapPoint)pointsByKey.get(pKey)).equals(that.pointsByKey.get(pKey)))) {
                return false;
            }
        }
        return true;
    }    
}
