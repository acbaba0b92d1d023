/*
 * Robolectric tests that open ZmanimActivity, HolidaysActivity and CompassActivity and check the
 * text, list rows, started intents and animations they produce. A zmanim screen is opened through
 * the DATE_TAG extra, written here as day, zero-based month and year, so "23-3-2024" is 23 April
 * 2024. Expected values that depend on the clock, such as the Omer day after sunset, are computed
 * at run time. Lists that fill later are waited for with CalendarTest.await. The default time zone
 * is changed only inside try/finally. The compass test seeds the location and sensor shadows
 * before it builds its screen.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.ZmanimItem;

@RunWith(RobolectricTestRunner.class)
public class ZmanimHolidaysCompassTest {

    /**
     * Runs the full create, start and resume cycle through setup(), so the screen has read the
     * date and drawn its views before any assertion.
     */
    private static ZmanimActivity zmanim(String dateTag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ZmanimActivity.class)
                .putExtra("DATE_TAG", dateTag);
        return Robolectric.buildActivity(ZmanimActivity.class, intent).setup().get();
    }

    /**
     * Searches the window's decor view, so any view the screen shows can be read by id.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * The view under the id must be a TextView, or the cast fails the test.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The Omer day the screen shows for a date: after today's sunset (at 0,0) the next day's. */
    private static int expectedOmer(int year, int month0, int day) {
        // The result follows the clock, so the expected day can differ between a morning run and
        // an evening run.
        Calendar now = Calendar.getInstance();
        // This is a calendar with its default location, which the javadoc gives as (0,0), so its
        // sunset is today's sunset there.
        ComplexZmanimCalendar czc = new ComplexZmanimCalendar();
        czc.setCalendar(now);
        GregorianCalendar gc = new GregorianCalendar();
        // set() replaces only the year, month and day, so gc keeps the current time of day before
        // the ten hours are added.
        gc.set(year, month0, day);
        if (czc.getSunset().getTime() < now.getTimeInMillis()) {
            gc.add(Calendar.HOUR, 10);
        }
        JewishCalendar jc = new JewishCalendar();
        jc.setDate(gc);
        // getDayOfOmer gives -1 outside the Omer, and assertOmer checks that value as a hidden
        // wrapper.
        return jc.getDayOfOmer();
    }

    private static void assertOmer(ZmanimActivity screen, int omer) {
        View wrapper = screen.findViewById(R.id.omer_wrapper);
        // -1 means no Omer day, and then the wrapper is only checked to be gone.
        if (omer == -1) {
            assertEquals(View.GONE, wrapper.getVisibility());
        } else {
            assertEquals(View.VISIBLE, wrapper.getVisibility());
            // The label is the SfiratAOmerDay string formatted with the day number.
            assertEquals(String.format(screen.getString(R.string.SfiratAOmerDay), omer), text(screen, R.id.omer_day));
        }
    }

    @Test
    public void pesachShowsDatesHolidayPortionTimesAndOmerRule() throws Exception {
        // 23 April 2024 = 15 Nisan 5784, first day of Pesach, on the eve of the Omer
        ZmanimActivity screen = zmanim("23-3-2024");
        // The civil line follows the default locale's month names, for example "23 April, 2024" in
        // English, and is followed by the Hebrew date line and a trailing newline.
        String civil = new SimpleDateFormat("dd MMMM, y").format(new GregorianCalendar(2024, 3, 23).getTime());
        assertEquals(civil + "\n15 " + screen.getString(R.string.Nissan) + ", 5784\n", text(screen, R.id.informationView));
        // On a numbered holiday, the first day carries the suffix " I".
        assertEquals(screen.getString(R.string.Pesach) + " I", text(screen, R.id.holidaysView));
        assertTrue(text(screen, R.id.toraView).endsWith(
                "\n" + screen.getString(R.string.Torah) + ": " + screen.getString(R.string.Pesach)));
        ListView list = screen.findViewById(R.id.zmanim_list);
        // The list fills later, so the Omer check waits until the list has at least one row.
        CalendarTest.await(() -> list.getAdapter().getCount() > 0);
        assertOmer(screen, expectedOmer(2024, 3, 23));

        // 3 May 2024 = 25 Nisan, Omer day 10 (11 once today's sun has set)
        assertOmer(zmanim("3-4-2024"), expectedOmer(2024, 4, 3));
    }

    @Test
    public void roshChodeshDaysAreNumbered() {
        // 30 Cheshvan and 1 Kislev 5785 make a two-day Rosh Chodesh; 1 Nisan 5784 is one day
        String roshChodesh = RuntimeEnvironment.getApplication().getString(R.string.RoshChodesh);
        // 1 December 2024 is the first of the two days and 2 December is the second.
        assertEquals(roshChodesh + " I", text(zmanim("1-11-2024"), R.id.holidaysView));
        assertEquals(roshChodesh + " II", text(zmanim("2-11-2024"), R.id.holidaysView));
        // A one-day Rosh Chodesh keeps the trailing space but has no numeral.
        assertEquals(roshChodesh + " ", text(zmanim("9-3-2024"), R.id.holidaysView));
    }

    @Test
    public void chanukahAndLagBaOmerAreNamedOnceAndChanukahKeepsTheWeeksPortion() {
        // 8 December 2026 = 28 Kislev 5787, a Tuesday, the fourth day of Chanukah; that week reads Miketz
        ZmanimActivity chanukah = zmanim("8-11-2026");
        // Chanukah is shown once, with its day number after a colon and a newline, not as a
        // repeated holiday name.
        assertEquals(chanukah.getString(R.string.Chanukkah) + ": 4\n", text(chanukah, R.id.holidaysView));
        assertTrue(text(chanukah, R.id.toraView).endsWith(
                "\n" + chanukah.getString(R.string.Torah) + ": " + chanukah.getString(R.string.Miketz)));
        // 25 May 2027 = 18 Iyar 5787, Lag BaOmer
        assertEquals(chanukah.getString(R.string.LagBaOmer), text(zmanim("25-4-2027"), R.id.holidaysView));
    }

    @Test
    public void shabbatShekalimIsNamedInACommonYear() {
        // at UTC+14 today's sunset at (0,0) is still ahead, so the screen keeps the date's own Hebrew day
        TimeZone device = TimeZone.getDefault();
        // This setting is JVM-wide, so the finally block puts the device zone back for the tests
        // that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("Pacific/Kiritimati"));
        try {
            // 16 February 2029 = 1 Adar 5789, a Friday, in a common year
            ZmanimActivity screen = zmanim("16-1-2029");
            assertTrue(text(screen, R.id.holidaysView).endsWith("\n" + screen.getString(R.string.ShabbatShkalim)));
        } finally {
            TimeZone.setDefault(device);
        }
    }

    /**
     * Collects the label resource ids of the zmanim rows in list order, after waiting for the list
     * to fill.
     */
    private static List<Integer> zmanimLabels(String dateTag) throws Exception {
        ListView list = zmanim(dateTag).findViewById(R.id.zmanim_list);
        CalendarTest.await(() -> list.getAdapter().getCount() > 0);
        List<Integer> labels = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The adapter's items are ZmanimItem objects, so the ids can be compared with R.string
            // constants.
            labels.add(((ZmanimItem) list.getAdapter().getItem(i)).getZmanimResourceId());
        }
        return labels;
    }

    @Test
    public void zmanimListKeepsNightTimesInNorthernSummersAndTheFastOfEstherInALeapYear() throws Exception {
        // 20 June 2026, a Saturday: at the default location the sun never gets 8.5 degrees low
        assertTrue(zmanimLabels("20-5-2026").contains(R.string.Havdala));
        // 21 March 2024 = 11 Adar II 5784, the Fast of Esther brought forward to Thursday
        List<Integer> fast = zmanimLabels("21-2-2024");
        // A fast day lists both its start and its end, even when the fast is moved to Thursday.
        assertTrue(fast.contains(R.string.FastStarts));
        assertTrue(fast.contains(R.string.FastEnds));
        // further north, in Arkhangelsk, the sun gets neither 7.083 nor 5.95 degrees low in summer
        RuntimeEnvironment.getApplication().getSharedPreferences(Helpers.PREFS_NAME, 0).edit()
                .putString("lat", "64.54").putString("lng", "40.54").commit();
        // 2 July 2026 = 17 Tammuz, a fast; 12 June 2024 = 6 Sivan, Shavuot
        assertTrue(zmanimLabels("2-6-2026").contains(R.string.FastEnds));
        // This call and the 17 Tammuz call above it use the latitude and longitude written to the
        // shared preferences just before them.
        assertTrue(zmanimLabels("12-5-2024").contains(R.string.LightingCandles));
    }

    @Test
    public void holidaysOfComingYearAreGroupedByMonthAndOpenZmanim() throws Exception {
        // No intent is given, so the screen lists the coming year from today.
        HolidaysActivity screen = Robolectric.buildActivity(HolidaysActivity.class).setup().get();
        ExpandableListView list = screen.findViewById(R.id.listView);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // The groups appear only after the list is filled, so the test waits for at least one
        // month.
        CalendarTest.await(() -> adapter.getGroupCount() > 0);

        // the first row of the first month opens the zmanim of its day
        View first = adapter.getChildView(0, 0, false, null, list);
        // The group must be expanded before the child (0,0) has a flat list position to click.
        list.expandGroup(0);
        // The click goes through the list's child click handling, which should start
        // ZmanimActivity for that day.
        list.performItemClick(first, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
        // The Robolectric shadow records the started intent instead of launching it.
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(ZmanimActivity.class.getName(), intent.getComponent().getClassName());
        String[] tag = intent.getStringExtra("DATE_TAG").split("-");
        // The day in DATE_TAG must equal the day number shown in the row's gDate.
        assertEquals(Integer.parseInt(text(first, R.id.gDate)), Integer.parseInt(tag[0]));
        // The tag's month indexes getMonths() from zero, and the header must read that month name,
        // a space and the year.
        assertEquals(new DateFormatSymbols().getMonths()[Integer.parseInt(tag[1])] + " " + tag[2],
                text(adapter.getGroupView(0, true, null, list), R.id.hour));

        // every month listed has holidays; Pesach's first day is among them, on 15 Nisan
        assertTrue(adapter.getGroupCount() <= 13);
        // Only the first day of Pesach, shown with the suffix " I", is searched for.
        String pesach = screen.getString(R.string.Pesach) + " I";
        boolean pesachFound = false;
        // The key joins the group index and the shown day, for example "0/15", because gDate holds
        // only the day number and the same day can occur in another month.
        Map<String, List<String>> days = new LinkedHashMap<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            assertTrue(adapter.getChildrenCount(g) > 0);
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                View child = adapter.getChildView(g, c, false, null, list);
                days.computeIfAbsent(g + "/" + text(child, R.id.gDate), day -> new ArrayList<>()).add(text(child, R.id.nameText));
                if (text(child, R.id.nameText).equals(pesach)) {
                    pesachFound = true;
                    assertEquals("15 " + screen.getString(R.string.Nissan), text(child, R.id.jDate));
                }
            }
        }
        assertTrue(pesachFound);

        // no day names a holiday twice; a day of Chanukah has its one row, and Lag BaOmer is listed once
        int lagBaOmer = 0;
        for (List<String> names : days.values()) {
            // If a holiday name appears twice on one day, the set is smaller than the list.
            assertEquals(names.toString(), names.size(), new HashSet<>(names).size());
            if (names.stream().anyMatch(name -> name.startsWith(screen.getString(R.string.Chanukkah) + ": "))) {
                // A day showing Chanukah must have no other row.
                assertEquals(names.toString(), 1, names.size());
            }
            lagBaOmer += names.contains(screen.getString(R.string.LagBaOmer)) ? 1 : 0;
        }
        // Lag BaOmer is counted across all days and must appear exactly once in the year.
        assertEquals(1, lagBaOmer);
    }

    @Test
    public void compassArrowPointsToJerusalem() {
        Context app = RuntimeEnvironment.getApplication();
        // The permission is granted before the screen reads its location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(55.7558);
        here.setLongitude(37.6173);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS is enabled and has a fix, so GPSTracker takes this Moscow position and never reaches
        // the network provider.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        SensorManager sensors = app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are registered with the shadow so the screen can find them and listen to
        // them.
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetic);

        CompassActivity screen = Robolectric.buildActivity(CompassActivity.class).setup().get();
        // Gravity lies wholly on z, meaning the device lies flat on its back.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
        // lying flat with magnetic north to the device's right: the top points west, azimuth -90
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetic).setValues(new float[]{30f, 0f, -40f}).build());

        Location jerusalem = new Location(LocationManager.GPS_PROVIDER);
        jerusalem.setLatitude(31.7767189);
        jerusalem.setLongitude(35.2323198);
        // bearingTo returns a value from -180 to 180, and adding 360 before the modulo maps it
        // into 0 to 360.
        float bearing = (here.bearingTo(jerusalem) + 360) % 360;
        // mToDegrees is the RotateAnimation's final angle, read by reflection because it has no
        // public getter.
        float rose = ReflectionHelpers.getField(screen.findViewById(R.id.imageViewCompass).getAnimation(), "mToDegrees");
        float arrow = ReflectionHelpers.getField(screen.findViewById(R.id.imageViewArrow).getAnimation(), "mToDegrees");
        // The rose ends at 90, the negated azimuth of -90.
        assertEquals(90f, rose, 0.01f);
        // The arrow is turned by the bearing minus the azimuth, so here the bearing plus 90,
        // within one degree.
        assertEquals(bearing + 90f, arrow, 1f);
    }
}
