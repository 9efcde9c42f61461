/*
 * Sends a blocking HTTP GET whose query string is built from a map and returns the response body
 * decoded as UTF-8. Error statuses give their error body, and any exception gives an empty string.
 */
package org.cocos2dx.lib;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtils {
    /**
     * GET with URL-encoded parameters. Returns the body, or "" when the request fails.
     */
    public static String sendGet(String url, Map<String, String> params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder query = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Each key and value is URL-encoded and a null value becomes empty, in the map's
                // iteration order; e.g. {a=1, b=null} gives a=1&b=.
                query.append(query.length() == 0 ? "" : "&")
                        .append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
            }
            connection = (HttpURLConnection) new URL(url + (url.contains("?") ? "&" : "?") + query).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Codes of 400 and up read the error stream, which can be null; the loop then reads
            // nothing and the result is empty.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; in != null && (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            // Runs on every path, including after the catch returns "".
            if (connection != null) connection.disconnect();
        }
    }
}
