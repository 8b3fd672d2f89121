/*
 * Shows the ask-open-browser layout and wires its two buttons: yes gets an
 * OpenBrowserOnClickListener, and no gets a FinishOnClickListener that closes this screen.
 */
package vn.tordavio.wifilist.ui.activities;

import android.os.Bundle;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.supers.BaseActivity;

public class AskOpenBrowserActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_ask_open_browser);

        findViewById(R.id.btn_yes).setOnClickListener(new OpenBrowserOnClickListener(this));
        findViewById(R.id.btn_no).setOnClickListener(new FinishOnClickListener(this));
    }
}
