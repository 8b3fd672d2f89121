/*
 * Kinds of attachment; Attachment stores the ordinal under eType.
 */
package vn.tordavio.wifilist.data.attachment;

public enum FileType {
	FT_FILE,
	FT_IMAGE,
}
