/*
 * Handles the earliest Kidush Levana alarm broadcast: it shows a fixed message with a
 * ReaderActivity intent attached through AlarmsHelper, then schedules the next such alarm.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.ReaderActivity;
import ru.brilefen.app.helpers.AlarmsHelper;

public class KidushLevanaEarliestAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        String message = context.getString(R.string.KidushLevanaEarliestMessage);

        Intent kidushLevanaIntent = new Intent(context, ReaderActivity.class);
        // The extra holds the int resource ID of the BirkathaLevana string, not the string's text.
        kidushLevanaIntent.putExtra("ASSET_TAG", R.string.BirkathaLevana);
        alarmsHelper.setIntent(kidushLevanaIntent);

        alarmsHelper.showNotification(R.string.KidushLevanaEarliest, context.getString(R.string.KidushLevanaEarliest), message);

        alarmsHelper.setKidushLevanaEarliestAlarm();
    }

}
