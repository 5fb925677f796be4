/*
 * Keeps app settings and a list of saved reports in one private SharedPreferences file named
 * "SettingPref". Most methods are static and read or write the static prefs field. The
 * constructor, usually reached through getInstance, must run before any of them is used. Until
 * then, a method that catches Exception falls back to its default: reads return false, and writes
 * are dropped. Reports are stored as one string: each record starts with "start^", separates its
 * fields with "^", and ends with "end|".
 */
package app.news.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.format.DateFormat;

import androidx.annotation.NonNull;

import com.garrorix.news.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import app.core.ReportData;
import logging.Logger;

public final class NewsSettings
{
    /** The singleton instance of this class. */
    public static NewsSettings instance;
    /** The context for resources and the package manager. */
    public final Context context;
    /** The shared preferences holding the settings. */
    public static SharedPreferences prefs;
    /** The URL format for article info. */
    public final String articleUrlFormat;

    /**
     * Constructor for the application global manager class.
     * @param context the application context.
     */
    public NewsSettings(Context context)
    {
        this.context = context;

        // Every construction replaces the shared static prefs.
        prefs = context.getSharedPreferences("SettingPref", Context.MODE_PRIVATE);

        // The template's %s is left unfilled here; server() is applied to the whole template.
        this.articleUrlFormat = app.core.ServerUrls.server("https://api-gw.news.example/v1/news_front_api/article/info/%s");
    }

    /**
     * Appends the report to the stored report list.
     * @param report the report to append.
     * @return the generated timestamp key, or an empty string if storing failed.
     */
    public static @NonNull String appendReport(ReportData report)
    {
        // The current time in milliseconds as a decimal string. It is returned even when the
        // report already has its own key and that key is the one stored.
        String key = Long.valueOf(System.currentTimeMillis()).toString();

        String oldList = null;

        try
        {
            // Defaults to "" when nothing is stored, so the first record starts the list.
            oldList = prefs.getString(Config.REPORT_MY_LIST, "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        StringBuilder sb = new StringBuilder();

        sb.append(oldList);
        // The record holds 16 fields in a fixed order, and a reader splits them by position.
        // Moving, adding or removing a field changes how every stored record is read.
        sb.append("start^");
        sb.append(report.name + "^");
        sb.append(report.phone + "^");
        sb.append(report.email + "^");
        sb.append(report.title + "^");
        sb.append(report.description + "^");
        sb.append(report.data1RealPath + "^");
        sb.append(report.data2RealPath + "^");
        sb.append(report.data3RealPath + "^");

        String tmpDate = "";

        // An empty saveDate is replaced by the current time as "yy-MM-dd kk:mm". Here kk counts
        // hours 1 to 24, so midnight is written as 24:mm.
        if(report.saveDate.equals(""))
            tmpDate = DateFormat.format("yy-MM-dd kk:mm", System.currentTimeMillis()).toString();
        else
            tmpDate = report.saveDate;

        sb.append(tmpDate + "^");

        String recordKey = "";

        // An existing key is kept, so flushReports can write records back with their original
        // keys. Only new reports get the timestamp.
        if(report.key.equals(""))
            recordKey = key;
        else
            recordKey = report.key;

        sb.append(recordKey + "^");

        // A missing Uri still writes its "^", so the field count and positions stay the same for
        // the fields after it.
        if(report.data1Uri != null)
            sb.append(report.data1Uri.toString() + "^");
        else
            sb.append("^");

        if(report.data2Uri != null)
            sb.append(report.data2Uri.toString() + "^");
        else
            sb.append("^");

        if(report.data3Uri != null)
            sb.append(report.data3Uri.toString() + "^");
        else
            sb.append("^");

        sb.append(report.data1Type + "^");
        sb.append(report.data2Type + "^");
        sb.append(report.data3Type + "^");
        // Records are joined directly, so the stored list is a sequence of start...end| blocks.
        sb.append("end|");

        try
        {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putString(Config.REPORT_MY_LIST, sb.toString());
            // commit writes synchronously. If an exception is thrown, the returned key is "" to
            // signal that storing failed.
            editor.commit();
        }
        catch(Exception ignored)
        {
            key = "";
        }

        return key;
    }

    /**
     * Retrieves the singleton instance of this class.
     * @param context the application context.
     */
    public static synchronized NewsSettings getInstance(Context context)
    {
        // Only the first call constructs the instance; later calls ignore their context argument.
        if (instance == null)
            instance = new NewsSettings(context);

        return instance;
    }

    /** 푸시용 */

    public static boolean isPushEnabled()
    {
        boolean result = false;

        try
        {
            // Returns false both when the flag was never set and when prefs is not yet assigned.
            result = prefs.getBoolean(Config.PUSH_USE, false);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }

        return result;
    }

    public static boolean isNormalNotificationChannelEnabled()
    {
        boolean enabled = false;

        try
        {
            enabled = prefs.getBoolean(Config.PREF_NOTIFICATION_CHANNEL_NORMAL, false);
        }
        catch(Exception e)
        {
            Logger.logException(e);
        }

        return enabled;
    }

    /**
     * Rewrites the stored list from the map's values; the map's keys are ignored. Records are
     * written in HashMap iteration order, not insertion order. Each value must be a ReportData, or
     * the loop throws a ClassCastException.
     */
    public static void flushReports(HashMap list)
    {
        try
        {
            SharedPreferences.Editor editor = prefs.edit();

            // Clears the stored list first, so each appendReport call below adds to an empty list.
            editor.putString(Config.REPORT_MY_LIST, "");
            editor.commit();
        }
        catch(Exception e)
        {
        }

        // Copies the values so the raw map's values can be iterated as ReportData.
        List<ReportData> listTemp = new ArrayList<ReportData>(list.values());

        for(ReportData data : listTemp)
        {
            NewsSettings.appendReport(data);
        }
    }

    public static void setPushEnabled(boolean use)
    {
        try
        {
            SharedPreferences.Editor editor = prefs.edit();

            editor.putBoolean(Config.PUSH_USE, use);
            editor.commit();
        }
        catch (Exception e)
        {
        }
    }

    public static void enableNormalNotificationChannel()
    {
        try
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(Config.PREF_NOTIFICATION_CHANNEL_NORMAL, true);
            // Uses apply rather than commit, so the disk write is asynchronous, but the new value
            // is readable from prefs at once.
            editor.apply();
        }
        catch(Exception e)
        {
            Logger.logException(e);
        }
    }

    public final String getAppVersion()
    {
        Context context = this.context;
        String appVersion;

        try
        {
            appVersion = context.getString(R.string.app_version, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
        }
        catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
            // Used as the version when the package cannot be found.
            appVersion = "0.0";
        }

        return appVersion;
    }

    public final void setRatingEvaluated(boolean evaluated)
    {
        try
        {
            SharedPreferences.Editor editor = prefs.edit();

            if(evaluated)
            {
                Date today = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

                String date = formatter.format(today);
                // Stores the key name, the app version and the date as yyyyMMdd, joined by "/".
                editor.putString(Config.PREF_RATING_EVALUATION, Config.PREF_RATING_EVALUATION + "/" + getAppVersion() + "/" + date);
            }
            else if(prefs.contains(Config.PREF_RATING_EVALUATION))
                editor.remove(Config.PREF_RATING_EVALUATION);

            editor.commit();
        }
        catch(Exception e)
        {
            Logger.logException(e);
        }
    }

    public final void setRatingNotAlways(boolean notAlways)
    {
        try
        {
            SharedPreferences.Editor editor = prefs.edit();

            if(notAlways)
                editor.putString(Config.PREF_RATING_NOT_ALWAYS, Config.PREF_RATING_NOT_ALWAYS + "/" + getAppVersion());
            else
                editor.remove(Config.PREF_RATING_NOT_ALWAYS);

            editor.commit();
        }
        catch(Exception e)
        {
            Logger.logException(e);
        }
    }

    public final void setRatingNotNow(boolean notNow)
    {
        try
        {
            SharedPreferences.Editor editor = prefs.edit();

            if(notNow)
            {
                Date today = new Date();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

                String date = formatter.format(today);
                // Same layout as the evaluation marker: key name, app version and yyyyMMdd date,
                // joined by "/".
                editor.putString(Config.PREF_RATING_NOT_NOW, Config.PREF_RATING_NOT_NOW + "/" + getAppVersion() + "/" + date);
            }
            else if(prefs.contains(Config.PREF_RATING_NOT_NOW))
                editor.remove(Config.PREF_RATING_NOT_NOW);

            editor.commit();
        }
        catch(Exception e)
        {
            Logger.logException(e);
        }
    }
    /**
     * Each preference key's value equals its own name, and the rating setters also use that name
     * as the prefix of the stored value.
     */
    private interface Config
    {
        String PREF_RATING_EVALUATION = "PREF_RATING_EVALUATION";
        String PREF_RATING_NOT_ALWAYS = "PREF_RATING_NOT_ALWAYS";
        String PREF_RATING_NOT_NOW = "PREF_RATING_NOT_NOW";
        String REPORT_MY_LIST = "REPORT_MY_LIST";
        String PUSH_USE = "PUSH_USE";
        String PREF_NOTIFICATION_CHANNEL_NORMAL = "PREF_NOTIFICATION_CHANNEL_NORMAL";
    }
}
