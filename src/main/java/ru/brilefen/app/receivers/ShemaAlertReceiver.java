/*
 * Handles the Shema alarm broadcast: the remaining time from AlarmsHelper is put in a
 * notification, and the next Shema alarm is scheduled.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.helpers.AlarmsHelper;

public class ShemaAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        int timeRemaining = alarmsHelper.getTimeRemain();
        String message = String.format(context.getString(R.string.ShemaMessage), timeRemaining);

        // Zero remaining time switches to the fixed 'now' message.
        if (timeRemaining == 0) {
            message = context.getString(R.string.ShemaMessageNow);
        }

        alarmsHelper.showNotification(R.string.Shema, context.getString(R.string.Shema), message);
        alarmsHelper.setShemaAlarm();
    }

}
