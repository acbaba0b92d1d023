/*
 * Handles the latest Kidush Levana alarm broadcast in the same way as the earliest one: a fixed
 * message, a ReaderActivity intent, then re-arming the latest alarm.
 */
package ru.brilefen.app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ru.brilefen.app.R;
import ru.brilefen.app.ReaderActivity;
import ru.brilefen.app.helpers.AlarmsHelper;

public class KidushLevanaLatestAlertReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        AlarmsHelper alarmsHelper = new AlarmsHelper(context);

        String message = context.getString(R.string.KidushLevanaLatestMessage);

        Intent kidushLevanaIntent = new Intent(context, ReaderActivity.class);
        // ASSET_TAG carries the int resource ID of BirkathaLevana. The intent is set on this
        // helper before its showNotification call.
        kidushLevanaIntent.putExtra("ASSET_TAG", R.string.BirkathaLevana);
        alarmsHelper.setIntent(kidushLevanaIntent);

        alarmsHelper.showNotification(R.string.KidushLevanaLatest, context.getString(R.string.KidushLevanaLatest), message);

        alarmsHelper.setKidushLevanaLatestAlarm();
    }

}
