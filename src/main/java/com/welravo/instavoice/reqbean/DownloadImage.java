package com.welravo.instavoice.reqbean;

/**
 * request-bean for downloading the image
 * 
 */
public class DownloadImage extends RequestBean {
}
