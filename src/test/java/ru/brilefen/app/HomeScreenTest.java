/*
 * Checks the home screen's summaries against values the test computes itself from the same zmanim
 * library. These are the zmanim list, the default location label, this week's Torah portion or
 * holiday name, the Shabbat start and end buttons, today's Tehilim range and the Hebrew date line,
 * along with the screens those buttons open. Expected values depend on today's date, so every
 * branch the screen can take is worked out from the current calendar instead of being fixed. The
 * second test pins the default time zone to compute candle lighting and restores it in finally.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import ru.brilefen.app.helpers.Helpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    private MainActivity home;

    /**
     * Returns the next started intent, or null when the click started nothing.
     */
    private Intent click(int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /**
     * Builds the same zero-based-month tag the calendar uses: 26 December 2024 becomes
     * "26-11-2024".
     */
    private static String tag(Calendar day) {
        return day.get(Calendar.DAY_OF_MONTH) + "-" + day.get(Calendar.MONTH) + "-" + day.get(Calendar.YEAR);
    }

    @Test
    public void showsZmanimAndOpensPortionShabbatAndTehilim() throws Exception {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView zmanim = home.findViewById(R.id.zmanim_list);
        // The zmanim list is filled in the background, so it is awaited before reading its first
        // row.
        CalendarTest.await(() -> zmanim.getAdapter().getCount() > 0);
        View first = zmanim.getAdapter().getView(0, null, zmanim);
        assertEquals(home.getString(R.string.AmudhaShachar), ((TextView) first.findViewById(R.id.zmanimText)).getText().toString());
        // With no saved location the screen shows this default place.
        assertEquals("Tallinn, Estonia", ((TextView) home.findViewById(R.id.location_text)).getText().toString());

        // this week's Shabbat, as the screen finds it (no saved location: outside Israel)
        Calendar shabbat = Calendar.getInstance();
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7, so adding 7 minus today lands on Saturday:
        // on a Wednesday (4) it adds 3, and on a Saturday it adds 0.
        shabbat.add(Calendar.DAY_OF_WEEK, 7 - shabbat.get(Calendar.DAY_OF_WEEK));
        JewishCalendar shabbatDay = new JewishCalendar(shabbat);
        HebrewDateFormatter formatter = new HebrewDateFormatter();
        TextView portion = home.findViewById(R.id.torah_chapter);
        Intent reader = click(R.id.torah_chapter);
        // When that Saturday is a festival, its eve or a fast, the portion line shows the
        // holiday's name and tapping it starts nothing.
        if (Helpers.isYomTov(shabbatDay) || shabbatDay.isErevYomTov() || shabbatDay.isTaanis()) {
            assertEquals(formatter.formatYomTov(shabbatDay), portion.getText().toString());
            assertNull(reader);
        } else {
            // The portion name from the formatter is looked up as a string resource name, and the
            // reader must scroll to that same label.
            String parsha = Helpers.getStringResourceByName(formatter.formatParsha(shabbatDay), home);
            assertEquals(parsha, portion.getText().toString());
            assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
            assertEquals(R.string.Torah, reader.getIntExtra("ASSET_TAG", 0));
            assertEquals(parsha, reader.getStringExtra("SCROLL_TO"));
        }

        Intent end = click(R.id.shabbat_end);
        assertEquals(ZmanimActivity.class.getName(), end.getComponent().getClassName());
        assertEquals(tag(shabbat), end.getStringExtra("DATE_TAG"));
        // Friday, the day before that Saturday, is what the start button opens.
        shabbat.add(Calendar.DAY_OF_WEEK, -1);
        Intent start = click(R.id.shabbat_start);
        assertEquals(ZmanimActivity.class.getName(), start.getComponent().getClassName());
        assertEquals(tag(shabbat), start.getStringExtra("DATE_TAG"));

        // today's Tehilim: the range of the Hebrew day, the last day of a 29-day month reads to 150
        JewishCalendar today = new JewishCalendar();
        today.setDate(new GregorianCalendar());
        int day = today.getJewishDayOfMonth();
        String range = home.getResources().getStringArray(R.array.tehilim_month_items)[day - 1];
        // On the 29th of a 29-day month the range runs to the end of the book, 140-150, instead of
        // the array entry.
        if (day == 29 && today.getDaysInJewishMonth() == 29) {
            range = "140-150";
        }
        Intent tehilim = click(R.id.tehilim_chapter);
        assertEquals(ReaderActivity.class.getName(), tehilim.getComponent().getClassName());
        assertEquals(R.string.Tehilim, tehilim.getIntExtra("ASSET_TAG", 0));
        assertEquals(range, tehilim.getStringExtra("SCROLL_TO"));
        // The day is zero-padded to two digits, so the 5th shows as "05".
        assertEquals((day < 10 ? "0" : "") + day + " "
                        + Helpers.getStringResourceByName(formatter.formatMonth(today), home) + ", " + today.getJewishYear(),
                ((TextView) home.findViewById(R.id.hebrew_date)).getText().toString());
    }

    @Test
    public void shabbatTimesWithoutSavedZoneAreInTheDeviceZone() {
        TimeZone device = TimeZone.getDefault();
        TimeZone tallinn = TimeZone.getTimeZone("Europe/Tallinn");
        TimeZone.setDefault(tallinn);
        try {
            home = Robolectric.buildActivity(MainActivity.class).setup().get();
            // this week's Friday, at the default location
            Calendar friday = Calendar.getInstance();
            // Friday is 6, so on a Monday (2) this adds 4; on a Saturday (7) it adds -1 and gives
            // the previous day.
            friday.add(Calendar.DAY_OF_WEEK, 6 - friday.get(Calendar.DAY_OF_WEEK));
            // The default location's coordinates with elevation 0 and the Tallinn zone.
            ComplexZmanimCalendar zc = new ComplexZmanimCalendar(new GeoLocation("", 59.43695, 24.75352, 0, tallinn));
            zc.setCalendar(friday);
            // The "k" pattern gives hours 1 to 24.
            SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM, k:mm");
            sdf.setTimeZone(tallinn);
            assertEquals(sdf.format(zc.getCandleLighting()), ((TextView) home.findViewById(R.id.shabbat_start)).getText().toString());
        } finally {
            TimeZone.setDefault(device);
        }
    }
}
