/*
 * Image sizes whose getSuffix gives the JSON size code; ImageAttachment stores the ordinal in
 * bundles, so the order matters.
 */
package vn.tordavio.wifilist.data.attachment;

public enum ImageSize
{
	IS_BIG,
	IS_MED,
	IS_SMALL,
	IS_NO;
	
	public String getSuffix()
	{
		String suffix = ""; 
		switch (this)
		{
		case IS_MED: suffix = "m"; break;
		case IS_BIG: suffix = "l"; break;
		case IS_SMALL: suffix = "s"; break;
		case IS_NO: break;
		}
		return suffix;
	}
}
