/*
 * Writes the main menu's single checkbox straight to the consent preference, so each tick or
 * untick takes effect at once, before OK is pressed.
 */
package vn.tordavio.wifilist.ui.dialogs;

import android.content.DialogInterface;

import vn.tordavio.wifilist.core.CommonPrefs;

class ConsentClickListener implements DialogInterface.OnMultiChoiceClickListener {
	final MainMenuDialog dialog;

	ConsentClickListener(MainMenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
		CommonPrefs.getInstance(dialog.getActivity()).setDisclaimerAgreed(isChecked);
	}
}
