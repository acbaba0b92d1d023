package com.pushwoosh.internal.network;

/**
 * Stand-in for the push SDK's retry exception (not served): a request that failed with it is
 * kept in the store h to be sent again.
 */
public class b extends Exception {

    public b(String message) {
        super(message);
    }
}
