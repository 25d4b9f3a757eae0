/*
 * Tracks one image to send: URL, name, caption, and sent and failed flags that both start false.
 */
package com.welravo.instavoice.beans;

public class ImageSenderBean {

    public String  imageUrl, imageName, caption;

    public boolean sent   = false;
    public boolean failed = false;

}
