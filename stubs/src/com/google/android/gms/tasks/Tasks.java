/*
 * Stand-in for com.google.android.gms.tasks.Tasks (Google Play services tasks): makes finished
 * Task objects for the other stand-ins.
 */
package com.google.android.gms.tasks;

import androidx.annotation.NonNull;

public final class Tasks {
    private Tasks() {
    }

    public static <TResult> Task<TResult> forResult(TResult result) {
        return new Task<>(result, null);
    }

    public static <TResult> Task<TResult> forException(@NonNull Exception e) {
        return new Task<>(null, e);
    }
}
