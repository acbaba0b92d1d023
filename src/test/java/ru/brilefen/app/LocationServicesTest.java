/*
 * Runs the home screen and the location picker against the services started by StubServices once
 * for the class. It checks that a place found by GPS fix or by a tapped suggestion is stored with
 * the time zone the service returns, and that zmanim are then computed in that zone. startServices
 * blocks until the time-zone endpoint answers, so no test races its slow start. Background work is
 * pumped by waitFor, and PlaceGeocoder applies only to the picker test through that method's
 * Config.
 */
package ru.brilefen.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import ru.brilefen.app.helpers.Helpers;
import ru.brilefen.app.items.ZmanimItem;
import ru.brilefen.stubs.StubServices;

// With Robolectric's Conscrypt provider the stand-in HTTPS host fails its handshake (ECFieldF2m).
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class LocationServicesTest {

    /** A geocoder that knows one place: ShadowGeocoder keeps answers per instance, and not by name. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        /**
         * Static because Robolectric creates the shadow instances itself; tests set the answers
         * and read the last asked name through these fields, and the values persist between tests.
         */
        static List<Address> places = new ArrayList<>();
        static String asked;

        /**
         * Records the last name looked up, so the test can check which query a tapped suggestion
         * made.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            asked = name;
            return places;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            return places;
        }
    }

    /**
     * The preferences file the app writes its location settings to.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences settings = app.getSharedPreferences("brilefen_app", 0);

    @BeforeClass
    public static void startServices() throws Exception {
        StubServices.start();
        // The time-zone engine loads once, in the background, and takes seconds.
        long end = System.currentTimeMillis() + 60000;
        while (true) {
            // Any HTTP response code means the time-zone endpoint is up; only an IOException
            // counts as not ready yet.
            HttpURLConnection c = (HttpURLConnection) new URL("http://api.geonames.org/timezoneJSON?lat=0&lng=0").openConnection();
            c.setReadTimeout(60000);
            try {
                c.getResponseCode();
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    // After the deadline the last connection error is rethrown and fails the whole
                    // class.
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    @Test
    public void homeScreenStoresTheTimeZoneOfTheGpsFixAndZmanimUseIt() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.7683);
        fix.setLongitude(35.2137);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView locationText = main.findViewById(R.id.location_text);
        // Waits for both background results: a stored zone, and a location label equal to the
        // stored place name.
        waitFor(() -> settings.contains("timezoneId") && locationText.getText().toString().equals(settings.getString("location", null)));
        assertEquals("Asia/Jerusalem", settings.getString("timezoneId", null));
        assertEquals("31.7683", settings.getString("lat", null));
        assertEquals("35.2137", settings.getString("lng", null));

        Calendar day = Calendar.getInstance();
        List<ZmanimItem> zmanim = new ArrayList<>();
        // The list is built after the zone is stored, so its times must match the library's
        // sunrise and sunset at the same coordinates in Asia/Jerusalem, formatted HH:mm.
        Helpers.makeZmanimList(day, zmanim, main);
        TimeZone jerusalem = TimeZone.getTimeZone("Asia/Jerusalem");
        ComplexZmanimCalendar czc = new ComplexZmanimCalendar(new GeoLocation("", 31.7683, 35.2137, 0, jerusalem));
        czc.setCalendar(day);
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm");
        hhmm.setTimeZone(jerusalem);
        assertEquals(hhmm.format(czc.getSunrise()), time(zmanim, R.string.NetzhaChama));
        assertEquals(hhmm.format(czc.getSunset()), time(zmanim, R.string.Shkiah));
    }

    @Test
    @Config(shadows = PlaceGeocoder.class)
    public void pickerSuggestsPlacesAndStoresTheTappedOne() {
        Address jerusalem = new Address(Locale.ROOT);
        jerusalem.setLatitude(31.7683);
        jerusalem.setLongitude(35.2137);
        jerusalem.setLocality("Jerusalem");
        jerusalem.setCountryName("Israel");
        // Set before the picker starts, since the static answers are shared with whatever reads
        // them later.
        PlaceGeocoder.places = List.of(jerusalem);

        Activity picker = Robolectric.buildActivity(LocationPickerActivity.class).setup().get();
        ((EditText) picker.findViewById(R.id.location_input_text)).setText("Jeru");
        ListView list = picker.findViewById(R.id.location_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Every suggestion row must mention the place.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView row = list.getAdapter().getView(i, null, list).findViewById(R.id.location_text);
            assertTrue(row.getText().toString(), row.getText().toString().contains("Jerusalem"));
        }

        // A null view and id 0 are passed because only the position, 0, identifies the first
        // suggestion.
        list.performItemClick(null, 0, 0);
        waitFor(picker::isFinishing);
        // Tapping a suggestion looks up its exact text, so the last name asked equals the first
        // list item.
        assertEquals(list.getAdapter().getItem(0), PlaceGeocoder.asked);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The default is true, so reading false shows the flag was written as false.
        assertFalse(settings.getBoolean("currentLocation", true));
        // Only locality and country were set, so the stored name joins just those two with ", ".
        assertEquals("Jerusalem, Israel", settings.getString("location", null));
        assertEquals("31.7683", settings.getString("lat", null));
        assertEquals("Asia/Jerusalem", settings.getString("timezoneId", null));
    }

    /**
     * Returns null when no item has that resource id, so the caller's assertEquals fails instead
     * of throwing.
     */
    private static String time(List<ZmanimItem> zmanim, int name) {
        for (ZmanimItem item : zmanim) {
            if (item.getZmanimResourceId() == name) {
                return item.getTime();
            }
        }
        return null;
    }

    // Lets the app's background tasks finish and their results reach the main thread.
    private static void waitFor(BooleanSupplier done) {
        // One-minute deadline in 50 ms steps; the interrupt is turned into an AssertionError so
        // callers need not declare it.
        long end = System.currentTimeMillis() + 60000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
