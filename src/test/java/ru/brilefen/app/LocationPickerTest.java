/*
 * Checks the two ways LocationPickerActivity chooses a place: a name search from the keyboard and
 * the last GPS fix. Either one must finish the picker with RESULT_OK and write the name,
 * coordinates and time zone into the "brilefen_app" preferences, which the home screen shows once
 * the result is delivered; an unknown name must leave both the preferences and the picker
 * unchanged. setUp pins the default zone and tearDown restores it around every test.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import ru.brilefen.app.utils.ClearableEditText;

/**
 * The picker's searches through the platform geocoder. Robolectric's own ShadowGeocoder keeps its
 * answers per Geocoder object and does not answer the blocking name search, while the app makes a
 * new Geocoder for each lookup, so the geocoding service here knows one place: Jerusalem.
 * The time-zone web service is not started: the code then keeps the device zone, set to
 * Jerusalem's so that the stored zone is the same whether or not another test started it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationPickerTest.GeocodingService.class)
public class LocationPickerTest {

    /**
     * Registered for the whole class through Config, so it answers for every Geocoder instance the
     * app creates.
     */
    @Implements(Geocoder.class)
    public static class GeocodingService {
        /**
         * Builds a new mutable list on every call, so no lookup sees changes made to an earlier
         * answer.
         */
        static List<Address> place() {
            Address address = new Address(Locale.ENGLISH);
            address.setLocality("Jerusalem");
            address.setAdminArea("Jerusalem District");
            address.setCountryName("Israel");
            address.setLatitude(31.7683);
            address.setLongitude(35.2137);
            List<Address> list = new ArrayList<>();
            list.add(address);
            return list;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return place();
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int maxResults, double lowerLeftLatitude,
                double lowerLeftLongitude, double upperRightLatitude, double upperRightLongitude) {
            // Matches the name regardless of case; any other name gets an empty list, which the
            // unknown-name test relies on.
            return name.equalsIgnoreCase("Jerusalem") ? place() : new ArrayList<>();
        }
    }

    private TimeZone deviceZone;
    private SharedPreferences settings;

    @Before
    public void setUp() {
        deviceZone = TimeZone.getDefault();
        // The stored zone is the device zone when the web service does not answer, so pinning it
        // makes assertJerusalemStored's zone check hold.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Jerusalem"));
        settings = RuntimeEnvironment.getApplication().getSharedPreferences("brilefen_app", Context.MODE_PRIVATE);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(deviceZone);
    }

    private void assertJerusalemStored(Activity picker) throws InterruptedException {
        // Lookups finish off the main thread, so the test waits until the picker finishes before
        // reading the preferences.
        CalendarTest.await(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("Jerusalem, Jerusalem District, Israel", settings.getString("location", null));
        // Coordinates are stored as strings, not numbers.
        assertEquals("31.7683", settings.getString("lat", null));
        assertEquals("35.2137", settings.getString("lng", null));
        assertEquals("Asia/Jerusalem", settings.getString("timezoneId", null));
    }

    private static void search(Activity picker, String name) {
        ClearableEditText input = picker.findViewById(R.id.location_input_text);
        input.setText(name);
        // The search starts from the keyboard's search action, not from typing.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchByNameStoresPlaceAndHomeScreenShowsIt() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.findViewById(R.id.location_menu_action).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        // 101 is the location picker's request code, the same as in the drawer menu table.
        assertEquals(101, request.requestCode);
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class, request.intent).setup().get();
        // The picker's toolbar title repeats the label of the menu row that opened it.
        assertEquals(((TextView) home.findViewById(R.id.location_menu_action)).getText().toString(),
                ((Toolbar) picker.findViewById(R.id.action_bar)).getTitle().toString());

        search(picker, "Jerusalem");
        assertJerusalemStored(picker);

        // Delivers the picker's result to the home screen the way the system would, which
        // refreshes its location label.
        shadowOf(home).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Jerusalem, Jerusalem District, Israel",
                ((TextView) home.findViewById(R.id.location_text)).getText().toString());
    }

    @Test
    public void unknownNameKeepsLocationAndPickerOpen() throws Exception {
        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        search(picker, "Atlantis");
        // Waits for the latest dialog to close, meaning the lookup is over, before checking that
        // nothing changed.
        CalendarTest.await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(picker.isFinishing());
        assertFalse(settings.contains("location"));
    }

    @Test
    public void currentLocationButtonStoresGpsFix() throws Exception {
        // Grants fine location and gives an enabled GPS provider a last fix at Jerusalem's
        // coordinates, which the reverse lookup turns into Jerusalem.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.7683);
        fix.setLongitude(35.2137);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        LocationPickerActivity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        picker.findViewById(R.id.current_location_button).performClick();
        assertJerusalemStored(picker);
        // The currentLocation flag records that the place came from the device position.
        assertEquals(true, settings.getBoolean("currentLocation", false));
    }
}
