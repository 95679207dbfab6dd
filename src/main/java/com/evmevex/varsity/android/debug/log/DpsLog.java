/*
 * Every level helper (v, d, i, w, e) funnels into one private log method. It formats the message,
 * adds the throwable's stack trace on a new line when one is given, and writes the result with
 * Log.println under the category's tag. Formatting is skipped when there are no arguments. A
 * format that String.format rejects falls back to the raw format followed by the argument list.
 */
package com.evmevex.varsity.android.debug.log;

import android.util.Log;

import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Logging front over {@link android.util.Log}. Messages are printf-style; a message with no
 * arguments is logged as given, and one whose placeholders don't match its arguments is logged
 * with the arguments appended instead of failing.
 */
public final class DpsLog
{
    private DpsLog()
    {
    }

    public static void v(DpsLogCategory category, String format, Object... args)
    {
        log(Log.VERBOSE, category, null, format, args);
    }

    public static void d(DpsLogCategory category, String format, Object... args)
    {
        log(Log.DEBUG, category, null, format, args);
    }

    public static void i(DpsLogCategory category, String format, Object... args)
    {
        log(Log.INFO, category, null, format, args);
    }

    public static void i(DpsLogCategory category, Throwable throwable, String format, Object... args)
    {
        log(Log.INFO, category, throwable, format, args);
    }

    public static void w(DpsLogCategory category, String format, Object... args)
    {
        log(Log.WARN, category, null, format, args);
    }

    public static void w(DpsLogCategory category, Throwable throwable, String format, Object... args)
    {
        log(Log.WARN, category, throwable, format, args);
    }

    public static void e(DpsLogCategory category, String format, Object... args)
    {
        log(Log.ERROR, category, null, format, args);
    }

    public static void e(DpsLogCategory category, Throwable throwable)
    {
        // The throwable's text is passed as the format with no arguments, so format returns it
        // unchanged and a '%' in it is never interpreted.
        log(Log.ERROR, category, throwable, String.valueOf(throwable));
    }

    public static void e(DpsLogCategory category, Throwable throwable, String format, Object... args)
    {
        log(Log.ERROR, category, throwable, format, args);
    }

    private static void log(int priority, DpsLogCategory category, Throwable throwable, String format, Object... args)
    {
        String message = format(format, args);
        if (throwable != null)
        {
            message += '\n' + Log.getStackTraceString(throwable);
        }
        Log.println(priority, category.getTag(), message);
    }

    private static String format(String format, Object[] args)
    {
        // Null or empty args return the format untouched, so a literal '%' logs as written when no
        // arguments are given.
        if (args == null || args.length == 0)
        {
            return format;
        }
        try
        {
            return String.format(format, args);
        }
        catch (IllegalFormatException e)
        {
            // Reached when String.format finds too few arguments or a wrong type: "%d of %d" with
            // args {"a"} logs "%d of %d [a]". Extra arguments do not throw; String.format drops
            // them.
            return format + " " + Arrays.toString(args);
        }
    }
}
