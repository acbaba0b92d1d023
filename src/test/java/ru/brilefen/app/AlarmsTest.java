/*
 * Robolectric tests of the alert pipeline. setUp saves a Jerusalem location, switches on only the
 * Shema and Arvit alerts and sets a 10-minute lead. The tests check which alarms AlarmsHelper
 * schedules and cancels, what the Shema receiver posts and schedules next, that Omer and Kiddush
 * Levana notifications open the reader with the right text, and that a boot broadcast sets the
 * alarms again. Expected trigger times come from next, a separate day-by-day search with the
 * zmanim library, compared against the scheduled alarms keyed by receiver class.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.function.Function;

import ru.brilefen.app.helpers.AlarmsHelper;
import ru.brilefen.app.receivers.ArvitAlertReceiver;
import ru.brilefen.app.receivers.KidushLevanaEarliestAlertReceiver;
import ru.brilefen.app.receivers.OmerAlertReceiver;
import ru.brilefen.app.receivers.ShemaAlertReceiver;

@RunWith(RobolectricTestRunner.class)
public class AlarmsTest {

    /**
     * A fixed zone, saved as timezoneId below, so the expected times and the helper's times are
     * computed in the same zone.
     */
    private static final TimeZone JERUSALEM = TimeZone.getTimeZone("Asia/Jerusalem");

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Saves the keys getZmanimCalendar reads: lat, lng, location and timezoneId. commit writes
        // synchronously, so the helper sees them at once.
        app.getSharedPreferences("brilefen_app", 0).edit().putString("lat", "31.7683")
                .putString("lng", "35.2137").putString("location", "Jerusalem")
                .putString("timezoneId", JERUSALEM.getID()).commit();
        // Every other alert preference defaults to false, so its alarm is cancelled, which is why
        // the expected maps hold only these two receivers.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShemaAlert", true)
                .putBoolean("ArvitAlert", true).putString("AlertMinutes", "10").commit();
    }

    @Test
    public void setAlarmsSchedulesTheAlertsThatAreOnBeforeTheirEvent() {
        // Shema expects sof zman Shma by the GRA and Arvit expects tzais, each 10 minutes early.
        AlarmsHelper.setAlarms(app);
        Map<String, Long> expected = new HashMap<>();
        expected.put(ShemaAlertReceiver.class.getName(), next(ComplexZmanimCalendar::getSofZmanShmaGRA, 10));
        expected.put(ArvitAlertReceiver.class.getName(), next(ComplexZmanimCalendar::getTzais, 10));
        assertEquals(expected, alarms());

        // Turning the preference off and running setAlarms again must cancel the Shema alarm
        // already scheduled, leaving only Arvit.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("ShemaAlert", false).commit();
        AlarmsHelper.setAlarms(app);
        expected.remove(ShemaAlertReceiver.class.getName());
        assertEquals(expected, alarms());
    }

    @Test
    public void alertReceiverNotifiesCountdownOrNowAndSetsItsNextAlarm() {
        // The receiver is called directly. The test expects a notification under the id
        // R.string.Shema with the 10-minute lead in its text, and a Shema alarm set for the next
        // time.
        new ShemaAlertReceiver().onReceive(app, new Intent());
        assertEquals(app.getString(R.string.Shema), notification(R.string.Shema).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(String.format(app.getString(R.string.ShemaMessage), 10), text(R.string.Shema));
        assertEquals(Map.of(ShemaAlertReceiver.class.getName(), next(ComplexZmanimCalendar::getSofZmanShmaGRA, 10)), alarms());

        // With a 0-minute lead the text must switch to the "now" message and the next alarm must
        // fall on the event itself.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("AlertMinutes", "0").commit();
        new ShemaAlertReceiver().onReceive(app, new Intent());
        assertEquals(app.getString(R.string.ShemaMessageNow), text(R.string.Shema));
        assertEquals(Map.of(ShemaAlertReceiver.class.getName(), next(ComplexZmanimCalendar::getSofZmanShmaGRA, 0)), alarms());
    }

    @Test
    public void omerAndKiddushLevanaNotificationsOpenTheirText() {
        // These receivers are called directly, and only the screen their notifications open is
        // checked.
        new OmerAlertReceiver().onReceive(app, new Intent());
        new KidushLevanaEarliestAlertReceiver().onReceive(app, new Intent());
        assertOpensReader(R.string.SfiratAOmer, R.string.SfiratAOmer);
        assertOpensReader(R.string.KidushLevanaEarliest, R.string.BirkathaLevana);
    }

    @Test
    public void bootSetsTheAlarmsAgain() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued broadcast on the main looper so the boot receiver has set the alarms
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Map.of(ShemaAlertReceiver.class.getName(), next(ComplexZmanimCalendar::getSofZmanShmaGRA, 10),
                ArvitAlertReceiver.class.getName(), next(ComplexZmanimCalendar::getTzais, 10)), alarms());
    }

    // The first event at the saved location whose alert, minutes earlier, is still ahead.
    private static long next(Function<ComplexZmanimCalendar, Date> event, int minutes) {
        // The loop ends at the first day whose alert is still ahead; for Shema and tzais in
        // Jerusalem that is today or tomorrow.
        long now = System.currentTimeMillis();
        for (int day = 0; ; day++) {
            Calendar cal = Calendar.getInstance(JERUSALEM);
            cal.add(Calendar.DAY_OF_MONTH, day);
            ComplexZmanimCalendar czc = new ComplexZmanimCalendar(new GeoLocation("Jerusalem", 31.7683, 35.2137, 0, JERUSALEM));
            czc.setCalendar(cal);
            long alert = event.apply(czc).getTime() - minutes * 60000L;
            if (alert > now) {
                return alert;
            }
        }
    }

    private Map<String, Long> alarms() {
        Map<String, Long> alarms = new HashMap<>();
        for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // Keyed by the receiver class of the alarm's saved intent. Each receiver has one
            // request code, so one alarm per receiver is expected.
            alarms.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm.triggerAtTime);
        }
        return alarms;
    }

    private Notification notification(int id) {
        // Looks the notification up by id; the tests expect the receivers to post under string
        // resource ids.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private String text(int id) {
        return notification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    private void assertOpensReader(int id, int assetTag) {
        // ASSET_TAG reads 0 when the intent carries no such extra, which fails the comparison.
        Intent intent = shadowOf(notification(id).contentIntent).getSavedIntent();
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(assetTag, intent.getIntExtra("ASSET_TAG", 0));
    }
}
