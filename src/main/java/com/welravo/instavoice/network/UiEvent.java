package com.welravo.instavoice.network;

import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.reqbean.RequestBean;

import java.util.ArrayList;

/**
 * Mutable carrier passed between network and UI code; every field is public. Text fields mostly
 * default to "", while fileName, fileUrl, filePath, phoneNumber, message and contentType start
 * null.
 */
public class UiEvent {
    public RequestBean requestBean = null;
    public BaseBean baseBean = null;
    public ArrayList items = null;
    public String fileName = null;
    public String fileUrl = null;
    public String filePath = null;
    public String phoneNumber;
    /**
     * Boxed so that null can mean not yet known, as distinct from true or false.
     */
    public Boolean isDownloaded = null;
    public int errorCode = -1;

    public boolean isCached = false;
    public boolean isSent = false;
    public boolean isRetry = false;
    public boolean isPlaying = false;
    public ArrayList<String> pendingIds = null;
    public boolean isEnabled = false;
    public boolean isCancelled = false;
    public boolean isAutoPlay = false;
    public ArrayList<ContactInfoBean> contacts = null;
    public ArrayList<String> names = null;
    public String message = null;
    public java.lang.String subject = "";
    public java.lang.String body = "";
    public java.lang.String description = "";
    public java.lang.String link = "";
    public java.lang.String mimeType = "";
    public java.lang.String localUri = "";
    public java.lang.String remoteUri = "";
    public boolean isLocked = false;
    public java.lang.String caption = "";
    public java.lang.String tag = "";
    public boolean isDirty = false;
    public boolean isSynced = false;
    public boolean isNew = false;
    public java.lang.Long startTime = null;
    public java.lang.Long endTime = null;
    public int priority = 0;
    public Boolean isUploaded;
    public Boolean isSelected = false;
    public android.database.Cursor cursor = null;
    public java.lang.String title = "";
    public java.lang.String contentType;
    public int retryCount = 0;
    public boolean isRead = false;
    public boolean isPinned = false;
    public boolean isFavorite = false;
    public boolean isHidden = false;
    public boolean isLoaded;

    public UiEvent() {
        requestBean = null;
        baseBean = null;
        items = null;
        filePath = null;
        errorCode = -1;
        isCached = false;
        contacts = null;
        isSent = false;
        title = "";
        pendingIds = null;
        message = null;
        subject = "";
        body = "";
        isEnabled = false;
        description = "";
        link = "";
        mimeType = "";
        localUri = "";
        remoteUri = "";
        isLocked = false;
        isLoaded = false;
        caption = "";
        tag = "";
        isDirty = false;
        isSynced = false;
        isNew = false;
        priority = 0;
        // Overrides the false initializer, so a new event has isSelected null and unboxing it
        // without a check throws NullPointerException.
        isSelected = null;
    }
}
