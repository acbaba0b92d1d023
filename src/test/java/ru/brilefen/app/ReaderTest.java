/*
 * Exercises ReaderActivity end to end: which asset it loads for an intent, which scripts it
 * injects into its WebView, and how menus, favourites, language buttons and stored settings change
 * it. ScriptWebView records every loadUrl call so the injected JavaScript can be inspected.
 * assertLoaded compares the last page given to loadDataWithBaseURL with the asset read directly
 * from the app's assets. The open() helper reaches the reader by walking ReaderListActivity
 * screens row by row, as a user would, and settings pass through the "brilefen_app" preferences
 * the app also writes.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.receivers.KidushLevanaLatestAlertReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderTest.ScriptWebView.class)
public class ReaderTest {

    /** Keeps every script the reader injects; ShadowWebView keeps only the last URL. */
    @Implements(WebView.class)
    public static class ScriptWebView extends ShadowWebView {
        /**
         * Each URL is appended before delegating, so the list keeps call order and its last
         * element is the most recent script. pageFinished clears it to isolate one pass.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Tests write Lang and textSize here before opening a reader, and read Lang back after a
     * language button is pressed.
     */
    private final SharedPreferences settings = RuntimeEnvironment.getApplication().getSharedPreferences("brilefen_app", 0);

    @Test
    public void opensPortionOmerAndHalachotTexts() throws Exception {
        // Torah row 0 and then row 1 reach the reader for the second portion of the first book,
        // which is expected in its Russian file.
        assertLoaded("torah/bereshit/noah-rus.html", open(R.string.Torah, 0, 1));
        assertLoaded("alachot/betrothal/alachot_betrothal_engagement.html", open(R.string.Halachot, 6, 0));
        // The intent has no component; reader() sets the class. Without SCROLL_TO the section's
        // own text is opened.
        assertLoaded("sfirat_haomer-rus.html", reader(new Intent().putExtra("ASSET_TAG", R.string.SfiratAOmer)));

        // the home screen's link for Shabbat 18 April 2026 (diaspora), Tazria–Metzora, opens Tazria's file
        String combined = Helpers.getStringResourceByName(new HebrewDateFormatter().formatParsha(
                new JewishCalendar(new GregorianCalendar(2026, 3, 18))), RuntimeEnvironment.getApplication());
        // Helpers.getStringResourceByName turns the library's portion name into the app's string.
        // The test first checks that it resolves to the TazriaMetzora resource and only then uses
        // it as SCROLL_TO.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.TazriaMetzora), combined);
        // Given the combined name, the reader is expected to load the file of the first of the two
        // portions.
        assertLoaded("torah/vaikra/tazria-rus.html",
                reader(new Intent().putExtra("ASSET_TAG", R.string.Torah).putExtra("SCROLL_TO", combined)));
    }

    @Test
    public void kiddushLevanaNotificationOpensTheBlessing() throws Exception {
        // The receiver is run directly with an empty intent. The notification posted under the id
        // R.string.KidushLevanaLatest is fetched, and the intent saved in its PendingIntent is
        // what a tap would start.
        new KidushLevanaLatestAlertReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        Intent tapped = shadowOf(shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class))
                .getNotification(R.string.KidushLevanaLatest).contentIntent).getSavedIntent();
        ReaderActivity reader = Robolectric.buildActivity(ReaderActivity.class, tapped).setup().get();
        assertLoaded("birkat_a_levana-rus.html", reader);
        // This text keeps its language buttons visible, unlike the Hebrew-only service in the next
        // test.
        assertEquals(View.VISIBLE, reader.findViewById(R.id.language_wrapper).getVisibility());
    }

    @Test
    public void hebrewOnlyServiceHidesTheLanguageButtons() throws Exception {
        // Prayer book row 18 opens a text that exists only in Hebrew. The -heb file loads and the
        // language wrapper is GONE.
        ReaderActivity reader = open(R.string.PrayerBook, 18);
        assertLoaded("siddur/19_hodesh_nissan-heb.html", reader);
        assertEquals(View.GONE, reader.findViewById(R.id.language_wrapper).getVisibility());
    }

    @Test
    public void prayerBookServiceListsItsHeadlines() throws Exception {
        ReaderActivity reader = open(R.string.PrayerBook, 0);
        assertLoaded("siddur/01_shaharit-rus.html", reader);

        reader.findViewById(R.id.headline_button).performClick();
        ViewGroup wrapper = reader.findViewById(R.id.inner_wrapper_layout);
        // The headline list is added as the last child of the wrapper, so it is found by index
        // rather than by id.
        ListView headlines = (ListView) wrapper.getChildAt(wrapper.getChildCount() - 1);
        List<String> expected = new ArrayList<>();
        // The expected headlines come from the asset itself: each paragraph with an id of the form
        // line-N and no nested tags, in document order.
        Matcher line = Pattern.compile("<p id=\"line-\\d+\">([^<]*)</p>").matcher(asset("siddur/01_shaharit-rus.html"));
        while (line.find()) {
            expected.add(line.group(1));
        }
        // Without this guard, a pattern that matched nothing would let the equality below pass on
        // two empty lists.
        assertFalse(expected.isEmpty());
        assertEquals(expected, rows(headlines, R.id.header_text));

        // Position 1 scrolls to line-2 because positions are zero-based and line ids are
        // one-based. After the click the list is gone from the wrapper, so indexOfChild gives -1.
        headlines.performItemClick(null, 1, 1);
        assertTrue(lastScript(reader).contains("getElementById(\"line-2\").scrollIntoView()"));
        assertEquals(-1, wrapper.indexOfChild(headlines));
    }

    @Test
    public void blessingListHasItsNumberedMenu() throws Exception {
        ReaderActivity reader = open(R.string.Berachot, 2);
        assertLoaded("brachotforfood.html", reader);

        String[] items = reader.getResources().getStringArray(R.array.brachotforfood_items);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < items.length; i++) {
            // Each row formats a one-based number with the item text; for example, the first row
            // uses 1 and items[0].
            expected.add(String.format(reader.getString(R.string.BrachotListItems), i + 1, items[i]));
        }
        ListView menu = reader.findViewById(R.id.text_reader_menu_list);
        assertEquals(expected, rows(menu, android.R.id.text1));
        assertEquals(View.GONE, reader.findViewById(R.id.favorites_wrapper).getVisibility());

        // Position 2 scrolls to line-3, the same one-off shift as the headlines.
        menu.performItemClick(null, 2, 2);
        assertTrue(lastScript(reader).contains("getElementById(\"line-3\").scrollIntoView()"));
    }

    @Test
    public void tehilimRangeShowsItsChaptersAndAStarIsKeptAsFavourite() throws Exception {
        ReaderActivity reader = open(R.string.Tehilim, 1, 0);
        assertLoaded("tehilim/tehilim-rus.html", reader);
        // Tehilim row 1 and then row 0 open a range. pageFinished replays the reader's
        // page-finished step so that the scripts showing lines can be inspected.
        List<String> scripts = pageFinished(reader);
        for (int i = 1; i <= 9; i++) {
            assertTrue("line-" + i, String.join("\n", scripts).contains("getElementById(\"line-" + i + "\").style.display = \"block\""));
        }
        assertFalse(String.join("\n", scripts).contains("\"line-10\""));
        assertTrue(String.join("\n", scripts).contains("getElementById(\"line-1\").scrollIntoView()"));

        ListView chapters = reader.findViewById(R.id.text_reader_menu_list);
        // The star on position 4 belongs to chapter 5. Its click stores tehilim5 as true and adds
        // one row to the favourites list on the same screen.
        chapters.getAdapter().getView(4, null, chapters).findViewById(R.id.chapter_follow).performClick();
        assertTrue(settings.getBoolean("tehilim5", false));
        assertEquals(1, ((ListView) reader.findViewById(R.id.text_reader_menu_favorites_list)).getAdapter().getCount());

        // A new reader for the same range reads the stored favourite back: one row formatted with
        // 5, and the favourites text hidden.
        ReaderActivity again = open(R.string.Tehilim, 1, 0);
        ListView favourites = again.findViewById(R.id.text_reader_menu_favorites_list);
        assertEquals(List.of(String.format(again.getString(R.string.TehilimChapterList), 5)), rows(favourites, android.R.id.text1));
        assertEquals(View.GONE, again.findViewById(R.id.favorites_text).getVisibility());
    }

    @Test
    public void languageButtonReloadsTheTextInThatLanguage() throws Exception {
        ReaderActivity reader = open(R.string.Berachot, 5);
        assertLoaded("havdala-rus.html", reader);

        // Pressing Hebrew reloads the current text from its -heb file and stores "heb" under Lang.
        // A different text opened afterwards therefore also loads in Hebrew.
        reader.findViewById(R.id.hebrew_button).performClick();
        assertLoaded("havdala-heb.html", reader);
        assertEquals("heb", settings.getString("Lang", null));
        assertLoaded("kadish-heb.html", open(R.string.Berachot, 7));
    }

    @Test
    public void portionWithoutTransliterationOpensInRussian() throws Exception {
        // commit() writes synchronously, so the reader built next sees "trans". This portion has
        // no transliterated file, so it loads in Russian and the transliteration button is GONE.
        settings.edit().putString("Lang", "trans").commit();
        ReaderActivity reader = open(R.string.Torah, 0, 1);
        assertLoaded("torah/bereshit/noah-rus.html", reader);
        assertEquals(View.GONE, reader.findViewById(R.id.translit_button).getVisibility());
    }

    @Test
    public void storedTextSizeSetsTheTextZoom() {
        // Stored size 4 becomes text zoom 150, the same mapping as the 150% label checked in the
        // settings test. The test runs the page-finished step before reading the zoom.
        settings.edit().putInt("textSize", 4).commit();
        ReaderActivity reader = reader(new Intent().putExtra("ASSET_TAG", R.string.SfiratAOmer));
        pageFinished(reader);
        assertEquals(150, webView(reader).getSettings().getTextZoom());
    }

    @Test
    public void editorOpensFromTheRightDrawer() throws Exception {
        Activity list = Robolectric.buildActivity(ReaderListActivity.class,
                new Intent().putExtra("ASSET_TAG", R.string.PrayerBook)).setup().get();
        // The editor action on the list screen starts WebViewActivity, which is then built from
        // that very intent and must load editor.html.
        list.findViewById(R.id.editor_action).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());

        Activity editor = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertLoaded("editor.html", editor);
    }

    // Opens the section's list and taps the given rows, through nested lists, up to the reader.
    private ReaderActivity open(int section, int... rows) {
        // Each pass builds a list screen from the current intent, taps one row, and replaces the
        // intent with whatever that tap started.
        Intent intent = new Intent().putExtra("ASSET_TAG", section);
        for (int row : rows) {
            Activity list = Robolectric.buildActivity(ReaderListActivity.class, intent).setup().get();
            ListView listView = list.findViewById(R.id.text_reader_menu_list);
            listView.performItemClick(null, row, row);
            intent = shadowOf(list).getNextStartedActivity();
        }
        // After the last tap, the intent must target ReaderActivity; otherwise the walk stopped at
        // a list.
        assertEquals(ReaderActivity.class.getName(), intent.getComponent().getClassName());
        return reader(intent);
    }

    private ReaderActivity reader(Intent intent) {
        // setClass gives component-less intents their target. An intent that already names
        // ReaderActivity is left pointing at the same class.
        intent.setClass(RuntimeEnvironment.getApplication(), ReaderActivity.class);
        return Robolectric.buildActivity(ReaderActivity.class, intent).setup().get();
    }

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.reader_view);
    }

    private static ScriptWebView shadow(Activity activity) {
        return Shadow.extract(webView(activity));
    }

    private static String lastScript(Activity activity) {
        List<String> urls = shadow(activity).urls;
        // The list must hold at least one script; on an empty list the index is -1 and get throws.
        return urls.get(urls.size() - 1);
    }

    // Runs the reader's own page-finished step and gives the scripts it injected.
    private static List<String> pageFinished(Activity activity) {
        ScriptWebView web = shadow(activity);
        // Clearing first makes the returned live list hold only what this onPageFinished call
        // injects.
        web.urls.clear();
        // The reader's own WebViewClient is called directly with the asset root as the URL.
        web.getWebViewClient().onPageFinished(webView(activity), "file:///android_asset/");
        return web.urls;
    }

    private static void assertLoaded(String path, Activity activity) throws Exception {
        // The whole page string must equal the asset, and the base URL must be the asset root.
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(webView(activity)).getLastLoadDataWithBaseURL();
        assertEquals("file:///android_asset/", page.baseUrl);
        assertEquals(asset(path), page.data);
    }

    private static String asset(String path) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            // The asset is read fully and decoded as UTF-8; try-with-resources closes the stream.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> rows(ListView list, int textId) {
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row's view is built new and its text is read from the given id, giving one
            // string per adapter position, in order.
            rows.add(((TextView) adapter.getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return rows;
    }
}
