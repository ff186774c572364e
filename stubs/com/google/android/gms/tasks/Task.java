// Stand-in for Google Play services' Task (not served here): an already completed task holding a
// result or an exception.
package com.google.android.gms.tasks;

public final class Task<T> {
    private final T result;
    private final Exception exception;

    Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    T getResult() {
        return result;
    }

    Exception getException() {
        return exception;
    }
}
