/*
 * Holds the common state of a listed item: a numeric type, a key and image attachments, saved to
 * and restored from a Bundle. toBundle writes each present image under its own key, and the image
 * list as oImageListSize plus oImage0, oImage1 and so on. The Bundle constructor reads the same
 * keys back, and subclasses call both and add their own fields.
 */
package vn.tordavio.wifilist.data.network;

import android.os.Bundle;

import vn.tordavio.wifilist.data.attachment.ImageAttachment;

public abstract class BaseItem {
	protected int type;
	protected ImageAttachment image;
	protected ImageAttachment[] images;
	protected ImageAttachment icon;
	protected int imageCount;
	protected String key;
	protected boolean enabled;	
	
	public int getType() {
		return type;
	}
	
	public String getKey() {
		return key;
	}

	public BaseItem()
	{	
		type = 0;	
		enabled = false;
		key = "";
	}	
	
	public Bundle toBundle() {
		Bundle bundle = new Bundle(); 
		bundle.putInt("i_eType", type);
		bundle.putString("i_sKey", key);
		if(image != null) bundle.putBundle("oImage", image.toBundle());
		// Null slots are skipped and the rest are numbered without gaps, so images [a, null, b]
		// with imageCount 3 give oImage0=a, oImage1=b and oImageListSize 3.
		if(images != null && imageCount > 0)	{
			bundle.putInt("oImageListSize", imageCount);
			int written = 0;
			for(int i=0; i<imageCount; i++) {
				if(images[i] != null)
				{
					bundle.putBundle("oImage" + written, images[i].toBundle());
					written++;
				}
			}			
		}
		
		if(icon != null) bundle.putBundle("oIcon", icon.toBundle());
    	return bundle;
	}
			
	public BaseItem(Bundle bundle) 	{
		type = 0;	
		enabled = false;
		key = "";
		type = bundle.getInt("i_eType");
		key = bundle.getString("i_sKey");		

		images = new ImageAttachment[3];
		if(bundle.containsKey("oImage"))	{
			image = new ImageAttachment(bundle.getBundle("oImage"));
		}
				
		if(bundle.containsKey("oImageListSize")) 
		{
			imageCount = bundle.getInt("oImageListSize");
			int restored = 0;
			for(int i=0; i< imageCount; i++) 
			{
				Bundle imageBundle = bundle.getBundle("oImage" + i);
				if(imageBundle != null){
					images[restored] = new ImageAttachment(imageBundle);
					restored++;
				}
			}
			// In that example only two bundles are found, so imageCount becomes 2.
			imageCount = restored;
		}
		
		if(bundle.containsKey("oIcon"))	{
			icon = new ImageAttachment(bundle.getBundle("oIcon"));
		}
	}
	
	/**
	 * Returns a new array holding the first imageCount slots.
	 */
	public ImageAttachment[] getImages()
	{
		ImageAttachment[] result = new ImageAttachment[imageCount];
		for(int i=0; i<imageCount; i++)
		{
			result[i] = this.images[i];
		}
		
		return result;
	}
	
	@Override
	public int hashCode() {
		// Combines type, key, the image and icon keys, imageCount and every slot of images, with
		// null counting as 0.
		int result = 17;
		result = 31 * result + type;
		result = 31 * result + key.hashCode();
		result = 31 * result + (image != null ? image.getKey().hashCode() : 0);
		result = 31 * result + (icon != null ? icon.getKey().hashCode() : 0);
		result = 31 * result + imageCount;

		if(images != null)
		{
			for(ImageAttachment im : images)
			{
				result = 31 * result + (im != null ? im.getKey().hashCode() : 0);
			}
		}
		return result;
	}
}
