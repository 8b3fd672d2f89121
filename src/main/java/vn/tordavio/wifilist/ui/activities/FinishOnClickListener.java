/*
 * Click handler that finishes the AskOpenBrowserActivity it was built with; that screen uses it
 * for its no button.
 */
package vn.tordavio.wifilist.ui.activities;

import android.view.View;

class FinishOnClickListener implements View.OnClickListener {
    final AskOpenBrowserActivity activity;

    FinishOnClickListener(AskOpenBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
