package ru.brilefen.app.utils;

import android.content.pm.PackageManager;

public class PermissionUtils {

    /**
     * True when the result answers the expected request and every permission asked for was
     * granted. An empty result means the request was interrupted, so it counts as not granted.
     */
    public static boolean permissionGranted(int requestCode, int expectedCode, int[] grantResults) {
        if (requestCode != expectedCode || grantResults.length == 0) {
            return false;
        }
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
