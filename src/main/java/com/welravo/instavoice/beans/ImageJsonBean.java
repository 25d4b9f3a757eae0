/*
 * Groups an audio file's local path and URL with a list of ImageDetailBean entries. Every field is
 * private and is read and written through its getter and setter. The list starts null.
 */
package com.welravo.instavoice.beans;

import java.util.ArrayList;

public class ImageJsonBean {

    private ArrayList<ImageDetailBean> imageDetailBean;

    private String                     audioPath;

    private String                     audioUrl;

    public String getAudioPath() {
        return audioPath;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public ArrayList<ImageDetailBean> getImageDetailBean() {
        return imageDetailBean;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public void setImageDetailBean(ArrayList<ImageDetailBean> imageDetailBean) {
        this.imageDetailBean = imageDetailBean;
    }

}
