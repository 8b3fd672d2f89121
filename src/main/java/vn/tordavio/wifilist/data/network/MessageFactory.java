/*
 * Builds the JSON requests sent to the server and reads values out of its responses. Each request
 * wraps one message, named by its "a" field, in a "messages" array. Most builders start from
 * RequestBuilder.createBaseRequest, while the map batches and the Wi-Fi log request start from an
 * empty object. Builders catch JSON errors and return what they have, except buildMapGetBatches
 * and buildWifiLogAdd, which return null.
 */
package vn.tordavio.wifilist.data.network;

import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.osmino.lib.core.common.RequestBuilder;

import vn.tordavio.wifilist.core.AppLog;

/**
 * Фабрика JSON-сообщений для отправки на сервер
 */
public class MessageFactory {
    
    /**
     * Сформировать массив запросов к карте
     * @param hqkeys - ключи запрашиваемых кв
     */
    public static JSONObject[] buildMapGetBatches(HashSet hqkeys, int mqgDepth) {
        JSONObject[] result;
        HashSet batch;
        JSONObject msg;
        try {
            // не более 50 квадратов в одном запросе
            result = new JSONObject[(int) Math.ceil(((double) hqkeys.size()) / 50)];
            batch =  new HashSet();
            int i = 0, j = 0;
            for (Iterator it = hqkeys.iterator(); it.hasNext(); ) {
                batch.add((String) it.next());
                i += 1;
                // A batch is flushed when it reaches 50 keys or when the last key has been added,
                // so the final partial batch is sent too.
                if (batch.size() >= 50 || i == hqkeys.size()) {

                    msg = new JSONObject();
                    msg.put("a", "map get");
                    msg.put("flags", mqgDepth);
                    JSONArray sqArray = new JSONArray(batch);
                    msg.put("squares", sqArray);

                    JSONArray msgList = new JSONArray();
                    msgList.put(msg);

                    result[j] = new JSONObject();
                    result[j].put("messages", msgList);

                    j++;
                    batch.clear();
                }
            }
        } catch (JSONException e) {
            // Any JSON error discards all batches and returns null.
            result = null;
            e.printStackTrace();
        }
        return result;
    }

    
    
    
    /**
     * Сформировать запрос своего отзыва
     */
    public static JSONObject buildMyReviewRequest(NetworkId network) {
        JSONObject result = RequestBuilder.createBaseRequest();
        try {
            JSONObject netMsg = new JSONObject();
            netMsg.put("a", "wifi my review get");
            // The message carries the network as {ssid, bssid}.
            netMsg.put("point", network.toJson());
            JSONArray msgList = new JSONArray();
            msgList.put(netMsg);
            result.put("messages", msgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result; 
    }
    
    

    /**
     * Returns null when the text does not parse, has no "messages" array, or the index is out of
     * range, since each of these throws a JSONException that is caught here.
     */
    public static JSONObject getMessageAt(String rsp, int index) {
        JSONObject msg = null;
        try {
            JSONObject jRsp = new JSONObject(rsp);
            JSONArray jMsgs = jRsp.getJSONArray("messages");
            if (jMsgs.length() >= index) {
                msg = jMsgs.getJSONObject(index);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }
    

    
    /**
     * Reads client.uid from the response; an empty uid, a missing field or unparseable text all
     * give null.
     */
    public static String extractUid(String rsp) {
        String uid = null;
        try {
        	JSONObject jRsp = new JSONObject(rsp);
            JSONObject jUid = jRsp.getJSONObject("client");
            if (jUid != null && jUid.has("uid")) {
                uid = jUid.getString("uid");
                if ((uid == null) || (uid.length() <= 0)) {
                    uid = null;
                }
            }
        } catch (Exception e) {
            uid = null;
            e.printStackTrace();
        }
        return uid;
    }
    
   /**
    * Сформировать запрос списка сетей
    */
   public static JSONObject buildNetsRequest(HashSet pts) {
       JSONObject jReq = RequestBuilder.createBaseRequest();
       try {
           JSONObject jMsg = new JSONObject();
           jMsg.put("a", "nets");

           JSONArray jNets = new JSONArray();
           for (Iterator it = pts.iterator(); it.hasNext(); ) {
               // Every element of the set must be a WifiNetworkRecord.
               WifiNetworkRecord wn = (WifiNetworkRecord) it.next();
               // Records without a location are left out, so the nets array can be empty.
               if (wn.isGeoPresent()) {
                   jNets.put(wn.toJsonObject());
               }
           }
           
           jMsg.put("nets", jNets);
           
           JSONArray jMessages = new JSONArray();
           jMessages.put(jMsg);
           jReq.put("messages", jMessages);
       } catch (Exception e) {
           e.printStackTrace();
       }
       
       return jReq;
   }
   
   
   public static JSONObject buildEmptyRequest() {
       JSONObject jReq = RequestBuilder.createBaseRequest();
       // The base request is logged before it is returned.
       AppLog.info("TO SEND: " + jReq);
       return jReq;
   }
   
   /**
    * Запрос на добавление записи в лог Wifi
    */
   public static JSONObject buildWifiLogAdd(JSONObject rec) {
       // Stays null if building fails.
       JSONObject jReq = null;
       try {
           JSONObject jMsg = new JSONObject();
           jMsg.put("a", "wifi log add");
           jMsg.put("record", rec);
           JSONArray jMessages = new JSONArray();
           jMessages.put(jMsg);
           jReq = new JSONObject();
           jReq.put("messages", jMessages);
       } catch (Exception e) {
           e.printStackTrace();
       }
       return jReq;
   }
}
