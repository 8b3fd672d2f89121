/*
 * Describes a stored file by its key and FileType, and converts it to and from an Android Bundle
 * or a JSON object; subclasses add their own fields to each form.
 */
package vn.tordavio.wifilist.data.attachment;

import android.os.Bundle;

import org.json.JSONObject;

import vn.tordavio.wifilist.core.AppLog;

public class Attachment {
	protected FileType fileType;
	protected String key;
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle(); 
		bundle.putInt("eType", fileType.ordinal());
		bundle.putString("sKey", key);
    	return bundle;
	}
	
	public Attachment(Bundle bundle)
	{
		// The type is saved as its ordinal, so reordering FileType changes what previously saved
		// bundles decode to.
		fileType = FileType.values()[bundle.getInt("eType")];
		key = bundle.getString("sKey");
	}
	
	Attachment(String key, FileType type)	{		
		this.key = key;
		this.fileType = type;
	}
	
	public String getKey() {
		return key;
	}
	
	public String getType()	{
		return "file";
	}
	
	public JSONObject toJson() {
		JSONObject data = new JSONObject();
		try	{
			data.put("type", getType());	
			data.put("key", key);
		} catch (Exception e) {
			AppLog.error(e.getMessage());
		}
		return data;
	}	
}
