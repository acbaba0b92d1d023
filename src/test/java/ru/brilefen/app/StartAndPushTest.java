/*
 * Two checks on start-up. The first finds the launcher activity through the package manager,
 * starts it, and compares its civil and Hebrew date fields with dates computed independently for
 * the same moment. The second starts the home screen with the network down and follows the size
 * read from com.pushwoosh.a.y.d().a() as connectivity broadcasts arrive. The size stays at one
 * until a broadcast is handled while the network is up and stays up.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class StartAndPushTest {

    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void launcherStartsHomeScreenWithTodaysCivilAndHebrewDates() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // get(0) takes the first activity that answers the launcher intent and throws if none
        // does.
        ActivityInfo info = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo;
        Date before = new Date();
        @SuppressWarnings("unchecked")
        Activity home = Robolectric.buildActivity(
                (Class<? extends Activity>) Class.forName(info.name), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        String shown = text(home, R.id.civil_date) + " | " + text(home, R.id.hebrew_date);
        // both ends of the start, in case it ran across midnight
        String expected = dates(home, before);
        // If the date changed after before was taken, the first expectation differs, so it is
        // recomputed once for the current moment.
        if (!shown.equals(expected)) expected = dates(home, new Date());
        assertEquals(expected, shown);
    }

    /** Civil and Hebrew date of the given moment, in the locale the home screen set. */
    private static String dates(Activity home, Date when) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(when);
        JewishCalendar jc = new JewishCalendar();
        jc.setDate(cal);
        // The formatter's month name, with spaces and apostrophes removed, is looked up as a
        // string resource so the app's own wording is compared. An id of 0 means there is no such
        // resource.
        String month = new HebrewDateFormatter().formatMonth(jc).replaceAll("[ ']", "");
        int id = home.getResources().getIdentifier(month, "string", home.getPackageName());
        assertNotEquals("no string for month " + month, 0, id);
        // The civil part uses the default locale, which the home screen set. The Hebrew part pads
        // the day to two digits; for example, day 5 becomes 05.
        return new SimpleDateFormat("dd MMMM, y").format(when) + " | " + String.format("%02d %s, %d",
                jc.getJewishDayOfMonth(), home.getString(id), jc.getJewishYear());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void storedRegistrationIsSentAgainOnlyOnceTheNetworkIsBack() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(down);
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With the network down at start, the size is one.
        assertEquals(1, com.pushwoosh.a.y.d().a().size());

        // A broadcast while still disconnected leaves the size unchanged.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, com.pushwoosh.a.y.d().a().size());

        // The network comes back, the request goes out, and the network drops before it is
        // answered: the retry exception keeps it stored.
        NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // runOneTask runs only the first queued task, so the network can be dropped before the
        // rest run. The following idle then runs the remainder while disconnected.
        shadowOf(Looper.getMainLooper()).runOneTask();
        shadowOf(cm).setActiveNetworkInfo(down);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, com.pushwoosh.a.y.d().a().size());

        shadowOf(cm).setActiveNetworkInfo(up);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The size drops to zero only here, when the broadcast is handled with the network up and
        // it stays up through the idle.
        assertEquals(0, com.pushwoosh.a.y.d().a().size());
    }
}
