/*
 * Shared base for the app's screens, wiring optional views found by id in whatever layout the
 * subclass has set, so init() must run after that layout is in place. It restores language and
 * background button states and the text size from the settings preferences. It also connects
 * pull-to-refresh to update() and opens a text-size dialog that saves each change. ShortCutOnClick
 * and MenuOnClick either launch other screens or store a display choice, then close the matching
 * drawer. Locale helpers read a separate default preferences store, and changeTextSize, update,
 * setLocationName and showResults are hooks that subclasses can override.
 */
package ru.brilefen.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ru.brilefen.app.helpers.GPSTracker;
import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.tasks.RetrieveLocation;

public class BaseActivity extends AppCompatActivity {

    /**
     * Asset-folder URL prefix: getHTMLDataBuffer strips it to get an asset path and prepends it to
     * image sources in the loaded HTML.
     */
    public static String BASE_URL = "file:///android_asset/";
    /**
     * The drawer layout and its two panels are read by init and the click handlers but never
     * assigned in this class.
     */
    public DrawerLayout drawerLayout;
    public RelativeLayout leftDrawerLayout;
    public RelativeLayout rightDrawerLayout;
    /**
     * Assigned in init(); ShortCutOnClick and setLocation read it, so init must run before either
     * is used.
     */
    public SharedPreferences settings;
    /**
     * The six toggle buttons are looked up in init and stay null when the current layout lacks
     * them.
     */
    public Button transButton;
    public Button russianButton;
    public Button hebrewButton;
    public Button darkButton;
    public Button warmButton;
    public Button whiteButton;
    /**
     * Stays null when the layout has no pull_refresh_list, which is why setProgress checks it.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * Every lookup here is by id in the current layout, and each optional group is wired only when
     * its view exists.
     */
    public void init() {
        // Lets vector drawables be loaded from resources through the AppCompat support on older
        // platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        settings = getSharedPreferences(Helpers.PREFS_NAME, MODE_PRIVATE);

        final ImageView rightDrawerButton = findViewById(R.id.right_drawer_button);
        if (rightDrawerButton != null) {
            rightDrawerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    drawerLayout.openDrawer(rightDrawerLayout);
                }
            });
        }

        mSwipeRefreshLayout = findViewById(R.id.pull_refresh_list);
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // A pull gesture delegates to update(); the base version only hides
                            // the spinner again, so subclasses override it to do real work.
                            update();
                        }
                    }
            );

            mSwipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                    R.color.colorPrimary, R.color.colorPrimaryDark);

            // setProgress ties the enabled flag to the refreshing flag, so the layout starts
            // disabled and is only enabled while a refresh is shown.
            setProgress(false);
        }


        transButton = findViewById(R.id.translit_button);
        russianButton = findViewById(R.id.russian_button);
        hebrewButton = findViewById(R.id.hebrew_button);
        darkButton = findViewById(R.id.dark_button);
        warmButton = findViewById(R.id.warm_button);
        whiteButton = findViewById(R.id.white_button);

        // Only russianButton is checked, yet changeLang styles all three language buttons, so
        // their presence is taken as a set. Without a saved value, "rus" is highlighted.
        if (russianButton != null) {
            String lang = settings.getString("Lang", "rus");
            changeLang(lang);
        }

        // Same pattern for the background row, checked through darkButton, with "white" as the
        // default.
        if (darkButton != null) {
            String color = settings.getString("background", "white");
            changeColor(color);
        }

        final ImageView textSettingsButton = findViewById(R.id.text_settings);
        if (textSettingsButton != null) {
            // Loaded once per init; the seek bar position is used directly as an index, so the
            // array must have an entry for every position up to the bar's maximum.
            final String[] stringArray = getResources().getStringArray(R.array.text_size_items);

            textSettingsButton.setOnClickListener(view -> {
                // Read on every click, so the dialog opens at the last saved size rather than the
                // one from init.
                int textSize = settings.getInt("textSize", Helpers.TEXT_SIZE_MEDIUM);
                if(drawerLayout != null) {
                    drawerLayout.closeDrawer(rightDrawerLayout);
                }

                // A new dialog is built on each click; nothing keeps a reference to it after
                // dismiss.
                final Dialog dialog = new Dialog(this);
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_reader_text_settings,
                        findViewById(R.id.text_settings_dialog_root_element));

                dialog.setContentView(layout);
                dialog.show();

                final TextView textSizeText = layout.findViewById(R.id.text_size_set);
                // The stored size doubles as the label index; for example, a saved value of 2
                // shows stringArray[2].
                textSizeText.setText(stringArray[textSize]);

                final SeekBar textSizeSeekBar = layout.findViewById(R.id.text_size_seekbar);
                // The progress is set before the listener is attached, so opening the dialog
                // neither re-applies nor re-saves the size.
                textSizeSeekBar.setProgress(textSize);

                textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Every position change, whether from the user or not, updates the label,
                        // applies the size through the hook and saves it at once. Closing the
                        // dialog therefore never needs to commit anything, and there is no cancel.
                        textSizeText.setText(stringArray[progress]);
                        changeTextSize(progress);

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt("textSize", progress);

                        // apply() writes to disk asynchronously, so the next dialog opening
                        // already sees the new value from memory.
                        editor.apply();
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                final Button closeButton = layout.findViewById(R.id.dialog_close);
                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
            });

        }
    }

    /**
     * Hook called with the seek bar position whenever the text size changes; the base version does
     * nothing.
     */
    public void changeTextSize(int position) {

    }

    /**
     * Opens a mail chooser with a SENDTO mailto URI whose subject and body are URI-encoded. The
     * View parameter fits an XML onClick binding.
     */
    public void ReportError(View view) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:" + Uri.encode("feedback@mail.example")
                + "?subject=" + Uri.encode("[Brilefen Kedusha] Android found error")
                + "&body=" + Uri.encode("Hi, I found an error in Android app Brilefen Kedusha")));
        startActivity(Intent.createChooser(intent, "Send mail..."));
    }

    /**
     * Reads "localeName" from the default preferences, not from settings. An empty or missing
     * value falls back to the device language code, so the result is empty only if that is empty
     * too.
     */
    public String getSavedLocale() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String langStr = settings.getString("localeName", "");
        if (langStr.equals("")) {
            langStr = Locale.getDefault().getLanguage();
        }
        return langStr;
    }

    public void initLocale() {
        String langStr = getSavedLocale();

        // Because of the fallback in getSavedLocale, this branch is skipped only when the device
        // default language is itself empty.
        if (!langStr.equals("")) {
            Configuration config = new Configuration();
            Locale myLocale = new Locale(langStr);
            // Changing the process-wide default also changes what later fallbacks in
            // getSavedLocale return.
            Locale.setDefault(myLocale);
            config.locale = myLocale;

            // Applies a fresh configuration that carries only the locale to this activity's
            // resources, so strings loaded afterwards use the saved language.
            getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        }
    }

    /**
     * Returns one string in the saved language without leaving the activity's own configuration
     * changed.
     */
    public String getLocaleStringResource(int resourceId) {
        String result;
        final Locale lang = new Locale(getSavedLocale());
        @SuppressLint("ObsoleteSdkInt") final
        int currentapiVersion = android.os.Build.VERSION.SDK_INT;
        if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Configuration configuration = new Configuration(getResources().getConfiguration());
            configuration.setLocale(lang);
            // On API 17 and above, a separate context is built from a copy of the configuration,
            // so the activity's resources are never touched.
            result = createConfigurationContext(configuration).getText(resourceId).toString();
        } else {
            Resources currentResources = getResources();
            Configuration configuration = currentResources.getConfiguration();
            Locale savedLocale = configuration.locale;
            configuration.locale = lang;
            // The older path switches the shared resources temporarily. The saved locale is then
            // put back so later lookups elsewhere get the activity's normal language.
            currentResources.updateConfiguration(configuration, null);
            result = currentResources.getString(resourceId);
            configuration.locale = savedLocale;
            currentResources.updateConfiguration(configuration, null);
        }
        return result;
    }

    /**
     * Default refresh handler: it only stops the spinner and disables the pull gesture again.
     */
    protected void update() {
        setProgress(false);
    }

    public void setProgress(final Boolean progressStatus) {
        if (mSwipeRefreshLayout != null) {
            // post queues the change on the view's UI thread, so this can be called from a
            // background thread.
            mSwipeRefreshLayout.post(new Runnable() {
                @Override public void run() {
                    mSwipeRefreshLayout.setEnabled(progressStatus);
                    mSwipeRefreshLayout.setRefreshing(progressStatus);
                }
            });
        }
    }

    /**
     * Navigation shortcuts leave close set to true; display toggles and unknown ids turn it off so
     * the right drawer stays open and shows the new selection.
     */
    public void ShortCutOnClick(View view){ String lang = "", background = "";
        // Only the navigation shortcuts close the drawer
        boolean close = true;

        switch (view.getId()) {
            case R.id.calendar_action:
                // Screens are compared by simple class name. The calendar shortcut does nothing
                // while already on the calendar or zmanim screen, but the drawer still closes.
                if(!getClass().getSimpleName().equals(CalendarActivity.class.getSimpleName()) &&
                        !getClass().getSimpleName().equals(ZmanimActivity.class.getSimpleName())) {
                    final Intent calendarIntent = new Intent(this, CalendarActivity.class);
                    startActivity(calendarIntent);
                }
                break;

            case R.id.compass_action:
                if(!getClass().getSimpleName().equals(CompassActivity.class.getSimpleName())) {
                    final Intent compassIntent = new Intent(this, CompassActivity.class);
                    startActivity(compassIntent);
                }
                break;

            case R.id.sponsor_action:
                if (!getClass().getSimpleName().equals(GratitudeActivity.class.getSimpleName())) {
                    final Intent gratitudeIntent = new Intent(this, GratitudeActivity.class);
                    startActivity(gratitudeIntent);
                }
                break;

            case R.id.editor_action:
                if(!getClass().getSimpleName().equals(WebViewActivity.class.getSimpleName())) {
                    final Intent webViewIntent = new Intent(this, WebViewActivity.class);
                    webViewIntent.putExtra("TEXT_URL", "editor.html");
                    startActivity(webViewIntent);
                }
                break;

            // Each display toggle only records its value here; saving and restyling happen after
            // the switch.
            case R.id.white_button:
                close = false;
                background = "white";
                break;
            case R.id.dark_button:
                close = false;
                background = "dark";
                break;
            case R.id.warm_button:
                close = false;
                background = "warm";
                break;
            case R.id.russian_button:
                close = false;
                lang = "rus";
                break;
            case R.id.translit_button:
                close = false;
                lang = "trans";
                break;
            case R.id.hebrew_button:
                close = false;
                lang = "heb";
                break;
            // An unknown id shows a toast and keeps the drawer open.
            default:
                close =false;
                Toast.makeText(getApplicationContext(), R.string.WillBeImplementedInFuture, Toast.LENGTH_SHORT).show();
                break;
        }

        // At most one of lang and background is set per click. The choice is saved before the
        // buttons are restyled so that init restores it next time.
        if (!lang.equals("")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("Lang", lang);

            editor.apply();
            changeLang(lang);
        }

        if (!background.equals("")) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("background", background);

            editor.apply();
            changeColor(background);
        }

        if (close) {
            if (drawerLayout != null && rightDrawerLayout != null) {
                drawerLayout.closeDrawer(rightDrawerLayout);
            }
        }
    }

    /**
     * All three background buttons are first reset to white text and unpressed shapes, then only
     * the match is highlighted. An unrecognised value leaves all three unpressed.
     */
    public void changeColor(String color) {
        whiteButton.setTextColor(getResources().getColor(R.color.white));
        darkButton.setTextColor(getResources().getColor(R.color.white));
        warmButton.setTextColor(getResources().getColor(R.color.white));

        // The backgrounds follow the row order: dark on the left, warm in the middle, white on the
        // right.
        whiteButton.setBackgroundResource(R.drawable.button_right_unpressed);
        darkButton.setBackgroundResource(R.drawable.button_left_unpressed);
        warmButton.setBackgroundResource(R.drawable.button_middle_unpressed);

        switch (color) {
            case "white":
                whiteButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                whiteButton.setBackgroundResource(R.drawable.button_right_pressed);
                break;
            case "dark":
                darkButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                darkButton.setBackgroundResource(R.drawable.button_left_pressed);
                break;
            case "warm":
                warmButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                warmButton.setBackgroundResource(R.drawable.button_middle_pressed);
                break;
        }
    }

    /**
     * Same reset-then-highlight scheme for the language row: Russian on the left, transliteration
     * in the middle, Hebrew on the right.
     */
    public void changeLang(String lang){
        russianButton.setTextColor(getResources().getColor(R.color.white));
        russianButton.setBackgroundResource(R.drawable.button_left_unpressed);

        hebrewButton.setTextColor(getResources().getColor(R.color.white));
        hebrewButton.setBackgroundResource(R.drawable.button_right_unpressed);

        transButton.setTextColor(getResources().getColor(R.color.white));
        transButton.setBackgroundResource(R.drawable.button_middle_unpressed);

        switch (lang){
            case "rus":
                russianButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                russianButton.setBackgroundResource(R.drawable.button_left_pressed);
                break;
            case "heb":
                hebrewButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                hebrewButton.setBackgroundResource(R.drawable.button_right_pressed);
                break;
            case "trans":
                transButton.setTextColor(getResources().getColor(R.color.colorPrimary));
                transButton.setBackgroundResource(R.drawable.button_middle_pressed);
                break;
        }

    }

    /**
     * Unlike the shortcuts, menu items launch even when that screen is already showing. The left
     * drawer closes after every click, including unknown ids.
     */
    public void MenuOnClick(View view) {
        switch (view.getId()) {
            case R.id.calendar_menu_action:
                final Intent calendarIntent = new Intent(this, CalendarActivity.class);
                startActivity(calendarIntent);
                break;
            case R.id.compass_menu_action:
                final Intent compassIntent = new Intent(this, CompassActivity.class);
                startActivity(compassIntent);
                break;
            case R.id.halachot_menu_action:
                final Intent halachotIntent = new Intent(this, ReaderListActivity.class);
                // The extra carries the string resource id as an int, not the text, so the
                // receiver must resolve it.
                halachotIntent.putExtra("ASSET_TAG", R.string.Halachot);
                startActivity(halachotIntent);
                break;
            case R.id.midrash_menu_action:
                final Intent midrashIntent = new Intent(this, ReaderListActivity.class);
                midrashIntent.putExtra("ASSET_TAG", R.string.Midrash);
                startActivity(midrashIntent);
                break;
            case R.id.reminder_menu_action:
                // Pattern "dd-M-yyyy" pads the day but not the month; day 5 of month 3 becomes
                // "05-3-" followed by the four-digit year. It formats in the default locale.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-M-yyyy");
                final Intent reminderIntent = new Intent(this, CalendarReminderActivity.class);
                reminderIntent.putExtra("DATE_TAG_REMINDER", dateFormat.format(new Date()));
                startActivity(reminderIntent);
                break;
            case R.id.brachot_menu_action:
                final Intent berachotIntent = new Intent(this, ReaderListActivity.class);
                berachotIntent.putExtra("ASSET_TAG", R.string.Berachot);
                startActivity(berachotIntent);
                break;
            case R.id.tehilim_menu_action:
                final Intent tehilimIntent = new Intent(this, ReaderListActivity.class);
                tehilimIntent.putExtra("ASSET_TAG", R.string.Tehilim);
                startActivity(tehilimIntent);
                break;
            case R.id.prayerbook_menu_action:
                final Intent prayerIntent = new Intent(this, ReaderListActivity.class);
                prayerIntent.putExtra("ASSET_TAG", R.string.PrayerBook);
                startActivity(prayerIntent);
                break;
            case R.id.holidays_menu_action:
                final Intent HolidaysIntent = new Intent(this, HolidaysActivity.class);
                startActivity(HolidaysIntent);
                break;
            case R.id.sgulot_menu_action:
                final Intent sgulotIntent = new Intent(this, ReaderListActivity.class);
                sgulotIntent.putExtra("ASSET_TAG", R.string.Segulot);
                startActivity(sgulotIntent);
                break;
            case R.id.torah_menu_action:
                final Intent TorahIntent = new Intent(this, ReaderListActivity.class);
                TorahIntent.putExtra("ASSET_TAG", R.string.Torah);
                startActivity(TorahIntent);
                break;
            case R.id.torawisdom_menu_action:
                final Intent TorahWisdomIntent = new Intent(this, ReaderListActivity.class);
                TorahWisdomIntent.putExtra("ASSET_TAG", R.string.TorahWisdom);
                startActivity(TorahWisdomIntent);
                break;
            case R.id.text_settings_menu_action:
                final Intent ReaderSettingsIntent = new Intent(this, TextSettingsActivity.class);
                // Text settings and general settings both use SETTINGS_CHANGE_RESULT, so a result
                // handler treats them alike. Location uses LOCATION_SEARCH_RESULT.
                startActivityForResult(ReaderSettingsIntent, Helpers.SETTINGS_CHANGE_RESULT);
                break;
            case R.id.location_menu_action:
                final Intent LocationPickerIntent = new Intent(this, LocationPickerActivity.class);
                // Results come back under LOCATION_SEARCH_RESULT, separate from the settings
                // screens' code.
                startActivityForResult(LocationPickerIntent, Helpers.LOCATION_SEARCH_RESULT);
                break;
            case R.id.settings_menu_action:
                final Intent SettingsIntent = new Intent(this, SettingsActivity.class);
                startActivityForResult(SettingsIntent, Helpers.SETTINGS_CHANGE_RESULT);
                break;
            default:
                Toast.makeText(getApplicationContext(), R.string.WillBeImplementedInFuture, Toast.LENGTH_SHORT).show();
                break;
        }

        if (drawerLayout != null && leftDrawerLayout != null) {
            drawerLayout.closeDrawer(leftDrawerLayout);
        }
    }

    /**
     * Runs a lookup only when no location string is stored yet, or when the caller forces a
     * refresh.
     */
    public void setLocation(Boolean isRefreshing) {
        Helpers helpers = new Helpers(this);
        if (settings.getString("location", "").length() == 0 || isRefreshing) {
            // The coordinates stay 0 when GPS has no fix, and those zeros are still passed to
            // RetrieveLocation.
            Double latitude = 0d;
            Double longitude = 0d;
            Double altitude = 0d;

            if(helpers.checkLocationPermission()) {
                GPSTracker gps = new GPSTracker(this);

                if (gps.canGetLocation()) {
                    latitude = gps.getLatitude();
                    longitude = gps.getLongitude();
                }

                // The lookup is started with whatever coordinates were obtained and is not awaited
                // here.
                new RetrieveLocation(this, latitude, longitude).execute();
            } else {
                // No lookup happens in this call. The permission result arrives with request code
                // MY_PERMISSIONS_REQUEST.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, Helpers.MY_PERMISSIONS_REQUEST);
            }
        }
    }

    /**
     * Empty hook for subclasses that display the location name.
     */
    public void setLocationName() {

    }

    /**
     * Empty hook for subclasses that display computed results.
     */
    public void showResults() {

    }

    /**
     * Reads an asset file as UTF-8 into one string and rewrites image sources to absolute asset
     * URLs. It returns null if the file is missing or reading fails.
     */
    public String getHTMLDataBuffer(String unparsedURL) {
        try {
            unparsedURL = unparsedURL.replace(BASE_URL, "");

            InputStream assetFile = getApplicationContext().getAssets().open(unparsedURL);
            BufferedReader in = null;
            try {
                in = new BufferedReader(
                        new InputStreamReader(assetFile, "UTF8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Reads 1024-character chunks until read returns -1; a read of 0 appends nothing and
            // the loop keeps going.
            char[] buffer = new char[1024];
            StringBuilder dataBuffer = new StringBuilder();

            int charsRead;
            do {
                charsRead = in.read(buffer, 0, buffer.length);
                if (charsRead > 0)
                    dataBuffer.append(buffer, 0, charsRead);
            } while (charsRead >= 0);
            in.close();

            // Make relative image sources point into the assets folder
            String data = dataBuffer.toString();
            data = data.replace("src=\"", "src=\"" + BASE_URL);

            return data;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after one of the errors above, so callers must handle a null result.
        return null;
    }
}
