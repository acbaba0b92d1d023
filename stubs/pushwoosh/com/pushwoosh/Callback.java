package com.pushwoosh;

/**
 * Stand-in for the push SDK's result callback (not served): receives the outcome of a request.
 */
public interface Callback<T> {

    void process(Result<T> result);
}
