package com.garrorix.news.ui;

import android.content.Context;
import android.util.Log;

import activity.support.PermissionHelper;

import app.core.ServerUrls;

import app.push.PushTokenManager;

import com.garrorix.news.pushmanager.firebase.PushResultCallback;

import l3.d_2;
import l3.i_2;

import n4.a_2;

/**
 * Takes the push token result and, when the token is non-empty, stores it and registers it with
 * the news push URL.
 */
public final class PushTokenListener implements d_2<a_2> {
    public final Context context;

    public PushTokenListener(Context context) {
        this.context = context;
    }

    @Override
    public final void f(i_2<a_2> task) {
        a_2 tokenResult = task.i();
        // A null result counts as an empty token.
        String token = tokenResult == null ? "" : tokenResult.a();
        // The token itself is kept out of the logs.
        String tokenState = token.length() > 0 ? "(received)" : "(empty)";
        p6.a_2.d("++     cubefluxdev token: %s", tokenState);
        Log.i("cubefluxdev", "push_token: " + tokenState);
        // Empty tokens are neither stored nor posted. The token is stored locally before it is
        // posted.
        if (token.length() > 0) {
            Context context = this.context;
            PermissionHelper.setFcmToken(context, token);
            PushTokenManager.getInstance().postPushToken(context, ServerUrls.newsPushUrl, token, new PushResultCallback(context));
        }
    }
}
