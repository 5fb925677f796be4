/*
 * Handles completion of the push instance-id request. A non-empty token is saved through the
 * helper and posted to the news push server URL, with the result reported to a callback holding
 * the same context.
 */
package com.garrorix.news.ui;

import android.content.Context;
import android.util.Log;

import activity.support.PermissionHelper;

import app.core.ServerUrls;

import app.push.PushTokenManager;

import com.garrorix.news.pushmanager.firebase.PushResultCallback;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import com.google.firebase.iid.InstanceIdResult;

import logging.Logger;

public final class PushTokenListener implements OnCompleteListener<InstanceIdResult> {
    public final Context context;

    public PushTokenListener(Context context) {
        this.context = context;
    }

    @Override
    public final void onComplete(Task<InstanceIdResult> task) {
        InstanceIdResult tokenResult = task.getResult();
        // A missing result becomes "", so the length checks below see an empty token instead of a
        // null result.
        String token = tokenResult == null ? "" : tokenResult.getToken();
        // The token itself is kept out of the logs.
        String tokenState = token.length() > 0 ? "(received)" : "(empty)";
        Logger.d("++     cubefluxdev token: %s", tokenState);
        Log.i("cubefluxdev", "push_token: " + tokenState);
        // Only a non-empty token is stored and sent; an empty one is just logged as empty.
        if (token.length() > 0) {
            Context context = this.context;
            PermissionHelper.setFcmToken(context, token);
            PushTokenManager.getInstance().postPushTokenInfo(context, ServerUrls.newsPushUrl, token, new PushResultCallback(context));
        }
    }
}
