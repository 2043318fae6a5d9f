// Replacement for Google Play services Tasks (not served here): makes completed tasks for the
// Firebase replacements in stubs/. Their listeners run later on the main looper.
package com.google.android.gms.tasks;

public final class Tasks {

    private Tasks() {
    }

    /** A task that succeeded with the given result (null for Task<Void>). */
    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    /** A task that failed with the given exception. */
    public static <TResult> Task<TResult> forException(Exception e) {
        return new Task<>(null, e);
    }
}
