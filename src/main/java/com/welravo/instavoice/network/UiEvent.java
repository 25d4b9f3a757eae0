/*
 * Carries the arguments and results of one UI-driven request as public fields that callers set and
 * read directly. Most fields are plain flags, ids, strings and lists with no logic of their own.
 * join() reconciles the fields that hold the same carried object or request under different names,
 * so a reader can use any of them. The constructor repeats most field defaults, and isSelected is
 * the one default it changes.
 */
package com.welravo.instavoice.network;

import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.SendEmail;

import java.util.ArrayList;

public class UiEvent {
    public RequestBean request = null;
    public RequestBean requestBean = null;
    public BaseBean baseBean = null;
    public ArrayList items = null;
    public String fileName = null;
    public String fileUrl = null;
    public String filePath = null;
    public String phoneNumber;
    /**
     * A Boolean rather than a boolean, so null is a third state next to true and false; the same
     * holds for isUploaded, useCache, revoke and the other Boolean fields.
     */
    public Boolean isDownloaded = null;
    /**
     * -1 until an error code is set.
     */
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
    /**
     * Initialised to false here, but the constructor sets it to null, so every new event starts
     * with null.
     */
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

    // the object the event carries, one value under several names (request and requestBean are
    // one value too); join() fills the names left unset
    public Object payload;
    public Object data;
    public Object bean;
    public Object conversation;
    public Object dataObject;
    public Object l;

    // 1 form post, 2 file upload from filePath, 3 image upload described at localPath
    public int requestType;
    public String requestId;
    public boolean uploadPrompt;
    public boolean syncFlag;
    public Boolean useCache;
    public Boolean useSecure;
    public SendEmail a;
    public boolean accessToken;
    public boolean ackRequired;
    public String action = "";
    public Long activityId;
    public boolean allContacts;
    public String app;
    public java.util.List args;
    public boolean batchSync;
    public Boolean blockBackApiCall;
    public Object callbackTag;
    public String category;
    public boolean chunked;
    public boolean clearAddressBook;
    public String cloudSecureKeyError;
    public String contact;
    public String contactId;
    public ArrayList contactIds;
    public String contactIdsText;
    public ArrayList contactList;
    public String contactNumber;
    public boolean contactsReady;
    public String contactType;
    public String countryCode;
    public String countrySimIso;
    public String credential;
    public String currentCountryCode;
    public ArrayList dataList;
    public String dataType;
    public String dataValue;
    public Boolean deleteGreeting;
    public Boolean deleteName;
    public boolean descUpdated;
    public Object eventTag;
    public String extraData;
    public Object fetchDetails;
    public boolean fetchImmediate;
    public boolean fetchInviteUrl;
    public boolean fetchMessages;
    public boolean fetchMqttConfig;
    public boolean fetchRequired;
    public Object filter;
    public Boolean forceDelete;
    public boolean forceFetch;
    public boolean forceNotify;
    public boolean forceRefresh;
    public boolean forceRetry;
    public boolean fromDbUpgrade;
    public String groupDesc;
    public boolean groupFlag;
    public String groupId;
    public String guid;
    public boolean hasError;
    public String hlrAction;
    public String hlrPhoneNumber;
    public java.util.List ids;
    public String idString;
    public String inviteMessage;
    public boolean isDelete;
    public boolean isFromSettings;
    public boolean isLongPush;
    public boolean isPrimary;
    public boolean isPush;
    public boolean isSettingsOpened;
    public ArrayList<String> ivContactIds;
    public boolean lastBatch;
    public boolean lastUpdate;
    public int limit;
    public boolean loadContacts;
    public String localPath;
    public String loginNumber;
    public ArrayList<ContactIdList> m;
    public String mccmnc;
    public String mediaPath;
    public ArrayList members;
    public String membersGroupId;
    public MessageBean messageBean;
    public ArrayList messageIds;
    public boolean mqttConfigMissing;
    public Long msgId;
    public ArrayList msgIds;
    public String msgSubtype;
    public Long networkId;
    public boolean newContact;
    public boolean notifyFlag;
    public boolean notifyUi;
    public int offset;
    public String operation;
    public Object params;
    public boolean preempted;
    public String profileId;
    public ArrayList profiles;
    public boolean refresh;
    public boolean reload;
    public boolean reloadConfig;
    public boolean requestCall;
    public Object requestTag;
    public boolean resubscribe;
    public Boolean revoke;
    public boolean sendPinByObd;
    public boolean setAsPrimary;
    public boolean settingsFlag;
    public String simCountryIso;
    public String simMccMnc;
    public Long skipMsgId;
    public int state;
    public String statusType;
    public ArrayList<String> stringValues;
    public boolean sync;
    public String syncType;
    public Boolean testService;
    public String text;
    public String postType;
    public ArrayList<Long> uidsToSync;
    public int unread;
    public String uuid;
    public String validationCode;
    public String verificationCode;
    public String voicemailId;

    /**
     * Copies the request and the carried object, each set under one of its names, to the names
     * still unset. Returns this.
     */
    public UiEvent join() {
        // The order of this array sets priority: payload wins over data, data over bean, and so
        // on. messageBean is used only when every other name is null, and messageBean itself is
        // never filled. For example, if only bean is set, payload, data, conversation, dataObject
        // and l all get that object, and baseBean gets it too when it is a BaseBean.
        Object[] objects = { payload, data, bean, conversation, dataObject, l, baseBean, messageBean };
        Object object = null;
        for (Object o : objects) {
            if (o != null) {
                object = o;
                break;
            }
        }
        // Names already set keep their own values, so two different objects under two names stay
        // different; only null names are filled.
        if (payload == null) payload = object;
        if (data == null) data = object;
        if (bean == null) bean = object;
        if (conversation == null) conversation = object;
        if (dataObject == null) dataObject = object;
        if (l == null) l = object;
        // baseBean takes the object only when it is a BaseBean, so any other object leaves
        // baseBean null.
        if (baseBean == null && object instanceof BaseBean) baseBean = (BaseBean) object;
        // request wins when both are set, and requestBean is overwritten with it. If only
        // requestBean was set, both end up holding it; if neither was set, both stay null.
        if (request == null)
            request = requestBean;
        requestBean = request;
        // a forced retry fetches afresh, past any cached copy
        forceRefresh = forceRefresh || forceRetry;
        // revoke copies forceDelete only when revoke is unset; if forceDelete is also null, revoke
        // stays null.
        if (revoke == null) revoke = forceDelete;
        // A second call changes nothing unless fields were set or cleared in between, because
        // every name filled here is no longer null.
        return this;
    }

    /**
     * Repeats most field initialisers, so a new event matches the declared defaults except
     * isSelected, which is reset to null.
     */
    public UiEvent() {
        request = null;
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
        isSelected = null;
    }
}
