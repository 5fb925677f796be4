/*
 * Static helpers with no relation to one another: error construction, a state-name lookup, string
 * concatenation, a one-element dispatcher-factory iterator, a reflective addSuppressed call and a
 * throw-on-zero check. None keeps state, and each method stands alone.
 */
package activity.support;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.internal.MainDispatcherFactory;

public final class ServiceUtils {

    public static AssertionError alpnRemovalError(IllegalAccessException e) {
        try {
            // Find new enough version of AssertionError.
            Class<?> assertionErrorClass = AssertionError.class;
            // The (String, Throwable) constructor is looked up reflectively so the cause is
            // attached where the runtime has it; if lookup or construction fails, the fallback
            // below keeps the message but drops the cause.
            Constructor<?> constructor = assertionErrorClass.getDeclaredConstructor(String.class, Throwable.class);
            AssertionError requestedError = (AssertionError) constructor.newInstance("failed to remove ALPN", e);
            return requestedError;
        } catch (Exception ignored) {
            return new AssertionError("failed to remove ALPN");
        }
    }

    public static String stateName(int state) {
        switch (state) {
            case 1:
                return "IDLE";
            case 2:
                return "QUEUING";
            case 3:
                return "QUEUED";
            case 4:
                return "RUNNING";
            default:
                // Any value outside 1 to 4 yields the four-letter string "null", not a null
                // reference; for example, stateName(0) returns "null".
                return "null";
        }
    }

    public static Context appContextOf(JobInfoSchedulerService service) {
        return service.getApplicationContext();
    }

    public static String concatParts(String prefix, int number, String suffix) {
        // Example: concatParts("id", 7, "x") returns "id7x".
        return new StringBuilder(prefix).append(number).append(suffix).toString();
    }


    public static String concatLong(String prefix, long number) {
        // Example: concatLong("t", -5L) returns "t-5".
        return new StringBuilder(prefix).append(number).toString();
    }


    /**
     * Always yields exactly one element, an AndroidDispatcherFactory. Any Throwable while building it is rethrown as
     * ServiceConfigurationError with the same message and cause.
     */
    public static Iterator createServiceIterator() {
        try {
            MainDispatcherFactory[] nativeLoader = {new AndroidDispatcherFactory()};
            // Arrays.asList wraps the array in a fixed-size list, so calling remove on the
            // returned iterator throws UnsupportedOperationException.
            List cllist = Arrays.asList(nativeLoader);
            return cllist.iterator();
        } catch (Throwable t) {
            throw new java.util.ServiceConfigurationError(t.getMessage(), t);
        }
    }

    public static void addSuppressedCompat(Throwable e, Throwable suppressed) {
        try {
            Class<?> throwableClass = Throwable.class;
            // Reflection keeps this call usable where Throwable has no addSuppressed; in that
            // case, or on any invocation failure, the suppressed exception is silently not
            // recorded.
            Method requestedMethod = throwableClass.getDeclaredMethod("addSuppressed", Throwable.class);
            requestedMethod.invoke(e, suppressed);
        } catch (Exception ignored) {

        }
    }

    /**
     * Throws when the value is 0, which equals PERMISSION_GRANTED: a NullPointerException whose
     * stack trace Kotlin's Intrinsics cleans of its own frames.
     */
    public static void requireNonZero(int grantResults) {
        if (grantResults == PackageManager.PERMISSION_GRANTED) {
            Intrinsics.throwJavaNpe();
        }
    }
}
