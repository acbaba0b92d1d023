/*
 * Handles the Shacharit alarm broadcast: it shows a notification with the remaining time from
 * AlarmsHelper, then schedules the next Shacharit alarm.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.helpers.AlarmsHelper;

public class ShacharitAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        int timeRemaining = alarmsHelper.getTimeRemain();
        String message = String.format(context.getString(R.string.ShacharitMessage), timeRemaining);

        // When the remaining time is zero, the fixed 'now' text replaces the counted message.
        if (timeRemaining == 0) {
            message = context.getString(R.string.ShacharitMessageNow);
        }

        alarmsHelper.showNotification(R.string.Shacharit, context.getString(R.string.Shacharit), message);
        alarmsHelper.setShacharitAlarm();
    }

}
