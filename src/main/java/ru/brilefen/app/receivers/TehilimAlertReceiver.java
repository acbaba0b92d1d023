/*
 * Handles the Tehilim alarm broadcast: unlike the timed receivers, it shows a fixed 'now' message
 * with no remaining-time count, then schedules the next Tehilim alarm.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.helpers.AlarmsHelper;

public class TehilimAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        String message = context.getString(R.string.TehilimMessageNow);

        alarmsHelper.showNotification(R.string.Tehilim, context.getString(R.string.Tehilim), message);
        alarmsHelper.setTehilimAlarm();
    }

}
