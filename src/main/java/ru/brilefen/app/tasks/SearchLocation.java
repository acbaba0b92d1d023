/*
 * Resolves a place name to coordinates with Android's Geocoder in the background and stores the
 * first match as the current location. onPreExecute shows a progress dialog, and doInBackground
 * geocodes and saves the result. onPostExecute then dismisses the dialog and refreshes the
 * activity's location name, but only when a match was found.
 */
package ru.brilefen.app.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import ru.brilefen.app.BaseActivity;
import ru.brilefen.app.R;
import ru.brilefen.app.helpers.Helpers;

public class SearchLocation extends AsyncTask<Void, Void, Void> {

    private String pattern;
    private Context context;
    private ProgressDialog progress = null;

    private Helpers helpers;
    private BaseActivity activity;

    private List<Address> addresses = null;

    public SearchLocation(BaseActivity activity, String pattern) {
        this.activity = activity;
        this.context = activity.getBaseContext();
        this.pattern = pattern;

        helpers = new Helpers(context);
    }

    @Override
    protected Void doInBackground(Void... nil) {
        Geocoder coder = new Geocoder(context, Locale.getDefault());

        try {
            // At most five candidates are requested, though only the first one is used below.
            addresses = coder.getFromLocationName(pattern, 5);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (addresses != null && addresses.size() > 0) {
            helpers.setLocation(addresses.get(0).getLatitude(), addresses.get(0).getLongitude(), 0);
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPreExecute() {
        progress = ProgressDialog.show(activity, null, context.getResources().getString(R.string.DetectingLocationByName) + "...");
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void nil) {
        // There is no null check here because progress is assigned in onPreExecute, which runs
        // before this method.
        progress.dismiss();

        if (addresses != null && addresses.size() > 0) {
            if (activity != null) {
                activity.setLocationName();
            }
        }

        super.onPostExecute(nil);
    }

    @Override
    protected void onProgressUpdate(Void... updates) {

        super.onProgressUpdate(updates);
    }
}
