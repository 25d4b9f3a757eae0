/*
 * Holds the state of one image being handled: whether it is valid, the recorded file path, the
 * compressed image path, and the names of the compressed and thumbnail files. It does not extend
 * RequestBean.
 */
package com.welravo.instavoice.reqbean;

public class ImageJsonHelper {

	/**
	 * Starts false, so an image counts as invalid until setValidImage(true) is called. The path
	 * and name fields start null.
	 */
	private boolean validImage = false;
	private String recordedfilepath = null;
	private String cmprsdImgPath = null;
	private String compressedImageName = null;
	private String thumbImageName = null;

	public String getCmprsdImgPath() {
		return cmprsdImgPath;
	}

	public String getCompressedImageName() {
		return compressedImageName;
	}

	public String getRecordedfilepath() {
		return recordedfilepath;
	}

	public String getThumbImageName() {
		return thumbImageName;
	}

	public boolean isValidImage() {
		return validImage;
	}

	public void setCmprsdImgPath(String cmprsdImgPath) {
		this.cmprsdImgPath = cmprsdImgPath;
	}

	public void setCompressedImageName(String compressedImageName) {
		this.compressedImageName = compressedImageName;
	}

	public void setRecordedfilepath(String recordedfilepath) {
		this.recordedfilepath = recordedfilepath;
	}

	public void setThumbImageName(String thumbImageName) {
		this.thumbImageName = thumbImageName;
	}

	public void setValidImage(boolean validImage) {
		this.validImage = validImage;
	}

}
