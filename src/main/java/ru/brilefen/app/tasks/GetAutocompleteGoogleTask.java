package ru.brilefen.app.tasks;

import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import ru.brilefen.app.LocationPickerActivity;
import ru.brilefen.app.functions.ServerFunctions;

/**
 * Asks the place autocomplete service for suggestions on the typed text and shows their
 * descriptions in the picker's list. A failed request or an answer without predictions leaves the
 * list as it is.
 */
public class GetAutocompleteGoogleTask extends AsyncTask<Void, Void, List<String>> {

    private LocationPickerActivity activity;
    private String text;

    public GetAutocompleteGoogleTask(LocationPickerActivity activity, String text) {
        this.activity = activity;
        this.text = text;
    }

    @Override
    protected List<String> doInBackground(Void... nil) {
        JSONObject json = new ServerFunctions().getAutoCompleteGoogle(text);
        if (json == null) {
            return null;
        }

        List<String> places = new ArrayList<>();
        try {
            JSONArray predictions = json.getJSONArray("predictions");
            for (int i = 0; i < predictions.length(); i++) {
                places.add(predictions.getJSONObject(i).getString("description"));
            }
        } catch (JSONException e) {
            return null;
        }
        return places;
    }

    @Override
    protected void onPostExecute(List<String> places) {
        if (places != null) {
            activity.showLocationList(places);
        }
        super.onPostExecute(places);
    }
}
