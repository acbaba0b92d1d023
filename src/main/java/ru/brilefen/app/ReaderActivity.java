/*
 * Opens one HTML text from the app's assets in a WebView and fits it to the reader's settings and
 * to today's Jewish calendar date. onCreate reads a section id (assetTag) and a title or line
 * reference (scrollTo) from the intent or from saved state. A large switch maps these to an asset
 * path and a language suffix, a side menu of numbered entries or of 150 starred entries is built,
 * and showText then loads the page. Every later change to the page is made by loading javascript:
 * URLs. That is why the WebViewClient's onPageFinished applies the saved colour and text size,
 * reveals and scrolls to the requested lines, and shows or hides the calendar-dependent blocks.
 * The language and colour buttons reload or restyle the same page and save the choice in the
 * shared settings.
 */
package ru.brilefen.app;

import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import ru.brilefen.app.adapters.HeadersListAdapter;
import ru.brilefen.app.adapters.ReaderMenuListAdapter;
import ru.brilefen.app.items.HeaderItem;
import ru.brilefen.app.items.ReaderListItem;

/**
 * Reader screen built on BaseActivity. The base class supplies settings, transButton, BASE_URL,
 * getHTMLDataBuffer and the locale helpers used below. This class overrides changeTextSize,
 * changeColor and ShortCutOnClick so that those controls act on the page inside the WebView rather
 * than on native views.
 */
public class ReaderActivity extends  BaseActivity

{

    /**
     * Labels of the numbered side-menu entries, each formatted from formatRes with its 1-based
     * position and the array text. It is filled only when onCreate ends with a positive arrayInt,
     * and it stays empty while the starred list is in use.
     */
    private List<String> myArrayList    = new ArrayList<>();
    private WebView webView;
    /**
     * String resource id of the section being read, passed as the intent extra ASSET_TAG. It
     * serves both as the toolbar title and as the switch key in onCreate. It is 0 when there are
     * no extras, and 0 skips the whole loading block, so no text is shown.
     */
    private int assetTag;
    /**
     * Holds one of two kinds of value. It can be a localized title, which the switch compares with
     * string resources to choose the asset file. If it contains a digit, it is also a line
     * reference that onPageFinished parses to reveal and scroll to lines. It may be null, because
     * Bundle.getString returns null for a missing key, so most branches test it for null before
     * comparing.
     */
    private String scrollTo = "";
    /**
     * Model for the starred list of 150 entries, where index i-1 holds the entry with id i.
     * updateFavorites replaces entries by index, so the list must already hold all 150 entries
     * before it runs.
     */
    private List<ReaderListItem> readerListItems = new ArrayList<>();
    /**
     * Asset path without a language suffix or the .html extension, e.g. tehilim/tehilim. It stays
     * empty when no title matches, and showText then loads nothing into the WebView.
     */
    private String assetFileName = "";
    /**
     * Adapter of the main side menu. updateFavorites calls notifyDataSetChanged on it, so it must
     * be created before updateFavorites is first called.
     */
    private ReaderMenuListAdapter readerMenuListAdapter = null;
    /**
     * Button that toggles the headings overlay. Only some prayer-book entries make it visible.
     * showText installs its click listener only if the button is visible at that moment, so its
     * visibility must be set before showText runs.
     */
    private ImageView headlineButton;
    /**
     * Headings overlay built in code rather than from the layout. Each headline tap adds it to
     * wrapperLayout or removes it. Choosing a heading or switching language removes it again.
     */
    private ListView menuListView;
    /**
     * Container that hosts the headings overlay and supplies the measured width and height used to
     * size and place it.
     */
    private RelativeLayout wrapperLayout;


    /**
     * Runs in a fixed order. Views are looked up, assetTag and scrollTo are restored, and the
     * WebView and its client are configured. The switch then picks the asset and the menu, and
     * only after that does showText start loading. Because the client is installed before the
     * load, onPageFinished is sure to apply settings and reveal lines for the first page.
     */
    @Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        initLocale();
		setContentView(R.layout.activity_reader);

        // Assigns drawer views to fields that the base class declares, so its drawer handling
        // works on this layout.
        drawerLayout = findViewById(R.id.leftDrawerLayout);
        rightDrawerLayout = findViewById(R.id.right_drawer_layout);

        Toolbar mActionBarToolbar = findViewById(R.id.action_bar);
        // The toolbar's navigation icon closes the reader, the same as the home item handled in
        // onOptionsItemSelected.
        mActionBarToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
               finish();
            }
        });
        headlineButton = findViewById(R.id.headline_button);

        // Created here rather than inflated from the layout, so it exists before any headline tap
        // and can be attached and detached repeatedly.
        menuListView = new ListView(this);

        wrapperLayout = findViewById(R.id.inner_wrapper_layout);
        init();

        final LinearLayout langWrapper = findViewById(R.id.language_wrapper);


        // A fresh start reads the intent extras. A recreated activity reads the values stored by
        // onSaveInstanceState, so after rotation the same text and position are used. getInt
        // returns 0 for a missing key, which later turns off all loading.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                assetTag = 0;
            } else {
                assetTag = extras.getInt("ASSET_TAG");
                scrollTo = extras.getString("SCROLL_TO");
            }
        } else {
            assetTag = savedInstanceState.getInt("ASSET_TAG");
            scrollTo = savedInstanceState.getString("SCROLL_TO");
        }
        webView = findViewById(R.id.reader_view);
        // API 19 and above render the WebView with a hardware layer; older versions use a software
        // layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // JavaScript must stay enabled, because showTextParts, loadElements, hideElements,
        // scrollTo and changeColor all work by loading javascript: URLs into this view.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.setWebChromeClient(new WebChromeClient());
        // Progress is shown from page start until the end of onPageFinished. Every adjustment to
        // the page waits for onPageFinished, because the injected scripts need the loaded
        // document.
        webView.setWebViewClient(new WebViewClient()
        {
            public void onPageStarted(WebView view, String url, Bitmap favicon)
            {
                super.onPageStarted(view, url, favicon);
                setProgress(true);
            }
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);

                // Applied after every load, not only once, because each load replaces the document
                // and drops any style that earlier scripts set on the previous one.
                String backgroundColor = settings.getString("background", "white"); // in case when color does not set it will be white
                changeColor( backgroundColor );


                // The stored value is an index from 0 to 5, which changeTextSize turns into a zoom
                // percentage.
                int textSize = settings.getInt("textSize", 2);  // size (2) is default
                changeTextSize(textSize);

                // Only a value that contains a digit is treated as a line reference. A plain
                // title, such as a portion name, skips this block, so the page stays at its top
                // and only the calendar blocks are revealed.
                if (scrollTo != null && !scrollTo.equals("") && scrollTo.matches(".*[0-9].*"))
                {
                    // Worked examples: 3-7 splits into 3 and 7, idTag is 3, and line-3 through
                    // line-7 are shown. 5: 2 gives idTag 5-2, and only line-5-2 is shown. The
                    // colon and space in the first part become a dash to match the element ids.
                    String[] splitStr = scrollTo.split("-");
                    String idTag = splitStr[0].replace(": ", "-");
                    showTextParts("line-" + idTag);
                    if (splitStr.length > 1) {
                        // firstLine is idTag up to its first dash, so for 12: 3-5 idTag is 12-3
                        // and firstLine is 12. Integer.parseInt throws NumberFormatException if
                        // either part is not a plain number.
                        int firstLine =  Integer.parseInt(idTag.replaceAll("-.*", ""));
                        int lastLine = Integer.parseInt(splitStr[1]);
                        // A range is revealed only when the end is above the start. For 12: 3-5
                        // the end 5 is below 12, so besides line-12-3 only line-12 is shown.
                        if (lastLine > firstLine) {
                            for(int i=firstLine; i<=lastLine; i++) {
                                showTextParts("line-" + i );
                            }
                        }
                        else {
                            showTextParts("line-" + firstLine);
                        }
                    }
                    // Scrolling comes after the reveals, because an element still hidden with
                    // display none has no position on the page to scroll to.
                    scrollTo("line-" + idTag);
                }
                // Calendar-dependent blocks are revealed on every load, whether or not a line
                // reference was given.
                showTextParts();
                setProgress(false);
            }
        });


        // Everything that selects and loads a text depends on a positive section id. With 0 the
        // activity shows its layout with an empty WebView and no menu adapter.
        if (assetTag > 0)
        {
            // setTitle(int) resolves the section id as a string resource, so the section's own
            // label becomes the title.
            mActionBarToolbar.setTitle(assetTag);
            // Reads the saved reading language, defaulting to rus, and passes it to changeLang
            // before the switch adjusts it for each section.
            String lang = settings.getString("Lang", "rus");
            changeLang(lang);
            // language of the loaded text, format of the menu items and the array of menu items (0 means the numbered star list)
            String textLang = "";
            // With these defaults, a numbered menu is built from empty_items. Setting arrayInt to
            // 0 selects the starred list of 150 entries instead. formatRes is the format string
            // for the numbered labels.
            int formatRes = 0;
            int arrayInt = R.array.empty_items;
            // The cases set assetFileName, mostly by matching scrollTo. They also decide whether
            // the language selector and the transliteration button are shown, and set textLang,
            // the suffix that showText appends to the file name. A case that leaves textLang empty
            // loads a file with no language suffix.
            switch (assetTag) {

                // Torah sections compare scrollTo with the localized name of each portion.
                // Combined portions reuse the file of their first portion; for example,
                // VayakhelPekudei and Vayakhel both load torah/shmot/vayakhel. A title with no
                // match leaves assetFileName empty.
                case R.string.Torah :
                case R.string.Bereshis:
                case R.string.Shemos:
                case R.string.Vayikra:
                case R.string.Bamidbar:
                case R.string.Devarim:
                    // The language selector is shown, but transliteration is not offered for these
                    // texts.
                    langWrapper.setVisibility(View.VISIBLE);
                    transButton.setVisibility(View.GONE); // no transliteration
                    if (scrollTo != null) {
                        if (scrollTo.equals(getLocaleStringResource(R.string.Bereshis))) {
                            assetFileName = "torah/bereshit/bereshit";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Noach))) {
                            assetFileName = "torah/bereshit/noah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.LechLecha))) {
                            assetFileName = "torah/bereshit/leh";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayera))) {
                            assetFileName = "torah/bereshit/vaera";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.ChayeiSara))) {
                            assetFileName = "torah/bereshit/haejSara";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Toldos))) {
                            assetFileName = "torah/bereshit/toldot";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayetzei))) {
                            assetFileName = "torah/bereshit/vaece";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayishlach))) {
                            assetFileName = "torah/bereshit/vaishlah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayeshev))) {
                            assetFileName = "torah/bereshit/vaeshev";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Miketz))) {
                            assetFileName = "torah/bereshit/mikec";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayigash))) {
                            assetFileName = "torah/bereshit/vaigash";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayechi))) {
                            assetFileName = "torah/bereshit/vaehi";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shemos))) {
                            assetFileName = "torah/shmot/shmot";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vaera))) {
                            assetFileName = "torah/shmot/voeyro";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Bo))) {
                            assetFileName = "torah/shmot/boy";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Beshalach))) {
                            assetFileName = "torah/shmot/beshalach";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Yisro))) {
                            assetFileName = "torah/shmot/yisroy";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Mishpatim))) {
                            assetFileName = "torah/shmot/mishpotim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Terumah))) {
                            assetFileName = "torah/shmot/trumo";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Tetzaveh))) {
                            assetFileName = "torah/shmot/tetzave";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.KiSisa))) {
                            assetFileName = "torah/shmot/tiso";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayakhel))) {
                            assetFileName = "torah/shmot/vayakhel";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.VayakhelPekudei))) {
                            assetFileName = "torah/shmot/vayakhel";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Pekudei))) {
                            assetFileName = "torah/shmot/pkudey";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayikra))) {
                            assetFileName = "torah/vaikra/vaikra";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Tzav))) {
                            assetFileName = "torah/vaikra/tzav";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shmini))) {
                            assetFileName = "torah/vaikra/shmini";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.TazriaMetzora))) {
                            assetFileName = "torah/vaikra/tazria";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Tazria))) {
                            assetFileName = "torah/vaikra/tazria";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Metzora))) {
                            assetFileName = "torah/vaikra/metzoyro";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.AchreiMosKedoshim))) {
                            assetFileName = "torah/vaikra/acharey";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.AchreiMos))) {
                            assetFileName = "torah/vaikra/acharey";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Kedoshim))) {
                            assetFileName = "torah/vaikra/kdoyshim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Emor))) {
                            assetFileName = "torah/vaikra/emoyr";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BeharBechukosai))) {
                            assetFileName = "torah/vaikra/behar";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Behar))) {
                            assetFileName = "torah/vaikra/behar";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Bechukosai))) {
                            assetFileName = "torah/vaikra/bechukoysay";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Bamidbar))) {
                            assetFileName = "torah/bemidbar/bemidbar";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Nasso))) {
                            assetFileName = "torah/bemidbar/nosoy";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Behaaloscha))) {
                            assetFileName = "torah/bemidbar/behaaloyscho";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shlach))) {
                            assetFileName = "torah/bemidbar/shlach";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Korach))) {
                            assetFileName = "torah/bemidbar/koyrach";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.ChukasBalak))) {
                            assetFileName = "torah/bemidbar/chukas";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Chukas))) {
                            assetFileName = "torah/bemidbar/chukas";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Balak))) {
                            assetFileName = "torah/bemidbar/bolok";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Pinchas))) {
                            assetFileName = "torah/bemidbar/pinchas";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.MatosMasei))) {
                            assetFileName = "torah/bemidbar/matoys";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Matos))) {
                            assetFileName = "torah/bemidbar/matoys";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Masei))) {
                            assetFileName = "torah/bemidbar/masey";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Devarim))) {
                            assetFileName = "torah/dvarim/dvarim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vaeschanan))) {
                            assetFileName = "torah/dvarim/voeschanan";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Eikev))) {
                            assetFileName = "torah/dvarim/ekev";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Reeh))) {
                            assetFileName = "torah/dvarim/reey";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shoftim))) {
                            assetFileName = "torah/dvarim/shoyftim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.KiSeitzei))) {
                            assetFileName = "torah/dvarim/teytzey";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.KiSavo))) {
                            assetFileName = "torah/dvarim/tovoy";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.NitzavimVayeilech))) {
                            assetFileName = "torah/dvarim/nitzovim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Nitzavim))) {
                            assetFileName = "torah/dvarim/nitzovim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayeilech))) {
                            assetFileName = "torah/dvarim/vayelech";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.HaAzinu))) {
                            assetFileName = "torah/dvarim/haazinu";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.VeZosHaBrocho))) {
                            assetFileName = "torah/dvarim/brocho";
                        }
                    }

                    // no transliteration, Russian is shown instead
                    textLang = lang.equals("trans") ? "rus" : lang;
                    break;

                // Midrash texts offer no language choice. The selector is hidden, and heb and
                // trans are replaced by rus. For three of the books the opening matches the
                // m-prefixed title, and some portions have a second file, such as Noach2.
                case R.string.Midrash :
                case R.string.mBereshis:
                case R.string.mShemos:
                case R.string.mVaikra:
                case R.string.mBemidbar:
                case R.string.mDvarim:
                    langWrapper.setVisibility(View.GONE);
                    transButton.setVisibility(View.GONE); // no transliteration
                    if (scrollTo != null) {
                        if (scrollTo.equals(getLocaleStringResource(R.string.Bereshis))) {
                            assetFileName = "midrash/bereshit/m-bereshit";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Noach))) {
                            assetFileName = "midrash/bereshit/m-noah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Noach2))) {
                            assetFileName = "midrash/bereshit/m-noah2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.LechLecha))) {
                            assetFileName = "midrash/bereshit/m-leh";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.LechLecha2))) {
                            assetFileName = "midrash/bereshit/m-leh2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayera))) {
                            assetFileName = "midrash/bereshit/m-vaera";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.ChayeiSara))) {
                            assetFileName = "midrash/bereshit/m-haejSara";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.ChayeiSara2))) {
                            assetFileName = "midrash/bereshit/m-haejSara2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Toldos))) {
                            assetFileName = "midrash/bereshit/m-toldot";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayetzei))) {
                            assetFileName = "midrash/bereshit/m-vaece";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayishlach))) {
                            assetFileName = "midrash/bereshit/m-vaishlah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayeshev))) {
                            assetFileName = "midrash/bereshit/m-vaeshev";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Miketz))) {
                            assetFileName = "midrash/bereshit/m-mikec";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Miketz2))) {
                            assetFileName = "midrash/bereshit/m-mikec2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayigash))) {
                            assetFileName = "midrash/bereshit/m-vaigash";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayechi))) {
                            assetFileName = "midrash/bereshit/m-vaehi";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shemos))) {
                            assetFileName = "midrash/shmot/m-shmot";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vaera))) {
                            assetFileName = "midrash/shmot/m-vaera2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Bo))) {
                            assetFileName = "midrash/shmot/m-bo";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Beshalach))) {
                            assetFileName = "midrash/shmot/m-beshalah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Yisro))) {
                            assetFileName = "midrash/shmot/m-itro";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Mishpatim))) {
                            assetFileName = "midrash/shmot/m-mishpatim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Terumah))) {
                            assetFileName = "midrash/shmot/m-truma";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Tetzaveh))) {
                            assetFileName = "midrash/shmot/m-tetzave";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.KiSisa))) {
                            assetFileName = "midrash/shmot/m-kitisa";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayakhel))) {
                            assetFileName = "midrash/shmot/m-vayakel";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.VayakhelPekudei))) {
                            assetFileName = "midrash/shmot/m-vayakel2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Pekudei))) {
                            assetFileName = "midrash/shmot/m-pkudey";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.mBemidbar))) {
                            assetFileName = "midrash/bemidbar/m-bemidbar";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Nasso))) {
                            assetFileName = "midrash/bemidbar/m-naso";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Behaaloscha))) {
                            assetFileName = "midrash/bemidbar/m-behaletah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shlach))) {
                            assetFileName = "midrash/bemidbar/m-shlah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Korach))) {
                            assetFileName = "midrash/bemidbar/m-korah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Chukas))) {
                            assetFileName = "midrash/bemidbar/m-hukat";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Balak))) {
                            assetFileName = "midrash/bemidbar/m-balak";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Pinchas))) {
                            assetFileName = "midrash/bemidbar/m-pinhas";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Matos))) {
                            assetFileName = "midrash/bemidbar/m-matot";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Masei))) {
                            assetFileName = "midrash/bemidbar/m-masay";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.mDvarim))) {
                            assetFileName = "midrash/dvarim/m-dvarim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vaeschanan))) {
                            assetFileName = "midrash/dvarim/m-vaethanan";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Eikev))) {
                            assetFileName = "midrash/dvarim/m-eikev";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Eikev2))) {
                            assetFileName = "midrash/dvarim/m-eikev2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Reeh))) {
                            assetFileName = "midrash/dvarim/m-rea";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Reeh2))) {
                            assetFileName = "midrash/dvarim/m-rea2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shoftim))) {
                            assetFileName = "midrash/dvarim/m-shoftim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shoftim2))) {
                            assetFileName = "midrash/dvarim/m-shoftim2";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.KiSeitzei))) {
                            assetFileName = "midrash/dvarim/m-ki-tece";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.KiSavo))) {
                            assetFileName = "midrash/dvarim/m-ki-tavo";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Nitzavim))) {
                            assetFileName = "midrash/dvarim/m-nitzavim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Vayeilech))) {
                            assetFileName = "midrash/dvarim/m-vayeilech";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.HaAzinu))) {
                            assetFileName = "midrash/dvarim/m-aazinu";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.VezosHaBrocho))) {
                            assetFileName = "midrash/dvarim/m-vezotAbraha";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.mVaikra))) {
                            assetFileName = "midrash/vaikra/m-vaikra";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Tzav))) {
                            assetFileName = "midrash/vaikra/m-tzav";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Shmini))) {
                            assetFileName = "midrash/vaikra/m-shmini";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Tazria))) {
                            assetFileName = "midrash/vaikra/m-tazriy";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Metzora))) {
                            assetFileName = "midrash/vaikra/m-metzor";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.AchreiMos))) {
                            assetFileName = "midrash/vaikra/m-ahareyAmot";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Kedoshim))) {
                            assetFileName = "midrash/vaikra/m-kdoshim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Emor))) {
                            assetFileName = "midrash/vaikra/m-emor";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Behar))) {
                            assetFileName = "midrash/vaikra/m-behar";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Bechukosai))) {
                            assetFileName = "midrash/vaikra/m-behukotay";
                        }
                    }
                    // Trace: a stored heb or trans gives rus, a stored rus stays rus, and any
                    // other stored value passes through unchanged.
                    textLang = (lang.equals("trans") || lang.equals("heb")) ? "rus" : lang;
                    break;

                // Halachot shows the selector only when there is no title. With any title the
                // selector is hidden again and the single file alachot/Dereh is loaded, whatever
                // the title says. textLang stays empty, so no suffix is added.
                case R.string.Halachot:
                    langWrapper.setVisibility(View.VISIBLE);
                    transButton.setVisibility(View.GONE); // no transliteration

                    if (scrollTo != null) {
                        langWrapper.setVisibility(View.GONE); // no language
                       assetFileName = "alachot/Dereh";
                    }
                    break;
                // The text is found by searching a resource array rather than by a fixed chain of
                // comparisons. The file name is the resource entry name of the matched string, and
                // textLang stays empty, so no suffix is added.
                case R.string.TorahWisdom:
                    langWrapper.setVisibility(View.GONE);
                    if (scrollTo != null) {
                        // Finds the array entry whose localized text equals scrollTo, ignoring
                        // case. Resource ids are never 0, so a resourceId of 0 means no match.
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.torah_wizdom_items);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            // getResourceEntryName returns the bare name of the resource, so a
                            // matched entry named abc loads wisdom/abc.html.
                            assetFileName = "wisdom/" + getResources().getResourceEntryName(resourceId);
                        }
                        // The TypedArray is recycled as soon as its ids have been read, and it is
                        // not used after that.
                        scrollToList.recycle();
                    }
                    break;
                // Psalms: the full book loads with the starred list of 150 entries (arrayInt 0).
                // Each side text matched below switches instead to the empty numbered menu and
                // loads its own file.
                case R.string.Tehilim:
                case R.string.TehilimAll:
                case R.string.TehilimWeek:
                case R.string.TehilimMonth:
                    assetFileName = "tehilim/tehilim";
                    formatRes = R.string.TehilimListItems;
                    langWrapper.setVisibility(View.VISIBLE);
                    arrayInt = 0;
                    if (scrollTo != null) {
                        // This check is a separate if, not part of the chain below. For the About
                        // title it sets lang to rus; the chain then finds no other match, and its
                        // final else sets textLang to that rus.
                        if (scrollTo.equals(getLocaleStringResource(R.string.AboutTehilim))) {
                            assetFileName = "tehilim/about_tehilim";
                            langWrapper.setVisibility(View.GONE);
                            lang = "rus";
                            arrayInt = R.array.empty_items;
                        }
                        // Prayers said around the reading keep the stored language but replace
                        // transliteration with Russian, and the transliteration button is hidden.
                        if (scrollTo.equals(getLocaleStringResource(R.string.TehilimAfterReading))) {
                            assetFileName = "tehilim/prayer_after_tehilim";
                            textLang = lang.equals("trans") ? "rus" : lang;
                            langWrapper.setVisibility(View.VISIBLE);
                            transButton.setVisibility(View.GONE); // no transliteration
                            arrayInt = R.array.empty_items;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.TehilimSgulot))) {
                            // The segulot text uses a fixed rus suffix, so the language selector
                            // is hidden.
                            assetFileName = "tehilim/sgulot_tehilim";
                            langWrapper.setVisibility(View.GONE);
                            textLang = "rus";
                            arrayInt = R.array.empty_items;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.TehilimBeforeReading))) {
                            assetFileName = "tehilim/prayer_before_tehilim";
                            textLang = lang.equals("trans") ? "rus" : lang;
                            langWrapper.setVisibility(View.VISIBLE);
                            transButton.setVisibility(View.GONE); // no transliteration
                            arrayInt = R.array.empty_items;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.TehilimBeforeReadingBooks))) {
                            assetFileName = "tehilim/prayer_before_books_tehilim";
                            textLang = lang.equals("trans") ? "rus" : lang;
                            langWrapper.setVisibility(View.VISIBLE);
                            transButton.setVisibility(View.GONE); // no transliteration
                            arrayInt = R.array.empty_items;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.TehilimAfterReading))) {
                            assetFileName = "tehilim/prayer_after_tehilim";
                            textLang = lang.equals("trans") ? "rus" : lang;
                            langWrapper.setVisibility(View.VISIBLE);
                            transButton.setVisibility(View.GONE); // no transliteration
                            arrayInt = R.array.empty_items;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.TehilimAfterReadingBooks))) {
                            assetFileName = "tehilim/prayer_after_books_tehilim";
                            textLang = lang.equals("trans") ? "rus" : lang;
                            langWrapper.setVisibility(View.VISIBLE);
                            transButton.setVisibility(View.GONE); // no transliteration
                            arrayInt = R.array.empty_items;
                        } else {
                            // Any other title, such as a line reference like 3-7, keeps the full
                            // book, the starred list and the stored language.
                            textLang = lang;
                        }
                    } else {
                        textLang = lang;
                    }
                    break;

                // The main Tikkun text keeps arrayInt at empty_items, so its menu is the empty
                // numbered list. A title that matches none of the three texts loads nothing and
                // shows the starred list.
                case R.string.TikunHaKlali:
                    formatRes = R.string.BrachotListItems;
                    if (scrollTo != null) {
                        if (scrollTo.equals(getLocaleStringResource(R.string.TikunHaKlali))) {
                            assetFileName = "tehilim/tikun_haklali/tikun_haklali";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.AboutTikkunhaKlali))) {
                            assetFileName = "tehilim/tikun_haklali/about_tikun_haklali";
                            textLang = (lang.equals("trans") || lang.equals("heb")) ? "rus" : lang;
                            langWrapper.setVisibility(View.GONE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.PrayerAfterTikkunhaKlali))) {
                            assetFileName = "tehilim/tikun_haklali/prayer_after_tikun_haklali";
                            textLang = lang.equals("trans") ? "rus" : lang;
                            langWrapper.setVisibility(View.VISIBLE);
                            transButton.setVisibility(View.GONE); // no transliteration
                        } else {
                            arrayInt = 0;
                        }
                    } else {
                        arrayInt = 0;
                    }
                    break;

                // The four blessing categories set arrayInt to their own arrays, so the menu lists
                // their entries numbered with BrachotListItems. textLang stays empty for them, so
                // Brachotforfood loads brachotforfood.html with no suffix. The single texts below
                // keep the empty menu and use the stored language.
                case R.string.Berachot:
                    formatRes = R.string.BrachotListItems;
                    if (scrollTo != null) {
                        if (scrollTo.equals(getLocaleStringResource(R.string.Brachotforvariousmitzvot))) {
                            arrayInt = R.array.brachotforvariousmitzvot_items;
                            assetFileName = "brachotforvariousmitzvot";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Brachotforsmells))) {
                            arrayInt = R.array.brachotforsmells_items;
                            assetFileName = "brachotforsmells";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Brachotforfood))) {
                            arrayInt = R.array.brachotforfood_items;
                            assetFileName = "brachotforfood";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Brachotofgratitude))) {
                            arrayInt = R.array.brachotofgratitude_items;
                            assetFileName = "brachotofgratitude";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Havdala))) {
                            assetFileName = "havdala";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BirkathaDerech))) {
                            assetFileName = "tfila_haderech";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Kadish))) {
                            assetFileName = "kadish";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BirkathaLevana))) {
                            assetFileName = "birkat_a_levana";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BlessingForLightingCandles))) {
                            assetFileName = "BlessingForLightingCandles";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.TwentySixIyar))) {
                            assetFileName = "brachot26iyar";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else {
                            // An unmatched title falls back to the starred list, with no file
                            // loaded.
                            arrayInt = 0;
                        }
                    } else {
                        arrayInt = 0;
                    }
                    break;

                // Siddur parts use the stored language, which is set before the chain. Parts with
                // headings show headlineButton. Three parts hide the selector and force heb
                // instead.
                case R.string.PrayerBook:
                    langWrapper.setVisibility(View.VISIBLE);
                    textLang = lang;
                    if (scrollTo != null) {
                        if (scrollTo.equals(getLocaleStringResource(R.string.Shacharit))) {
                            assetFileName = "siddur/01_shaharit";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.TosefetShacharit))) {
                            assetFileName = "siddur/02_tosefet_shaharit";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Mincha))) {
                            assetFileName = "siddur/03_minha";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Aravit))) {
                            assetFileName = "siddur/04_aravit";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.SfiratAOmer))) {
                            assetFileName = "siddur/05_sfirat_a_omer";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BirkathaLevana))) {
                            assetFileName = "siddur/06_birkat_a_levana";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.ShmaAlMita))) {
                            assetFileName = "siddur/07_shma_al_mita";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BirkathaMazon))) {
                            assetFileName = "siddur/08_birkat_a_mazon";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BirkatMoeyinShalosh))) {
                            assetFileName = "siddur/09_birkat_mein_shalosh";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BrachotHaNehenin))) {
                            assetFileName = "siddur/10_brachot_ha_nehenin";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BirkotHaSheva))) {
                            assetFileName = "siddur/11_birkot_a_shevah";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.ShacharitLeRoshChodesh))) {
                            assetFileName = "siddur/12_shaharit_le_rosh_hodesh";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.MusafShaloshRegalim))) {
                            assetFileName = "siddur/13_musaf_shalosh_regalim";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.EruvTavshilin))) {
                            assetFileName = "siddur/14_eruv_tavshilin";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.AdlakatNerot))) {
                            assetFileName = "siddur/15_adlakat_nerot";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.HavdalaVeSeudaReviit))) {
                            assetFileName = "siddur/16_havdala_ve_seuda_reviit";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Chanukah))) {
                            assetFileName = "siddur/17_hanuka";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Purim))) {
                            assetFileName = "siddur/18_purim";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.ChodeshNissan))) {
                            // textLang is overwritten to heb after the stored language was set
                            // above, so this file loads with the heb suffix whatever the user
                            // chose.
                            assetFileName = "siddur/19_hodesh_nissan";
                            langWrapper.setVisibility(View.GONE);
                            headlineButton.setVisibility(View.VISIBLE);
                            textLang = "heb";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BrachotUTfilotShonot))) {
                            assetFileName = "siddur/20_brachot_u_tfilot_shonot";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Avelut))) {
                            assetFileName = "siddur/21_avelut";
                            headlineButton.setVisibility(View.VISIBLE);
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Slichot))) {
                            assetFileName = "siddur/22_slihot_le_4_taaniot";
                            langWrapper.setVisibility(View.GONE);
                            headlineButton.setVisibility(View.VISIBLE);
                            textLang = "heb";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.KriatToraLeTaanitZibur))) {
                            assetFileName = "siddur/23_kriat_tora_le_taanit_zibur";
                            langWrapper.setVisibility(View.GONE);
                            textLang = "heb";
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.Selichot))) {
                            assetFileName = "siddur/selihot";
                            headlineButton.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                    // Blessings after food: three texts in the stored language. Any other title
                    // loads nothing and shows the starred list.
                    case R.string.Brachotafterfood:
                        formatRes = R.string.BrachotListItems;
                        if (scrollTo.equals(getLocaleStringResource(R.string.BirkathaMazon))) {
                            assetFileName = "birkathamazon";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BirkatMoeyinShalosh))) {
                            assetFileName = "birkatmoeyin";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else if (scrollTo.equals(getLocaleStringResource(R.string.BrachaBoreNeshafot))) {
                            assetFileName = "boreneshamot";
                            langWrapper.setVisibility(View.VISIBLE);
                            textLang = lang;
                        } else {
                            arrayInt = 0;
                        }
                        break;

                    // Segulot use the same array lookup as the wisdom texts. textLang is set only
                    // on a match, with transliteration replaced by Russian; without a match
                    // nothing is loaded.
                    case R.string.Segulot:
                    langWrapper.setVisibility(View.VISIBLE);
                    transButton.setVisibility(View.GONE); // no transliteration
                    if (scrollTo != null) {
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.segulot_items);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            assetFileName = "segulot/" + getResources().getResourceEntryName(resourceId);
                            textLang = lang.equals("trans") ? "rus" : lang;
                        }
                        scrollToList.recycle();
                    }
                    break;

                // Kiddush Levana notifications open the blessing itself.
                case R.string.BirkathaLevana:
                    langWrapper.setVisibility(View.VISIBLE);
                    assetFileName = "birkat_a_levana";
                    textLang = lang;
                    break;

                // The Omer count loads a single file. showTextParts later reveals the element
                // whose id is the current day's number.
                case R.string.SfiratAOmer:
                    langWrapper.setVisibility(View.VISIBLE);
                    assetFileName = "sfirat_haomer";
                    textLang = lang;
                    break;


                // The halachot groups from here on share one pattern. Each searches its own
                // resource array for the title, loads its folder plus the entry name, hides the
                // selector and leaves textLang empty. So a match named abc here loads
                // alachot/betrothal/abc.html.
                case R.string.AlachotBetrothal:
                    langWrapper.setVisibility(View.GONE);
                    if (scrollTo != null) {
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.alachot_betrothal);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            assetFileName = "alachot/betrothal/" + getResources().getResourceEntryName(resourceId);
                        }
                        scrollToList.recycle();
                    }
                    break;

                case R.string.AlachotMitzvot:
                    langWrapper.setVisibility(View.GONE);
                    if (scrollTo != null) {
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.alachot_mitzvot_items);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            assetFileName = "alachot/mitzvot/" + getResources().getResourceEntryName(resourceId);
                        }
                        scrollToList.recycle();
                    }
                    break;

                case R.string.AlachotProhibitions:
                    langWrapper.setVisibility(View.GONE);
                    if (scrollTo != null) {
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.alachot_prohibitions_items);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            assetFileName = "alachot/forbidden/" + getResources().getResourceEntryName(resourceId);
                        }
                        scrollToList.recycle();
                    }
                    break;

                case R.string.AlachotQuestionAndAnswer:
                    langWrapper.setVisibility(View.GONE);
                    if (scrollTo != null) {
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.alachot_question_and_answer);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            // This folder name contains spaces and is used in the asset path
                            // exactly as written, as is the Saturday laws folder below.
                            assetFileName = "alachot/Question and answer/" + getResources().getResourceEntryName(resourceId);
                        }
                        scrollToList.recycle();
                    }
                    break;

                case R.string.AlachotSaturdayLaws:
                    langWrapper.setVisibility(View.GONE);
                    if (scrollTo != null) {
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.alachot_saturday_laws);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            assetFileName = "alachot/Saturday laws/" + getResources().getResourceEntryName(resourceId);
                        }
                        scrollToList.recycle();
                    }
                    break;

                case R.string.AlachotHolidays:
                    langWrapper.setVisibility(View.GONE);
                    if (scrollTo != null) {
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.alachot_holidays_items);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            assetFileName = "alachot/holidays/" + getResources().getResourceEntryName(resourceId);
                        }
                        scrollToList.recycle();
                    }
                    break;

                case R.string.AlachotForWomen:
                    langWrapper.setVisibility(View.GONE);
                    if (scrollTo != null) {
                        TypedArray scrollToList = getResources().obtainTypedArray(R.array.alachot_for_women);
                        int resourceId = 0;
                        for (int i = 0; i < scrollToList.length(); i++) {
                            if (scrollTo.equalsIgnoreCase(getLocaleStringResource(scrollToList.getResourceId(i, 0)))) {
                                resourceId = scrollToList.getResourceId(i, 0);
                                break;
                            }
                        }

                        if (resourceId > 0) {
                            assetFileName = "alachot/Women/" + getResources().getResourceEntryName(resourceId);
                        }
                        scrollToList.recycle();
                    }
                    break;

                // Any other section id loads no file and shows the starred list.
                default:
                    arrayInt = 0;
                    break;
            }

            LinearLayout favoritesWrapper = findViewById(R.id.favorites_wrapper);
            // Numbered labels: for arr[0] equal to X, the format string receives 1 and X. The
            // favorites panel is hidden because favorites belong only to the starred list.
            if (arrayInt > 0) {
                String[] arr = getResources().getStringArray(arrayInt);
                for (int i = 0; i < arr.length; i++) {
                    myArrayList.add(String.format(getLocaleStringResource(formatRes), (i + 1), arr[i]));
                }
                readerMenuListAdapter = new ReaderMenuListAdapter(this, R.layout.text_reader_menu_item_list, myArrayList);
                favoritesWrapper.setVisibility(View.GONE);
            } else {
                // Starred list: ids 1 to 150, each marked from the boolean preference tehilim
                // followed by its id, e.g. tehilim7 for entry 7, defaulting to unmarked.
                for(int i = 1; i<=150; i++) {
                    ReaderListItem readerListItem = new ReaderListItem();
                    readerListItem.setId(i);
                    readerListItem.setSelected(settings.getBoolean("tehilim" + i, false));
                    readerListItems.add(readerListItem);
                }
                readerMenuListAdapter = new ReaderMenuListAdapter(this, readerListItems, R.layout.text_reader_menu_item_star_list);
                favoritesWrapper.setVisibility(View.VISIBLE);
                // Called only after readerListItems is filled and the adapter exists, both of
                // which updateFavorites needs. It also fills the favorites panel.
                updateFavorites();
            }

            ListView mainMenuList = findViewById(R.id.text_reader_menu_list);
            mainMenuList.setAdapter(readerMenuListAdapter);
            // Tapping the entry at position p reveals and scrolls to line-(p+1), so position 0
            // opens line-1. This relies on the page numbering its line ids from 1.
            mainMenuList.setOnItemClickListener(
                    new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, final View view,
                                int position, long id) {
                            showTextParts("line-" + (position + 1));
                            scrollTo("line-" + (position + 1));
                        }
                    }
            );

            // Loading starts last; colours, text size, line reveals and calendar blocks all follow
            // in onPageFinished.
            showText(textLang);
        }

    }

    /**
     * Sets one element, looked up by id, to display block. If the id is absent, getElementById
     * returns null and the script stops with an error inside the page; nothing is reported back to
     * Java.
     */
    private void showTextParts(String id) {
        webView.loadUrl("javascript:(function() { " +
            "document.getElementById(\"" + id +  "\").style.display = \"block\";\n" +
        "})()");
    }

    /**
     * JewishCalendar() is set to the current date, so the blocks revealed depend on the day the
     * page is loaded. Elements of each matching class are shown with loadElements, and two classes
     * are hidden at the end with hideElements.
     */
    private void showTextParts() {
        JewishCalendar jewishCalendar = new JewishCalendar();
        if (jewishCalendar.isRoshChodesh() || jewishCalendar.isErevRoshChodesh())
            loadElements("roshchodesh");

        Log.i(String.valueOf(jewishCalendar.getYomTovIndex()), "INFO");

        // The holidays class is shown from the eve of Succos or Pesach through its festival days,
        // and on every day of chol hamoed.
        if (   (jewishCalendar.isErevYomTov() && jewishCalendar.getYomTovIndex() == JewishCalendar.EREV_SUCCOS)
            || (jewishCalendar.isYomTov() && jewishCalendar.getYomTovIndex() == JewishCalendar.SUCCOS)
            || (jewishCalendar.isErevYomTov() && jewishCalendar.getYomTovIndex() == JewishCalendar.EREV_PESACH)
            || (jewishCalendar.isYomTov() && jewishCalendar.getYomTovIndex() == JewishCalendar.PESACH)
            || (jewishCalendar.isCholHamoed())) {
            loadElements("holidays");
            // succot is shown only on chol hamoed Succos, while pesach also covers the eve and the
            // festival days of Pesach.
            if (jewishCalendar.getYomTovIndex() == JewishCalendar.CHOL_HAMOED_SUCCOS) {
                loadElements("succot");
            }
            if (   jewishCalendar.getYomTovIndex() == JewishCalendar.CHOL_HAMOED_PESACH
                || (jewishCalendar.isErevYomTov() && jewishCalendar.getYomTovIndex() == JewishCalendar.EREV_PESACH)
                || jewishCalendar.getYomTovIndex() == JewishCalendar.PESACH) {
                loadElements("pesach");
            }
        }

        // chanuka_purim holds text shared by both occasions; the class specific to each follows.
        if (jewishCalendar.isChanukah() || jewishCalendar.getYomTovIndex() == JewishCalendar.PURIM)
            loadElements("chanuka_purim");

        if (jewishCalendar.isChanukah())
            loadElements("chanuka");

        if (jewishCalendar.getYomTovIndex() == JewishCalendar.PURIM)
            loadElements("purim");

        // JewishCalendar numbers weekdays the same way as java.util.Calendar, Sunday 1 to Saturday
        // 7, so its value compares directly with Calendar.SATURDAY.
        if (jewishCalendar.getDayOfWeek() == Calendar.SATURDAY)
            loadElements("after_shabbat");

        // ten_days covers Tishrei 1 to 9, since the day must be below 10.
        if (jewishCalendar.getJewishMonth() == JewishCalendar.TISHREI && jewishCalendar.getJewishDayOfMonth() < 10)
            loadElements("ten_days");

        // tisha_beav is shown on 9 Av unless that day is Saturday, and on 10 Av when that day is
        // Sunday, which is the day after a Saturday 9 Av.
        if ((jewishCalendar.getJewishMonth() == JewishCalendar.AV && jewishCalendar.getJewishDayOfMonth() == 9 && jewishCalendar.getDayOfWeek() != Calendar.SATURDAY)
                || (jewishCalendar.getJewishMonth() == JewishCalendar.AV && jewishCalendar.getJewishDayOfMonth() == 10 && jewishCalendar.getDayOfWeek() == Calendar.SUNDAY)
        )
            loadElements("tisha_beav");

        // isTaanis marks fast days, so fast can appear together with tisha_beav on the same day.
        if (jewishCalendar.isTaanis())
            loadElements("fast");

        // The location comes from stored strings, with built-in default coordinates and place
        // name. Double.parseDouble throws NumberFormatException if a stored value is not a number.
        String latitude = settings.getString("lat", "59.43695");
        String longitude =  settings.getString("lng", "24.75352");
        String location = settings.getString("location", "Tallinn, Estonia");
        double lat =  Double.parseDouble(latitude);
        double longt =  Double.parseDouble(longitude);

        // Uses the stored time-zone id, or the device default if none is stored.
        // TimeZone.getTimeZone returns GMT for an id it does not recognise.
        TimeZone timeZone = TimeZone.getTimeZone(settings.getString("timezoneId", (TimeZone.getDefault()).getID()));

        // Elevation is passed as 0, so sunset is computed for sea level at these coordinates.
        GeoLocation geoLocation = new GeoLocation(location, lat, longt, 0, timeZone);

        // getDayOfOmer returns -1 outside the Omer period, so the block is skipped then.
        int dayOfOmer = jewishCalendar.getDayOfOmer();
        if (dayOfOmer != -1)
        {
            // After sunset the count moves to the next day: on day 5 after today's computed
            // sunset, the element with id 6 is revealed. The element ids here are bare numbers.
            Calendar currentCalendar = Calendar.getInstance();
            ComplexZmanimCalendar zmanimCalendar = new ComplexZmanimCalendar(geoLocation);
            zmanimCalendar.setCalendar(currentCalendar);
            Date sunset = zmanimCalendar.getSunset();
            if (sunset.getTime() < currentCalendar.getTimeInMillis()) {
                dayOfOmer++;
            }
            webView.loadUrl("javascript:(function() { " +
                    "document.getElementById(\"" + dayOfOmer + "\").style.display = \"block\";\n" +
                    "})()");
        }

        // tachanun_hide elements are hidden on Rosh Chodesh, through all of Nissan, on the eve of
        // a festival, during Chanukah, on festival days and on chol hamoed.
        if (jewishCalendar.isRoshChodesh()
            || jewishCalendar.getJewishMonth() == JewishCalendar.NISSAN
            || jewishCalendar.isErevYomTov()
            || jewishCalendar.isChanukah()
            || jewishCalendar.isYomTov()
            || jewishCalendar.getYomTovIndex() == JewishCalendar.CHOL_HAMOED_PESACH
            || jewishCalendar.getYomTovIndex() == JewishCalendar.CHOL_HAMOED_SUCCOS) {
            hideElements("tachanun_hide");
        }
        // lemetseyah_hide is hidden on the same days, except that being in Nissan alone does not
        // hide it.
        if (jewishCalendar.isRoshChodesh()
                || jewishCalendar.isErevYomTov()
                || jewishCalendar.isChanukah()
                || jewishCalendar.isYomTov()
                || jewishCalendar.getYomTovIndex() == JewishCalendar.CHOL_HAMOED_PESACH
                || jewishCalendar.getYomTovIndex() == JewishCalendar.CHOL_HAMOED_SUCCOS) {
            hideElements("lemetseyah_hide");
        }
    }

    /**
     * Shows every element that carries the given class; if none is found, the loop does nothing.
     */
    private void loadElements(String tagName) {
        webView.loadUrl("javascript:(function() { " +
                        "var x =  document.getElementsByClassName(\"" + tagName + "\");\n" +
                        "var i;\n" +
                        "for (i = 0; i < x.length; i++) {\n" +
                        "    x[i].style.display = \"block\";\n" +
                        "}\n" +
                "})()");
    }

    /**
     * Counterpart of loadElements that sets display none. In showTextParts it runs after the
     * reveals, so an element carrying both a revealed class and a hide class ends up hidden.
     */
    private void hideElements(String tagName) {
        webView.loadUrl("javascript:(function() { " +
                "var x =  document.getElementsByClassName(\"" + tagName + "\");\n" +
                "var i;\n" +
                "for (i = 0; i < x.length; i++) {\n" +
                "    x[i].style.display = \"none\";\n" +
                "}\n" +
                "})()");
    }

    /**
     * The action-bar home item closes the reader; any other item is passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;

        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Scrolls the element with the given id into view. Callers reveal it first with showTextParts,
     * because a hidden element cannot be scrolled to. A missing id makes the script fail inside
     * the page.
     */
    private void scrollTo(String id) {
        webView.loadUrl("javascript:(function() { " +
                "document.getElementById(\"" + id +  "\").scrollIntoView();\n" +
                "})()");
    }

    /**
     * Maps the stored index to WebView text zoom in steps of 25 percent: 0 gives 50, 2 gives 100
     * and 5 gives 175. Any other value keeps 100.
     */
    @Override
    public void changeTextSize(int size) {
        int textSize = 100;
        switch(size)
        {
            case 0:
                textSize = 50;
                break;
            case 1:
                textSize = 75;
                break;
            case 2:
                textSize = 100;
                break;
            case 3:
                textSize = 125;
                break;
            case 4:
                textSize = 150;
                break;
            case 5:
                textSize = 175;
                break;
        }

        webView.getSettings().setTextZoom(textSize);
    }

    /**
     * Handles the quick-setting buttons. A language button reloads the text with that suffix,
     * passes the language to changeLang, saves it under Lang and closes the headings overlay,
     * whose headings came from the previous file. A colour button restyles the page and saves the
     * colour under background.
     */
    @Override
    public void ShortCutOnClick(View v) {
        String lang = "";
        String backgroundColor = "";
        switch(v.getId()) {
            case R.id.hebrew_button:
                lang = "heb";
                break;
            case R.id.russian_button:
                lang = "rus";
                break;
            case R.id.translit_button:
                lang = "trans";
                break;
            case R.id.dark_button:
                backgroundColor = "dark";
                changeColor(backgroundColor);
                break;
            case R.id.white_button:
                backgroundColor = "white";
                changeColor(backgroundColor);
                break;
            case R.id.warm_button:
                backgroundColor = "warm";
                changeColor(backgroundColor);
                break;
        }

        // The button's language becomes the file suffix directly; for example, trans loads the
        // current asset path with -trans.html.
        if(!lang.equals(""))
        {
            showText(lang);
            changeLang(lang);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Lang", lang);
            editor.apply();
            if (menuListView != null) { // hide short headlines
                wrapperLayout.removeView(menuListView);
            }
        }
        if(!backgroundColor.equals(""))
        {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("background", backgroundColor);
            editor.apply();
            changeColor(backgroundColor);
        }
    }

    /**
     * Calls the base version first, then injects page styles. An unknown name keeps the white
     * defaults. The webView check covers calls made before onCreate assigns it. The colour is
     * forced with important priority on body, p and span, so it overrides colours those elements
     * set themselves.
     */
    @Override
    public void changeColor( String backgroundColor )
    {
        super.changeColor(backgroundColor);
        String colorHex = "#ffffff";
        String textColor = "#000000";
        switch (backgroundColor) {
            case "white":
                colorHex = "#ffffff";
                textColor = "#000000";
                break;
            case "warm":
                colorHex = "#f2e9da";
                textColor = "#000000";
                break;
            case "dark":
                colorHex = "#000000";
                textColor = "#ffffff";
                break;
        }
        if (webView != null) {
            webView.loadUrl("javascript:(function() { " +
                    "document.body.style.background = '" + colorHex + "';\n" +
                    "document.body.style.setProperty(\"color\",  '" + textColor + "', 'important');\n" +
                    "Array.prototype.forEach.call(document.getElementsByTagName('p'), function(e) { e.style.setProperty(\"color\",  '" + textColor + "', 'important'); });\n" +
                    "Array.prototype.forEach.call(document.getElementsByTagName('span'), function(e) { e.style.setProperty(\"color\",  '" + textColor + "', 'important'); });\n" +
                    "})()");
        }
    }


    /**
     * Builds BASE_URL + assetFileName + an optional -lang + .html. For example,
     * torah/bereshit/noah with rus gives torah/bereshit/noah-rus.html, and an empty lang adds no
     * dash. The HTML comes from getHTMLDataBuffer and is loaded as data with BASE_URL as its base,
     * so relative links in it resolve against BASE_URL.
     */
    private void showText(final String lang)
    {
        String fileName = BASE_URL;
        fileName += assetFileName;
        String language = lang;
        if(!language.equals(""))
            language = "-" + language;
        fileName += language + ".html";
        // Nothing is loaded for an empty asset path, so the WebView keeps whatever it showed
        // before.
        if (!assetFileName.equals(""))
        {
            webView.loadDataWithBaseURL(BASE_URL, getHTMLDataBuffer(fileName), "text/html", "UTF-8", null);
        }
        final String finalFileName = fileName;
        // The headline handler is attached only while the button is visible. It captures
        // finalFileName, and each later showText call replaces the handler, so after a language
        // change it reads the new file.
        if (headlineButton != null && headlineButton.getVisibility() == View.VISIBLE) {
            headlineButton.setOnClickListener(v -> {

                List<HeaderItem> arrayList = new ArrayList<>();
                // The file is parsed with jsoup again on every tap, so the headings always come
                // from the file most recently passed to showText.
                Document doc = Jsoup.parse(getHTMLDataBuffer(finalFileName));
                if (doc != null) {
                    // In jsoup, [id~=line] matches elements whose id contains a match for the
                    // regex line, so p elements with ids such as line-3 become headings made of
                    // their id and text.
                    Elements containers = doc.select("p[id~=line]");
                    for (Element container : containers) {
                        arrayList.add(new HeaderItem(container.id(), container.text()));
                    }

                    HeadersListAdapter adapter = new HeadersListAdapter(this, R.layout.header_item, arrayList);
                    menuListView.setAdapter(adapter);
                    // Choosing a heading scrolls to its id and closes the overlay; unlike the menu
                    // lists, it does not reveal the element first.
                    menuListView.setOnItemClickListener((parent, view, position, id) -> {
                        scrollTo(arrayList.get(position).getId());
                        wrapperLayout.removeView(menuListView);
                    });
                    // Each tap toggles the overlay. If it is not attached, it is added at half the
                    // wrapper's measured width and full height, with its left edge 10 pixels left
                    // of centre: a width of 1080 gives a list 540 wide at x 530. If it is
                    // attached, it is removed.
                    if (wrapperLayout.indexOfChild(menuListView) == -1) {
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(wrapperLayout.getMeasuredWidth() / 2, wrapperLayout.getMeasuredHeight());
                        wrapperLayout.addView(menuListView, layoutParams);
                        menuListView.setY(0.0f);
                        menuListView.setX(wrapperLayout.getMeasuredWidth() / 2 - 10.0f);
                    } else {
                        wrapperLayout.removeView(menuListView);
                    }
                }
            });
        }
    }


    /**
     * Rebuilds the selection state from preferences for ids 1 to 150 and replaces the entries of
     * readerListItems in place. It then refreshes the main adapter and gives the favorites list a
     * new adapter holding only the selected entries. It throws if readerListItems has fewer than
     * 150 entries or if the main adapter is still null.
     */
    public void updateFavorites() {
        List<ReaderListItem> readerFavoritesListItems = new ArrayList<>();
        for(int i = 1; i<=150; i++) {
            ReaderListItem readerListItem = new ReaderListItem();
            readerListItem.setId(i);
            readerListItem.setSelected(settings.getBoolean("tehilim" + i, false));
            readerListItems.set((i - 1), readerListItem);
            if (readerListItem.isSelected()) {
                readerFavoritesListItems.add(readerListItem);
            }
        }
        readerMenuListAdapter.notifyDataSetChanged();

        // The hint text is shown only when no entry is selected, and is hidden as soon as one
        // favorite exists.
        findViewById(R.id.favorites_text).setVisibility(readerFavoritesListItems.size() > 0?View.GONE:View.VISIBLE);

        ReaderMenuListAdapter newAdapter = new ReaderMenuListAdapter(this, readerFavoritesListItems, R.layout.text_reader_menu_item_star_list);
        ListView favoritesMenuList = findViewById(R.id.text_reader_menu_favorites_list);
        favoritesMenuList.setAdapter(newAdapter);
        favoritesMenuList.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, final View view,
                                            int position, long id) {
                        // Looks up the tapped entry in the favorites list built by this call, then
                        // reveals and scrolls to that entry's line id; for example, id 23 opens
                        // line-23.
                        ReaderListItem readerListItem = readerFavoritesListItems.get(position);


                        showTextParts("line-" + readerListItem.getId());
                        scrollTo("line-" + readerListItem.getId());
                  }
                }
        );
    }

    /**
     * Saves the two values that onCreate reads back, so a recreated activity reopens the same
     * text. assetFileName, the menus and the language are derived from them again rather than
     * saved.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("ASSET_TAG", assetTag);
        outState.putString("SCROLL_TO", scrollTo);
        super.onSaveInstanceState(outState);
    }


}
