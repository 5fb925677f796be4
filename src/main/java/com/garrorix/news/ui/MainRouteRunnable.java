/*
 * Picks the start URL for the main activity's page and loads it after turning refresh on. The
 * choice depends on the activity's URL thread: push news id first, then target URL, else the
 * default page.
 */
package com.garrorix.news.ui;

import android.text.TextUtils;

import activity.support.PermissionHelper.UrlProvider;

public final class MainRouteRunnable implements Runnable {
    public final Object[] args;
    public final ActivityNewsMain.MainHolder holder;

    public MainRouteRunnable(ActivityNewsMain.MainHolder holder, Void arg, Object[] args) {
        this.holder = holder;
        this.args = args;
    }

    @Override
    public final void run() {
        ActivityNewsMain main = this.holder.main;
        int flags = ActivityNewsMain.DEFAULT_FLAG;
        main.setupRefresh(true);
        String path = null;

        ActivityNewsMain.IntentUrlThread urlThread = main.urlThread;
        if (urlThread != null) {
            String id = urlThread.pushNewsId;
            if (!TextUtils.isEmpty(id)) {
                // Case-sensitive match for the flash key, unlike the "null" check below, which
                // also accepts "NULL" or "Null".
                if (id.equals("PUSH_MSG_FLASH")) {
                    path = UrlProvider.getUrl(5);
                } else if (id.toLowerCase().equals("null")) {
                    // A literal "null" id loads the default page with a push link query appended
                    // instead of a news id.
                    path = UrlProvider.getUrl(1, "?plink=PUSH");
                } else {
                    // Any other id is passed as the argument for URL 2.
                    path = UrlProvider.getUrl(2, id);
                }
            } else {
                // With no push id, a non-empty target URL is loaded as is; an empty one falls back
                // to URL 1.
                String targetUrl = main.urlThread.targetUrl;
                if (TextUtils.isEmpty(targetUrl)) {
                    path = UrlProvider.getUrl(1);
                } else {
                    path = targetUrl;
                }
            }
        } else {
            path = UrlProvider.getUrl(1);
        }

        // Every branch sets path before this point, so it is never null here.
        main.loadPage(path, null);
    }
}
