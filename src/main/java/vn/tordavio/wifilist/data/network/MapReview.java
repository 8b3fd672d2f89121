/*
 * Holds one review of a network point as received from the map server: text, signature, status,
 * author, pin state and up to three attached images. A review is built either from server JSON,
 * which fills every field, or from a Bundle written by toBundle, which restores the text fields,
 * status, author and pin state. Each image slot is kept twice, as a big image in the inherited
 * images array and a small one in smallFiles at the same index. trimFields runs after JSON
 * parsing, and the key field joins the author and the network key.
 */
package vn.tordavio.wifilist.data.network;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.tordavio.wifilist.core.AppLog;
import vn.tordavio.wifilist.data.attachment.ImageAttachment;
import vn.tordavio.wifilist.data.attachment.ImageSize;

/**
 * Модель отзыва, полученного от карты
 * JSON: отзыв {point:{ssid:"",
 *          bssid:""}, 
 * profile:{wifi rate (0.5), spot rate (0.5), spot type, spot name (from name)}, 
 * status: 1:premod, 2:ban, 0:нормализованный, 
 * author:[], 
 * sign:[],
 * avatar:{key},
 * text:[],
 * ts: d, 
 * files: []
 * }
 */
public class MapReview extends BaseItem {
    public NetworkId point;
    public PointProfile profile;
    private String text;
    private String sign;
    private long timestamp;
    
    /**
     * May be null. toJson then writes RS_PREMOD, while toBundle leaves the key out, so the Bundle
     * constructor reads 0, which is RS_OK.
     */
    private ReviewStatus status;

    private long author = 0;
    private boolean onTop = false;
    private long topFrom;  //таймштамп начала закрепления
    private int topTtl;    //ttl закрепления

    /**
     * Small versions of the inherited images, stored at the same indexes.
     */
    private ImageAttachment smallFiles[];

    /**
     * Shared setup used by the JSON constructor: type code 201 and three empty slots in each image
     * array.
     */
    private MapReview() {
        type = 201;
        images = new ImageAttachment[3];
        smallFiles = new ImageAttachment[3];
        imageCount = 0;
        text = "";
    }

    /**
     * This constructor does not call the private one, so smallFiles is created further down.
     */
    public MapReview(Bundle bundle) {
        super(bundle);
        point = new NetworkId();
        point.parse(bundle.getString("oNetID"));
        profile = new PointProfile(); 
        profile.parse(bundle.getString("oProfile"));
        text = bundle.getString("text");
        // Missing text or sign become empty strings, so trimming and JSON output always have a
        // value.
        if (text == null) {
            text = "";
        }
        
        sign = bundle.getString("sign");
        if (sign == null) {
            sign = "";
        }

        timestamp = bundle.getLong("ts");
        
        // The stored value must be a valid ReviewStatus ordinal.
        status = ReviewStatus.values()[bundle.getInt("status")];
        
        author = bundle.getLong("author");
        onTop = bundle.getBoolean("ontop");
        topFrom = bundle.getLong("top_from");
        topTtl = bundle.getInt("top_ttl");
        
        smallFiles = new ImageAttachment[3];
        // Small copies are rebuilt from the big images for the first imageCount slots.
        for (int i = 0; i < imageCount; i++) {
            smallFiles[i] = new ImageAttachment(images[i]).setSize(ImageSize.IS_SMALL);            
        }
        
        // The key joins the author and the network key with ":", so author 7 and network key
        // "Cafe:aa" give "7:Cafe:aa". getKey uses a different form: the point key, then "_", then
        // the author.
        key = author + ":" + getNetKey();
    }
    
    public MapReview(JSONObject jReview) {
        this();
        point = new NetworkId();
        profile = new PointProfile();
        try {
            text = jReview.optString("text");
            sign = jReview.optString("sign");
            timestamp = jReview.optLong("ts");
            
            // A missing status reads as 0, which is RS_OK; any value outside the enum falls back
            // to RS_PREMOD.
            int iStatus = jReview.optInt("status");
            if (iStatus >= 0 && iStatus < ReviewStatus.values().length) {
                status = ReviewStatus.values()[iStatus];
            } else {
                status = ReviewStatus.RS_PREMOD;
            }

            if (jReview.has("point")) {
                point.readJson(jReview.getJSONObject("point"));
            }
            
            if (jReview.has("profile")) {
                profile.readJson(jReview.getJSONObject("profile"));
            }

            if (jReview.has("top")) {
                // Only the value 1 pins the review; any other value or a missing key leaves it
                // unpinned.
                onTop = jReview.getInt("top") == 1;
            } else {
                onTop = false;
            }
            
            if (jReview.has("top_from")) {
                topFrom = jReview.getLong("top_from");
            } else {
                topFrom = 0;
            }

            if (jReview.has("top_ttl")) {
                topTtl = jReview.getInt("top_ttl");
            } else {
                topTtl = 0;
            }
            
            if (jReview.has("avatar")) {
                JSONObject jAvatar = jReview.getJSONObject("avatar");
                // One avatar key yields both the small icon and the big image.
                icon = new ImageAttachment(
                        jAvatar.getString("key"),
                        ImageSize.IS_SMALL);

                image = new ImageAttachment(
                        jAvatar.getString("key"),
                        ImageSize.IS_BIG); 
            }
            imageCount = 0;
            
            ///////прикрепленные файлы
            if (jReview.has("files")) {
                JSONArray jFiles = jReview.getJSONArray("files");
                AppLog.debug("Будет массив с файлами");
                String imageKey;
                // Slots follow positions in the first three "files" entries, and only entries with a
                // non-empty key are counted, so imageCount can be lower than the highest filled slot.
                for (int i = 0; i < jFiles.length() && i < images.length; i++) {
                	JSONObject jFile = jFiles.getJSONObject(i);
                	// getString throws when an entry has no "key". That ends parsing in the outer
                	// catch, so later fields such as author stay unset.
                	imageKey = jFile.getString("key");
                	if (imageKey != null && imageKey.length() > 0) {
                        imageCount++;
	                    images[i] = new ImageAttachment(
	                    		jFile.getString("key"),
	                            ImageSize.IS_BIG);
	                    smallFiles[i] = new ImageAttachment(
	                    		jFile.getString("key"),
	                            ImageSize.IS_SMALL);

                	}
                }
               
            }

            // The author is read last, after the files, so a failure anywhere earlier leaves it at
            // 0.
            if (jReview.has("author")) {
                author = jReview.getLong("author");
            }
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
        // These lines run after the catch as well, so the key is set and the fields are trimmed
        // even when parsing failed.
        key = author + ":" + getNetKey();
        trimFields();
    }

    @Override
    public Bundle toBundle() {
        // Writes the keys the Bundle constructor reads; status is added only when it is set.
        Bundle bundle = super.toBundle();
        bundle.putString("oNetID", point.toJsonString());
        bundle.putString("oProfile", profile.getTextForm());
        bundle.putString("text", text);
        bundle.putString("sign", sign);
        bundle.putLong("ts", timestamp);
        if (status != null) {
            bundle.putInt("status", status.ordinal());
        }
        bundle.putLong("author", author);
        bundle.putBoolean("ontop", onTop);
        bundle.putLong("top_from", topFrom);
        bundle.putInt("top_ttl", topTtl);
        
        return bundle;
    }

    /**
     * Ключ отзыва = ключ точки + "_" + автор
     */
    @Override
    public String getKey() {
        return point.getKey() + "_" + author;
    }

    public String getNetKey() {
        return point.getKey();
    }

    /**
     * Обрезать пробельные символы в текстовых полях
     */
    public void trimFields() {
        if (text != null) {
            text = text.trim();
        }
        if (sign != null) {
            sign = sign.trim(); 
        }
        if (profile != null && profile.spotName != null) {
            profile.spotName = profile.spotName.trim(); 
        }
    }
    
    /**
     * Сериэлизовать в JSON-объект
     */
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("point", point.toJson());
            result.put("profile", profile.toJson());
            result.put("text", text);                        
            result.put("sign", sign);
            if (status != null) {
                result.put("status", status.ordinal());
            } else {
                result.put("status", ReviewStatus.RS_PREMOD.ordinal());
            }
            
            result.put("ts", timestamp);
            
            result.put("author", author);
            if (image != null) {
                result.put("avatar", image.toJson());
            }

            //gather files
            
            int fileCount = getFileCount();
            // The files array is written only when imageCount is positive, and then every element
            // returned by getImages is serialized.
            if (fileCount > 0) {
            
                JSONArray jFiles = new JSONArray();
                ImageAttachment[] files = getImages();
                for (ImageAttachment image : files) {
                    jFiles.put(image.toJson());
                }
                result.put("files", jFiles);
            }
                    
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }

    public int getFileCount() {
        return imageCount;
    }
    
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + point.hashCode();
        // Folds the 64-bit author into 32 bits by XOR of its high and low halves before mixing it
        // with the network hash.
        result = 31 * result + (int) (author ^ (author>>>32));
        return result;
    }
}
