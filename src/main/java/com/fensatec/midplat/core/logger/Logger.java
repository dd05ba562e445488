/*
 * getLogger builds a new instance on each call. Each throwable overload logs the throwable's
 * toString() as the message, along with its stack trace, at the matching level.
 */
package com.fensatec.midplat.core.logger;

import android.util.Log;

/**
 * Loggers that write to the Android log, tagged with the class's simple name.
 */
public class Logger implements ILogger {
    private final String tag;

    /**
     * Private, so instances come only from getLogger.
     */
    private Logger(String tag) {
        this.tag = tag;
    }

    public static ILogger getLogger(Class<?> clazz) {
        return new Logger(clazz.getSimpleName());
    }

    @Override
    public void debug(String message) {
        Log.d(tag, message);
    }

    @Override
    public void debug(Throwable throwable) {
        Log.d(tag, throwable.toString(), throwable);
    }

    @Override
    public void warn(String message) {
        Log.w(tag, message);
    }

    @Override
    public void warn(Throwable throwable) {
        Log.w(tag, throwable.toString(), throwable);
    }

    @Override
    public void error(String message) {
        Log.e(tag, message);
    }

    @Override
    public void error(Throwable throwable) {
        Log.e(tag, throwable.toString(), throwable);
    }
}
