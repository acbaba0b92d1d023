package com.pushwoosh.a;

import com.pushwoosh.internal.network.h;

/**
 * Stand-in for the push SDK's holder of the store of unsent requests (not served).
 */
public class y {

    private static final h STORE = new h();

    public static h d() {
        return STORE;
    }
}
