package vn.tordavio.wifilist.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;

import vn.tordavio.wifilist.R;

/**
 * Asks for the password of one network and whether it stays personal.
 */
public class PasswordDialog extends DialogFragment {

	/**
	 * There is one form, so mode does not change it.
	 */
	public static PasswordDialog newInstance(String networkKey, int mode) {
		Bundle args = new Bundle();
		args.putString("networkKey", networkKey);
		PasswordDialog dialog = new PasswordDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.password_title)
				.setView(LayoutInflater.from(getActivity()).inflate(R.layout.dialog_password, null))
				.setPositiveButton(android.R.string.ok, null)
				.setNegativeButton(android.R.string.cancel, null)
				.create();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Set after the dialog is shown, so an empty password keeps it open.
		((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new PasswordOkClickListener(this));
	}
}
