package com.pushwoosh.internal.network;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the push SDK's store of unsent requests (not served): keeps each request, id to
 * method name, in the application's SharedPreferences until it is sent.
 */
public class h {

    private static final String PREFS_NAME = "pushwoosh_requests";

    public List<a> a() {
        List<a> requests = new ArrayList<>();
        for (Map.Entry<String, ?> entry : prefs().getAll().entrySet()) {
            requests.add(new a(entry.getKey(), (String) entry.getValue()));
        }
        return requests;
    }

    public void a(String id) {
        prefs().edit().remove(id).commit();
    }

    public void b(a request) {
        prefs().edit().putString(request.a(), request.b()).commit();
    }

    private SharedPreferences prefs() {
        return NetworkModule.application().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
