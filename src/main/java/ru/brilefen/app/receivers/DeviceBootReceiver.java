package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.helpers.AlarmsHelper;

/**
 * When the phone boots, the associated intent launches this Receiver and
 * in response to the intent, it restores the alarms that have been set
 */

public class DeviceBootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // A reboot clears every alarm set by the app, so they are all set again here.
        AlarmsHelper.setAlarms(context);
    }

}
