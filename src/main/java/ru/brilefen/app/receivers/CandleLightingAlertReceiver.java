/*
 * Handles the candle-lighting alarm broadcast: the remaining time from AlarmsHelper fills the
 * message, a notification is shown, and the next candle-lighting alarm is scheduled.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.helpers.AlarmsHelper;

public class CandleLightingAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        int timeRemaining = alarmsHelper.getTimeRemain();
        String message = String.format(context.getString(R.string.CandleLightingMessage), timeRemaining);

        // When nothing remains, the formatted count is discarded and the fixed 'now' text is shown
        // instead.
        if (timeRemaining == 0) {
            message = context.getString(R.string.CandleLightingNow);
        }

        alarmsHelper.showNotification(R.string.LightingCandles, context.getString(R.string.LightingCandles), message);
        alarmsHelper.setCandleLightingAlarm();
    }

}
