package com.osmino.lib.adv;

/**
 * Stand-in for the maker's offline ad click actions (com.osmino.lib.adv, not published).
 */
public enum OfflineClickAction {
	NOTIBAR_ONCONN, OPEN_GP_ONCONN
}
