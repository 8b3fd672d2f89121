/*
 * Turns the positive button of NetworkMenuDialog into a performMenuAction call on the host screen,
 * choosing the action from the dialog's arguments.
 */
package vn.tordavio.wifilist.ui.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;

import vn.tordavio.wifilist.R;
import vn.tordavio.wifilist.ui.activities.StartActivity;

class MenuActionClickListener implements DialogInterface.OnClickListener {
	final NetworkMenuDialog dialog;

	MenuActionClickListener(NetworkMenuDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which) {
		// The host must be a StartActivity or the cast fails; when askPass is true, the stored
		// menuAction is ignored.
		Bundle args = dialog.getArguments();
		// A secured network without a password asks for it before connecting.
		((StartActivity) dialog.getActivity()).performMenuAction(
				args.getBoolean("askPass") ? R.string.networks_menu_share : args.getInt("menuAction"));
	}
}
