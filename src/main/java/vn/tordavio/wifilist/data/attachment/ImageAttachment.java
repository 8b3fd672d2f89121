/*
 * Image attachment that adds an ImageSize to the base key and type, appending it to the bundle as
 * eSize and to JSON as the size suffix.
 */
package vn.tordavio.wifilist.data.attachment;

import android.os.Bundle;

import org.json.JSONObject;

import vn.tordavio.wifilist.core.AppLog;

public class ImageAttachment extends Attachment {
	private ImageSize	size;
	public Bundle toBundle()
	{
		Bundle bundle = super.toBundle(); 
		bundle.putInt("eSize", size.ordinal());
    	return bundle;
	}

	public ImageAttachment(Bundle bundle)	{
		super(bundle);
		size = ImageSize.values()[bundle.getInt("eSize")];
	}
	
	/**
	 * Copies the key and size; the type is set to FT_IMAGE rather than read from the source.
	 */
	public ImageAttachment(ImageAttachment other)	{
		super(other.getKey(), FileType.FT_IMAGE);		
		this.size = other.size;
	}
	
	public ImageAttachment(String key, ImageSize size) {
		super(key, FileType.FT_IMAGE);		
		this.size = size;
	}
	
	@Override
	public String getType() {
		return "image";
	}
	
	public ImageAttachment setSize(ImageSize size) {
		this.size = size;
		return this;
	}
	
	@Override
	public JSONObject toJson() {
		JSONObject data = super.toJson();
		try	{
			// For example, IS_BIG writes "l" and IS_NO writes an empty string.
			data.put("size", size.getSuffix());
		} catch (Exception e) {
			AppLog.error(e.getMessage());
		}		
		return data;
	}
}
