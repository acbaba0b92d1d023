package com.pushwoosh;

/**
 * Stand-in for the push SDK's request result (not served): the answer's data on success, the
 * exception on failure.
 */
public class Result<T> {

    private final T data;
    private final Exception exception;

    private Result(T data, Exception exception) {
        this.data = data;
        this.exception = exception;
    }

    public static <T> Result<T> success(T data) {
        return new Result<>(data, null);
    }

    public static <T> Result<T> failure(Exception exception) {
        return new Result<>(null, exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getData() {
        return data;
    }

    public Exception getException() {
        return exception;
    }
}
