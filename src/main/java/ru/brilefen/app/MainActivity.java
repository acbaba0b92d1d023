/*
 * Builds the home screen, which shows today's civil and Hebrew dates, this week's Torah portion,
 * Shabbat candle-lighting and end times, the daily Tehilim portion, the Omer count and a zmanim
 * list, all for a location and time zone read from settings. onCreate wires the drawers and push
 * registration, then showInformation computes every value and attaches click handlers that open
 * CalendarActivity, ReaderActivity or ZmanimActivity. The zmanim list object is shared by the
 * adapter and PopulateZmanimListTask, and showResults only tells the adapter it changed.
 * onActivityResult refills that list after a location search, or recreates the activity after a
 * settings change.
 */
package ru.brilefen.app;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pushwoosh.Pushwoosh;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import ru.brilefen.app.adapters.ZmanimListAdapter;
import ru.brilefen.app.helpers.AlarmsHelper;
import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.ZmanimItem;
import ru.brilefen.app.tasks.PopulateZmanimListTask;
import ru.brilefen.app.utils.PermissionUtils;

public class MainActivity extends BaseActivity {

    /**
     * Created once in the constructor and never replaced, so the adapter and every
     * PopulateZmanimListTask work on this same instance; clearing it and refilling it is how the
     * list is refreshed.
     */
    private List<ZmanimItem> zmanimItemList;
    private ZmanimListAdapter zmanimListAdapter;
    /**
     * Holds the moment showInformation ran, so a later onActivityResult reuses that date, not the
     * current time, when it rebuilds the zmanim list.
     */
    private Calendar gregorianCalendar;

    public MainActivity() {
        this.zmanimItemList = new ArrayList<ZmanimItem>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initLocale();
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.action_bar);

        // Hide home button
        toolbar.setNavigationIcon(null);

        // Init drawers
        drawerLayout = findViewById(R.id.leftDrawerLayout);
        leftDrawerLayout = findViewById(R.id.left_drawer_layout);
        rightDrawerLayout = findViewById(R.id.right_drawer_layout);

        // Click event handler for button
        ImageView menuButton = findViewById(R.id.left_drawer_button);
        // The menu button is the only way to open the left drawer from here, because the toolbar's
        // navigation icon was removed above.
        menuButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {
                drawerLayout.openDrawer(leftDrawerLayout);
            }

        });

        // Async registering device for push notifications
        Pushwoosh.getInstance().registerForPushNotifications(result -> {
            if (result.isSuccess()) {
                Log.d(Helpers.TAG, "Successfully registered for push notifications with token: " + result.getData());
            } else {
                Log.d(Helpers.TAG, "Failed to register for push notifications:u "+result.getException().getMessage());
            }
        });

        // init() runs before showInformation, which reads settings and the layout views.
        init();
        showInformation();
    }

    private void showInformation() {
        TextView civilDateLabel = findViewById(R.id.civil_date);
        TextView tradHebDateLabel = findViewById(R.id.hebrew_date);

        HebrewDateFormatter hdf = new HebrewDateFormatter();
        String civilDate = new SimpleDateFormat("dd MMMM, y").format(new Date());
        gregorianCalendar = new GregorianCalendar();
        JewishCalendar tehilimCal = new JewishCalendar();
        tehilimCal.setDate(gregorianCalendar);
        int nDay = tehilimCal.getJewishDayOfMonth();
        // Pads single-digit Hebrew days to two characters, so day 5 is shown as "05".
        String tradHebDate = nDay < 10 ? "0" + nDay : "" + nDay;
        // The month name from the formatter is used as a string resource name, so the label shows
        // the localized name and not the formatter's own spelling.
        tradHebDate += " " + Helpers.getStringResourceByName(hdf.formatMonth(tehilimCal), this);
        tradHebDate +=", "+ tehilimCal.getJewishYear();

        civilDateLabel.setText(civilDate);
        tradHebDateLabel.setText(tradHebDate);

        civilDateLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CalendarActivity.class);
                startActivity(intent);
            }
        });
        tradHebDateLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CalendarActivity.class);
                startActivity(intent);
            }
        });



        SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, k:mm");
        // Coordinates are stored as strings and parsed below; Double.parseDouble throws
        // NumberFormatException if a stored value is not a number.
        String latitude = settings.getString("lat", "59.43695");
        String longitude = settings.getString("lng", "24.75352");
        String locationName = settings.getString("location", "Tallinn, Estonia");
        double lat = Double.parseDouble(latitude);
        double lng = Double.parseDouble(longitude);
        // An unknown time zone ID makes TimeZone.getTimeZone fall back to GMT, and a missing
        // setting uses the device zone.
        TimeZone timeZone = TimeZone.getTimeZone(settings.getString("timezoneId",
          TimeZone.getDefault().getID()));
        // Elevation is fixed at 0, so the times are computed for sea level.
        GeoLocation geoLoc = new GeoLocation(locationName, lat, lng, 0, timeZone);
        int day_of_week = gregorianCalendar.get(Calendar.DAY_OF_WEEK);
        Calendar calendar = Calendar.getInstance();
        // Calendar numbers days from Sunday = 1 to Saturday = 7, so this moves forward to the
        // coming Saturday: on Wednesday (4) it adds 3, and on Saturday it adds 0.
        calendar.add(Calendar.DAY_OF_WEEK, Calendar.SATURDAY - day_of_week);
        // The zone is set after the shift; this does not move the instant, it only changes how its
        // fields are read, which sdf then matches.
        calendar.setTimeZone(timeZone);
        sdf.setTimeZone(timeZone);
        JewishCalendar currentDay = new JewishCalendar(calendar);
        HebrewDateFormatter hDateFormatter = new HebrewDateFormatter();
        hDateFormatter.setHebrewFormat(false);
        // The Israel flag changes the portion schedule, and it is inferred only from the location
        // name containing "Israel".
        currentDay.setInIsrael(locationName.contains("Israel"));
        String currentParsha = Helpers.getStringResourceByName(
          hDateFormatter.formatParsha(currentDay), this);
        TextView torahChapter = findViewById(R.id.torah_chapter);
        // On a Yom Tov, the eve of one or a fast day, the label shows the holiday name instead and
        // gets no underline or reader link, since that name is not a portion to scroll to.
        if (Helpers.isYomTov(currentDay) || currentDay.isErevYomTov() || currentDay.isTaanis()) {
            currentParsha = hDateFormatter.formatYomTov(currentDay);
        } else {
            torahChapter.setPaintFlags(torahChapter.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            final String finalParsha = currentParsha;
            torahChapter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent intent = new Intent(MainActivity.this, ReaderActivity.class);
                    intent.putExtra("ASSET_TAG", R.string.Torah);
                    intent.putExtra("SCROLL_TO", finalParsha);
                    startActivity(intent);
                }
            });
        }
        torahChapter.setText(currentParsha);

        // Zmanim
        ComplexZmanimCalendar zc = new ComplexZmanimCalendar(geoLoc);
        Calendar todayCal = Calendar.getInstance();
        // DAY_OF_WEEK above THURSDAY means Friday or Saturday, the only days on which the Shabbat
        // warning can apply.
        if (todayCal.get(Calendar.DAY_OF_WEEK) > Calendar.THURSDAY) {
            zc.setCalendar(todayCal);
            // If tzais cannot be computed and is null, solar midnight is used as the end of
            // Shabbat for the comparison below.
            Date endOfH = zc.getTzais() != null ? zc.getTzais() : zc.getSolarMidnight();
            // Warns only from Friday's candle lighting until Saturday's end time; on Friday before
            // candle lighting, or on Saturday after the end, no dialog is shown.
            if (
                    (todayCal.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY &&
                      todayCal.getTimeInMillis() > zc.getCandleLighting().getTime())
                      || (todayCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY &&
                      todayCal.getTimeInMillis() < endOfH.getTime())
                    ) {
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(this);
                }
                builder.setTitle(R.string.Shabbat)
                  .setMessage(R.string.ShabbatTimeWarning)
                  .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                      // The OK button only dismisses the dialog.
                      public void onClick(DialogInterface dialog, int which) { }
                  })
                  .setIcon(android.R.drawable.ic_dialog_alert)
                  .show();
            }
        }
        // From here on, zc is computed for the coming Saturday held in calendar.
        zc.setCalendar(calendar);

        TextView shabbatEnd = findViewById(R.id.shabbat_end);
        // If the end time cannot be computed and is null, dawn and then solar midnight are tried,
        // so the label always gets a Date to format.
        Date endOfHalacha = zc.getTzais();
        if (endOfHalacha == null) {
            endOfHalacha = zc.getAlosHashachar();
        }
        if (endOfHalacha == null) {
            endOfHalacha = zc.getSolarMidnight();
        }
        shabbatEnd.setText(sdf.format(endOfHalacha));
        shabbatEnd.setPaintFlags(shabbatEnd.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Calendar.MONTH counts from zero, so day 14 of the third month becomes "14-2-<year>";
        // ZmanimActivity receives the tag in this form.
        final String tagEnd = String.format("%d-%d-%d", calendar.get(Calendar.DAY_OF_MONTH),
          calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));
        shabbatEnd.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ZmanimActivity.class);
                intent.putExtra("DATE_TAG", tagEnd);
                startActivity(intent);
            }
        });

        // Steps back from Saturday to Friday, because candle lighting and its zmanim tag belong to
        // the day before Shabbat.
        calendar.add(Calendar.DAY_OF_WEEK, -1);
        final String tagStart = String.format("%d-%d-%d", calendar.get(Calendar.DAY_OF_MONTH),
          calendar.get(Calendar.MONTH), calendar.get(Calendar.YEAR));

        zc.setCalendar(calendar);
        TextView shabbatStart = findViewById(R.id.shabbat_start);
        shabbatStart.setText(sdf.format(zc.getCandleLighting()));
        shabbatStart.setPaintFlags(shabbatStart.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        shabbatStart.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext(), ZmanimActivity.class);
                intent.putExtra("DATE_TAG", tagStart);
                startActivity(intent);
            }
        });

        // Tehilim
        String[] tehlimArray = getResources().getStringArray(R.array.tehilim_month_items);
        // Each day of the Hebrew month, 1 to 30, indexes the array at nDay - 1.
        String tehilim = tehlimArray[nDay - 1];
        // In a 29-day month there is no day 30, so day 29 reads through chapter 150 and covers day
        // 30's chapters as well.
        if (tehilimCal.getDaysInJewishMonth() == 29 && nDay == 29) {
            tehilim = "140-150";
        }

        TextView tehilimChapterLabel = findViewById(R.id.tehilim_chapter);
        tehilimChapterLabel.setText(tehilim);
        tehilimChapterLabel.setPaintFlags(tehilimChapterLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        final String tehilimChapters = tehilim;
        tehilimChapterLabel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, ReaderActivity.class);
                intent.putExtra("ASSET_TAG", R.string.Tehilim);
                intent.putExtra("SCROLL_TO", tehilimChapters);
                startActivity(intent);
            }
        });

        ListView simpleList = findViewById(R.id.zmanim_list);
        zmanimListAdapter = new ZmanimListAdapter(this, R.layout.zmanim_item,
          zmanimItemList);
        simpleList.setAdapter(zmanimListAdapter);
        // The task fills the shared zmanimItemList for the date in gregorianCalendar; showResults
        // then redraws it through the adapter.
        new PopulateZmanimListTask(zmanimItemList, gregorianCalendar, this).execute();

        // Set location
        setLocationName();
        // MY_PERMISSIONS_REQUEST is the request code that onRequestPermissionsResult checks. The
        // prompt is skipped only when both permissions are already granted.
        if (
          ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
            != PackageManager.PERMISSION_GRANTED
        ) {
            // Location permissions are missing, ask for them
            ActivityCompat.requestPermissions(
              this,
              new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
              Helpers.MY_PERMISSIONS_REQUEST);
        } else {
            // Both permissions are already held, so location is set at once, the same call
            // onRequestPermissionsResult makes after a grant.
            setLocation(true);
        }

        // Omer
        LinearLayout omerWrapper = findViewById(R.id.omer_wrapper);
        // getDayOfOmer returns -1 outside the counting period, and then the Omer row keeps its
        // layout visibility.
        int day = tehilimCal.getDayOfOmer();
        Calendar now = Calendar.getInstance();
        zc.setCalendar(now);
        // After sunset the count belongs to the next Hebrew day, so moving 10 hours ahead puts the
        // date on the following civil day; at 20:00 this gives 06:00 the next morning.
        if (zc.getSunset().getTime() < now.getTimeInMillis()) {
            now.add(Calendar.HOUR, 10);
            tehilimCal.setDate(now);
            day = tehilimCal.getDayOfOmer();
        }
        if (day != -1) {
            omerWrapper.setVisibility(LinearLayout.VISIBLE);
            TextView omerDay = findViewById(R.id.omer_day);
            omerDay.setText(String.format(getString(R.string.SfiratAOmerDay), day));
            // The flags are copied from the Tehilim label, which already has the underline set, so
            // the result is underlined text.
            omerDay.setPaintFlags(tehilimChapterLabel.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            omerDay.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent intent = new Intent(MainActivity.this, ReaderActivity.class);
                    intent.putExtra("ASSET_TAG", R.string.SfiratAOmer);
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Refreshes the zmanim list.
     */
    @Override
    public void showResults() {
        // The task and the adapter share zmanimItemList, so a notification is enough and no new
        // list is passed.
        zmanimListAdapter.notifyDataSetChanged();
    }

    @Override
    public void setLocationName() {
        TextView tv = findViewById(R.id.location_text);
        if (tv != null) {
            tv.setText(settings.getString("location", "Tallinn, Estonia"));
        }
        // Alarms are rescheduled each time the location name is refreshed: at startup and after a
        // location search.
        AlarmsHelper.setAlarms(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // PermissionUtils decides whether this result answers MY_PERMISSIONS_REQUEST and was
        // granted; a denial is ignored.
        if (PermissionUtils.permissionGranted(
          requestCode,
          Helpers.MY_PERMISSIONS_REQUEST,
          grantResults
        )) {
            Log.d(Helpers.TAG, "location permissions granted");
            setLocation(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A new location changes every zman, so the shared list is emptied before the task refills
        // it for the date first shown, and then the name and alarms are updated.
        if (requestCode == Helpers.LOCATION_SEARCH_RESULT && resultCode == RESULT_OK) {
            zmanimItemList.clear();
            new PopulateZmanimListTask(zmanimItemList, gregorianCalendar, this).execute();
            setLocationName();
        }
        // A settings change may switch language, so the locale is applied again and the activity
        // recreated to reload every string.
        if (requestCode == Helpers.SETTINGS_CHANGE_RESULT && resultCode == RESULT_OK) {
            initLocale();
            recreate();
        }

    }
}
