/*
 * Builds a day's list of Jewish prayer times from a stored location, and supplies small helpers
 * around it. setLocation reverse-geocodes coordinates, asks the GeoNames web service for a time
 * zone, and writes location, lat, lng, timezoneId and elevation to the shared preferences file.
 * makeZmanimList later reads those same keys, sets up KosherJava calendars for the given date and
 * appends labelled, formatted times to the caller's list. Fast, candle-lighting and havdala rows
 * are added only on the days its date checks match. The remaining static helpers resolve string
 * resources by name, compute a compass bearing and narrow the library's festival test.
 */
package ru.brilefen.app.helpers;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import org.json.JSONException;
import org.json.JSONObject;

import ru.brilefen.app.R;
import ru.brilefen.app.items.ZmanimItem;
import ru.brilefen.app.utils.JSONParser;

public class Helpers {

	/**
	 * Used only by the instance methods setLocation and checkLocationPermission; the static
	 * helpers take their Context as a parameter instead.
	 */
	private Context context;

	public Helpers(Context context) {
		this.context = context;
	}

	/**
	 * Request codes that tell apart the results of different activities when they return.
	 */
	public static final int LOCATION_SEARCH_RESULT = 101;
	public static final int DATE_PICKER_RESULT = 100;
	public static final int SETTINGS_CHANGE_RESULT = 102;

    /**
     * Text size settings form an ordinal scale from 0 (very small) to 5 (huge).
     */
    public static final int TEXT_SIZE_VERY_SMALL = 0;
    public static final int TEXT_SIZE_SMALL = 1;
    public static final int TEXT_SIZE_MEDIUM = 2;
    public static final int TEXT_SIZE_BIG = 3;
    public static final int TEXT_SIZE_VERY_BIG = 4;
    public static final int TEXT_SIZE_HUGE = 5;

	public static final String TAG = "brilefen_app_log";
	/**
	 * Name of the preferences file shared by makeZmanimList and setLocation; both must use the
	 * same keys ("lat", "lng", "location", "timezoneId").
	 */
	public static final String PREFS_NAME = "brilefen_app";

	public static final int MY_PERMISSIONS_REQUEST = 123;

	// return translated text by the key
	public static String getStringResourceByName(String key, Context context) {
		// getIdentifier returns 0 when no string resource matches, so an unknown key is shown as
		// the raw key text rather than failing.
		int resId = getResourceByName(key, context);
		if (resId == 0) {
			return key;
		} else {
			return context.getResources().getString(resId);
		}
	}

	public static int getResourceByName(String key, Context context) {
		String packageName = context.getPackageName();
		Resources resources = context.getResources();

		// Spaces and apostrophes are stripped first so a display phrase can match a resource name,
		// e.g. "Rosh Hashana" looks up "RoshHashana".
		return resources.getIdentifier(key.replaceAll("[ \\']", ""), "string", packageName);
	}

	/**
	 * Appends rows to zmanimList in display order, so the order of the putZmanimToMap calls below
	 * is the order the user sees. It mutates the caller's Calendar (time zone and hour) as a side
	 * effect.
	 */
	static public void makeZmanimList(Calendar cal, List<ZmanimItem> zmanimList, Context baseContext) {

		SimpleDateFormat sdf = new SimpleDateFormat("H:mm");

		SharedPreferences settings = baseContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// The defaults apply only when setLocation has never saved a location; a stored value that
		// is not a number makes parseDouble throw.
		String latitudeText  = settings.getString("lat",  "59.43695");
		String longitudeText = settings.getString("lng", "24.75352");
		String locationText = settings.getString("location", "Tallinn, Estonia");

		double latitude = Double.parseDouble(latitudeText);
		double longitude = Double.parseDouble(longitudeText);

		// A missing key falls back to the device zone, and TimeZone.getTimeZone returns GMT for an
		// unrecognised id.
		TimeZone tz = TimeZone.getTimeZone(settings.getString("timezoneId", TimeZone.getDefault().getID()));

		GeoLocation gl = new GeoLocation(locationText, latitude, longitude, 0.0, tz);

		cal.setTimeZone(tz);
        // HOUR is the 12-hour field, so this moves the time to 1 o'clock within the calendar's
        // current AM or PM half.
        cal.set(Calendar.HOUR, 1);

		sdf.setTimeZone(tz);

        SimpleTimeZone stz = new SimpleTimeZone(
                tz.getRawOffset(), tz.toString(),
                Calendar.MARCH, 8, -1, 2*60*60*1000,	/*2am*/
                Calendar.NOVEMBER, 1, -1, 2*60*60*1000,	/*2am*/
                1*60*60*1000); /*1 hour saving*/


        boolean daylightSavings = stz.inDaylightTime(cal.getTime());

		// Weekday in the location's time zone, used by every weekday test below.
		int day = cal.get(Calendar.DAY_OF_WEEK);

		// zmanim
		JewishCalendar jdate = new JewishCalendar();
	    jdate.setDate(cal);

	    ComplexZmanimCalendar czc = new ComplexZmanimCalendar(gl);
	    czc.setCalendar(cal);

		Calendar cal2 = Calendar.getInstance();

		String candleLighting = "";
		String shkiaText = "";
		String alosText = "";
		String midnightText = "";

		// Solar midnight is formatted first because dawn and the later nightfall times fall back
		// to it when the sun never reaches their depression angle.
		if (czc.getSolarMidnight() != null) {
			cal2.setTime(czc.getSolarMidnight());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			midnightText = sdf.format(cal2.getTime());
		}

		if (czc.getAlosHashachar() != null) {
			cal2.setTime(czc.getAlosHashachar());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			alosText = sdf.format(cal2.getTime());
			cal2.add(Calendar.MINUTE, 6);
		} else {
			// At high latitudes in summer dawn can be undefined (null), so the midnight time is
			// shown in its place.
			alosText = midnightText;
		}

		String misheykarText = "";

		if (czc.getMisheyakir11Point5Degrees() != null) {
			// Zenith 83 + 18 = 101 places the sun 11° below the horizon before sunrise.
			cal2.setTime(czc.getSunriseOffsetByDegrees(83 + 18));
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			misheykarText= sdf.format(cal2.getTime());
		}

		String shmaGRAText = "";

		if (czc.getSofZmanShmaGRA() != null) {
			cal2.setTime(czc.getSofZmanShmaGRA());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			shmaGRAText = sdf.format(cal2.getTime());
		}

		String shmaMGAText = "";

		if (czc.getSofZmanShmaMGA() != null) {
			cal2.setTime(czc.getSofZmanShmaMGA());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			shmaMGAText = sdf.format(cal2.getTime());
		}

		String tephilaGRAText = "";

		if (czc.getSofZmanTfilaGRA() != null) {
			cal2.setTime(czc.getSofZmanTfilaGRA());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			tephilaGRAText = sdf.format(cal2.getTime());
		}

		String chatzotText = "";

		if (czc.getChatzos() != null) {
			cal2.setTime(czc.getChatzos());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			chatzotText = sdf.format(cal2.getTime());
		}

		String minchagudolaText = "";

		if (czc.getMinchaGedola() != null) {
			cal2.setTime(czc.getMinchaGedola());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			minchagudolaText = sdf.format(cal2.getTime());
		}

		String minchaktanaText = "";

		if (czc.getMinchaKetana() != null) {
			cal2.setTime(czc.getMinchaKetana());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			minchaktanaText = sdf.format(cal2.getTime());
		}

		String plagText = "";

		if (czc.getPlagHamincha() != null) {
			cal2.setTime(czc.getPlagHamincha());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			plagText = sdf.format(cal2.getTime());
		}

		if (czc.getSunset() != null) {
			cal2.setTime(czc.getSunset());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			shkiaText = sdf.format(cal2.getTime());
		}

		String sunriseText = sdf.format(czc.getSunrise());

	    putZmanimToMap(R.string.AmudhaShachar, alosText, zmanimList);
	    putZmanimToMap(R.string.Mishekiar, misheykarText, zmanimList);

		// A 17 Tammuz or 3 Tishrei date counts only off Saturday, and the following day counts
		// only on Sunday. && binds tighter than ||, so each day test applies to its own date pair.
		if ((jdate.getJewishMonth() == JewishCalendar.TAMMUZ && jdate.getJewishDayOfMonth() == 17) &&
				day != Calendar.SATURDAY ||
				(jdate.getJewishMonth() == JewishCalendar.TAMMUZ && jdate.getJewishDayOfMonth() == 18) &&
				day == Calendar.SUNDAY ||
				(jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 3) &&
						day != Calendar.SATURDAY ||
				(jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 4) &&
						day == Calendar.SUNDAY ||
				(jdate.getJewishMonth() == JewishCalendar.TEVES && jdate.getJewishDayOfMonth() == 10) ||
				(jdate.getJewishMonth() == (jdate.isJewishLeapYear() ? JewishCalendar.ADAR_II : JewishCalendar.ADAR) && jdate.getYomTovIndex() == JewishCalendar.FAST_OF_ESTHER)) {
			// These minor fasts begin at dawn, so the dawn text is reused; if dawn was undefined
			// this is the midnight fallback.
			putZmanimToMap(R.string.FastStarts, alosText, zmanimList);
		}

	    putZmanimToMap(R.string.NetzhaChama, sunriseText, zmanimList);
	    putZmanimToMap(R.string.SofzmanKriyatShmaMA, shmaMGAText, zmanimList);
	    putZmanimToMap(R.string.SofzmanKriyatShmaGRo, shmaGRAText, zmanimList);
	    putZmanimToMap(R.string.Sofzmantefila, tephilaGRAText, zmanimList);
	    putZmanimToMap(R.string.Chatzot, chatzotText, zmanimList);
	    putZmanimToMap(R.string.MinchaGdola, minchagudolaText, zmanimList);
	    putZmanimToMap(R.string.MinchaKtana, minchaktanaText, zmanimList);
	    putZmanimToMap(R.string.PlaghaMincha, plagText, zmanimList);

		// Candles are lit before sunset on Friday, on a festival eve that is not Saturday, and on
		// 20 Nissan and 21 Tishrei. If the library gives no candle-lighting time, the row is still
		// added with an empty time.
		if (day == Calendar.FRIDAY ||
				(jdate.isErevYomTov() && day != Calendar.SATURDAY)  ||
	    		(jdate.getJewishMonth() == JewishCalendar.NISSAN && jdate.getJewishDayOfMonth() == 20) ||
				(jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 21)) {

			if (czc.getCandleLighting() != null) {
				cal2.setTime(czc.getCandleLighting());
				cal2.add(Calendar.HOUR_OF_DAY, 0);
				candleLighting = sdf.format(cal2.getTime());

			}

			putZmanimToMap(R.string.LightingCandles, candleLighting, zmanimList);
		}

		// && binds tighter than ||, so 9 Tishrei matches on any weekday, while 8 Av is excluded on
		// Friday and 9 Av on Saturday. For these fasts the start time is the candle-lighting time.
		if ((jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 9)
                || (jdate.getJewishMonth() == JewishCalendar.AV && jdate.getJewishDayOfMonth() == 8) && day != Calendar.FRIDAY
                || (jdate.getJewishMonth() == JewishCalendar.AV && jdate.getJewishDayOfMonth() == 9) && day != Calendar.SATURDAY) {
            cal2.setTime(czc.getCandleLighting());
            cal2.add(Calendar.HOUR_OF_DAY, 0);
			putZmanimToMap(R.string.FastStarts, sdf.format(cal2.getTime()), zmanimList);
		}

		putZmanimToMap(R.string.Shkiah, shkiaText, zmanimList);

	    String text = null;

		// Zenith 96.1 means 6.1° below the horizon; this nightfall time is the basis of the
		// star-appearance, fast-end and Saturday entries below.
		if (czc.getSunsetOffsetByDegrees(96.1) != null) {
		    cal2.setTime(czc.getSunsetOffsetByDegrees(96.1));
			cal2.add(Calendar.HOUR_OF_DAY, 0);
		  	text = sdf.format(cal2.getTime());
		}

	    if (text == null) {
	    	cal2.setTime(czc.getSolarMidnight());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
	    	text = sdf.format(cal2.getTime());
		}

		if (text != null) {
			putZmanimToMap(R.string.TzethaKochavim, text, zmanimList);

		    // Saturday adds a havdala row at the library's default nightfall, or at solar midnight
		    // where that is undefined.
		    if (day == Calendar.SATURDAY) {
				cal2.setTime(czc.getTzais() != null ? czc.getTzais() : czc.getSolarMidnight());
				cal2.add(Calendar.HOUR_OF_DAY, 0);
				text = sdf.format(cal2.getTime());
				putZmanimToMap(R.string.Havdala, text, zmanimList);
		    }

			// When 9 Av falls on Saturday, the fast begins at nightfall from getTzais(), or at solar
			// midnight where the sun never gets that low.
			if (jdate.getJewishMonth() == JewishCalendar.AV && jdate.getJewishDayOfMonth() == 9 && day == Calendar.SATURDAY) {
				cal2.setTime(czc.getTzais() != null ? czc.getTzais() : czc.getSolarMidnight());
				cal2.add(Calendar.HOUR_OF_DAY, 0);
				text = sdf.format(cal2.getTime());
				putZmanimToMap(R.string.FastStarts, text, zmanimList);
			}

			// By this point text holds the 6.1° nightfall, or on Saturday the getTzais() time (or
			// solar midnight) set above.
			if ((jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 10) ||
                    (jdate.getJewishMonth() == JewishCalendar.AV && jdate.getJewishDayOfMonth() == 9) &&
                            day != Calendar.SATURDAY ||
                    (jdate.getJewishMonth() == JewishCalendar.AV && jdate.getJewishDayOfMonth() == 10) &&
                            day == Calendar.SUNDAY) {
				// Yom Kippur and the Av fast end at the time held in text, which on Saturday is
				// the havdala time.
				putZmanimToMap(R.string.FastEnds, text, zmanimList);
			}

			if (((jdate.getJewishMonth() == JewishCalendar.TAMMUZ && jdate.getJewishDayOfMonth() == 17) && day != Calendar.SATURDAY) ||
					(jdate.getJewishMonth() == JewishCalendar.TAMMUZ && jdate.getJewishDayOfMonth() == 18 && day == Calendar.SUNDAY) ||
					(jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 3) &&
						day != Calendar.SATURDAY ||
					(jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 4) &&
						day == Calendar.SUNDAY ||
					(jdate.getJewishMonth() == JewishCalendar.TEVES && jdate.getJewishDayOfMonth() == 10) ||
					(jdate.getJewishMonth() == (jdate.isJewishLeapYear() ? JewishCalendar.ADAR_II : JewishCalendar.ADAR) && jdate.getYomTovIndex() == JewishCalendar.FAST_OF_ESTHER)) {
				// Zenith 97.083 means 7.083° below the horizon, later than the 6.1° nightfall
				// above; solar midnight stands in where the sun never gets that low.
				cal2.setTime(czc.getSunsetOffsetByDegrees(97.083) != null ? czc.getSunsetOffsetByDegrees(97.083) : czc.getSolarMidnight());
				cal2.add(Calendar.HOUR_OF_DAY, 0);
				putZmanimToMap(R.string.FastEnds, sdf.format(cal2.getTime()), zmanimList);
			}
		}

		if (jdate.isErevYomTov() && day == Calendar.SATURDAY ||
				(day != Calendar.FRIDAY && (
						(jdate.getJewishMonth() == JewishCalendar.NISSAN && jdate.getJewishDayOfMonth() == 15) ||
                      				(jdate.getJewishMonth() == JewishCalendar.NISSAN && jdate.getJewishDayOfMonth() == 21) ||
                      				(jdate.getJewishMonth() == JewishCalendar.SIVAN && jdate.getJewishDayOfMonth() == 6) ||
				      				(jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 1) ||
                                    (jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 15) ||
                                    (jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 22)))) {
			// Zenith 95.95 means 5.95° below the horizon. On Saturday before a festival, and on
			// the listed festival days except Friday, candles are lit after dark rather than
			// before sunset; solar midnight stands in where the sun never gets that low.
			cal2.setTime(czc.getSunsetOffsetByDegrees(95.95) != null ? czc.getSunsetOffsetByDegrees(95.95) : czc.getSolarMidnight());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			putZmanimToMap(R.string.LightingCandles, sdf.format(cal2.getTime()), zmanimList);
		}

		if (czc.getTzais72() != null) {
			cal2.setTime(czc.getTzais72());
			cal2.add(Calendar.HOUR_OF_DAY, 0);
			sdf.format(cal2.getTime());
		}

		// Midnight is always appended last; its time is empty when the library gives no solar
		// midnight.
		putZmanimToMap(R.string.MidNight, midnightText, zmanimList);
	}

	/**
	 * A zero latitude or longitude is treated as "not given" and replaced by the stored value, or
	 * by the defaults when nothing is stored.
	 */
	public void setLocation(double latitude, double longitude, double altitude) {
		JSONParser jParser = new JSONParser();

		String location = null;
		String addressText = "";

		SharedPreferences settings = this.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		if (latitude == 0) {
			String latitudeText  = settings.getString("lat",  "31.768858");
			latitude = Double.parseDouble(latitudeText);
		}

		if (longitude == 0) {
			String longitudeText = settings.getString("lng", "35.213799");
			longitude = Double.parseDouble(longitudeText);
		}

		List<Address> addresses = null;
		Geocoder geocoder = new Geocoder(this.context, Locale.getDefault());
		Address address;

		try {
			// Asks for at most one address; an IOException is logged and leaves addresses null.
			addresses = geocoder.getFromLocation(latitude, longitude, 1);
		} catch (IOException e) {
			Log.d(Helpers.TAG, e.getMessage());
		}

		if (addresses != null) {
			if (addresses.size() > 0) {
				address = addresses.get(0);

				// Builds "Locality, AdminArea, Country" and skips missing parts. A missing
				// locality leaves a leading ", ", and a missing country name falls back to the
				// country code.
				if (address.getLocality() != null) {
					addressText += address.getLocality();
				}

				if (address.getAdminArea() != null) {
					addressText += ", " + address.getAdminArea();
				}

				if (address.getCountryName() != null ) {
					addressText += ", " + address.getCountryName();
				} else {
					addressText += ", " + address.getCountryCode();
				}
			}

		} else {
			// Only a null list (the failed lookup) gets the generic "current location" label. An
			// empty result list leaves the text empty, and the later check replaces it with the
			// time zone id.
			addressText = this.context.getResources().getString(R.string.CurrentLocation);
		}

		String url = "http://api.geonames.org/timezoneJSON?lat=" +
				latitude + "&lng=" + longitude + "&username=YOUR_GEONAMES_USERNAME";

		// The device zone is kept unless the web response carries a timezoneId; a JSONException is
		// ignored and leaves this default in place.
		String tzText = TimeZone.getDefault().getID();

		JSONObject json = jParser.getJSONFromUrl(url);

		try {
			if (json != null && json.has("timezoneId")) {
				tzText = json.getString("timezoneId");
			}
		} catch(JSONException e) {
		}

		if (addressText == null || addressText.equals("")) {
			addressText = tzText;
		}

		SharedPreferences.Editor settingsEditor = settings.edit();

		settingsEditor.putString("location", addressText);

		settingsEditor.putString("lat", Double.toString(latitude));
		settingsEditor.putString("lng", Double.toString(longitude));
		settingsEditor.putString("timezoneId", tzText);
		settingsEditor.putString("elevation", altitude+"");

		// commit() writes synchronously, so makeZmanimList called afterwards reads the new values.
		// Elevation is stored as text.
		settingsEditor.commit();
	}

	private static void putZmanimToMap(int key, String value, List<ZmanimItem> zmanimList){
		ZmanimItem zmanim = new ZmanimItem();

		// Pads single-digit hours from the "H:mm" format so times line up: "7:05" becomes "07:05",
		// while "12:30" and an empty string stay as they are.
		zmanim.setTime(value.length()==4? "0" + value: value);
		zmanim.setZmanimResourceId(key);

		zmanimList.add(zmanim);
	}

	public boolean checkLocationPermission() {
		// Checks fine location only and does not request it; callers must ask for the permission
		// themselves when this returns false.
		return this.context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Initial great-circle bearing from the first point to the second, in degrees clockwise from
	 * north.
	 */
	public static float bearing(double latitude, double longitude, double latitude2, double longitude2) {
		double lat1 = Math.toRadians(latitude);
		double lat2 = Math.toRadians(latitude2);
		double long1 = Math.toRadians(longitude);
		double long2 = Math.toRadians(longitude2);

		double dLon = (long2 - long1);

		double y = Math.sin(dLon) * Math.cos(lat2);

		double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1)	* Math.cos(lat2) * Math.cos(dLon);

		// atan2 yields -180..180°. Adding 360 and taking the remainder maps this to 0..360, e.g.
		// from (0, 0) to (0, 90): y = 1, x = 0, atan2 = 90°, (90 + 360) % 360 = 90, due east.
		double brng = Math.atan2(y, x);

		brng = Math.toDegrees(brng);
		brng = brng + 360;

		return (float)brng % 360;
	}

	/**
	 * The library's isYomTov() without Chanukah and Lag BaOmer, which the app names and lists by
	 * its own checks.
	 */
	public static boolean isYomTov(JewishCalendar jcal) {
		return jcal.isYomTov() && !jcal.isChanukah() && jcal.getDayOfOmer() != 33;
	}

	public static boolean isTwentySixIyar(JewishCalendar jcal) {
		// Matches 26 Iyar in every year, whatever the weekday.
		return jcal.getJewishDayOfMonth() == 26 &&
				jcal.getJewishMonth() == JewishCalendar.IYAR;
	}

}
