/*
 * Fetches place autocomplete suggestions from the Google Places autocomplete endpoint, limited to
 * geocode results, for a text input. The input is URL-encoded and placed in the query string.
 * JSONParser fetches the URL with an empty parameter list and its JSON result is returned
 * unchanged.
 */
package ru.brilefen.app.functions;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONObject;

import ru.brilefen.app.utils.JSONParser;

public class ServerFunctions {

    private JSONParser jsonParser;

    public ServerFunctions() {

        jsonParser = new JSONParser();

    }

    public JSONObject getAutoCompleteGoogle(String input){
        try {
            // UTF-8 is always supported, so the catch is not reached in practice; if it were, the
            // raw input would be used.
            input = URLEncoder.encode(input, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String output = "json";
        String url = "https://maps.googleapis.com/maps/api/place/autocomplete/"
                + output + "?key=YOUR_API_KEY&input=" + input + "&types=geocode&sensor=false";

        ArrayList params = new ArrayList();
        return jsonParser.getJSONFromUrl(url, params);
    }


}
