/*
 * Handles the Rosh Chodesh alarm broadcast: it finds the Hebrew month five days ahead, looks up
 * its localized name, shows a notification, and schedules the next Rosh Chodesh alarm.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import com.kosherjava.zmanim.hebrewcalendar.HebrewDateFormatter;
import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import ru.brilefen.app.R;
import ru.brilefen.app.helpers.AlarmsHelper;
import ru.brilefen.app.helpers.Helpers;

public class RoshChodeshAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);
        HebrewDateFormatter hebrewDateFormatter = new HebrewDateFormatter();
        Calendar calendar = Calendar.getInstance();
        // With a five-day shift, an alert on the 10th takes the Hebrew month of the 15th.
        calendar.add(Calendar.DAY_OF_MONTH, 5);

        JewishCalendar jewishCalendar = AlarmsHelper.getJewishCalendar(calendar);

        // The month name from HebrewDateFormatter is used as a string resource name and resolved
        // through Helpers.
        String message = String.format(context.getString(R.string.RoshChodeshMessage), Helpers.getStringResourceByName(hebrewDateFormatter.formatMonth(jewishCalendar), context));
        String messageTitle = context.getString(R.string.RoshChodesh);

        alarmsHelper.showNotification(R.string.RoshChodesh, messageTitle, message);

        alarmsHelper.setRoshChodeshAlarm();
    }

}
