/*
 * Handles the Mincha Gdola alarm broadcast: the remaining time from AlarmsHelper goes into the
 * message, a notification is shown, and the next Mincha Gdola alarm is scheduled.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.helpers.AlarmsHelper;

public class MinchaGdolaAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        int timeRemaining = alarmsHelper.getTimeRemain();
        String message = String.format(context.getString(R.string.MinchaGdolaMessage), timeRemaining);

        // At zero the count message is dropped in favour of the fixed 'now' text.
        if (timeRemaining == 0) {
            message = context.getString(R.string.MinchaGdolaMessageNow);
        }

        alarmsHelper.showNotification(R.string.MinchaGdola, context.getString(R.string.MinchaGdola), message);
        alarmsHelper.setMinchaGdolaAlarm();
    }

}
