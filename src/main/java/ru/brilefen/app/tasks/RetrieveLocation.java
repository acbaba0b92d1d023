/*
 * Stores a known latitude and longitude as the current location off the UI thread while a progress
 * dialog is shown. onPreExecute opens the dialog, doInBackground passes the coordinates to
 * Helpers.setLocation, and onPostExecute dismisses the dialog and has the activity refresh its
 * location name.
 */
package ru.brilefen.app.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import ru.brilefen.app.BaseActivity;
import ru.brilefen.app.R;
import ru.brilefen.app.helpers.Helpers;

public class RetrieveLocation extends AsyncTask<Void, Void, Void> {
    private ProgressDialog progress = null;
	private Helpers helpers;
	
	private double lat;
	private double lng;
	
	private BaseActivity activity;
	
	public RetrieveLocation(BaseActivity activity, double lat, double lng) {
		this.lat = lat;
		this.lng = lng;
		this.activity = activity;
		// The Helpers instance is built from the activity here in the constructor, which runs on
		// the calling thread.
		helpers = new Helpers(activity);
	}
	
	@Override
	protected Void doInBackground(Void... nil) {	
		helpers.setLocation(lat, lng, 0);
		return null;
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		progress = ProgressDialog.show(activity, null, activity.getResources().getString(R.string.DetectingLocation) + "...");	
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Void nil) {
		if (progress != null) {
			progress.dismiss();
		}

		activity.setLocationName();
		super.onPostExecute(nil);
	}

	@Override
	protected void onProgressUpdate(Void... updates) {
		
		super.onProgressUpdate(updates);
	}
}
