/*
 * Pairs a profile picture URL with a flag telling whether the picture is a silhouette; both are
 * set and read through plain accessors.
 */
package com.welravo.instavoice.beans;

public class FacebookPicInfo {
    private String url;
    private boolean is_silhouette;

    public String getUrl() {
        return url;
    }

    public boolean isIs_silhouette() {
        return is_silhouette;
    }

    public void setIs_silhouette(boolean is_silhouette) {
        this.is_silhouette = is_silhouette;
    }

    public void setUrl(String url) {
        this.url = url;
    }

}
