/*
 * Singleton that routes every show call to the main thread, where replaceToast cancels the toast
 * it showed last and shows a new one made with the application context.
 */
package com.aldaria.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.google.inject.Inject;
import com.google.inject.Singleton;

/**
 * Shows toasts from any thread. A new toast replaces the one still on screen, so messages do not
 * queue up behind each other.
 */
@Singleton
public class ToastManager {

    private final Context context;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());

    /**
     * Read and written only in replaceToast, which always runs on the main thread, so no locking
     * is needed.
     */
    private Toast currentToast;

    /**
     * Keeps the application context, so no activity is held by this singleton.
     */
    @Inject
    public ToastManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void showLong(String message) {
        show(message, Toast.LENGTH_LONG);
    }

    public void showShort(String message) {
        show(message, Toast.LENGTH_SHORT);
    }

    private void show(final String message, final int duration) {
        // Callers on the main thread get the toast at once; for other callers it is posted and
        // appears after the main thread's queued work.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            replaceToast(message, duration);
        } else {
            mainThreadHandler.post(() -> replaceToast(message, duration));
        }
    }

    private void replaceToast(String message, int duration) {
        if (currentToast != null) {
            currentToast.cancel();
        }
        currentToast = Toast.makeText(context, message, duration);
        currentToast.show();
    }
}
