package vn.tordavio.wifilist.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import vn.tordavio.wifilist.core.NetworkConstants;

class OpenBrowserOnClickListener implements View.OnClickListener {
    final AskOpenBrowserActivity activity;

    OpenBrowserOnClickListener(AskOpenBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The check page is plain http, so the network's login page takes its place.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("http://" + NetworkConstants.PRIMARY_CHECK_HOST + NetworkConstants.CHECK_PATH)));
        activity.finish();
    }
}
