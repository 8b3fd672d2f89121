/*
 * Puts every display value into the fragment's arguments when it is created and reads them back
 * when the dialog is built, so a recreated fragment shows the same dialog. The positive button is
 * labelled with the menuAction string, and its click goes to MenuActionClickListener, which reads
 * the same arguments.
 */
package vn.tordavio.wifilist.ui.dialogs;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

/**
 * Shows one list item with its icon, name and status, and the one action that fits it.
 */
public class NetworkMenuDialog extends DialogFragment {

	/**
	 * circleIcon 0 shows the icon alone; statusText 0 shows no status line.
	 */
	public static NetworkMenuDialog newInstance(int icon, int circleIcon, String name, int statusText, int menuAction, boolean askPass) {
		Bundle args = new Bundle();
		args.putInt("icon", icon);
		args.putInt("circleIcon", circleIcon);
		args.putString("name", name);
		args.putInt("statusText", statusText);
		args.putInt("menuAction", menuAction);
		args.putBoolean("askPass", askPass);
		NetworkMenuDialog dialog = new NetworkMenuDialog();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		Drawable icon = getResources().getDrawable(args.getInt("icon"));
		// The circle is the first layer, so the network icon is drawn on top of it.
		if (args.getInt("circleIcon") != 0)
			icon = new LayerDrawable(new Drawable[] {getResources().getDrawable(args.getInt("circleIcon")), icon});
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setIcon(icon)
				.setTitle(args.getString("name"))
				.setPositiveButton(args.getInt("menuAction"), new MenuActionClickListener(this));
		if (args.getInt("statusText") != 0)
			builder.setMessage(args.getInt("statusText"));
		return builder.create();
	}
}
