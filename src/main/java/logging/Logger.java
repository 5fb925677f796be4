/*
 * Static log calls built on android.util.Log under one settable tag, with a switch that turns all
 * output off. Message calls go through message() to format their text, and Throwable calls log the
 * stack trace. The many public names are aliases over a few priorities.
 */
package logging;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The app's log: every screen and helper logs through these static calls. A message with arguments
 * is a {@link String#format} pattern; a pattern that doesn't fit its arguments is logged as it is,
 * followed by the arguments.
 */
public final class Logger
{
    /** The log tag. */
    public static String tag = "news";
    /** Whether anything is logged. */
    public static boolean enabled = true;

    private Logger()
    {
    }

    /**
     * Builds the log text. A pattern that fails against its arguments is not lost: message("a %d",
     * "x") throws IllegalFormatConversionException and gives "a %d x".
     */
    private static String message(String format, Object... args)
    {
        // With no arguments the format is returned unchanged, so a '%' in a plain message is never
        // parsed; a null format becomes "null".
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            StringBuilder sb = new StringBuilder(format);
            for (Object arg : args) {
                sb.append(' ').append(arg);
            }
            return sb.toString();
        }
    }

    private static void print(int priority, String format, Object... args)
    {
        // Checked before message() runs, so disabled logging also skips the formatting work.
        if (enabled) {
            Log.println(priority, tag, message(format, args));
        }
    }

    private static void print(int priority, Throwable t)
    {
        if (enabled) {
            Log.println(priority, tag, Log.getStackTraceString(t));
        }
    }

    public static void verbose(String format, Object... args) { print(Log.VERBOSE, format, args); }

    public static void trace(String format, Object... args) { print(Log.VERBOSE, format, args); }

    public static void d(String format, Object... args) { print(Log.DEBUG, format, args); }

    public static void debug(String format, Object... args) { print(Log.DEBUG, format, args); }

    public static void debugFormat(String format, Object... args) { print(Log.DEBUG, format, args); }

    public static void logFormat(String format, Object... args) { print(Log.DEBUG, format, args); }

    public static void log(String format, Object... args) { print(Log.DEBUG, format, args); }

    public static void info(String format, Object... args) { print(Log.INFO, format, args); }

    public static void warn(String format, Object... args) { print(Log.WARN, format, args); }

    public static void error(String format, Object... args) { print(Log.ERROR, format, args); }

    /**
     * Unlike log(String, ...), which logs at DEBUG, this overload logs at WARN.
     */
    public static void log(Throwable t) { print(Log.WARN, t); }

    public static void warn(Throwable t) { print(Log.WARN, t); }

    public static void error(Throwable t) { print(Log.ERROR, t); }

    public static void logError(Throwable t) { print(Log.ERROR, t); }

    public static void logException(Throwable t) { print(Log.ERROR, t); }
}
