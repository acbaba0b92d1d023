/*
 * Handles the Arvit alarm broadcast: it asks AlarmsHelper for the remaining time, shows a
 * notification with that count, then schedules the next Arvit alarm.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.helpers.AlarmsHelper;

public class ArvitAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        int timeRemaining = alarmsHelper.getTimeRemain();
        String message = String.format(context.getString(R.string.ArvitMessage), timeRemaining);

        // A remaining time of zero replaces the counted text with the fixed 'now' message.
        if (timeRemaining == 0) {
            message = context.getString(R.string.ArvitMessageNow);
        }

        alarmsHelper.showNotification(R.string.Arvit, context.getString(R.string.Arvit), message);
        alarmsHelper.setArvitAlarm();
    }

}
