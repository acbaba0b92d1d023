package com.pushwoosh.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.pushwoosh.Callback;
import com.pushwoosh.Result;

import java.util.UUID;

/**
 * Stand-in for the push SDK's request sender (not served). There is no push server to reach:
 * while the device reports a connected active network a request is accepted, and a registration
 * is answered with this device's token, made here once; without one the request fails with the
 * retry exception b. Like a network request, the answer comes later: the request goes out, and
 * the connection is judged, when the main thread gets to it.
 */
public class RequestManager {

    private final String token = UUID.randomUUID().toString();

    public void sendRequest(a request, Callback<String> callback) {
        new Handler(Looper.getMainLooper()).post(() -> send(request, callback));
    }

    private void send(a request, Callback<String> callback) {
        ConnectivityManager cm = (ConnectivityManager) NetworkModule.application()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm == null ? null : cm.getActiveNetworkInfo();
        if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
            callback.process(Result.failure(new b("No network connection")));
            return;
        }
        callback.process(Result.success(a.REGISTER_DEVICE.equals(request.b()) ? token : null));
    }
}
