package com.welravo.instavoice.beans;

/**
 * One image of an image message, filled by MessageUtils.parseImageJson. The screens read the same
 * few properties under several names, so each name below carries the value of its group:
 * the original image (url/originalUrl, origFile/fileName/imageName/originalName,
 * urlSize/originalSize/fileSize), its thumbnail (thumbUrl, thumbName, thumbPath/thumbnailPath,
 * thumbFileExists/thumbnailFileExists/hasThumbnail/thumbDownloaded) and the sender's local copy
 * (sentPath/originalPath/localPath/sentFilePath, sentFileExists/isLocalCopy/isLocal/isSentFile).
 */
public class ImageDetailBean {
    public String url;
    public String originalUrl;
    public String origFile;
    public String fileName;
    public String imageName;
    public String originalName;
    public String urlSize;
    public String originalSize;
    public String fileSize;

    public String thumbUrl;
    public String thumbUrlSize;
    public String thumbName;
    public String thumbPath;
    public String thumbnailPath;
    public boolean thumbFileExists;
    public boolean thumbnailFileExists;
    public boolean hasThumbnail;
    public boolean thumbDownloaded;

    public String sentPath;
    public String originalPath;
    public String localPath;
    public String sentFilePath;
    public boolean sentFileExists;
    public boolean isLocalCopy;
    public boolean isLocal;
    public boolean isSentFile;
    /** The local copy exists and the image has no server url yet. */
    public boolean isPendingUpload;

    public int width;
    public int height;
}
