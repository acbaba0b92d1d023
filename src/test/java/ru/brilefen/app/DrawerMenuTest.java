/*
 * Checks MainActivity's two drawers. Each menu row and shortcut must start the expected screen
 * with the expected extras and request code, the language and background buttons must store their
 * choice in the "brilefen_app" preferences and restyle themselves, and the text size dialog must
 * store its seek bar position. Each test starts from a freshly set up home screen whose startup
 * launches have been drained, so getNextStartedActivity returns only what the test's own clicks
 * started.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DrawerMenuTest {

    private MainActivity home;
    private ShadowActivity shadow;

    @Before
    public void startHome() {
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(home);
        // Empties the queue of activities started during setup, so later reads see only the
        // intents from the test's own clicks.
        while (shadow.getNextStartedActivity() != null) { }
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        // Idles the main looper so anything the click posts to the main thread runs before the
        // test looks at what was started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachLeftMenuRowStartsItsScreen() {
        // view id, target screen, ASSET_TAG (0: none), request code (-1: plain start)
        Object[][] rows = {
                {R.id.calendar_menu_action, CalendarActivity.class, 0, -1},
                {R.id.compass_menu_action, CompassActivity.class, 0, -1},
                {R.id.holidays_menu_action, HolidaysActivity.class, 0, -1},
                {R.id.halachot_menu_action, ReaderListActivity.class, R.string.Halachot, -1},
                {R.id.midrash_menu_action, ReaderListActivity.class, R.string.Midrash, -1},
                {R.id.brachot_menu_action, ReaderListActivity.class, R.string.Berachot, -1},
                {R.id.tehilim_menu_action, ReaderListActivity.class, R.string.Tehilim, -1},
                {R.id.prayerbook_menu_action, ReaderListActivity.class, R.string.PrayerBook, -1},
                {R.id.sgulot_menu_action, ReaderListActivity.class, R.string.Segulot, -1},
                {R.id.torah_menu_action, ReaderListActivity.class, R.string.Torah, -1},
                {R.id.torawisdom_menu_action, ReaderListActivity.class, R.string.TorahWisdom, -1},
                {R.id.reminder_menu_action, CalendarReminderActivity.class, 0, -1},
                {R.id.text_settings_menu_action, TextSettingsActivity.class, 0, 102},
                {R.id.settings_menu_action, SettingsActivity.class, 0, 102},
                {R.id.location_menu_action, LocationPickerActivity.class, 0, 101},
        };
        for (Object[] row : rows) {
            // The date is taken both before and after the click, so a change of day during the
            // click still passes; "dd-M-yyyy" gives a one-based month, e.g. "05-1-2025".
            String before = new SimpleDateFormat("dd-M-yyyy").format(new Date());
            click((Integer) row[0]);
            // Every row is read as a start for result; plain starts show up here with request code
            // -1, which the table's last column expects.
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            // The row's resource entry name labels each assertion, so a failure names the menu
            // row.
            String name = home.getResources().getResourceEntryName((Integer) row[0]);
            assertEquals(name, ((Class<?>) row[1]).getName(), started.intent.getComponent().getClassName());
            // An absent extra reads as 0, which matches the rows whose ASSET_TAG column is 0.
            assertEquals(name, row[2], started.intent.getIntExtra("ASSET_TAG", 0));
            assertEquals(name, row[3], started.requestCode);
            if (row[1] == CalendarReminderActivity.class) {
                String tag = started.intent.getStringExtra("DATE_TAG_REMINDER");
                String after = new SimpleDateFormat("dd-M-yyyy").format(new Date());
                assertEquals(tag.equals(before) ? before : after, tag);
            }
        }
    }

    @Test
    public void eachRightDrawerShortcutStartsItsScreen() {
        Object[][] rows = {
                {R.id.calendar_action, CalendarActivity.class},
                {R.id.compass_action, CompassActivity.class},
                {R.id.sponsor_action, GratitudeActivity.class},
                {R.id.editor_action, WebViewActivity.class},
        };
        for (Object[] row : rows) {
            click((Integer) row[0]);
            Intent started = shadow.getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
        }
        // The editor shortcut is clicked a second time only to read the page name it passes in
        // TEXT_URL.
        click(R.id.editor_action);
        assertEquals("editor.html", shadow.getNextStartedActivity().getStringExtra("TEXT_URL"));
    }

    @Test
    public void languageAndBackgroundButtonsAreStoredAndMarked() {
        click(R.id.hebrew_button);
        click(R.id.warm_button);
        // The private "brilefen_app" file is where the buttons store their choices; the other test
        // classes read the same file.
        SharedPreferences prefs = home.getSharedPreferences("brilefen_app", Activity.MODE_PRIVATE);
        assertEquals("heb", prefs.getString("Lang", ""));
        assertEquals("warm", prefs.getString("background", ""));
        // Each button keeps a background for its place in its row, and only the pressed or
        // unpressed variant changes with the choice.
        assertPressed(R.id.hebrew_button, R.drawable.button_right_pressed, true);
        assertPressed(R.id.russian_button, R.drawable.button_left_unpressed, false);
        assertPressed(R.id.warm_button, R.drawable.button_middle_pressed, true);
        assertPressed(R.id.white_button, R.drawable.button_right_unpressed, false);

        // a new screen reads the stored choice and marks the same buttons
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertPressed(R.id.hebrew_button, R.drawable.button_right_pressed, true);
        assertPressed(R.id.warm_button, R.drawable.button_middle_pressed, true);
    }

    /**
     * Checks which drawable resource the background was inflated from and the text colour:
     * colorPrimary when pressed, white otherwise.
     */
    private void assertPressed(int id, int drawable, boolean pressed) {
        Button button = home.findViewById(id);
        String name = home.getResources().getResourceEntryName(id);
        assertEquals(name, drawable, shadowOf(button.getBackground()).getCreatedFromResId());
        int colour = home.getResources().getColor(pressed ? R.color.colorPrimary : R.color.white);
        assertEquals(name, colour, button.getCurrentTextColor());
    }

    @Test
    public void textSizeDialogStoresTheSeekBarPosition() {
        click(R.id.text_settings);
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.text_settings_dialog_root_element);
        SeekBar seekBar = dialog.findViewById(R.id.text_size_seekbar);
        // With no stored size the seek bar starts at position 2.
        assertEquals(2, seekBar.getProgress());
        seekBar.setProgress(4);
        // The value is stored as soon as the progress changes, with no confirm step.
        assertEquals(4, home.getSharedPreferences("brilefen_app", Activity.MODE_PRIVATE)
                .getInt("textSize", -1));
        // The label shows the text_size_items entry at the seek bar's index.
        assertEquals(home.getResources().getStringArray(R.array.text_size_items)[4],
                ((TextView) dialog.findViewById(R.id.text_size_set)).getText().toString());
    }

    @Test
    public void reportErrorOpensMailChooser() {
        // The report row is found by its visible label inside the right drawer.
        withText(home.findViewById(R.id.right_drawer_layout),
                home.getString(R.string.label_report_error)).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Only the mailto scheme is checked, not the recipient.
        assertEquals("mailto", Uri.parse(mail.getDataString()).getScheme());
    }

    /**
     * Depth-first search returning the first TextView, Buttons included, whose text equals the
     * given string, or null when none does; contentEquals also matches styled CharSequence text.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void calendarShortcutStartsNothingOnCalendarScreens() {
        // On the calendar and zmanim screens the calendar shortcut must start nothing.
        Activity calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        calendar.findViewById(R.id.calendar_action).performClick();
        assertNull(shadowOf(calendar).getNextStartedActivity());
        Activity zmanim = Robolectric.buildActivity(ZmanimActivity.class).setup().get();
        zmanim.findViewById(R.id.calendar_action).performClick();
        assertNull(shadowOf(zmanim).getNextStartedActivity());
    }

    @Test
    public void unknownIdsToastWillBeImplemented() {
        String expected = home.getString(R.string.WillBeImplementedInFuture);
        // A plain View has no id, so both handlers fall through to the "will be implemented"
        // toast.
        home.ShortCutOnClick(new View(home));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes sure the second check cannot pass on the first toast.
        ShadowToast.reset();
        home.MenuOnClick(new View(home));
        assertEquals(expected, ShadowToast.getTextOfLatestToast());
    }
}
