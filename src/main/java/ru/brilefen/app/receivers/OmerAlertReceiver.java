/*
 * Handles the omer alarm broadcast: it computes the omer day for a moment ten hours ahead, shows
 * it in a notification that opens ReaderActivity, and schedules the next omer alarm.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import com.kosherjava.zmanim.hebrewcalendar.JewishCalendar;

import ru.brilefen.app.R;
import ru.brilefen.app.ReaderActivity;
import ru.brilefen.app.helpers.AlarmsHelper;

public class OmerAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        Calendar calendar = Calendar.getInstance();
        // Because of the ten-hour shift, an alert at 21:00 reads the omer day of 07:00 on the next
        // civil day.
        calendar.add(Calendar.HOUR_OF_DAY, 10);

        JewishCalendar jewishCalendar = AlarmsHelper.getJewishCalendar(calendar);

        String message = String.format(context.getString(R.string.SfiratAOmerDayMessage), jewishCalendar.getDayOfOmer());
        String messageTitle = context.getString(R.string.SfiratAOmer);

        Intent omerIntent = new Intent(context, ReaderActivity.class);
        // The extra is the SfiratAOmer resource ID, an int.
        omerIntent.putExtra("ASSET_TAG", R.string.SfiratAOmer);
        alarmsHelper.setIntent(omerIntent);

        alarmsHelper.showNotification(R.string.SfiratAOmer, messageTitle, message);
        alarmsHelper.setOmerAlarm();
    }

}
