/*
 * Builds a list of Jewish festivals, fasts and fixed-date Israeli observances for about the next
 * year, grouped by Gregorian month, and shows it in an expandable list. update starts a background
 * task that fills a fresh map and month list through createHollidaysList. onPostExecute then swaps
 * them into the fields and the adapter on the UI thread. The months list gives the group order and
 * the map gives each group's items. Tapping an item opens ZmanimActivity with that item's date.
 */
package ru.brilefen.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ExpandableListView;

import androidx.appcompat.widget.Toolbar;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import ru.brilefen.app.adapters.HolidaysListAdapter;
import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.HolidayItem;

public class HolidaysActivity extends BaseActivity {

    /**
     * Map keys in the order the groups appear; the adapter and the click listener both index by
     * position into this list and then look the key up in the map.
     */
    private List<String> months = new ArrayList<String>();
    /**
     * Keys look like "March 2025"; after a build, every key maps to a non-empty list.
     */
    private Map<String, List<HolidayItem>> hollidayItems = new HashMap<String, List<HolidayItem>>();
    private HolidaysListAdapter expListAdapter;

    /**
     * Read in onCreate before update, so it is set by the time the background thread reads it.
     */
    private String chanukahString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLocale();
        setContentView(R.layout.activity_holidays);
        init();

        Toolbar myToolbar = findViewById(R.id.action_bar);
        myToolbar.setTitle(R.string.UpcomingHolidays);
        myToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ExpandableListView listView = findViewById(R.id.listView);
        listView.setGroupIndicator(null);

        // Starts with empty collections; the filled ones are passed in through setData once the
        // task finishes.
        expListAdapter = new HolidaysListAdapter(this, months, hollidayItems);
        listView.setAdapter(expListAdapter);

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Group position picks the month key and child position picks the item within that
                // month.
                Calendar calendar = hollidayItems.get(months.get(groupPosition)).get(childPosition).getCalendar();
                // Calendar.MONTH is zero-based, so 5 March 2025 is sent as "5-2-2025".
                String day = String.format("%d-%d-%d"
                        ,calendar.get(GregorianCalendar.DAY_OF_MONTH)
                        ,calendar.get(GregorianCalendar.MONTH)
                        ,calendar.get(GregorianCalendar.YEAR));
                Intent intent = new Intent(HolidaysActivity.this, ZmanimActivity.class);
                intent.putExtra("DATE_TAG", day);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the list's default handling
                // still runs.
                return false;
            }
        });

        chanukahString = this.getResources().getString(R.string.Chanukkah);
        drawerLayout = findViewById(R.id.leftDrawerLayout);
        rightDrawerLayout = findViewById(R.id.right_drawer_layout);

        // Called last so the adapter and chanukahString exist before the task uses them.
        update();
    }

    @Override
    public void update() {
        // On Honeycomb and later, AsyncTask runs serially by default, so the thread-pool executor
        // lets this task run alongside others; older versions use plain execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RetrieveHollidaysList().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            new RetrieveHollidaysList().execute();
        }
    }

    /**
     * Runs on a background thread and fills only the map and list passed in. The months list keeps
     * keys in calendar order because a HashMap has no order of its own.
     */
    private void createHollidaysList(Map<String, List<HolidayItem>> hollidayItems, List<String> months) {
        // initiate preferences
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.getBoolean("24h", true);
        // Passed to setInIsrael, which changes which days the library treats as festivals, for
        // example whether second festival days appear.
        Boolean isIsrael = preferences.getBoolean("IsraelHollidays", false);
        // load settings

        SharedPreferences preferencesBrilefen = this.getSharedPreferences(Helpers.PREFS_NAME, MODE_PRIVATE);
        // Coordinates are stored as strings and parsed below; a non-numeric value would throw
        // NumberFormatException on the background thread.
        String latS = preferencesBrilefen.getString("lat", "59.43695");
        String lonS = preferencesBrilefen.getString("lng", "24.75352");
        String locationName = preferencesBrilefen.getString("location", "Tallinn, Estonia");

        // Falls back to the device zone when none is stored; TimeZone.getTimeZone returns GMT for
        // an unknown ID.
        TimeZone tz = TimeZone.getTimeZone(preferencesBrilefen.getString("timezoneId", TimeZone.getDefault().getID()));
        preferencesBrilefen.getString("timeFormat", "24h");


        Log.d(Helpers.TAG, "Lat: " + latS + " Lng: " + lonS + " TZ: " + tz);

        double lat = Double.parseDouble(latS);
        double lon = Double.parseDouble(lonS);

        new GeoLocation(locationName, lat, lon, 0, tz);
        HebrewDateFormatter hdf = new HebrewDateFormatter();

        JewishCalendar jewishCalendar = new JewishCalendar();
        jewishCalendar.setInIsrael(isIsrael);

        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();

        // Starts at the current moment; the loop adds a day before each check, so the 366 passes
        // cover tomorrow through 366 days ahead and never today.
        GregorianCalendar cal = new GregorianCalendar();

        for (int i = 0; i <= 365; i++) {

            cal.add(GregorianCalendar.DATE, 1);
            jewishCalendar.setDate(cal);

            // Month names come from the default locale, so the key text follows the device
            // language.
            String key = monthNames[cal.get(GregorianCalendar.MONTH)] + " " + cal.get(GregorianCalendar.YEAR);

            // A key is appended the first time its month is reached, which keeps months in
            // calendar order.
            if (!hollidayItems.containsKey(key)) {
                hollidayItems.put(key, new ArrayList<HolidayItem>());
                months.add(key);
            }

            List<HolidayItem> hollidaysListLocal = hollidayItems.get(key);

            if (Helpers.isYomTov(jewishCalendar) || jewishCalendar.isTaanis() || jewishCalendar.isErevYomTov()) {
                // The library's English festival name is turned into a localized string by
                // resource name.
                String name = hdf.formatYomTov(jewishCalendar);
                name = Helpers.getStringResourceByName(name, this);
                // Numbers multi-day festivals. The first days are 15 Nissan, 6 Sivan, 1 Tishrei
                // and 15 Tishrei, and they get " I". The next days get " II". 21 and 22 Nissan get
                // " VII" and " VIII". Only days that passed the check above get a suffix.
                if ((jewishCalendar.getJewishMonth() == JewishCalendar.NISSAN && jewishCalendar.getJewishDayOfMonth() == 15) || (jewishCalendar.getJewishMonth() == JewishCalendar.SIVAN && jewishCalendar.getJewishDayOfMonth() == 6) ||
                        (jewishCalendar.getJewishMonth() == JewishCalendar.TISHREI && jewishCalendar.getJewishDayOfMonth() == 1) || (jewishCalendar.getJewishMonth() == JewishCalendar.TISHREI && jewishCalendar.getJewishDayOfMonth() == 15)) {
                    name += " I";
                } else if ((jewishCalendar.getJewishMonth() == JewishCalendar.NISSAN && jewishCalendar.getJewishDayOfMonth() == 16) || (jewishCalendar.getJewishMonth() == JewishCalendar.SIVAN && jewishCalendar.getJewishDayOfMonth() == 7) ||
                        (jewishCalendar.getJewishMonth() == JewishCalendar.TISHREI && jewishCalendar.getJewishDayOfMonth() == 2) || (jewishCalendar.getJewishMonth() == JewishCalendar.TISHREI && jewishCalendar.getJewishDayOfMonth() == 16)) {
                    name += " II";
                } else if (jewishCalendar.getJewishMonth() == JewishCalendar.NISSAN && jewishCalendar.getJewishDayOfMonth() == 21) {
                    name += " VII";
                } else if (jewishCalendar.getJewishMonth() == JewishCalendar.NISSAN && jewishCalendar.getJewishDayOfMonth() == 22) {
                    name += " VIII";
                }

                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, name));
            }

            // The 33rd day of the Omer.
            if (jewishCalendar.getDayOfOmer() == 33) {
                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, getResources().getString(R.string.LagBaOmer)));
            }

            if (jewishCalendar.isChanukah()) {
                // Appends the day number, e.g. the third night gives "<Chanukah string>: 3".
                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, chanukahString + ": " + jewishCalendar.getDayOfChanukah()));
            }

            if (Helpers.isTwentySixIyar(jewishCalendar)) {
                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, getString(R.string.TwentySixIyar)));
            }

            // These fixed Jewish dates are checked separately from the festival test, so one day
            // can add more than one item.
            if ((jewishCalendar.getJewishMonth() == JewishCalendar.NISSAN && jewishCalendar.getJewishDayOfMonth() == 10)) {
                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, getString(R.string.AliyaDay)));
            }

            if ((jewishCalendar.getJewishMonth() == JewishCalendar.NISSAN && jewishCalendar.getJewishDayOfMonth() == 27)) {
                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, getString(R.string.DayOfHalacost)));
            }

            if ((jewishCalendar.getJewishMonth() == JewishCalendar.IYAR && jewishCalendar.getJewishDayOfMonth() == 4)) {
                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, getString(R.string.DayOfRemembranceIsraelFallenWarsVictimsOfTerror)));
            }

            if ((jewishCalendar.getJewishMonth() == JewishCalendar.IYAR && jewishCalendar.getJewishDayOfMonth() == 5)) {
                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, getString(R.string.IsraelIndependenceDay)));
            }

            if ((jewishCalendar.getJewishMonth() == JewishCalendar.IYAR && jewishCalendar.getJewishDayOfMonth() == 28)) {
                hollidaysListLocal.add(createHolidayItem(cal, jewishCalendar, getString(R.string.JerusalemDay)));
            }


            // A month stays once it has any item, because its list keeps earlier days' entries.
            // While it is still empty it is removed. The next day re-adds it at the end of months,
            // which keeps the order correct, so empty months never reach the screen.
            if (hollidaysListLocal.size() > 0) {
                hollidayItems.put(key, hollidaysListLocal);
            } else {
                hollidayItems.remove(key);
                months.remove(key);
            }
        }
    }

    /**
     * Builds one row: a copy of the Gregorian date, the display name, the Jewish day and localized
     * month, e.g. "15 Nissan", and the two-digit Gregorian day, e.g. "05".
     */
    private HolidayItem createHolidayItem(GregorianCalendar cal, JewishCalendar jewishCalendar, String name) {
        HebrewDateFormatter hdf = new HebrewDateFormatter();
        HolidayItem item = new HolidayItem();
        // Cloned because the loop keeps advancing cal; without the copy every item would end up
        // holding the same last date.
        item.setCalendar((Calendar)cal.clone());
        item.setName(name);
        item.setJewishDate(jewishCalendar.getJewishDayOfMonth() + " " + Helpers.getStringResourceByName(hdf.formatMonth(jewishCalendar), this));
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd");
        item.setGregorianDate(dateFormat.format(cal.getTime()));

        return item;
    }

    /**
     * Each run fills its own new collections off the UI thread, so the adapter never sees a
     * half-built list.
     */
    private class RetrieveHollidaysList extends AsyncTask<Void, Void, Void> {

        Map<String, List<HolidayItem>> hollidayItemsLocal = new HashMap<String, List<HolidayItem>>();
        List<String> monthsLocal = new ArrayList<String>();

        @Override
        protected Void doInBackground(Void... params) {
            createHollidaysList(hollidayItemsLocal, monthsLocal);
            return null;
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute() {
            // The progress state is turned on here and turned off in onPostExecute once the data
            // is swapped in.
            setProgress(true);

            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void result) {

            // Reassigning the fields keeps the child click listener, which reads these fields, in
            // step with what the adapter shows.
            months = monthsLocal;
            hollidayItems = hollidayItemsLocal;
            expListAdapter.setData(months, hollidayItems);
            expListAdapter.notifyDataSetChanged();

            setProgress(false);
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }
    }
}
