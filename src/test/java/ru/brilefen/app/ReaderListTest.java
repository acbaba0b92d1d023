/*
 * Drives ReaderListActivity under Robolectric, checking the rows each section's list shows and
 * what a tap on a row starts. The helpers share two fields: open() builds a screen from an intent
 * and stores it together with its list, so row(), rowText() and tap() always act on the screen
 * opened last. A tap yields either an intent for another list, which is passed back into open() to
 * go down a level, or an intent for ReaderActivity, which assertReader checks.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReaderListTest {

    private ReaderListActivity screen;
    private ListView list;

    private void open(Intent intent) {
        // Makes a tap that started some other activity fail here, rather than later while the
        // screen is being built.
        assertEquals(ReaderListActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(ReaderListActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.text_reader_menu_list);
    }

    private void open(int section) {
        open(new Intent(RuntimeEnvironment.getApplication(), ReaderListActivity.class).putExtra("ASSET_TAG", section));
    }

    /**
     * Asks the adapter for a new view with no recycled view, so each call reflects the adapter's
     * current data.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private String rowText(int position) {
        return ((TextView) row(position).findViewById(R.id.text)).getText().toString();
    }

    private Intent tap(int position) {
        // The position is passed as both position and id. The started intent is read from the
        // shadow, which gives null if the tap started nothing.
        list.performItemClick(row(position), position, position);
        return shadowOf(screen).getNextStartedActivity();
    }

    private void assertReader(Intent intent, int section, String scrollTo) {
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        // A missing ASSET_TAG reads as 0, and no resource id is 0, so a missing extra fails the
        // comparison.
        assertEquals(section, intent.getIntExtra("ASSET_TAG", 0));
        assertEquals(scrollTo, intent.getStringExtra("SCROLL_TO"));
    }

    @Test
    public void berachotListsBlessingsAndOpensReaderOrAfterFoodList() {
        open(R.string.Berachot);
        String[] items = screen.getResources().getStringArray(R.array.brachot_items);
        assertEquals(items.length, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.Brachotforvariousmitzvot), rowText(0));
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.icon).getVisibility());

        assertReader(tap(5), R.string.Berachot, screen.getString(R.string.Havdala));
        // Row 4 leads to a nested list rather than the reader. The intent it started is opened as
        // the new screen, replacing both screen and list.
        open(tap(4));
        assertEquals(R.string.Brachotafterfood, screen.getIntent().getIntExtra("ASSET_TAG", 0));
        assertEquals(screen.getString(R.string.BirkathaMazon), rowText(0));
        assertReader(tap(0), R.string.Brachotafterfood, screen.getString(R.string.BirkathaMazon));
    }

    @Test
    public void torahOpensBookThenPortion() {
        open(R.string.Torah);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(screen.getString(R.string.Bereshis), rowText(0));
        open(tap(0));
        assertEquals(R.string.Bereshis, screen.getIntent().getIntExtra("ASSET_TAG", 0));
        assertEquals(12, list.getAdapter().getCount());
        assertReader(tap(1), R.string.Bereshis, screen.getString(R.string.Noach));
    }

    @Test
    public void tehilimOpensSubListsAndReader() {
        open(R.string.Tehilim);
        assertReader(tap(4), R.string.Tehilim, screen.getString(R.string.AboutTehilim));
        // The intent from row 0 is kept and opened only at the end, after the month list has
        // replaced the current screen.
        Intent all = tap(0);

        open(tap(1));
        assertEquals(R.string.TehilimMonth, screen.getIntent().getIntExtra("ASSET_TAG", 0));
        assertEquals(30, list.getAdapter().getCount());
        // Position 1 is the second day, so the format gets 2 and the range "10-17". Tapping that
        // row passes the same range text as SCROLL_TO.
        assertEquals(String.format(screen.getString(R.string.TehilimListMonthItems), 2, "10-17"), rowText(1));
        assertReader(tap(1), R.string.TehilimMonth, "10-17");

        // all 150 psalms are generated; a row scrolls to its number
        open(all);
        assertEquals(150, list.getAdapter().getCount());
        assertEquals(String.format(screen.getString(R.string.TehilimListItems), 12), rowText(11));
        // Position 11 is psalm 12 because rows are zero-based. SCROLL_TO carries the number as
        // text.
        assertReader(tap(11), R.string.TehilimAll, "12");
    }
}
