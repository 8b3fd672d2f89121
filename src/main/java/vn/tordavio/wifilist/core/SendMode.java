/*
 * Reduces a server flag word to one mode. Bit 1 is checked first and wins over bit 4, so flags 5
 * give SM_ALL; SM_GREEN needs both 8 and 16 (flags 24); anything else is SM_ALL.
 */
package vn.tordavio.wifilist.core;

public enum SendMode {
	SM_ALL, SM_REV, SM_GREEN;

	public static SendMode fromFlags(int flags) {
		if ((flags & 1) == 1)
			return SM_ALL;
		else if ((flags & 4) == 4)
			return SM_REV;
		else if ((flags & 8) == 8 && ((flags & 16) == 16))
			return SM_GREEN;

		return SM_ALL;
	}
}
