/*
 * Holds an image source string from the constructor and a Bitmap left null until assigned.
 */
package com.welravo.instavoice.respbeans;

import android.graphics.Bitmap;

public class ImageCmprsnRes {
	public String imageSource =null;
	public Bitmap bitmap = null;
	
	public ImageCmprsnRes(String argimageSource){
		imageSource = argimageSource; 
	}
}
