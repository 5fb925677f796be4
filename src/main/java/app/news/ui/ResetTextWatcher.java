/*
 * Re-checks the ReportView commit button on every text change in the watched field, so the button
 * follows the field as the user types. Only onTextChanged acts; the before and after callbacks are
 * left empty on purpose.
 */
package app.news.ui;

import android.text.Editable;
import android.text.TextWatcher;

import com.garrorix.news.ui.ReportView;

public final class ResetTextWatcher implements TextWatcher {
    public final ReportView refresher;

    public ResetTextWatcher(ReportView reportView) {
        this.refresher = reportView;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        ReportView.updateCommitButton(this.refresher);
    }
}
