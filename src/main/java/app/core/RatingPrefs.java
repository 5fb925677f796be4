/*
 * Stores the user's answers to a rating prompt as strings in the private "SettingPref"
 * preferences, and toggles the keep-screen-on window flag. Each stored value is the key name plus
 * "/" and the app version name. The evaluation and not-now values also get "/" and today's date as
 * yyyyMMdd. Every method catches and logs any exception instead of throwing.
 */
package app.core;

import android.content.SharedPreferences;
import android.view.Window;
import android.view.WindowManager;

import com.garrorix.news.webkit.ActivityNewsWeb;

import java.text.SimpleDateFormat;
import java.util.Date;

import util.ActivityHelper;
import logging.Logger;

public final class RatingPrefs {

    public static void setRatingEvaluation(final ActivityNewsWeb activityNewsWeb, final boolean evaluated) {
        try {
            final SharedPreferences.Editor edit = activityNewsWeb.getSharedPreferences("SettingPref", 0).edit();
            if (evaluated) {
                // The value looks like "PREF_RATING_EVALUATION/<versionName>/<yyyyMMdd>", so a
                // reader can tell which version and day the rating was given on.
                edit.putString("PREF_RATING_EVALUATION", "PREF_RATING_EVALUATION" + "/" + ActivityHelper.getVersionName(activityNewsWeb) + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
            } else if (activityNewsWeb.getSharedPreferences("SettingPref", 0).contains("PREF_RATING_EVALUATION")) {
                edit.remove("PREF_RATING_EVALUATION");
            }
            // commit writes synchronously on the calling thread and returns whether it succeeded;
            // that result is not checked.
            edit.commit();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Unlike the other two setters, this value holds no date, and false removes the key without
     * checking that it exists.
     */
    public static void setRatingNotAlways(final ActivityNewsWeb activityNewsWeb, final boolean notAlways) {
        try {
            final SharedPreferences.Editor edit = activityNewsWeb.getSharedPreferences("SettingPref", 0).edit();
            if (notAlways) {
                edit.putString("PREF_RATING_NOT_ALWAYS", "PREF_RATING_NOT_ALWAYS" + "/" + ActivityHelper.getVersionName(activityNewsWeb));
            } else {
                edit.remove("PREF_RATING_NOT_ALWAYS");
            }
            edit.commit();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public static void setRatingNotNow(final ActivityNewsWeb activityNewsWeb, final boolean notNow) {
        try {
            final SharedPreferences.Editor edit = activityNewsWeb.getSharedPreferences("SettingPref", 0).edit();
            if (notNow) {
                // Same "key/version/yyyyMMdd" form as the evaluation value, recording the day the
                // prompt was put off.
                edit.putString("PREF_RATING_NOT_NOW", "PREF_RATING_NOT_NOW" + "/" + ActivityHelper.getVersionName(activityNewsWeb) + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
            } else if (activityNewsWeb.getSharedPreferences("SettingPref", 0).contains("PREF_RATING_NOT_NOW")) {
                edit.remove("PREF_RATING_NOT_NOW");
            }
            edit.commit();
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Adds or clears the window flag FLAG_KEEP_SCREEN_ON. Failures are logged, not thrown.
     */
    public static void setKeepScreenOn(final Window window, final boolean keepOn) {
        try {
            if (keepOn) {
                window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else {
                window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }
}
