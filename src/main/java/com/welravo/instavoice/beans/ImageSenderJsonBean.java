/*
 * Pairs an audio path with a list of ImageSenderBean entries, one per image to send, through
 * private fields and plain accessors; the list is null until set.
 */
package com.welravo.instavoice.beans;

import java.util.ArrayList;

public class ImageSenderJsonBean {

    private String                  audioPath;

    private ArrayList<ImageSenderBean> imageSenderBean;

    public String getAudioPath() {
        return audioPath;
    }

    public ArrayList<ImageSenderBean> getImageSenderBean() {
        return imageSenderBean;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setImageSenderBean(ArrayList<ImageSenderBean> imageSenderBean) {
        this.imageSenderBean = imageSenderBean;
    }

}
