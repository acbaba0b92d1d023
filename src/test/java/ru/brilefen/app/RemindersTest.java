/*
 * Covers the reminder flow. CalendarReminderActivity takes a fixed Gregorian date from its intent,
 * plus a name and a father's name, shows the matching anniversary on the Jewish calendar, and
 * saves the entry as JSON under the key saved in the "save" preferences.
 * CalendarRemindersListActivity shows that same JSON, and a confirmed delete rewrites it.
 * reminder() fills both fields and presses btn_ringer; the tests then press next and final_btn in
 * that order.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class RemindersTest {

    /**
     * The test reads what the screens wrote here. In refusesEmptyName it checks that the key was
     * never created.
     */
    private final SharedPreferences saved = RuntimeEnvironment.getApplication().getSharedPreferences("save", 0);

    private static CalendarReminderActivity reminder(String first, String father) {
        // The date tag is day-month-year without zero padding; the screen shows it with the
        // Russian month name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarReminderActivity.class)
                .putExtra("DATE_TAG_REMINDER", "23-4-2024");
        CalendarReminderActivity screen = Robolectric.buildActivity(CalendarReminderActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.edittext_name)).setText(first);
        ((EditText) screen.findViewById(R.id.edittext_namefather)).setText(father);
        // After this press the ll_notvisible section is visible, as the first test checks.
        screen.findViewById(R.id.btn_ringer).performClick();
        return screen;
    }

    @Test
    public void addListAndDeleteReminder() {
        CalendarReminderActivity screen = reminder("Давид", "Авраам");
        assertEquals("23 апреля 2024", ((TextView) screen.findViewById(R.id.first_txt)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_notvisible).getVisibility());

        // 23 April 2024 is 15 Nisan: the anniversary is 15 Nisan of the Jewish year holding next
        // year's 23 April
        screen.findViewById(R.id.next).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lltwo).getVisibility());
        // The expected anniversary is derived independently: take the same month and day next
        // year, find the Jewish year that holds it, and use 15 Nissan of that year. The result
        // therefore depends on the year the test runs.
        Calendar nextYear = Calendar.getInstance();
        nextYear.set(nextYear.get(Calendar.YEAR) + 1, Calendar.APRIL, 23);
        JewishCalendar anniversary = new JewishCalendar(new JewishCalendar(nextYear).getJewishYear(), JewishDate.NISSAN, 15);
        // Russian month names in "dd MMMM yyyy" match the screen's text, and the calendar's
        // toString is appended in parentheses.
        String anniversaryDate = new SimpleDateFormat("dd MMMM yyyy", new Locale("ru"))
                .format(anniversary.getGregorianCalendar().getTime());
        assertEquals("Вы выбрали 23 апреля 2024 годовщина по еврейскому календарю выпадает " + anniversaryDate
                        + " (" + anniversary + ")",
                ((TextView) screen.findViewById(R.id.first_txt)).getText().toString());

        screen.findViewById(R.id.final_btn).performClick();
        assertTrue(screen.isFinishing());
        // The stored name joins the first name, the fixed Бен(БАТ) and the father's name. The
        // stored date is the chosen civil date, not the anniversary.
        assertEquals("[{\"name\":\"Давид Бен(БАТ) Авраам\",\"date\":\"23 апреля 2024\"}]", saved.getString("saved", ""));
        // The toast begins with the anniversary date, not with the chosen date.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Вы выбрали " + anniversaryDate));

        // the list screen opened from the reminder screen shows it; "yes" deletes it
        screen.findViewById(R.id.right_drawer_button).performClick();
        Intent listIntent = shadowOf(screen).getNextStartedActivity();
        CalendarRemindersListActivity listScreen =
                Robolectric.buildActivity(CalendarRemindersListActivity.class, listIntent).setup().get();
        ListView list = listScreen.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Давид Бен(БАТ) Авраам", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals("23 апреля 2024", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());

        list.performItemClick(row, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs whatever the dialog click queued on the main looper before the adapter and
        // preferences are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("[]", saved.getString("saved", ""));
    }

    @Test
    public void refusesEmptyName() {
        // An empty father's name blocks saving. The screen stays open, a toast asks for all
        // fields, and no saved key is written.
        CalendarReminderActivity screen = reminder("Давид", "");
        screen.findViewById(R.id.next).performClick();
        screen.findViewById(R.id.final_btn).performClick();
        assertEquals("Заполните все поля", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertFalse(saved.contains("saved"));
    }
}
