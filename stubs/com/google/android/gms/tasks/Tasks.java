// Stand-in for Google Play services' Tasks (not served here): makes completed tasks and awaits them.
package com.google.android.gms.tasks;

import java.util.concurrent.ExecutionException;

public final class Tasks {
    private Tasks() {}

    public static <T> Task<T> forResult(T result) {
        return new Task<>(result, null);
    }

    public static <T> Task<T> forException(Exception exception) {
        if (exception == null) throw new NullPointerException("exception is null");
        return new Task<>(null, exception);
    }

    /**
     * Unlike Play services, this stub never blocks and does not reject a call on the main thread.
     */
    public static <T> T await(Task<T> task) throws ExecutionException, InterruptedException {
        if (task == null) throw new IllegalArgumentException("task is null");
        if (task.getException() != null) throw new ExecutionException(task.getException());
        return task.getResult();
    }
}
