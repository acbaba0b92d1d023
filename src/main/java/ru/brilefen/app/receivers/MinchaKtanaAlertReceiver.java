/*
 * Handles the Mincha Ktana alarm broadcast: it formats the remaining time from AlarmsHelper into a
 * notification, then schedules the next Mincha Ktana alarm.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.helpers.AlarmsHelper;

public class MinchaKtanaAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        int timeRemaining = alarmsHelper.getTimeRemain();
        String message = String.format(context.getString(R.string.MinchaKtanaMessage), timeRemaining);

        // A zero remaining time shows the fixed 'now' message rather than the formatted count.
        if (timeRemaining == 0) {
            message = context.getString(R.string.MinchaKtanaMessageNow);
        }

        alarmsHelper.showNotification(R.string.MinchaKtana, context.getString(R.string.MinchaKtana), message);
        alarmsHelper.setMinchaKtanaAlarm();
    }

}
