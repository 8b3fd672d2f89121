package vn.tordavio.wifilist.service;

import android.content.Context;

import vn.tordavio.wifilist.core.CommonPrefs;

/**
 * Server exchange needs the user's consent from the main menu.
 */
class ExchangeChecker {
	static boolean canExchange(Context context) {
		return CommonPrefs.getInstance(context).isDisclaimerAgreed();
	}
}
