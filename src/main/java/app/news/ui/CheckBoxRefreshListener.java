/*
 * Re-checks the ReportView commit button each time a custom check box changes. The clicked view
 * and its new checked value are not passed on; only the ReportView is.
 */
package app.news.ui;

import android.view.View;

import com.garrorix.news.common.CustomCheckBox;
import com.garrorix.news.ui.ReportView;

public final class CheckBoxRefreshListener implements CustomCheckBox.OnCheckedChangeListener {
    public final ReportView refresher;

    public CheckBoxRefreshListener(ReportView reportView) {
        this.refresher = reportView;
    }

    @Override
    public final void onCheckedChanged(View view, boolean isChecked) {
        ReportView.updateCommitButton(this.refresher);
    }
}
