/*
 * Shrinks an image file on a background thread, then shows it in a TouchImageView. doInBackground
 * reads only the image bounds and asks AppUtils for a sample size toward 800 pixels. When the file
 * is at least 2 MiB, it replaces the file with a JPEG copy at quality 80, written through a temp
 * file. The bounds divided by the sample size are kept in fields that onPostExecute reads on the
 * UI thread, either to cap the view's size before loading the file or to show the out-of-memory
 * dialog.
 */
package com.welravo.instavoice.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import com.welravo.instavoice.TouchImageView;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.respbeans.ImageCmprsnRes;
import com.welravo.instavoice.utility.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

class ImageCompressTask extends AsyncTask<Void, Void, Void> {

	TouchImageView decodeAndCompress = null;
	String imagePath = null;
	String outputPath = null;
	Activity activity = null;
	int pendingCount = 0;
	int count = 0;
	ArrayList<String> paths = null;
	/**
	 * Set when the background step hits an OutOfMemoryError; together with a zero scaled size it
	 * makes onPostExecute show the out-of-memory dialog.
	 */
	boolean decodeFailed = false;
	int scaledHeight = 0;
	int scaledWidth = 0;
	ImageCmprsnRes compressedResponse = null;
	File originalFile = null;
	File tempFile = null;

	public ImageCompressTask(TouchImageView decodeAndCompress,
			String imagePath, Activity activity) {
		this.decodeAndCompress = decodeAndCompress;

		this.activity = activity;

		this.imagePath = imagePath;

	}

	@Override
	protected Void doInBackground(Void... params) {

		FileInputStream is = null;
		BitmapFactory.Options o = null;
		int dimension = 800;
		try {
			
			is = new FileInputStream(imagePath);

			o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, o);
			// Bounds are taken before any compression, so the scaled size below reflects the
			// original file's dimensions.
			int inHeight = o.outHeight;
			int inWidth = o.outWidth;

			o.inSampleSize = AppUtils.calculateInSampleSize(o, dimension);

			int calculatedSampleSize = o.inSampleSize;
			
			//Image size is reducing for the images having size 2mb and above
			originalFile = new File(imagePath);
			if(originalFile!=null){
				if(originalFile.exists()){
					// 2 * 1024 * 1024 is 2,097,152 bytes; a smaller file is left untouched.
					if(originalFile.length() >= ( 2 * 1024 * 1024)){
						if( Engine.debugLog ) {
							 Engine.getInstance().getLogger().logDebug( "Image is more than 2mb" );
						}
						compressedResponse = new ImageCmprsnRes("");
						AppUtils.createCompressedImage(imagePath,false,false, compressedResponse);
						try {
							if(compressedResponse != null){
								if(compressedResponse.bitmap != null){
									int position = imagePath.lastIndexOf(File.separator);
									String fileName = imagePath.substring(position+1);
									fileName = "temp_"+fileName;
									tempFile = new File(AppUtils.getExternalImageFile(), fileName);
									FileOutputStream tempOutputFile = new FileOutputStream(tempFile);
									if(tempOutputFile !=null){
										// The compressed copy is written first. The rename afterwards
										// moves the temp file over the original name.
										boolean written = false;
										try {
											written = compressedResponse.bitmap.compress(Bitmap.CompressFormat.JPEG, 80, tempOutputFile);
										} finally {
											tempOutputFile.close();
										}
										// If the compress or the rename fails, the temp copy is
										// deleted and the original file stays as it was.
										if(!written || !tempFile.renameTo(originalFile)){
											tempFile.delete();
										}
									}
									// Recycling frees the compressed bitmap's pixels at once
									// instead of waiting for garbage collection.
									compressedResponse.bitmap.recycle();
									compressedResponse.bitmap = null;
									compressedResponse = null;
								}
							}
							
					    } catch (Exception e) {
					    	e.printStackTrace();
					    	if(tempFile != null){
					    		tempFile.delete();
					    	}
					     }
					}
				}
				tempFile = null;
				originalFile = null;
			}
			
			o.inJustDecodeBounds = false;
			// For example, if the sample size is 4, a 3200 by 2400 image gives 800 by 600.
			scaledHeight = inHeight / calculatedSampleSize;
			scaledWidth = inWidth / calculatedSampleSize;
			
		} catch (FileNotFoundException ex) {
			// a missing file leaves the scaled size at zero
		} catch (OutOfMemoryError ex) {

			this.decodeFailed = true;

		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {

		super.onPostExecute(result);

		// A finishing activity is left alone, so no view or dialog is touched after it closes.
		if (activity.isFinishing())
			return;
		try {
			// A zero size without decodeFailed, as after a missing file, does nothing.
			if (scaledHeight != 0 && scaledWidth != 0) {
				decodeAndCompress.setMaxHeight(scaledHeight);
				decodeAndCompress.setMaxWidth(scaledWidth);
				decodeAndCompress.setImageURI(Uri.parse(imagePath));

			} else {
				if (decodeFailed) {
					AppUtils.showOutOfMemoryDialog(activity, true);
				}
			}
		} catch (OutOfMemoryError ex) {
			AppUtils.showOutOfMemoryDialog(activity, true);
			ex.printStackTrace();
		}

	}

}
