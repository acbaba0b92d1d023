/*
 * Builds the zmanim list for a given calendar off the UI thread, then hands it to an activity. The
 * background step fills a fresh list through Helpers.makeZmanimList. Only onPostExecute, which
 * runs on the UI thread, touches the caller's list and calls showResults.
 */
package ru.brilefen.app.tasks;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.brilefen.app.BaseActivity;
import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.ZmanimItem;

public class PopulateZmanimListTask extends AsyncTask<String, List<ZmanimItem>, List<ZmanimItem>> {

    private List<ZmanimItem> zmanimItems;

    private Context context;

    private Calendar calendar;

    private BaseActivity baseActivity;

    public PopulateZmanimListTask(List<ZmanimItem> zmanimItems, Calendar calendar, BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
        this.context = baseActivity.getApplicationContext();
        this.calendar = calendar;
        this.zmanimItems = zmanimItems;
    }

    @Override
    protected List<ZmanimItem> doInBackground(String... param) {
        List<ZmanimItem> newZmanimItems = new ArrayList<ZmanimItem>();
        Helpers.makeZmanimList(calendar, newZmanimItems, context);
        return newZmanimItems;
    }

    @Override
    protected void onPostExecute(List<ZmanimItem> result) {
        // Results are appended and the entries already in the caller's list are kept, so running
        // the task twice on the same list yields duplicate items.
        zmanimItems.addAll(result);
        baseActivity.showResults();
        super.onPostExecute(result);
    }
}
