/*
 * Builds a dialog with one checkbox whose starting state is read from the stored consent.
 * ConsentClickListener saves each toggle, and OK only closes the dialog.
 */
package vn.tordavio.wifilist.ui.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.core.CommonPrefs;

/**
 * The overflow menu: the consent to exchange networks with the server, which the scheduled
 * exchange waits for.
 */
public class MainMenuDialog extends DialogFragment {

	public static MainMenuDialog newInstance() {
		return new MainMenuDialog();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// A one-element array to match the single item; index 0 is the which value the click
		// listener receives.
		boolean[] checked = {CommonPrefs.getInstance(getActivity()).isDisclaimerAgreed()};
		return new AlertDialog.Builder(getActivity())
				.setTitle(R.string.app_name)
				.setMultiChoiceItems(new CharSequence[] {getString(R.string.menu_exchange_consent)}, checked,
						new ConsentClickListener(this))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
