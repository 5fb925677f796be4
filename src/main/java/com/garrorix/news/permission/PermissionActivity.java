/*
 * Shows the permission notice layout. OK stores show_permission_notice as true through
 * PermissionHelper, sets RESULT_OK and finishes. Leaving with Back skips both, so the caller gets
 * RESULT_CANCELED and the flag stays unset.
 */
package com.garrorix.news.permission;

import android.os.Bundle;
import android.view.View;

import activity.support.PermissionHelper;
import app.news.ui.BaseActivity;

import com.garrorix.news.R;

/**
 * The one-time notice of the permissions the app uses, shown before the intro on the first start.
 * OK records that it was shown (pref "show_permission_notice", read by ActivityNewsIntro) and
 * returns to the intro.
 */
public final class PermissionActivity extends BaseActivity implements View.OnClickListener {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permission);

        findViewById(R.id.permission_btn_ok).setOnClickListener(this);
    }

    @Override
    public final void onClick(View v) {
        PermissionHelper.setPrefBoolean(this, "show_permission_notice", true);
        setResult(RESULT_OK);
        finish();
    }
}
