/*
 * Drives the calendar screen under Robolectric. Each test first moves it to December 2024 by
 * feeding the date picker's result back into it, then checks the month grid, Hebrew dates,
 * colours, month navigation and the screens that a tap or long press starts. Grid contents are
 * built in the background, so every newly shown month is checked through awaitMonth, which polls
 * the adapter until the month's 1st carries the expected tag in the expected cell. The static
 * await helper is shared with other test classes for the same polling.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Polls up to 200 times with 20 ms pauses (about 4 seconds), idling the paused main looper
     * each round so results posted by background work get delivered; the final assertTrue fails
     * the test if the condition never held.
     */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Set by openDecember2024, which each test calls before using cell or awaitMonth.
     */
    private CalendarActivity calendar;
    private GridView grid;

    /** The grid's cell at a position, from the grid's own adapter. */
    private View cell(int position) {
        // Passes a null convertView so each call inflates a fresh view from the adapter's current
        // data instead of reusing an old one.
        return grid.getAdapter().getView(position, null, grid);
    }

    /**
     * month0 is zero-based as in GregorianCalendar, so (2024, 11) is December 2024, formatted as
     * full month name and year in the default locale, the same text the title button is compared
     * against.
     */
    private String monthTitle(int year, int month0) {
        return DateFormat.format("MMMM yyyy", new GregorianCalendar(year, month0, 1).getTime()).toString();
    }

    /** Waits for the title and the grid of the month; its 1st is at the given cell. */
    private void awaitMonth(int year, int month0, int firstCell) throws InterruptedException {
        Button title = calendar.findViewById(R.id.currentMonth);
        // Cell tags are day-month0-year with a zero-based month, so 1 December 2024 is
        // "1-11-2024"; finding the 1st at firstCell shows the grid holds this month and not an
        // earlier load.
        String tag = "1-" + month0 + "-" + year;
        // The count check comes first so the adapter is never asked for a position it does not
        // have yet.
        await(() -> grid.getAdapter().getCount() > firstCell
                && tag.equals(cell(firstCell).findViewById(R.id.calendar_day_gridcell).getTag()));
        assertEquals(monthTitle(year, month0), title.getText().toString());
        // The grid holds whole weeks, so its size is a multiple of 7, for example 35 for five
        // weeks.
        assertEquals(0, grid.getAdapter().getCount() % 7);
    }

    /** Opens the calendar and moves it to December 2024 through the date picker's result. */
    private void openDecember2024() throws Exception {
        calendar = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        grid = calendar.findViewById(R.id.calendar);
        // The current month loads asynchronously after setup, so the grid starts out empty.
        await(() -> grid.getAdapter().getCount() > 0);
        assertEquals(0, grid.getAdapter().getCount() % 7);

        calendar.findViewById(R.id.date_pick_button).performClick();
        // The button starts the picker for a result; building the picker from that same intent
        // gives it the extras the calendar sent.
        ShadowActivity.IntentForResult request = shadowOf(calendar).getNextStartedActivityForResult();
        assertEquals(CalendarPickerActivity.class.getName(), request.intent.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CalendarPickerActivity.class, request.intent).setup().get();
        ((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(2024, 11, 26);
        picker.findViewById(R.id.ok_button).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's tag uses a one-based month, "26-12-2024", while grid cells use zero-based
        // months.
        assertEquals("26-12-2024", shadowOf(picker).getResultIntent().getStringExtra("DATE_TAG"));
        // Delivering the picker's result to the calendar the way the system would is what moves
        // the grid to the picked month.
        shadowOf(calendar).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        // December 2024 begins on a Sunday, so its 1st is at cell 0.
        awaitMonth(2024, 11, 0);
    }

    @Test
    public void pickerMovesGridWithHebrewDatesAndMarks() throws Exception {
        openDecember2024();
        // December 2024 starts on a Sunday: 31 days and 4 days of January make 5 weeks.
        assertEquals(35, grid.getAdapter().getCount());
        int red = calendar.getResources().getColor(android.R.color.holo_red_light);
        // 2 Dec: Rosh Chodesh Kislev (semi-holiday); 3 Dec: a plain Tuesday; 7 Dec: Shabbat;
        // 26 Dec: 25 Kislev, first day of Chanukah.
        assertDay(1, "2", "1 " + calendar.getString(R.string.Kislev), calendar.getResources().getColor(R.color.semiHoliday));
        // 0xFF000000 is opaque black, the text colour of an ordinary weekday.
        assertDay(2, "3", "2 " + calendar.getString(R.string.Kislev), 0xFF000000);
        assertDay(6, "7", "6 " + calendar.getString(R.string.Kislev), red);
        assertDay(25, "26", "25 " + calendar.getString(R.string.Kislev), red);
        // Cell 31 is the first cell after December's 31 days, so it shows 1 January.
        assertEquals("1", ((Button) cell(31).findViewById(R.id.calendar_day_gridcell)).getText().toString());

        // next wraps into January 2025: Wednesday the 1st, led by 29-31 December 2024
        calendar.findViewById(R.id.nextMonth).performClick();
        // 1 January 2025 is a Wednesday, so cells 0 to 2 hold 29 to 31 December and the 1st is at
        // cell 3.
        awaitMonth(2025, 0, 3);
        assertEquals("29", ((Button) cell(0).findViewById(R.id.calendar_day_gridcell)).getText().toString());
        // Leading days keep their own month's zero-based tag, here December 2024.
        assertEquals("29-11-2024", cell(0).findViewById(R.id.calendar_day_gridcell).getTag());
        assertEquals("1-0-2025", cell(3).findViewById(R.id.calendar_day_gridcell).getTag());

        // and previous goes back over the year boundary
        calendar.findViewById(R.id.prevMonth).performClick();
        awaitMonth(2024, 11, 0);
    }

    @Test
    public void overlappingMonthLoadsEachFillTheirOwnMonth() throws Exception {
        openDecember2024();
        // both loads are asked for before either runs in the background
        List<Runnable> loads = new ArrayList<>();
        // Queuing AsyncTask bodies instead of running them lets both clicks ask for their months
        // before either load runs; they then run in click order.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        calendar.findViewById(R.id.nextMonth).performClick();
        calendar.findViewById(R.id.nextMonth).performClick();
        loads.forEach(Runnable::run);
        // February 2025 starts on a Saturday: 6 days of January, 28 days and 1 of March
        awaitMonth(2025, 1, 6);
        // 6 + 28 + 1 = 35 cells, five weeks.
        assertEquals(35, grid.getAdapter().getCount());
    }

    /**
     * Because December starts at cell 0, the position for day d is d - 1.
     */
    private void assertDay(int position, String day, String hebrew, int color) {
        View row = cell(position);
        Button button = row.findViewById(R.id.calendar_day_gridcell);
        assertEquals(day, button.getText().toString());
        assertEquals(hebrew, ((TextView) row.findViewById(R.id.normal_day)).getText().toString());
        assertEquals(color, button.getCurrentTextColor());
    }

    @Test
    public void tapOpensZmanimAndLongPressOpensReminder() throws Exception {
        openDecember2024();
        // Cell 25 is 26 December.
        View button = cell(25).findViewById(R.id.calendar_day_gridcell);
        assertEquals("26", ((Button) button).getText().toString());

        button.performClick();
        Intent zmanim = shadowOf(calendar).getNextStartedActivity();
        assertEquals(ZmanimActivity.class.getName(), zmanim.getComponent().getClassName());
        // The zmanim screen gets the grid's zero-based tag, while the reminder below gets a
        // one-based "26-12-2024".
        assertEquals("26-11-2024", zmanim.getStringExtra("DATE_TAG"));

        button.performLongClick();
        Intent reminder = shadowOf(calendar).getNextStartedActivity();
        assertEquals(CalendarReminderActivity.class.getName(), reminder.getComponent().getClassName());
        assertEquals("26-12-2024", reminder.getStringExtra("DATE_TAG_REMINDER"));
    }
}
