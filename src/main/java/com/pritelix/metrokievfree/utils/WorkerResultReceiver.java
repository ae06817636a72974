/*
 * ResultReceiver that hands each result to a listener set later; results that arrive while no
 * listener is set are dropped. The Handler given to the constructor decides the thread on which
 * onReceiveResult, and so the listener, runs.
 */
package com.pritelix.metrokievfree.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

public class WorkerResultReceiver extends ResultReceiver {
    private OnResultListener listener;

    public WorkerResultReceiver(Handler handler) {
        super(handler);
    }

    public void setListener(OnResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if(listener != null) {
            listener.onResult(resultCode, resultData);
        }
    }

    public interface OnResultListener {
        void onResult(int resultCode, Bundle resultData);
    }
}
