package com.pushwoosh;

import com.pushwoosh.internal.network.NetworkModule;
import com.pushwoosh.internal.network.a;
import com.pushwoosh.internal.network.b;

/**
 * Stand-in for the push SDK's entry point (not served): there is no push server, so registering
 * sends a registration request through the stand-in RequestManager, which accepts it while the
 * device reports a connected network and answers with a token made on the device. Without a
 * network the request fails with the retry exception b and is kept in the store of
 * com.pushwoosh.a.y.d(), from which NetworkReceiver sends it again once the network is back.
 */
public class Pushwoosh {

    private static final Pushwoosh INSTANCE = new Pushwoosh();

    public static Pushwoosh getInstance() {
        return INSTANCE;
    }

    public void registerForPushNotifications(final Callback<String> callback) {
        final a request = new a(a.REGISTER_DEVICE);
        NetworkModule.getRequestManager().sendRequest(request, result -> {
            if (!result.isSuccess() && result.getException() instanceof b) {
                com.pushwoosh.a.y.d().b(request);
            }
            callback.process(result);
        });
    }
}
