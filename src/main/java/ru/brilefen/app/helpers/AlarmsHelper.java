/*
 * Schedules and cancels alarm broadcasts for the app's prayer-time, Omer, Rosh Chodesh, Tehilim
 * and Kiddush Levana alerts, and posts the notifications those alerts show. setAlarms calls every
 * setter. Each setter finds its next trigger time with nextTime or nextKidushLevana and passes it
 * to setAlarm, which cancels the alarm instead when the alert's preference is off or no time was
 * found. nextTime walks forward day by day from today at the saved location, takes that day's
 * event time, subtracts the lead minutes and returns the first result still ahead. The intent
 * field is state shared between calls: setIntent before showNotification picks what the
 * notification opens, and MainActivity is the fallback.
 */
package ru.brilefen.app.helpers;

import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.kosherjava.zmanim.ComplexZmanimCalendar;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;
import com.kosherjava.zmanim.util.GeoLocation;

import ru.brilefen.app.MainActivity;
import ru.brilefen.app.R;
import ru.brilefen.app.receivers.ArvitAlertReceiver;
import ru.brilefen.app.receivers.CandleLightingAlertReceiver;
import ru.brilefen.app.receivers.KidushLevanaEarliestAlertReceiver;
import ru.brilefen.app.receivers.KidushLevanaLatestAlertReceiver;
import ru.brilefen.app.receivers.MinchaGdolaAlertReceiver;
import ru.brilefen.app.receivers.MinchaKtanaAlertReceiver;
import ru.brilefen.app.receivers.OmerAlertReceiver;
import ru.brilefen.app.receivers.RoshChodeshAlertReceiver;
import ru.brilefen.app.receivers.ShacharitAlertReceiver;
import ru.brilefen.app.receivers.ShemaAlertReceiver;
import ru.brilefen.app.receivers.TehilimAlertReceiver;

public class AlarmsHelper {

	// Each alert's event, also the request code of its PendingIntent.
	private static final int SHEMA = 1;
	private static final int SHACHARIT = 2;
	private static final int MINCHA_GDOLA = 3;
	private static final int MINCHA_KTANA = 4;
	private static final int ARVIT = 5;
	private static final int CANDLE_LIGHTING = 6;
	private static final int OMER = 7;
	private static final int ROSH_CHODESH = 8;
	/**
	 * The Kiddush Levana setters below use request codes 10 and 11 directly, so a new event needs
	 * a code other than 1 to 11 to keep its PendingIntent distinct.
	 */
	private static final int TEHILIM = 9;

	/**
	 * On Android O and later the channel with this id must exist before notify posts to it, so
	 * showNotification creates it on every call.
	 */
	private static final String CHANNEL_ID = "brilefen_alerts";

	private Context context;
	/**
	 * Null until setIntent is called, and showNotification never clears it, so later notifications
	 * from the same helper open the same screen.
	 */
	private Intent intent;

	public AlarmsHelper(Context context) {
		this.context = context;
	}

	// Sets every alert again, after a location change or a reboot.
	public static void setAlarms(Context context) {
		// Each setter reads its own preferences and computes its own time, so the order of these
		// calls does not affect the result.
		AlarmsHelper alarmsHelper = new AlarmsHelper(context);
		alarmsHelper.setShemaAlarm();
		alarmsHelper.setShacharitAlarm();
		alarmsHelper.setMinchaGdolaAlarm();
		alarmsHelper.setMinchaKtanaAlarm();
		alarmsHelper.setArvitAlarm();
		alarmsHelper.setCandleLightingAlarm();
		alarmsHelper.setOmerAlarm();
		alarmsHelper.setRoshChodeshAlarm();
		alarmsHelper.setTehilimAlarm();
		alarmsHelper.setKidushLevanaEarliestAlarm();
		alarmsHelper.setKidushLevanaLatestAlarm();
	}

	public static JewishCalendar getJewishCalendar(Calendar calendar) {
		return new JewishCalendar(calendar);
	}

	// Minutes between a countdown alert and its event.
	public int getTimeRemain() {
		// The preference is stored as a string and parsed here; a value that is not an integer
		// throws NumberFormatException. For example, "10" gives 10, which nextTime turns into
		// 600000 ms subtracted from the event.
		return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("AlertMinutes", "15"));
	}

	public void setShemaAlarm() {
		setAlarm(ShemaAlertReceiver.class, SHEMA, "ShemaAlert", nextTime(SHEMA, getTimeRemain()));
	}

	public void setShacharitAlarm() {
		setAlarm(ShacharitAlertReceiver.class, SHACHARIT, "ShacharitAlert", nextTime(SHACHARIT, getTimeRemain()));
	}

	public void setMinchaGdolaAlarm() {
		setAlarm(MinchaGdolaAlertReceiver.class, MINCHA_GDOLA, "MinchaGdolaAlert", nextTime(MINCHA_GDOLA, getTimeRemain()));
	}

	public void setMinchaKtanaAlarm() {
		setAlarm(MinchaKtanaAlertReceiver.class, MINCHA_KTANA, "MinchaKtanaAlert", nextTime(MINCHA_KTANA, getTimeRemain()));
	}

	public void setArvitAlarm() {
		setAlarm(ArvitAlertReceiver.class, ARVIT, "ArvitAlert", nextTime(ARVIT, getTimeRemain()));
	}

	public void setCandleLightingAlarm() {
		setAlarm(CandleLightingAlertReceiver.class, CANDLE_LIGHTING, "CandleLightingAlert", nextTime(CANDLE_LIGHTING, getTimeRemain()));
	}

	public void setOmerAlarm() {
		// Omer, Rosh Chodesh and Tehilim pass 0 as the lead, so they fire at the event time itself
		// rather than a countdown before it.
		setAlarm(OmerAlertReceiver.class, OMER, "OmerAlert", nextTime(OMER, 0));
	}

	public void setRoshChodeshAlarm() {
		setAlarm(RoshChodeshAlertReceiver.class, ROSH_CHODESH, "RoshChodeshAlert", nextTime(ROSH_CHODESH, 0));
	}

	public void setTehilimAlarm() {
		setAlarm(TehilimAlertReceiver.class, TEHILIM, "TehilimAlert", nextTime(TEHILIM, 0));
	}

	public void setKidushLevanaEarliestAlarm() {
		setAlarm(KidushLevanaEarliestAlertReceiver.class, 10, "KidushLevanaEarliestAlert", nextKidushLevana(true));
	}

	public void setKidushLevanaLatestAlarm() {
		setAlarm(KidushLevanaLatestAlertReceiver.class, 11, "KidushLevanaLatestAlert", nextKidushLevana(false));
	}

	// The screen the next notification opens.
	public void setIntent(Intent intent) {
		this.intent = intent;
	}

	public void showNotification(int id, String title, String message) {
		// Older versions have no channels, and NotificationCompat ignores the channel id there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
					context.getString(R.string.pref_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
			context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
		}

		Intent contentIntent = intent != null ? intent : new Intent(context, MainActivity.class);
		// Using the notification id as the request code keeps each notification's PendingIntent
		// separate; FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, contentIntent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(message)
				.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
				.setContentIntent(pendingIntent)
				.setAutoCancel(true);

		// Posting under an id already shown replaces that notification rather than adding a second
		// one.
		NotificationManagerCompat.from(context).notify(id, builder.build());
	}

	// Sets the receiver's alarm at time, or cancels it when its preference is off or no time was found.
	private void setAlarm(Class<?> receiver, int requestCode, String key, Date time) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same receiver and request code are used whether setting or cancelling, so cancel
		// matches the alarm an earlier call set.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, new Intent(context, receiver),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The default is false, so an alert the user never switched on is cancelled.
		if (!PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false) || time == null) {
			alarmManager.cancel(pendingIntent);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; setAndAllowWhileIdle
			// lets the alarm fire in Doze on Android M and later.
			alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time.getTime(), pendingIntent);
		} else {
			alarmManager.set(AlarmManager.RTC_WAKEUP, time.getTime(), pendingIntent);
		}
	}

	// The zmanim calendar of the date days from today at the saved location, as Helpers.makeZmanimList reads it.
	private ComplexZmanimCalendar getZmanimCalendar(int days) {
		SharedPreferences settings = context.getSharedPreferences(Helpers.PREFS_NAME, Context.MODE_PRIVATE);

		// Coordinates are stored as strings and parsed; the defaults apply when no location has
		// been saved.
		double latitude = Double.parseDouble(settings.getString("lat", "59.43695"));
		double longitude = Double.parseDouble(settings.getString("lng", "24.75352"));
		String locationText = settings.getString("location", "Tallinn, Estonia");
		// An id that TimeZone does not recognise gives GMT, not the device zone.
		TimeZone tz = TimeZone.getTimeZone(settings.getString("timezoneId", TimeZone.getDefault().getID()));

		Calendar cal = Calendar.getInstance(tz);
		// Only the date moves; the time of day stays the current one, which the zmanim getters do
		// not depend on.
		cal.add(Calendar.DAY_OF_MONTH, days);

		ComplexZmanimCalendar czc = new ComplexZmanimCalendar(new GeoLocation(locationText, latitude, longitude, 0.0, tz));
		czc.setCalendar(cal);
		return czc;
	}

	// The first alert time still ahead: the event of the first fitting day, minutesBefore early.
	private Date nextTime(int event, int minutesBefore) {
		// Taken once, so every day in the loop is compared against the same instant.
		long now = System.currentTimeMillis();

		// The Omer comes back within a year, the other events within a month.
		for (int i = 0; i < 400; i++) {
			ComplexZmanimCalendar czc = getZmanimCalendar(i);
			Calendar cal = czc.getCalendar();
			int day = cal.get(Calendar.DAY_OF_WEEK);
			JewishCalendar jdate = getJewishCalendar(cal);

			// The Omer alert names the following day, the Rosh Chodesh alert the day five days on.
			Calendar ahead = (Calendar) cal.clone();
			ahead.add(Calendar.DAY_OF_MONTH, event == OMER ? 1 : 5);
			JewishCalendar next = getJewishCalendar(ahead);

			Date time = null;

			switch (event) {
				case SHEMA:
					time = czc.getSofZmanShmaGRA();
					break;
				case SHACHARIT:
					time = czc.getSofZmanTfilaGRA();
					break;
				case MINCHA_GDOLA:
					time = czc.getMinchaGedola();
					break;
				case MINCHA_KTANA:
					time = czc.getMinchaKetana();
					break;
				case ARVIT:
				case OMER:
					// Arvit takes tzais every day; the Omer only when the next day has an Omer
					// count, since getDayOfOmer is -1 outside the Omer, so the alert comes on the
					// evening before each counted day.
					if (event == ARVIT || next.getDayOfOmer() != -1) {
						// Where the sun never sinks that low, solar midnight stands in, as in the zmanim list.
						time = czc.getTzais() != null ? czc.getTzais() : czc.getSolarMidnight();
					}
					break;
				case CANDLE_LIGHTING:
					// The same days as the candle lighting of the zmanim list.
					if (day == Calendar.FRIDAY || (jdate.isErevYomTov() && day != Calendar.SATURDAY) ||
							(jdate.getJewishMonth() == JewishCalendar.NISSAN && jdate.getJewishDayOfMonth() == 20) ||
							(jdate.getJewishMonth() == JewishCalendar.TISHREI && jdate.getJewishDayOfMonth() == 21)) {
						// A null candle lighting time leaves time null, and the loop moves on to
						// the next day.
						time = czc.getCandleLighting();
					}
					break;
				case ROSH_CHODESH:
				case TEHILIM:
					// Fixed times of day: Rosh Chodesh at 10:00 five days before, Tehilim daily at 9:00.
					if (event == TEHILIM || (next.getJewishDayOfMonth() == 1 && next.isRoshChodesh())) {
						// The hour replaces the current time of day. If today's 9:00 Tehilim time
						// has already passed, the check below fails and the next day's 9:00 is
						// returned.
						cal.set(Calendar.HOUR_OF_DAY, event == TEHILIM ? 9 : 10);
						cal.set(Calendar.MINUTE, 0);
						cal.set(Calendar.SECOND, 0);
						cal.set(Calendar.MILLISECOND, 0);
						time = cal.getTime();
					}
					break;
			}

			// Example: Shema ends at 9:12 with a 15-minute lead, giving 8:57; if it is already
			// 9:00, that day is skipped and the next day's time minus 15 minutes is returned.
			if (time != null && time.getTime() - minutesBefore * 60000L > now) {
				return new Date(time.getTime() - minutesBefore * 60000L);
			}
		}
		// With no fitting day in 400, setAlarm cancels the alarm.
		return null;
	}

	// The next earliest (7 days after the molad) or latest (15 days) time of Kiddush Levana.
	private Date nextKidushLevana(boolean earliest) {
		// Starts from the device's default time zone, not the saved timezoneId used by
		// getZmanimCalendar.
		JewishCalendar jdate = getJewishCalendar(Calendar.getInstance());
		for (int i = 0; i < 3; i++) {
			// If this month's time is past, for example after the 15-day limit, the calendar moves
			// one Jewish month forward and tries again, up to three months.
			Date time = earliest ? jdate.getTchilasZmanKidushLevana7Days() : jdate.getSofZmanKidushLevana15Days();
			if (time.getTime() > System.currentTimeMillis()) {
				return time;
			}
			jdate.forward(Calendar.MONTH, 1);
		}
		// Null makes setAlarm cancel the Kiddush Levana alarm.
		return null;
	}
}
