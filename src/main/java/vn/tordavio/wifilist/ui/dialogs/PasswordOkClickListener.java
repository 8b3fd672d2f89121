/*
 * Handles OK in the password dialog. An empty password puts an error on the field and returns, so
 * the dialog stays open. Otherwise the network key, the password and the personal box go to the
 * hosting StartActivity's connectNetwork, and the dialog closes.
 */
package vn.tordavio.wifilist.ui.dialogs;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.ui.activities.StartActivity;

class PasswordOkClickListener implements View.OnClickListener {
	/**
	 * Read at tap time for the dialog's views, arguments and activity.
	 */
	final PasswordDialog dialog;

	PasswordOkClickListener(PasswordDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		EditText passwordField = (EditText) dialog.getDialog().findViewById(R.id.et_password);
		String password = passwordField.getText().toString();
		if (password.isEmpty()) {
			passwordField.setError(dialog.getString(R.string.password_empty));
			return;
		}
		boolean personal = ((CheckBox) dialog.getDialog().findViewById(R.id.cb_personal)).isChecked();
		((StartActivity) dialog.getActivity()).connectNetwork(dialog.getArguments().getString("networkKey"), password, personal);
		dialog.dismiss();
	}
}
