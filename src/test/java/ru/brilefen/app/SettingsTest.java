/*
 * Checks the two settings screens reached from the home screen's menu. Each is started for a
 * result and returns RESULT_OK when finished. A language choice is followed until the home screen
 * is recreated in that locale, and the text settings screen is checked for what it writes to the
 * "brilefen_app" preferences.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Captured when the test instance is created, before any test changes it, and restored after
     * each test so a locale switch does not leak into other tests.
     */
    private final Locale deviceLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(deviceLocale);
    }

    @Test
    public void interfaceLanguageAppliesWhenSettingsReturn() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity home = controller.get();
        home.findViewById(R.id.settings_menu_action).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // Both settings screens are started with request code 102, which the home screen later
        // gets back through receiveResult.
        assertEquals(102, request.requestCode);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        // Idling lets the settings fragment attach before it is looked up by its container id.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat)
                settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ListPreference language = fragment.findPreference("localeName");
        // callChangeListener runs the listener as a user's choice would and must accept "iw".
        // setValue then stores the value, because calling the listener alone does not persist it.
        assertTrue(language.callChangeListener("iw"));
        language.setValue("iw");
        settings.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

        // Delivering the result and idling let the home screen apply the new locale; the
        // controller then holds a new activity instance.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // the home screen is recreated in the chosen language
        String hebrew = new Locale("iw").getLanguage();
        assertEquals(hebrew, Locale.getDefault().getLanguage());
        assertNotSame(home, controller.get());
        assertEquals(hebrew, controller.get().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void textSettingsStoreChoicesAndReturnOk() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.text_settings_menu_action).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(102, request.requestCode);
        TextSettingsActivity text = Robolectric.buildActivity(TextSettingsActivity.class, request.intent).setup().get();
        text.findViewById(R.id.hebrew_button).performClick();
        text.findViewById(R.id.dark_button).performClick();
        text.findViewById(R.id.text_settings).performClick();
        Dialog size = ShadowDialog.getLatestDialog();
        ((SeekBar) size.findViewById(R.id.text_size_seekbar)).setProgress(4);
        assertEquals("150%", ((TextView) size.findViewById(R.id.text_size_set)).getText().toString());
        text.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // Read after finish(), so every choice must already be saved when the screen closes.
        SharedPreferences prefs = text.getSharedPreferences("brilefen_app", Context.MODE_PRIVATE);
        assertEquals("heb", prefs.getString("Lang", null));
        assertEquals("dark", prefs.getString("background", null));
        assertEquals(4, prefs.getInt("textSize", 0));
    }
}
