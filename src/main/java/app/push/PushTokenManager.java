/*
 * A singleton that checks connectivity and then queues a push-token registration POST on a
 * five-thread pool. postPushTokenInfo answers through the callback straight away when the network
 * is unusable or the device id is missing. Otherwise it builds a form body with the token, type
 * "00" and the encoded device id, and passes a PushRequest to enqueue. enqueue runs that request
 * as a type-0 PushTask, which calls the callback when the post ends. Every result from here
 * carries code 4097.
 */
package app.push;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import util.AndroidIdEncoder;

import com.garrorix.news.pushmanager.firebase.PushResultCallback;

import logging.Logger;

import app.core.FileSizeUtil;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class PushTokenManager {
    public static final int ERROR_CODE_NETWORK_UNAVAILABLE = -2;
    public static final int ERROR_CODE_NETWORK_UNAVAILABLE_IN_ROAMING = 1;
    public static PushTokenManager _instance = null;
    public ExecutorService mExecutor = null;


    public PushTokenManager() {
        this.mExecutor = Executors.newFixedThreadPool(5);
    }


    /**
     * Synchronized, so concurrent first calls share one instance and one thread pool.
     */
    public static synchronized PushTokenManager getInstance() {
        if(_instance == null) {
            _instance = new PushTokenManager();
        }
        return _instance;
    }


    /**
     * Returns 0 when usable. Returns -2 in airplane mode without Wi-Fi, 1 when roaming without
     * Wi-Fi (even if mobile data is up), and -1 when no network is available otherwise.
     */
    public static int getConnectionError(Context context) {
        int nRet = 0;

        if(Settings.System.getInt(context.getContentResolver(), "airplane_mode_on", 0) != 0) {

            if(FileSizeUtil.isWifiConnected(context) == false)
                nRet = ERROR_CODE_NETWORK_UNAVAILABLE;
        }
        else {
            // "phone" is the telephony service name.
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService("phone");

            if(telephonyManager.isNetworkRoaming()) {

                if(FileSizeUtil.isWifiConnected(context) == false)
                    nRet = ERROR_CODE_NETWORK_UNAVAILABLE_IN_ROAMING;
            }
            else {
                if(FileSizeUtil.isNetworkAvailable(context) == false)
                    nRet = -1;
            }
        }

        return nRet;
    }



    public void postPushTokenInfo(Context context, String url, String token, PushResultCallback callback) {
        Logger.log("postPushTokenInfo");

        int nNetworkError = getConnectionError(context);
        if(nNetworkError != 0) {
            // The connectivity code goes straight to the callback as ret. No request is built and
            // no thread is used.
            callback.onResult(nNetworkError, 4097, null);
        }
        else {
            PushRequest param = new PushRequest();
            param.url = url;
            param.code = 4097;
            param.callback = callback;

            String android_id = "";
            try {
                android_id = Settings.Secure.getString(context.getContentResolver(), "android_id");
                // If reading or encoding fails, the id is cleared, which leads to the -1 result
                // below.
                android_id = AndroidIdEncoder.encode(android_id);
            } catch (Exception e) {
                Logger.logException(e);
                android_id = "";
            }

            // With no device id nothing is sent; the callback gets ret -1 and a null response.
            if(TextUtils.isEmpty(android_id)) {
                callback.onResult(-1, 4097, null);
            }
            else {
                String type = "00";
                if(!TextUtils.isEmpty(type)) {
                    // Values are joined without escaping. For example, token "abc" and id "X" give
                    // "push_token=abc&type=00&uniq_no=X". A null or empty token gives
                    // "push_token=&type=00&uniq_no=X".
                    param.message = "push_token=" + (TextUtils.isEmpty(token) ? "" : token) + "&type=" + type + "&uniq_no=" + android_id;
                }

                Logger.log("param.url=" + param.url);
                Logger.log("param.message=" + param.message);
                this.enqueue(param);
            }
        }
    }


    /**
     * If the executor refuses the task, the callback gets ret -1 with the request's code and a
     * null response.
     */
    public void enqueue(PushRequest param) {
        try {
            PushTask task = new PushTask(param, 0);
            this.mExecutor.execute(task);
        } catch (Exception e) {
            if(param.callback != null) {
                param.callback.onResult(-1, param.code, null);
            }

        }

    }
}
