package ru.brilefen.app.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import ru.brilefen.app.helpers.Helpers;

/**
 * Fetches a URL with GET and parses the answer as one JSON object. Blocks, so call it off the UI
 * thread.
 */
public class JSONParser {

    private static final int CONNECT_TIMEOUT = 5000;
    private static final int READ_TIMEOUT = 10000;

    /**
     * Each param's toString() is a ready "name=value" pair; the pairs are added to the query.
     */
    public JSONObject getJSONFromUrl(String url, List<?> params) {
        StringBuilder query = new StringBuilder(url);
        for (Object param : params) {
            query.append(query.indexOf("?") < 0 ? "?" : "&").append(param);
        }
        return getJSONFromUrl(query.toString());
    }

    /**
     * Returns null when the request fails, the server answers with an error status, or the body
     * is not a JSON object.
     */
    public JSONObject getJSONFromUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();

            return new JSONObject(body.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            Log.d(Helpers.TAG, "JSON request failed: " + e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
