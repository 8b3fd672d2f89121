/*
 * Sends JSON messages to the configured server's /wifi endpoint by HTTP POST and returns the raw
 * reply text. postBatch and postObject only pass messages on to postJson. postJson makes one
 * blocking request per call, on the caller's thread. Protocol and I/O failures reach callers as
 * null results rather than thrown exceptions.
 */
package vn.tordavio.wifilist.service.monitor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONObject;

import vn.tordavio.wifilist.core.AppConfig;
import vn.tordavio.wifilist.core.AppLog;

public class ApiClient {
    /**
     * Built once when the class loads, so later changes to the AppConfig values are not picked up.
     * Every POST in this class goes to this URL.
     */
    private static final String apiUrl = AppConfig.serverBase +":"+ AppConfig.serverPort+"/wifi";
    private static final String imagesUrl = AppConfig.serverBase +":"+ AppConfig.serverPort+"/images";

    public static String[] postBatch(JSONObject[] messages) {
        // Replies line up with messages by index. A slot is null when its message was null or its
        // post failed.
        String[] responses = new String[messages.length];
        for (int i = 0; i < messages.length; i++) {
            // Posts run one after another, so the batch takes as long as all of them together.
            responses[i] = postObject(messages[i]);
        }
        return responses;
    }

    public static String postObject(JSONObject object) {
        // A null message returns null without making a request, which is the same value a failed
        // post returns.
        return object==null?null:postJson(object.toString());
    }

    /**
     * Blocking POST that must not run on the main thread. It returns the response body with line
     * breaks dropped, or null if execution or reading the body throws a protocol or I/O error.
     */
    public static String postJson(String json) {
        String result = null;

        HttpClient httpclient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(apiUrl);
        HttpParams httpParams = new BasicHttpParams();
        HttpProtocolParams.setContentCharset(httpParams, "UTF-8");
        httpPost.setParams(httpParams);
        httpPost.setHeader("Accept", "application/json");
        httpPost.setHeader("Content-type", "application/json;charset=UTF-8");
        try {
            AppLog.verbose("POST DATA: " + json);
            // The entity is encoded as UTF-8, which matches the charset set in the header and
            // params above.
            httpPost.setEntity(new StringEntity(json, "UTF-8"));
            HttpResponse response = httpclient.execute(httpPost);
            // The reply is decoded with the platform default charset.
            BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
            StringBuilder builder = new StringBuilder();
            try {
                // An empty body yields an empty string. A read error fails the call, so a
                // truncated body is never returned.
                for (String line = reader.readLine(); line != null; ) {
                    builder.append(line);
                    line = reader.readLine();
                }
            } catch (Exception e) {
                return null;
            }
            AppLog.verbose("GOT DATA: " + builder);
            result = builder.toString();
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
}
