/*
 * Declares the logging contract the app injects. The single-letter methods, log and wtf each come
 * in the same four overloads: message only, tag and message, message and throwable, and all three.
 * The crashlytics family accepts either a numeric priority with a tag and message, plain text, or
 * a throwable.
 */
package com.aldaria.driver.core.logger;

import android.content.Context;

/**
 * Application logger. Overloads without a tag use the application's default tag; the crashlytics
 * methods write to the crash-reporting service.
 */
public interface Logger {

    void log(String tag, String msg, Throwable tr);

    void log(String msg, Throwable tr);

    void log(String tag, String msg);

    /**
     * The tagless overloads use the implementation's default tag, so messages from different
     * classes share one tag unless a tag is passed.
     */
    void log(String msg);

    void i(String msg);

    void i(String tag, String msg);

    void i(String msg, Throwable tr);

    void i(String tag, String msg, Throwable tr);

    void e(String msg);

    void e(String tag, String msg);

    void e(String msg, Throwable tr);

    void e(String tag, String msg, Throwable tr);

    void w(String msg);

    void w(String tag, String msg);

    void w(String msg, Throwable tr);

    void w(String tag, String msg, Throwable tr);

    void v(String msg);

    void v(String tag, String msg);

    void v(String msg, Throwable tr);

    void v(String tag, String msg, Throwable tr);

    void d(String msg);

    void d(String tag, String msg);

    void d(String msg, Throwable tr);

    void d(String tag, String msg, Throwable tr);

    void wtf(String msg);

    void wtf(String tag, String msg);

    void wtf(String msg, Throwable tr);

    void wtf(String tag, String msg, Throwable tr);

    /**
     * priority is a plain int; this interface puts no limit on its values.
     */
    void crashlyticsLog(int priority, String tag, String msg);

    void crashlytics(int priority, String tag, String msg);

    void crashlytics(String tag, String message, Throwable throwable);

    void crashlyticsLog(String msg);

    void crashlytics(String msg);

    void crashlytics(String tag, String msg);

    void crashlyticsLog(Throwable throwable);

    void crashlytics(Throwable throwable);

    /**
     * Starts the crash-reporting service for the given context.
     */
    void crashlyticsInit(Context context);

    void customLog(String key, String value);

    void crashlyticsSetString(String key, String value);

    /**
     * Sets the device identifier as the user of the crash reports.
     */
    void updateCrashlyticsUserInfo();
}
