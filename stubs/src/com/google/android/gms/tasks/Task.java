/*
 * Stand-in for com.google.android.gms.tasks.Task (Google Play services tasks): the finished
 * result of a stand-in Play services call. Its listeners are called on the main looper.
 */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * Concrete and already finished here; the SDK's Task is abstract and may still be pending when
 * listeners are added.
 */
public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TResult result;
    private final Exception exception;

    Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    @NonNull
    public Task<TResult> addOnSuccessListener(@NonNull final OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onSuccess(result);
                }
            });
        }
        return this;
    }

    @NonNull
    public Task<TResult> addOnFailureListener(@NonNull final OnFailureListener listener) {
        if (exception != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure(exception);
                }
            });
        }
        return this;
    }
}
