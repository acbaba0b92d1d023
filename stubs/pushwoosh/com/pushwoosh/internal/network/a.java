package com.pushwoosh.internal.network;

import java.util.UUID;

/**
 * Stand-in for the push SDK's request (not served): a method name and an id, a(), by which the
 * store h deletes it.
 */
public class a {

    public static final String REGISTER_DEVICE = "registerDevice";

    private final String id;
    private final String method;

    public a(String method) {
        this(UUID.randomUUID().toString(), method);
    }

    a(String id, String method) {
        this.id = id;
        this.method = method;
    }

    public String a() {
        return id;
    }

    public String b() {
        return method;
    }
}
