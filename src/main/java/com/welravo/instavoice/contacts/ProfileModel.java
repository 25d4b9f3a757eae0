/*
 * Keeps the signed-in user's profile in memory, mirrors it into MyProfileTable and exchanges it
 * with the server; it also answers lookups for a contact's profile and for a dialed number. Public
 * methods such as updateProfile, updateProfilePic, resetPassword, downloadImage and getProfileInfo
 * queue an engine event with category 1 and a numeric code. dispatchRequest later handles that
 * code: it reads or writes local tables, builds a request with buildRequestBean and passes it to
 * sendRequest. onNetworkResponse handles the server reply for the same codes, updates myProfile,
 * AppConfig and the tables, and in most cases notifies the UI with the status code. The single
 * instance holds myProfile, contactProfile and dialedNumberDetails, which these steps share
 * between calls.
 */
package com.welravo.instavoice.contacts;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ContactBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.DialedNumberDetailsBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.DownloadImage;
import com.welravo.instavoice.reqbean.FetchUserContactsReq;
import com.welravo.instavoice.reqbean.GetProfileInfo;
import com.welravo.instavoice.reqbean.ManageUserContactsReq;
import com.welravo.instavoice.reqbean.RequestBean;
import com.welravo.instavoice.reqbean.ResetPasswordReqBean;
import com.welravo.instavoice.reqbean.UpdateProfile;
import com.welravo.instavoice.reqbean.UpdateProfilePic;
import com.welravo.instavoice.respbeans.CalendarBean;
import com.welravo.instavoice.respbeans.FetchUserContactsResponse;
import com.welravo.instavoice.respbeans.GetProfileInfoResponse;
import com.welravo.instavoice.respbeans.ManageUserContactsResponse;
import com.welravo.instavoice.respbeans.UpdateProfileResponse;
import com.welravo.instavoice.respbeans.UserContacts;
import com.welravo.instavoice.service.SingleFileDownloadTask;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.CarrierDataManager;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.SettingsSupportDao;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileModel extends NetworkModel {

	/**
	 * In-memory copy of the signed-in user's profile. It is null until code 23 loads it from
	 * MyProfileTable, mergeEditedProfile or applyProfileResponse creates it, and clearProfile sets
	 * it back to null.
	 */
	private UserBean myProfile = null;
    /**
     * Filled by code 45 in dispatchRequest or by loadContactProfile, and read through
     * getContactProfile.
     */
    private ProfileBean contactProfile = null;
    /**
     * Created once in the constructor and then changed in place by code 123, so a caller holding
     * the reference from getDialedNumberDetails sees each new lookup.
     */
    private DialedNumberDetailsBean dialedNumberDetails = null;
    private String pendingValue = null;
    /**
     * Singleton slot, filled lazily by getInstance and emptied by releaseInstance.
     */
    private static ProfileModel instance = null;

    /**
     * Copies a get-profile-info reply into myProfile, creating the bean if none exists, and marks
     * the bean as synced. Fields not handled below keep their earlier values.
     */
    private void applyProfileResponse(GetProfileInfoResponse resBean) {
        if (myProfile == null) {
            myProfile = new UserBean();
        }
        myProfile.setCity(resBean.getCity());
        myProfile.setEmail(resBean.getEmail());

        // The address arrives as a JSON string with "street" and "zip" keys, the same keys
        // buildRequestBean writes. A parse failure or a missing key is only logged, so for example
        // a body with "street" but no "zip" sets the street and leaves the old zip.
        String address = resBean.getAddress();
        if (!TextUtils.isEmpty(address)) {
            try {
                JSONObject addressJson = new JSONObject(address);
                myProfile.setStreet_address(addressJson.getString("street"));
                myProfile.setZip_code(addressJson.getString("zip"));
            } catch (Exception e) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().d("Splitting address to Street and Zip columns from Json Object ");
            }
        }

        // Setting the country name.
        if (!TextUtils.isEmpty(resBean.getCountry_code())) {
            // A linear, case-insensitive search of the country list by code. When nothing matches,
            // or the list is null, both country name and country code keep their previous values.
            ArrayList<CountryBean> countryList = Engine.getInstance().getCountryManager().getCountryList();
            if (countryList != null) {
                for (int i = 0; i < countryList.size(); i++) {
                    CountryBean c = countryList.get(i);
                    if (resBean.getCountry_code().equalsIgnoreCase(
                            c.getCountryCode())) {
                        myProfile.setCountry_name(c.getCountryName());
                        myProfile.setCountry_code(resBean.getCountry_code());
                        break;
                    }
                }
            }
        }
        myProfile.setState(resBean.getState());
        myProfile.setStateID(resBean.getState_id());

        myProfile.setLoginID(resBean.getLogin_id());
        myProfile.setUserID(resBean.getUser_id());
        // The date of birth arrives as separate calendar fields. They are passed by key to
        // DateTimeUtils.parseCalendar and stored as epoch milliseconds. A null CalendarBean leaves
        // the old date untouched.
        CalendarBean calendarBean = resBean.getDate_of_birth();
        if (calendarBean != null) {

            HashMap<String, Object> calendarValues = new HashMap<String, Object>();
            calendarValues.put("year", calendarBean.getYear());
            calendarValues.put("month", calendarBean.getMonth());
            calendarValues.put("dayOfMonth", calendarBean.getDayOfMonth());
            calendarValues.put("hourOfDay", calendarBean.getHourOfDay());
            calendarValues.put("minute", calendarBean.getMinute());
            calendarValues.put("second", calendarBean.getSecond());
            Calendar calendar = DateTimeUtils.parseCalendar(calendarValues);
            myProfile.setDate_of_birth(calendar.getTimeInMillis());
        }
        myProfile.setFilePath(resBean.getProfile_pic_uri());
        myProfile.setGender(resBean.getGender());
        myProfile.setPrimary_contact(resBean.getPrimary_contact());
        myProfile.setScreen_name(resBean.getScreen_name());
        // The crop path is local-only, so a fresh server copy starts with no crop.
        myProfile.setCropFileLocalPath("");

        myProfile.setAudio_greeting_name(resBean.getGreeting_name());
        myProfile.setAudio_greeting_welcome(resBean.getGreeting_welcome());
        // The bean is flagged 1, in contrast to the SYNC_FLAG 0 that storePreSignUpProfile writes
        // for data the server has not yet received.
        myProfile.setSyncFlag(1);
    }

    /**
     * Builds the instance on the first call. After releaseInstance, the next call builds a new
     * one, which runs initialize again.
     */
    public static ProfileModel getInstance() {
        if (instance == null) {
            instance = new ProfileModel();
        }
        return instance;
    }

    /**
     * Starts with no cached profiles but a ready DialedNumberDetailsBean, so
     * getDialedNumberDetails never returns null.
     */
    private ProfileModel() {
        super();
        this.modelName = "" + "Profile Model";
        contactProfile = null;
        myProfile = null;
        dialedNumberDetails = new DialedNumberDetailsBean();
        initialize(WelravoApp.getAppContext());
    }

    /**
     * Returns true when the file existed and delete was called; the result of File.delete itself
     * is not checked. A null or empty path returns false without touching the disk.
     */
    private boolean deleteExistingFile(String path) {
        boolean deleted = false;
        if (!TextUtils.isEmpty(path)) {
            try {
                File file = new File(path);
                if (file != null && file.exists()) {
                    file.delete();
                    deleted = true;
                }
            } catch (Exception e) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().warn("deleteExistingFile() : Exception in deleting file : " + e);
            }
        }
        return deleted;
    }

    /**
     * Writes the gender, date of birth and picture path collected before sign-up into
     * MyProfileTable for the current user, with SYNC_FLAG 0. sendUserProfileInfo then finds that
     * row and pushes it to the server. Code 119 runs these two steps in that order.
     */
    private void storePreSignUpProfile() {

        Engine engine = Engine.getInstance();
        Cursor cursor = null;
        // Despite its name, this holds the user's iv user id. It is used both as the key of the
        // row and as its USER_ID.
        long currentTimeStamp = engine.getFrontEnd()
                .getIvUserId();

        int count = 0;
        // If the count query throws, the count stays 0 and the insert branch below is taken.
        try {
            cursor = engine
                    .getDatabase()
                    .rawQuery("select count(*) from " + TableName.MyProfileTable
                            + " where LOGGEDIN_ID=" + currentTimeStamp, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (cursor != null && cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        if (cursor != null) {
            cursor.close();
        }

        ContentValues[] values = new ContentValues[1];
        values[0] = new ContentValues();
        values[0].put("LOGGEDIN_ID", currentTimeStamp);

        values[0].put("USER_ID", currentTimeStamp);
        values[0].put("GENDER",
                engine.getFrontEnd().getUserGender());
        values[0].put("DOB",
                engine.getFrontEnd().getUserDob());
        values[0].put("LOCAL_PIC_PATH",
                engine.getFrontEnd().getUserPicPath());

        // 0 means "not yet sent"; sendUserProfileInfo selects on this value and sets it to 1 after
        // queuing the update.
        values[0].put("SYNC_FLAG", 0);
        values[0].put("LOGIN_ID", engine.getFrontEnd().getLoginId());
        try {
            // The row count picks between update and insert. The update matches LOGGEDIN_ID
            // against the string form of the same id that the count query used as a number.
            if (count > 0) {
                String where = "LOGGEDIN_ID=?";
                String[] whereArgs = {engine.getFrontEnd()
                        .getIvUserIdStr()};
                engine.getDatabase().update(TableName.MyProfileTable, values[0],
                        where, whereArgs);
            } else {
                values[0].put("LOGGEDIN_ID", currentTimeStamp);
                engine.getDatabase().insert(TableName.MyProfileTable, values);
            }
        } catch (Exception e) {
            // Database errors are only logged, so a failed write means sendUserProfileInfo later
            // finds nothing to send.
            if (Engine.debugLog)
                WelravoApp.getAppHelper().warn(
                        "storePreSignUpProfileDetails() : Error");
        }
    }

    /**
     * Queues code 9 (upload profile picture) and returns the queue result. A null bean gives
     * -10003 and queues nothing. The upload file name is the bare login id, and file path and bean
     * are attached only when the bean has a local path. Otherwise the event reaches
     * dispatchRequest with neither set.
     */
    public ChatResult updateProfilePic(final BaseBean baseBean) {

        ChatResult retVal = new ChatResult();
        if (null == baseBean) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().warn("updateProfile() : null bean");
            retVal.resultCode = -10003;
        } else {
            UiEvent event = new UiEvent();
            UserBean eventBean = (UserBean) baseBean;
            if (eventBean.getFileLocalPath() != null) {
                event.fileName = Engine.getInstance().getFrontEnd()
                        .getLoginId();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().d(
                            "updateProfilePic() : fileName= " + event.fileName);
                event.filePath = eventBean.getFileLocalPath();
                event.bean = baseBean;
            }

            // 1: profile event type, 9: update profile pic
            retVal.resultCode = Engine.getInstance().addEngineEvent(
                    1, 9, event);
        }
        return retVal;
    }

    /**
     * Queues code 8. dispatchRequest merges the bean into myProfile, saves it locally and sends it
     * to the server only when syncFlag is true. A null bean gives -10003 and queues nothing.
     */
    public ChatResult updateProfile(final BaseBean baseBean, boolean syncFlag) {

        ChatResult retVal = new ChatResult();
        if (null == baseBean) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().warn("updateProfile() : null bean");
            retVal.resultCode = -10003;
        } else {

            UiEvent event = new UiEvent();
            event.bean = baseBean;
            event.sync = syncFlag;
            // 8: update profile
            retVal.resultCode = Engine.getInstance().addEngineEvent(
                    1, 8, event);
        }
        return retVal;
    }

    @Override
    public boolean initialize(Context ctx) {
        return super.initialize(ctx);
    }

    /**
     * Queues code 79. The bean must be a UserBean carrying the new password, which dispatchRequest
     * copies into the request. When the server answers "ok", onNetworkResponse stores that
     * password in AppConfig.
     */
    public ChatResult resetPassword(BaseBean baseBean) {
        ChatResult chatResult = new ChatResult();
        if (null == baseBean) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().warn("updateProfile() : null bean");
            chatResult.resultCode = -10003;
        } else {
            UiEvent uiEvent = new UiEvent();
            uiEvent.bean = baseBean;
            // 79: reset password
            chatResult.resultCode = Engine
                    .getInstance()
                    .addEngineEvent(
                            1,
                            79,
                            uiEvent);

        }
        return chatResult;
    }

    /**
     * Starts a download of the user's own picture from the given URL. The get-profile-info reply
     * calls this when the server's picture path has changed.
     */
    public void downloadProfilePic(String imageUrl) {
        SingleFileDownloadTask downloadProfilePic = new SingleFileDownloadTask(imageUrl);
        downloadProfilePic.execute();
    }

    /**
     * Queues code 65 with the target name <loginId>.jpg and the given argument as file path. When
     * that succeeds, onNetworkResponse points myProfile at the same name in the images directory.
     */
    public ChatResult downloadImage(final String ftMessage) {

        ChatResult retVal = new ChatResult();
        UiEvent event = new UiEvent();
        final String fileName = Engine.getInstance().getFrontEnd()
                .getLoginId() + ".jpg";
        event.fileName = fileName;
        event.filePath = ftMessage;
        if (Engine.debugLog)
            WelravoApp.getAppHelper().d(
                    "downloadImage() :filepath= " + ftMessage);
        // 65: download image
        retVal.resultCode = Engine.getInstance().addEngineEvent(
                1, 65, event);
        return retVal;
    }

    /**
     * Copies the chosen picture to <loginId>.jpg in the images directory, then deletes the source.
     * The paths are then repointed at that copy and the upload is queued. This last step is
     * skipped when the copy throws.
     */
    public void copyProfilePic(UserBean uBean) {
        Engine engine = Engine.getInstance();
        AppConfig appConfigD = engine.getFrontEnd();
        // The same <loginId>.jpg name that the code 9 response handler looks for in the images
        // directory, so the copy must land there before the upload finishes.
        final String fileName = appConfigD.getLoginId() + ".jpg";
        File destFolder = new File(appConfigD.getImagesDir(),
                fileName);
        File srcFile = new File(uBean.getFileLocalPath());

        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(srcFile);
            out = new FileOutputStream(destFolder);

            // Copies in 1 KB chunks until read returns -1.
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.flush();
            out.close();
            // The source is deleted only after the whole copy has been written and closed.
            srcFile.delete();

        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
            // Returning here skips the repointing and the upload below. The finally block still
            // closes any stream that was opened.
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        String dstPath = destFolder.getAbsolutePath();

        if ((null != dstPath) && (null != uBean)) {
            // AppConfig, the bean and the notification manager all switch to the copied file
            // before the upload is queued. Code 9 then uses the bean's local path as the file to
            // send.
            appConfigD.setProfilePicLocalPath(dstPath);
            uBean.setFileLocalPath(dstPath);
            uBean.setFileName(fileName);
            engine.getNotificationManager().updateProfilePicPath(uBean);
            updateProfilePic(uBean);
        }
    }

    /**
     * Merges an edited profile from a code 8 event into myProfile. City, state, street, zip,
     * picture paths and the voicemail auto flag are overwritten even when empty. Password, country
     * code and name, screen name, gender, login id and voicemail change only when non-empty. The
     * state id changes only when non-zero.
     */
    public void mergeEditedProfile(UiEvent e) {
        if (null != e) {
            UserBean uBean = (UserBean) e.bean;

            if (uBean != null) {
                if (myProfile == null)
                    myProfile = new UserBean();
                myProfile.setCity(uBean.getCity());
                
                if (!TextUtils.isEmpty(uBean.getPwd())) {
                    myProfile.setPwd(uBean.getPwd());
                }
                
                if (!TextUtils.isEmpty(uBean.getCountry_code())) {
                    myProfile.setCountry_code(uBean.getCountry_code());
                }

                // The date of birth is copied as given, so 0 clears a stored date.
                if (uBean.getDate_of_birth() != 0) {
                    myProfile.setDate_of_birth(uBean.getDate_of_birth());
                } else {
                    myProfile.setDate_of_birth(0);
                }

                if (!TextUtils.isEmpty(uBean.getScreen_name())) {
                    myProfile.setScreen_name(uBean.getScreen_name());
                }

                myProfile.setState(uBean.getState());
                
                if(uBean.getStateID() != 0) {
                    myProfile.setStateID(uBean.getStateID());
                }

                if (!TextUtils.isEmpty(uBean.getGender())) {
                    myProfile.setGender(uBean.getGender());
                }
                if (!TextUtils.isEmpty(uBean.getLoginID())) {
                    myProfile.setLoginID(uBean.getLoginID());
                }
                if(!TextUtils.isEmpty(uBean.getCountry_name())) {
                    myProfile.setCountry_name(uBean.getCountry_name());
                }
                myProfile.setCropFileLocalPath(uBean
                        .getCropFileLocalPath());
                myProfile.setFileLocalPath(uBean.getFileLocalPath());
                myProfile.setFileName(uBean.getFileName());
                myProfile.setFilePath(uBean.getFilePath());


                // Email rules: an empty value clears it, a valid one replaces it, and an invalid
                // one such as "abc" leaves the old email in place.
                if (!TextUtils.isEmpty(uBean.getEmail())) {
                    if (AppUtils.isValidEmail(uBean.getEmail())) {
                        myProfile.setEmail(uBean.getEmail());
                    }
                } else {
                    myProfile.setEmail("");
                }

                myProfile.setStreet_address(uBean.getStreet_address());

                myProfile.setZip_code(uBean.getZip_code());

                if (!TextUtils.isEmpty(uBean.getVoicemail())) {
                    myProfile.setVoicemail(uBean.getVoicemail());
                }

                if (!TextUtils.isEmpty(uBean.getPwd())) {
                    myProfile.setPwd(uBean.getPwd());
                }

                myProfile.setVoicemail_auto(uBean.isVoicemail_auto());

            }
        }
    }

    /**
     * Saves the user's phone contacts (type "p") into AppConfig as a JSON array, each marked
     * verified. A null or empty list writes nothing and keeps the stored value. Example: one email
     * contact and one primary phone contact give an array with just the phone entry, and the login
     * id becomes that phone's contact_id.
     */
    public void storeUserContacts(ArrayList<UserContacts> userContactList) {

        Engine engine = Engine.getInstance();
        if ((userContactList != null) && (userContactList.size() > 0)) {
            JSONArray array = new JSONArray();
            for (UserContacts userContact : userContactList) {
                JSONObject json = new JSONObject();
                try {
                    json.put("contact_id", userContact.contact_id);
                    json.put("is_primary", userContact.is_primary);
                    json.put("isVerified", true);
                    json.put("contact_type", userContact.contact_type);
                    json.put("country_code", userContact.country_code);
                    // only phone contacts are stored
                    if ("p".equals(userContact.contact_type)) {
                        array.put(json);

                        // A primary phone contact also becomes the login id, with its country code
                        // and ISD code. If several are primary, the last one in the list wins.
                        if (userContact.is_primary) {
                            AppConfig appConfig = engine.getFrontEnd();
                            appConfig.setLoginId(userContact.contact_id);
                            appConfig.setCountryCode(userContact.country_code);
                            appConfig.setCountryIsd(engine.getCountryManager()
                                    .getIsdCode(userContact.country_code));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The new array replaces the whole stored list; it is not merged with the earlier one.
            engine.getFrontEnd().setUserContacts(array.toString());
        }
    }

    /**
     * Runs a queued event by its code. Every path returns false. Codes 23, 45 and 123 answer from
     * local data and notify the UI directly. The other codes mostly build a request and send it,
     * and their result arrives in onNetworkResponse.
     */
    @Override
    public boolean dispatchRequest(int what, UiEvent eventParam) {
    	Engine engine = Engine.getInstance();
        switch (what) {
            // Trace for a refresh with a row already in MyProfileTable: the stored row becomes
            // myProfile, the UI gets 100 at once, and because refresh is set a server fetch is
            // also sent. The UI therefore gets a second code 23 notification when the reply is
            // handled.
            case 23: { // get profile info
                UserBean uBean = null;
                uBean = (UserBean) engine.getNetworkState().getMyProfile(
                        engine.getFrontEnd().getIvUserId());
                if (uBean != null) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().d(
                                "handleUIEvent() :getProfileInfo : userbean is not null");
                    this.myProfile = uBean;
                    // the local path of the pic is getting saved in the
                    // appConfig object .
                    engine.getFrontEnd().setProfilePicLocalPath(myProfile.getFileLocalPath());
                    ChatResult retVal = new ChatResult();
                    retVal.resultCode = 100;
                    engine.sendNotificationToUi(
                            23, retVal);
                }
                /*If user bean found to be null or a fetch is requested then execute getProfileINFO network call*/
                if (myProfile == null || (eventParam != null && eventParam.refresh) || (eventParam != null && eventParam.forceFetch)) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().d(
                                "handleUIEvent() :getProfileInfo : userbean is null");
                    RequestBean request = buildRequestBean(what, eventParam);
                    if (eventParam == null)
                        eventParam = new UiEvent();
                    eventParam.request = request;
                    sendRequest(what, eventParam);
                }
            }
            break;

            case 9: { // update profile pic
                if (eventParam == null) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().warn(
                                "handleUIEvent() : event object is null");
                    return false;
                }


                UserBean uBean = (UserBean) eventParam.bean;

                // The file path comes from updateProfilePic, which sets it to the local file
                // chosen for upload.
                if (eventParam != null
                        && !TextUtils.isEmpty(eventParam.filePath)) {
                    myProfile.setFileLocalPath(eventParam.filePath);
                }

                // A non-empty login id is replaced with AppConfig's current one; an empty one
                // stays empty.
                if (!TextUtils.isEmpty(myProfile.getLoginID())) {
                    myProfile.setLoginID(engine.getFrontEnd().getLoginId());
                }

                if ((uBean != null)
                        && !TextUtils.isEmpty(uBean.getCropFileLocalPath())) {
                    myProfile.setCropFileLocalPath(uBean
                            .getCropFileLocalPath());
                }

                ProfileUtil networkState = engine.getNetworkState();

                // myProfile is saved before sending, updating the user's row if one exists and
                // inserting otherwise. The local copy therefore already shows the new picture
                // while the upload is in flight.
                if (networkState.getMyProfile(
                        engine.getFrontEnd().getIvUserId()) != null) {
                    networkState.updateProfile(
                            "MyProfileTable", (BaseBean) myProfile);
                } else {
                    networkState.insertProfile(
                            "MyProfileTable", myProfile);
                }
                eventParam.request = buildRequestBean(what, eventParam);
                sendRequest(what, eventParam);
            }
            break;

            case 8: { // update profile
                if (eventParam == null) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().warn(
                                "handleUIEvent() : event object is null");
                    return false;
                }

                // The edit is merged and saved locally first, so it survives even when sync is
                // false or the request fails. Only events with sync set go to the server.
                mergeEditedProfile(eventParam);
                ProfileUtil neworkState = engine.getNetworkState();
                if (neworkState.getMyProfile(
                        engine.getFrontEnd().getIvUserId()) != null) {
                    neworkState.updateProfile("MyProfileTable",
                            (BaseBean) myProfile);
                } else {
                    neworkState.insertProfile("MyProfileTable",
                            myProfile);
                }
                if (eventParam.sync) {
                    eventParam.request = buildRequestBean(what, eventParam);
                    sendRequest(what, eventParam);
                }
            }
            break;

            case 65: { // download image
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().d(
                            "handleUIEvent() : DownloadImage Event");
                if (eventParam != null) {
                    eventParam.request = buildRequestBean(what, eventParam);
                    sendRequest(what, eventParam);
                }

            }
            break;

            // No request is built here; the event is passed on as it came.
            case 103: { // download profile pic
                sendRequest(what, eventParam);

            }
            break;

            // Builds a ProfileBean from every stored row that shares the contact's id. The same
            // info list is passed to setContactInfo on each pass, so it ends up holding one entry
            // per row, while the contact id and display name come from the last row.
            case 45: { // get contact profile
                ContactBean contactBean = null;
                if (eventParam != null) {
                    contactBean = (ContactBean) eventParam.bean;
                }

                if (contactBean != null) {
                    ProfileBean profileBean = null;
                    ArrayList<ContactBean> beanList = engine.getUserPrefs().getContactsByContactId(
                            contactBean.getContactId());
                    if (beanList != null && beanList.size() > 0) {
                        profileBean = new ProfileBean();
                        ProfileContactInfo profileContactInfo = null;
                        ArrayList<ProfileContactInfo> profileContactInfoList = new ArrayList<ProfileContactInfo>();
                        for (int i = 0; i < beanList.size(); i++) {
                            ContactBean contact = beanList.get(i);
                            if (contact != null) {
                                profileBean.setContactId(contact.getContactId());
                                // Example: a phone row with iv user id 42 and an email row with id
                                // 0 give contact type "iv", iv user id 42, and two infos: the
                                // first untyped, the second typed "e".
                                if (contact.getIvUserId() > 0) {
                                    profileBean.setContactType("iv");
                                    profileBean.setIvUserId(contact
                                            .getIvUserId());
                                    profileContactInfo = new ProfileContactInfo();
                                    profileContactInfo.setContactId(contact
                                            .getContactDataValue());
                                    profileContactInfo.setSubType(contact
                                            .getContactDataSubType());
                                    profileContactInfo.setIvUserId(contact
                                            .getIvUserId());
                                    profileContactInfoList
                                            .add(profileContactInfo);
                                    profileBean
                                            .setContactInfo(profileContactInfoList);
                                } else {
                                    profileContactInfo = new ProfileContactInfo();
                                    profileContactInfo.setContactId(contact
                                            .getContactDataValue());
                                    profileContactInfo.setSubType(contact
                                            .getContactDataSubType());
                                    profileContactInfo.setIvUserId(contact
                                            .getIvUserId());

                                    if ("e"
                                            .equalsIgnoreCase(contact
                                                    .getContactDataType())) {
                                        profileContactInfo
                                                .setType("e");
                                    } else {
                                        profileContactInfo.setType("tel");
                                    }
                                    profileContactInfoList
                                            .add(profileContactInfo);
                                    profileBean
                                            .setContactInfo(profileContactInfoList);
                                }
                                profileBean.setDispName(contact
                                        .getContactDataName());
                            }
                        }
                    }

                    // With no matching rows the UI gets -10005 and contactProfile keeps its old
                    // value. With a null bean in the event nothing is sent at all.
                    ChatResult retVal = new ChatResult();
                    if (profileBean != null) {
                        this.contactProfile = profileBean;
                        retVal.resultCode = 100;
                    } else {
                        retVal.resultCode = -10005;
                    }
                    engine.sendNotificationToUi(
                            45,
                            retVal);
                }
            }
            break;
            case 143: { // manage user contacts
                // buildRequestBean reads fields of eventParam directly for this code, so the event
                // must not be null. The new UiEvent carries only the request, and the response
                // handler reads the operation back from that request.
                RequestBean req = buildRequestBean(what, eventParam);
                UiEvent uiEvent = new UiEvent();
                uiEvent.request = req;
                sendRequest(what, uiEvent);
            }

            break;

            case 144: { // fetch user contacts
                RequestBean req = buildRequestBean(what, eventParam);
                UiEvent uiEvent = new UiEvent();
                uiEvent.request = req;
                sendRequest(what, uiEvent);
            }
            break;
            case 119: { // profile callback
                // Storing the pre-sign-up row must come first, because sendUserProfileInfo looks
                // for that unsent row.
                storePreSignUpProfile();
                sendUserProfileInfo();
            }
            break;

            case 142: { // settings
                engine.getAppState().fetchSettings(WelravoApp.getAppContext());
            }
            break;
            case 76: { // get profile info callback
                // The request is built with the same get-profile-info body as code 23, and the
                // reply is handled together with code 23.
                RequestBean req = buildRequestBean(what, eventParam);
                UiEvent uiEvent = new UiEvent();
                uiEvent.request = req;
                sendRequest(what, uiEvent);
            }
            break;

            case 79: { // reset password
                if (eventParam != null) {
                    // The bean must be a UserBean; its password is the only value taken from it,
                    // while the secure key, login id and user id come from AppConfig.
                    UserBean uBean = (UserBean) eventParam.bean;
                    ResetPasswordReqBean req = new ResetPasswordReqBean();
                    req.populateCommonFields(79);
                    req.setUser_secure_key(engine.getFrontEnd()
                            .getUserSecureKey());
                    req.setLogin_id(engine.getFrontEnd().loginId);
                    req.setIv_user_id(engine.getFrontEnd().ivUserId);
                    req.setPwd(uBean.getPwd());
                    eventParam.request = req;
                    sendRequest(what, eventParam);
                }

            }
            break;

            case 80: { // update profile callback
                // Reads the user's stored profile by login id and sends it as an update-profile
                // request. buildRequestBean tags codes 8 and 80 alike. Nothing is sent when no
                // stored profile is found.
                UserBean uBean = (UserBean) engine.getNetworkState().getProfileByLoginId(
                        engine.getFrontEnd().getLoginId(), false);
                if (uBean != null) {
                    if (eventParam == null)
                        eventParam = new UiEvent();
                    eventParam.bean = uBean;
                    eventParam.request = buildRequestBean(what, eventParam);
                    sendRequest(what, eventParam);
                }
            }

            break;

            case 123: { // dialed number info

            	long mobileIvUserId = 0;
                String mobileUserName = "";
                // Resets the picture first, so a lookup without a number reports id 0, an empty
                // name and an empty picture path.
                dialedNumberDetails.setProfilePicLocal("");

                if (eventParam != null && !TextUtils.isEmpty(eventParam.dataValue)) {
                    String dialedNumber = eventParam.dataValue;
                    ProfileUtil networkState = engine.getNetworkState();
                    mobileIvUserId = networkState.getIvUserIdForNumber(dialedNumber);
                    // The returned array holds the display name at index 0 and the local picture
                    // path at index 1.
                    String[] displayNameAndPicPath = networkState.getDisplayNameAndPicPath(dialedNumber);

                    mobileUserName = displayNameAndPicPath[0];
                    dialedNumberDetails.setProfilePicLocal(displayNameAndPicPath[1]);
                }

                dialedNumberDetails.setMobileIvUserId(mobileIvUserId);
                dialedNumberDetails.setMobileDisplayName(mobileUserName);
                dialedNumberDetails.setMobileDisplayNameFromIvId("");

                ChatResult retVal = new ChatResult();
                retVal.resultCode = 100;

                // The UI gets 100 whether or not the number was found; callers read the result
                // through getDialedNumberDetails.
                engine.sendNotificationToUi(123,
                        retVal);
            }

            break;

            default:
                break;
        }

        return false;

    }

    /**
     * With a cached profile, this returns 100 and a new UserBean holding the fields shown below;
     * login id, password, voicemail and greetings are not copied. It also pushes the picture path
     * to AppConfig. Without a cache, it queues code 23 and returns the queue result with no data,
     * and the caller waits for the code 23 notification.
     */
    public ChatResult getProfileInfo() {

        if (Engine.debugLog)
            WelravoApp.getAppHelper().d("getProfileInfo() : Enter ");
        ChatResult retVal = new ChatResult();
        if (myProfile != null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().d(
                        "getProfileInfo() : userbean is not null");
            retVal.resultCode = 100;

            UserBean uBean = new UserBean();
            uBean.setCity(this.myProfile.getCity());
            uBean.setCountry_code(this.myProfile.getCountry_code());
            uBean.setCountry_name(this.myProfile.getCountry_name());
            uBean.setDate_of_birth(this.myProfile.getDate_of_birth());
            uBean.setDob_format(this.myProfile.getDob_format());
            uBean.setFileName(this.myProfile.getFileName());
            uBean.setFileLocalPath(this.myProfile.getFileLocalPath());
            Engine.getInstance().getFrontEnd()
                    .setProfilePicLocalPath(myProfile.getFileLocalPath());
            uBean.setFilePath(this.myProfile.getFilePath());
            uBean.setGender(this.myProfile.getGender());

            uBean.setCropFileLocalPath(this.myProfile
                    .getCropFileLocalPath());

            uBean.setScreen_name(this.myProfile.getScreen_name());
            uBean.setCountry_name(this.myProfile.getCountry_name());
            uBean.setState(this.myProfile.getState());
            uBean.setStateID(this.myProfile.getStateID());

            uBean.setEmail(this.myProfile.getEmail());
            uBean.setStreet_address(this.myProfile.getStreet_address());
            uBean.setZip_code(this.myProfile.getZip_code());

            retVal.data = uBean;

        } else {
            retVal.resultCode = Engine.getInstance().addEngineEvent(
                    1, 23, null);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().d("getProfileInfo() : exit ");
        }
        return retVal;
    }

    /**
     * Sends the unsent pre-sign-up data for the current user. Only the first row with SYNC_FLAG
     * "0" is read, and only when it has a gender, a date of birth or a picture path. Afterwards a
     * refresh of code 23 is queued, so the server's copy is fetched back.
     */
    public void sendUserProfileInfo() {

        String whereClause = "LOGGEDIN_ID = ? AND SYNC_FLAG =?";
        Engine engine = Engine.getInstance();
        String[] whereArgs = {engine.getFrontEnd()
                .getIvUserIdStr(), "0"};
        Cursor cursor = engine
                .getDatabase()
                .query(TableName.MyProfileTable,
                        null, whereClause, whereArgs, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            String gender = cursor.getString(cursor.getColumnIndex(
                    "GENDER"));
            long dob = cursor.getLong(cursor
                    .getColumnIndex("DOB"));
            String localPicPath = cursor.getString(cursor
                    .getColumnIndex("LOCAL_PIC_PATH"));
            if (!TextUtils.isEmpty(gender) || dob != 0
                    || !TextUtils.isEmpty(localPicPath)) {
                final UserBean uBean = new UserBean();

                if (!TextUtils.isEmpty(gender)) {
                    uBean.setGender(gender);
                }

                // A negative date passes the check above but is not copied into the bean.
                if (dob > 0) {
                    uBean.setDate_of_birth(dob);
                }

                if (!TextUtils.isEmpty(localPicPath)) {
                    uBean.setFileLocalPath(localPicPath);
                }
                engine.getNotificationManager().updateProfilePicPath(uBean);
                // Queues the update with sync on, then marks the row as sent so it is not picked
                // up again.
                if (updateProfile(uBean, true) != null) {
                    ContentValues values = new ContentValues();
                    values.put("SYNC_FLAG", 1);
                    engine.getDatabase().update(
                            TableName.MyProfileTable, values,
                            whereClause, whereArgs);
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().warn(
                                "sendUserProfileInfo() : Data updation success");
                }

                // The picture goes separately: copyProfilePic moves it to <loginId>.jpg and queues
                // the code 9 upload.
                if (!TextUtils.isEmpty(localPicPath)) {
                    copyProfilePic(uBean);
                }

            	UiEvent uiEvent = new UiEvent();
            	uiEvent.refresh = true;
            	engine.addEngineEvent(1, 23, uiEvent);
                
            }

        }
        if (cursor != null) {
            cursor.close();
        }

    }

    /**
     * Drops the cached profile. The next getProfileInfo queues code 23, which first reloads from
     * MyProfileTable.
     */
    public void clearProfile() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().d("clearList() : entry");
        if (this.myProfile != null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().d("clearList() :userbean is null");
            this.myProfile = null;
        }


    }

    /**
     * Loads the profile of a conversation's contact, with its numbers, from the local tables.
     */
    public void loadContactProfile(String receiverId, String contactId, String ivUserId) {
        contactProfile = Engine.getInstance().getGroupEngine().fillProfileContactById(Engine.getInstance().getNetworkState().getContactCursor(contactId));
    }

    public ProfileBean getContactProfile() {
        return contactProfile;
    }

    /**
     * Calls release on the current instance before forgetting it, so getInstance builds a new
     * model.
     */
    public static void releaseInstance() {
        if (instance != null)
            instance.release();
        instance = null;
    }

    public DialedNumberDetailsBean getDialedNumberDetails() {
        return dialedNumberDetails;
    }



    /**
     * Handles the server reply for each code and returns true in every case. The input check at
     * the top only logs, so the switch still runs for out-of-range codes or a null response.
     */
    @Override
    public boolean onNetworkResponse(int msgId, NetworkResponse networkResponse) {
        if (msgId < 0 || msgId > 169 || null == networkResponse) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().warn("callback() : incorret input param");
            }
        }
        Engine engine = Engine.getInstance();


        AppConfig appConfigD = engine.getFrontEnd();
        switch (msgId) {
            // The new password is taken from the request that was sent, because the reply only
            // carries a status. The UI gets the status code and the response either way.
            case 79: { // reset password
                if (TextUtils.equals("ok",
                        ((UpdateProfileResponse) networkResponse.response).getStatus())) {
                    ResetPasswordReqBean reqBean = (ResetPasswordReqBean) networkResponse.request;

                    if (Engine.debugLog)
                        WelravoApp
                                .getAppHelper()
                                .info("Profile::handleEvent(): RESETPASSWARD status is ok.");
                    appConfigD.setPassword(reqBean.getPwd());
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().info(
                                "Profile::handleEvent(): RESETPASSWARD status is not ok.");
                }

                ChatResult retVal = new ChatResult();
                retVal.resultCode = networkResponse.statusCode;
                retVal.response = networkResponse.response;
                engine.sendNotificationToUi(msgId, retVal);
            }

            break;

            case 65: { // download image
                ChatResult retVal = new ChatResult();
                if (networkResponse.statusCode == 100) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().info(
                                "networkCallback() : DOWNLOADIMAGE is Success");
                    // On success, the picture is taken to be <loginId>.jpg in the images
                    // directory. Any <loginId>_crop.jpg is deleted and the crop path is cleared.
                    // The profile row is then saved, with an update when a row exists and an
                    // insert otherwise.
                    if (myProfile != null) {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().info(
                                    "File Path : ");

                        final String fileName = appConfigD
                                .getLoginId() + ".jpg";

                        myProfile.setFileLocalPath(appConfigD.getImagesDir()
                                + File.separator + fileName);
                        deleteExistingFile(appConfigD
                                .getImagesDir()
                                + File.separator
                                + appConfigD.getLoginId()
                                + "_crop.jpg");

                        myProfile.setCropFileLocalPath("");
                        ProfileUtil neworkState = engine.getNetworkState();
                        if (neworkState.getMyProfile(
                                appConfigD.getIvUserId()) != null) {
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().d(
                                        "networkCallBack() :MyProfile table is not null");
                            neworkState.updateProfile(
                                    "MyProfileTable", (BaseBean) myProfile);
                            // Releasing the bitmap caches, so that in case this
                            // picture has changed, we load the new one.
                            BitmapCache.releaseCaches();
                            engine.profilePicChanged = true;
                        } else {
                            if (Engine.debugLog)
                                WelravoApp.getAppHelper().d(
                                        "networkCallBack() :MyProfile table is  null");
                            neworkState.insertProfile(
                                    "MyProfileTable", myProfile);
                        }
                    }
                } else {
                    if (Engine.debugLog) {
                        WelravoApp
                                .getAppHelper()
                                .info("networkCallback() : DOWNLOADIMAGE is Not Success Error Code is : "
                                        + networkResponse.statusCode);
                    }
                }
                // The UI gets the status code whether or not the download succeeded.
                retVal.resultCode = networkResponse.statusCode;
                engine.sendNotificationToUi(
                        msgId, retVal);
            }

            break;
            case 103: { // download profile pic
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().info("networkCallback() : DOWNLOAD_PROFILE_PIC");
                // The response data must be the ProfileBean whose picture was fetched. The flags
                // mark contacts and pictures as changed, and this code sends no UI notification.
                if (networkResponse.statusCode == 100) {
                    long contactId = (((ProfileBean) networkResponse.data).contactId);
                    engine.getNetworkState().refreshContactPic(contactId);
                    engine.contactPicChanged = true;
                    engine.contactsChanged = true;
                }

            }
            break;

            case 23: // get profile info
            case 76: { // get profile info callback
                if ((networkResponse.response != null)
                        && (networkResponse.statusCode == 100)) {
                    GetProfileInfoResponse profileInfoResponse = (GetProfileInfoResponse) networkResponse.response;
                    if (profileInfoResponse != null) {
                        String status = profileInfoResponse.getStatus();
                        if (status.equalsIgnoreCase("ok")) {
                            // Contact permissions are applied to the in-memory contact list and
                            // then saved for the user. A non-empty custom settings value is parsed
                            // against the list; otherwise every contact is added. Without a loaded
                            // list, code 59 is queued to fetch it.
                            if (engine.getContactEngine().getContactList() != null) {
                                // checking whether the contact permissions
                                // field is empty or not.
                                if (!TextUtils
                                        .isEmpty(profileInfoResponse
                                                .getCustom_settings())) {
                                    AppUtils.parseCustomSettings(
                                            profileInfoResponse
                                                    .getCustom_settings(),
                                            engine.getContactEngine().getContactList());
                                } else {
                                    engine.getContactEngine().addAllContacts(
                                            engine.getContactEngine().getContactList());
                                }
                                engine.getPermissionHelper().saveContactPermissions(
                                        appConfigD.getIvUserId(), engine.getContactEngine().getContactList(),
                                        true);
                            } else {

                                // contact list is not in memory, fetch it from the server
                                engine.addEngineEvent(1,
                                        59, null);

                            }

                            storeUserContacts(profileInfoResponse
                                    .getUser_contacts());

                            appConfigD.setVoicemail(profileInfoResponse.getVoicemail());
                            appConfigD.setVoiceVerif(profileInfoResponse.isVoicemail_verified());
                            ProfileUtil neworkState = engine.getNetworkState();
                            // The stored profile is read before applyProfileResponse overwrites
                            // myProfile. Its picture path and greeting URIs are the "old" values
                            // compared below.
                            UserBean preExistingProfileUserBean = (UserBean) neworkState.getMyProfile(appConfigD.getIvUserId());
                            applyProfileResponse(profileInfoResponse);
                            if (neworkState.getMyProfile(
                                    appConfigD.getIvUserId()) != null) {
                                if (Engine.debugLog)
                                    WelravoApp
                                            .getAppHelper()
                                            .d("networkCallBack() :MyProfile table is not null");
                                neworkState.updateProfile(
                                        "MyProfileTable", (BaseBean) myProfile);
                            } else {
                                if (Engine.debugLog)
                                    WelravoApp
                                            .getAppHelper()
                                            .d("networkCallBack() :MyProfile table is  null");

                                neworkState.insertProfile(
                                        "MyProfileTable", myProfile);

                            }
                            final String loginId = appConfigD.getLoginId();
                            long ivUserId = engine.getUserPrefs()
                                    .getIvUserIdByLoginId(loginId);

                            // Quota JSON and invite text replace the AppConfig values only when
                            // the reply carries them.
                            String voiceSmsInfo = profileInfoResponse.getVsms_limits();
                            if (!TextUtils.isEmpty(voiceSmsInfo)) {
                                appConfigD.setJsonQuotaStr(voiceSmsInfo);
                            }

                            String inviteSmsText = profileInfoResponse.getInvite_sms_text();
                            if (!TextUtils.isEmpty(inviteSmsText)) {
                                appConfigD.setInviteUrlSms(inviteSmsText);
                            }

                            /* Screen name is only digits: replace it with the stored display name */
                            if (profileInfoResponse.getScreen_name() != null && TextUtils.isDigitsOnly(profileInfoResponse.getScreen_name())) {
                                UiEvent uiEvent = new UiEvent();
                                UserBean bean = myProfile;
                                ArrayList<ProfileBean> profileBeanArrayList = engine.getNetworkState().getProfiles(ivUserId);
                                if (profileBeanArrayList != null && profileBeanArrayList.size() > 0) {
                                    bean.setScreen_name(profileBeanArrayList.get(0).dispName);
                                    uiEvent.bean = bean;
                                    engine.addEngineEvent(1, 8, uiEvent);
                                }
                            }


                            // The picture is downloaded when its path is non-empty, is not the
                            // default picture, and differs from the stored one. Example: stored
                            // "p/1.jpg" with new "p/2.jpg" downloads; "p/2.jpg" again skips.
                            if (!TextUtils.isEmpty(myProfile.getFilePath())
                                    && !ContactTableHelper.isDefaultProfilePic(myProfile
                                    .getFilePath())
                                    && ((preExistingProfileUserBean == null) || (!myProfile
                                    .getFilePath().equals(
                                            preExistingProfileUserBean
                                                    .getFilePath())))) {
                                if (Engine.debugLog)
                                    WelravoApp
                                            .getAppHelper()
                                            .info("networkCallBack() : MyProfile pic Path : "
                                                    + myProfile.getFilePath());
                                downloadProfilePic(myProfile.getFilePath());
                            }

                            // Each greeting value is a JSON string whose "uri" and "media_format"
                            // keys feed saveGreetingAudio. A new or changed value is downloaded.
                            // An empty one deletes the .iv file in the sent directory and its WAV
                            // counterpart.
                            String currentWelcomeGreetingUri = profileInfoResponse.getGreeting_welcome();
                            String currentNameGreetingUri = profileInfoResponse.getGreeting_name();
                            String oldWelcomeGreetingUri = null;
                            String oldNameGreetingUri = null;
                            if (preExistingProfileUserBean != null) {
                                oldWelcomeGreetingUri = preExistingProfileUserBean.getAudio_greeting_welcome();
                                oldNameGreetingUri = preExistingProfileUserBean.getAudio_greeting_name();
                            }

                            if (!TextUtils.isEmpty(currentWelcomeGreetingUri)) {
                                //download only if the old path is null or not equal to the current path
                                if (!currentWelcomeGreetingUri.equals(oldWelcomeGreetingUri)) {

                                    String fileUri = SettingsSupportDao.getJsonValue("uri", currentWelcomeGreetingUri);
                                    String fileType = SettingsSupportDao.getJsonValue("media_format", currentWelcomeGreetingUri);

                                    MessageUtils.saveGreetingAudio(fileUri, "welcome_audio_greetings", WelravoApp.getAppContext(), fileType);
                                }
                            } else {
                                //file is null or empty, hence delete the existing file if any
                                String path = appConfigD.getSentDir().getAbsolutePath() + File.separator + "welcome_audio_greetings.iv";
                                AppUtils.deleteFile(path);
                                AppUtils.deleteFile(AudioFileUtils.ivOrOpusToWav(path));
                            }

                            if (!TextUtils.isEmpty(currentNameGreetingUri)) {
                                //download only if the old path is null or not equal to the current path
                                if (!currentNameGreetingUri.equals(oldNameGreetingUri)) {

                                    String fileUri = SettingsSupportDao.getJsonValue("uri", currentNameGreetingUri);
                                    String fileType = SettingsSupportDao.getJsonValue("media_format", currentNameGreetingUri);

                                    MessageUtils.saveGreetingAudio(fileUri, "name_audio_greetings", WelravoApp.getAppContext(), fileType);
                                }
                            } else {
                                //file is null or empty, hence delete the existing file if any
                                String path = appConfigD.getSentDir().getAbsolutePath() + File.separator + "name_audio_greetings.iv";
                                AppUtils.deleteFile(path);
                                AppUtils.deleteFile(AudioFileUtils.ivOrOpusToWav(path));
                            }
                        }
                    }
                }

                // Both get-profile-info codes notify the UI with the status code, including when
                // the reply failed.
                ChatResult retVal = new ChatResult();
                retVal.resultCode = networkResponse.statusCode;
                engine.sendNotificationToUi(msgId, retVal);
            }

            break;

            case 8: // update profile
            case 80: { // update profile callback
                ChatResult retVal = new ChatResult();
                retVal.resultCode = networkResponse.statusCode;
                retVal.response = networkResponse.response;
                // A request with delete_pic set removes the local picture file and clears the
                // three picture path columns of the user's MyProfileTable row. This runs whatever
                // the status code, before the UI is told.
                UpdateProfile updateProfile = (UpdateProfile) networkResponse.request;
                if (updateProfile != null && updateProfile.isDelete_pic()) {
                    File file = new File(appConfigD.getProfilePicPath());
                    if (file != null && file.exists()) {
                        file.delete();
                    }
                    ContentValues values = new ContentValues();
                    values.put("PROFILE_PIC_PATH", "");
                    values.put("CROP_PROFILE_PIC_PATH", "");
                    values.put("LOCAL_PIC_PATH", "");
                    String whereClause = "IV_USER_ID=?";
                    String whereArgs[] = {appConfigD.getIvUserIdStr()};
                    engine.getDatabase().update(
                            TableName.MyProfileTable, values, whereClause,
                            whereArgs);
                }

                engine.sendNotificationToUi(msgId, retVal);
            }
            break;

            // After a successful upload, <loginId>.jpg is copied into the profile pics directory
            // under a unique name. The ContactTable and ProfileTable rows are then pointed at that
            // bare file name, not at a full path, and the crop path is cleared. The UI gets the
            // status either way.
            case 9: { // update profile pic
                ChatResult retVal = new ChatResult();
                retVal.resultCode = networkResponse.statusCode;

                File file = new File(engine.getFrontEnd()
                        .getImagesDir()
                        + File.separator
                        + appConfigD.getLoginId()
                        + ".jpg");
                if ((networkResponse.statusCode == 100) && (file != null) && file.exists()) {

                    // storedFileName stays empty if building the name throws. The database updates
                    // below still run with whatever name was set.
                    String storedFileName = "";
                    FileInputStream fin = null;
                    BufferedInputStream bin = null;
                    try {
                        storedFileName = AppUtils.getUniqueId() + ".jpg";
                        String storedFilePath = appConfigD.getProfilePicsDir() + File.separator + storedFileName;
                        fin = new FileInputStream(file);
                        // A 16 KB buffer between the file and saveStreamToFile.
                        bin = new BufferedInputStream(fin, 16384);
                        ContactTableHelper.saveStreamToFile(bin, storedFilePath);
                    } catch (Exception e) {
                        WelravoApp.getAppHelper().e("networkCallback : error " + e);
                    } finally {
                        if (fin != null) {
                            try {
                                fin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (bin != null) {
                            try {
                                bin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    ContentValues contactValues = new ContentValues();
                    contactValues.put("PIC_LOCAL_PATH",
                            storedFileName);

                    ContentValues profileValues = new ContentValues();
                    profileValues.put("PIC_LOCAL_PATH",
                            storedFileName);
                    profileValues
                            .put("CROP_PIC_LOCAL_PATH",
                                    "");

                    String where = "IV_USER_ID=?";
                    String[] whereArgs = {appConfigD
                            .getIvUserIdStr()};

                    engine.getDatabase().update(
                            TableName.ContactTable, contactValues,
                            where, whereArgs);
                    engine.getDatabase().update(TableName.ProfileTable,
                            profileValues, where, whereArgs);
                }
                engine.sendNotificationToUi(msgId, retVal);
            }
            break;

            // Operations "d" and "v" remove the contact from the unverified list in AppConfig.
            // Operation "u" with set-as-primary stores the new secure key when the reply has one
            // and refreshes billing support.
            case 143: { // manage user contacts
                ChatResult retVal = new ChatResult();
                retVal.resultCode = networkResponse.statusCode;
                retVal.request = networkResponse.request;
                retVal.response = networkResponse.response;

                ArrayList<UserContacts> userContacts = null;
                if ((networkResponse.response != null)
                        && (networkResponse.statusCode == 100)) {
                    ManageUserContactsResponse mucResponse = (ManageUserContactsResponse) networkResponse.response;
                    userContacts = mucResponse.user_contacts;
                    ManageUserContactsReq req = (ManageUserContactsReq) networkResponse.request;
                    if (null != req) {
                        String operation = req.getOperation();
                        if (operation.equals("d") || operation.equals("v")) {
                            String contactId = mucResponse.contact;
                            removeFromUnverified(contactId);
                        } else if (operation.equals("u")) {
                            if (req.isSet_as_primary()) {
                                String user_secure_key = mucResponse.getUser_secure_key();
                                if (user_secure_key != null)
                                    appConfigD.setUserSecureKey
                                            (user_secure_key);
                                appConfigD.setCountrySupportedBilling();
                            }
                        }
                    }
                }

                // On failure userContacts stays null, and storeUserContacts then leaves the stored
                // list unchanged. The UI gets request, response and status either way.
                storeUserContacts(userContacts);
                engine.sendNotificationToUi(msgId, retVal);
            }

            break;

            case 144: { // fetch user contacts
                ChatResult retVal = new ChatResult();
                retVal.resultCode = networkResponse.statusCode;
                retVal.response = networkResponse.response;

                if ((networkResponse.response != null)
                        && (networkResponse.statusCode == 100)) {
                    FetchUserContactsResponse fetchUserContactsResponse = (FetchUserContactsResponse) networkResponse.response;
                    // A successful fetch replaces the stored phone contacts; a failed one leaves
                    // them as they were.
                    storeUserContacts(fetchUserContactsResponse.user_contacts);
                }
                engine.sendNotificationToUi(msgId, retVal);
            }

            break;

            default:
                break;

        }
        return true;
    }

    /**
     * Rebuilds the unverified-contacts JSON array without the given contact. Entries with no
     * contact_id are dropped as well. Example: removing "a" from
     * [{"contact_id":"a"},{"contact_id":"b"},{"x":1}] stores [{"contact_id":"b"}]. A parse error
     * leaves the stored list unchanged, as does an empty id or an empty list.
     */
    private void removeFromUnverified(String contactId) {
        Engine engine = Engine.getInstance();
        if (!TextUtils.isEmpty(contactId)) {
            String contactsList = engine.getFrontEnd().getUnverifiedUserContacts();
            if (!TextUtils.isEmpty(contactsList)) {
                try {
                    JSONArray contactsInJson = new JSONArray(contactsList);
                    JSONArray newContactsInJson = new JSONArray();
                    for (int i = 0; i < contactsInJson.length(); i++) {
                        JSONObject contactObject = contactsInJson.getJSONObject(i);
                        if (contactObject.has("contact_id")) {
                            String contactIdInList = contactObject.getString("contact_id");
                            if (!contactIdInList.equals(contactId)) {
                                newContactsInJson.put(contactObject);
                            }
                        }
                    }
                    engine.getFrontEnd().setUnverifiedUserContacts(newContactsInJson.toString());
                } catch (JSONException e) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().info("networkCallback() : removeFromUnVerifiedSharedPref Exception " + e);
                }
            }
        }
    }

    /**
     * Builds the request body for a code, or returns null for a code outside 0 to 168 or one with
     * no case here. Codes 8 and 80 build the same update body tagged 8, and codes 23 and 76 build
     * the same info body tagged 23.
     */
    private RequestBean buildRequestBean(int what, final UiEvent eventParam) {

        RequestBean retBean = null;

        if (what >= 0 && what < 169) {
            switch (what) {
                case 8: // update profile
                case 80: { // update profile callback
                    UpdateProfile req = new UpdateProfile();
                    int msgId = 8;
                    req.populateCommonFields(msgId);
                    req.setUser_secure_key(Engine.getInstance().getFrontEnd()
                            .getUserSecureKey());
                    // For codes 8 and 80 eventParam must not be null; its bean is read directly.
                    // Most fields are sent only when non-empty, so the server keeps its value for
                    // an empty one.
                    if (null != eventParam.bean) {
                        final UserBean bean = (UserBean) eventParam.bean;
                        req.setLogin_id(Engine.getInstance().getFrontEnd()
                                .getLoginId());

                        if (!TextUtils.isEmpty(bean.getDob_format())) {
                            req.setDob_format(bean.getDob_format());
                        }
                        if (!TextUtils.isEmpty(bean.getPrimary_contact())) {
                            req.setPrimary_contact(bean.getPrimary_contact());
                        }
                        if (!TextUtils.isEmpty(bean.getPwd())) {
                            req.setPwd(bean.getPwd());
                        }
                        if (bean.getCity() != null) {
                            req.setCity(bean.getCity());
                        }

                        if (!TextUtils.isEmpty(bean.getCountry_code())) {
                            req.setCountry_code(bean.getCountry_code());
                        }
                        // A date of 0 is sent as an empty string. Any other date is formatted
                        // MM-dd-yyyy, which is why the format field is fixed to that value and
                        // replaces the bean's own.
                        if (bean.getDate_of_birth() != 0) {
                            req.setDate_of_birth(DateTimeUtils
                                    .formatDateMMddyyyy(Long.valueOf(bean
                                            .getDate_of_birth())));
                        } else {
                            req.setDate_of_birth("");
                        }
                        req.setDob_format("MM-dd-yyyy");
                        if (!TextUtils.isEmpty(bean.getGender())) {
                            req.setGender(bean.getGender());
                        }

                        if (!TextUtils.isEmpty(bean.getScreen_name())) {
                            req.setScreen_name(bean.getScreen_name());
                        }

                        if (!TextUtils.isEmpty(bean.getState())) {
                            req.setState(bean.getState());
                        }

                        // A state id of 0 sets the state to null, discarding the state name set
                        // just above.
                        if (bean.getStateID() != 0) {
                            req.setState_id(bean.getStateID());
                        } else {
                            req.setState(null);
                        }

                        // Email is sent even when empty; mergeEditedProfile uses an empty email to
                        // clear the stored one.
                        req.setEmail(bean.getEmail());

                        req.setVoicemail_auto(bean.isVoicemail_auto());

                        // The address goes as JSON with "street" and "zip", the keys
                        // applyProfileResponse reads. With org.json, putting a null value removes
                        // the key, so a null zip gives {"street":"..."} alone.
                        JSONObject addressJson = new JSONObject();
                        try {
                            addressJson.put("street", bean.getStreet_address());
                            addressJson.put("zip", bean.getZip_code());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        req.setAddress(addressJson.toString());
                        req.setDelete_pic(bean.isDelete_pic());

                        if (!TextUtils.isEmpty(bean.getVoicemail())) {
                            req.setVoicemail(bean.getVoicemail());
                        }
                    }

                    retBean = req;
                }
                break;

                case 9: { // update profile pic

                    if (eventParam != null) {
                        UpdateProfilePic req = new UpdateProfilePic();
                        int msgId = 9;
                        req.populateCommonFields(msgId);
                        // The file name is the bare login id set by updateProfilePic, and the type
                        // is fixed to jpg.
                        req.setFile_name(eventParam.fileName);
                        req.setFile_type("jpg");
                        req.setUser_secure_key(Engine.getInstance()
                                .getFrontEnd().getUserSecureKey());
                        retBean = req;
                    } else {
                        if (Engine.debugLog)
                            WelravoApp.getAppHelper().warn(
                                    "getRequestBean : null bean for Event Type : updateProfilePic");
                    }
                }
                break;

                case 23: // get profile info
                case 76: { // get profile info callback

                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().d("getRequestBean() : Enter ");
                    GetProfileInfo req = new GetProfileInfo();
                    req.populateCommonFields(23);
                    req.setUser_secure_key(Engine.getInstance().getFrontEnd()
                            .getUserSecureKey());
                    retBean = req;

                    break;
                }

                case 65: { // download image
                    DownloadImage req = new DownloadImage();
                    req.populateCommonFields(65);
                    req.setUser_secure_key(Engine.getInstance().getFrontEnd()
                            .getUserSecureKey());
                    retBean = req;

                }
                break;

                case 143: { // manage user contacts
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().d(
                                "getRequestBean() : MANAGE_USER_CONTACTS Enter ");
                    ManageUserContactsReq req = new ManageUserContactsReq();
                    req.populateCommonFields(143);
                    req.setContact(eventParam.contact);
                    req.setContact_type(eventParam.contactType);
                    req.setOperation(eventParam.operation);
                    // The PIN is asked to be sent by "obd" only when the event requests it;
                    // otherwise the server default applies. Country code and validation code are
                    // added only when given.
                    if (eventParam.sendPinByObd) {
                        req.setSend_pin_by("obd");
                    }
                    if (!TextUtils.isEmpty(eventParam.countryCode)) {
                        req.setCountry_code(eventParam.countryCode);
                    }
                    if (!TextUtils.isEmpty(eventParam.validationCode)) {
                        req.setValidation_code(eventParam.validationCode);
                    }
                    req.setSet_as_primary(eventParam.setAsPrimary);

                    // SIM details go only with set-as-primary. A JSON error stops at the failing
                    // key: fields already set stay, later ones are left unset, and the request is
                    // still returned.
                    if (eventParam.setAsPrimary) {

                        try {
                            JSONObject jSimInfo = CarrierDataManager.getInstance().getSimInfoJson();
                            req.setSim_info_set(jSimInfo.getBoolean("sim_info_set"));
                            req.setSim_operator_nm(jSimInfo.getString("sim_operator_nm"));
                            req.setSim_operator(jSimInfo.getString("sim_operator"));
                            req.setSim_network_operator(jSimInfo.getString("sim_network_operator"));
                            req.setSim_network_operator_nm(jSimInfo.getString("sim_network_operator_nm"));
                            req.setSim_country_iso(jSimInfo.getString("sim_country_iso"));
                        } catch (JSONException e) {
                        }

                    }
                    retBean = req;
                }
                break;

                case 144: { // fetch user contacts
                    FetchUserContactsReq req = new FetchUserContactsReq();
                    // This request carries only the common fields.
                    req.populateCommonFields(144);
                    retBean = req;
                }
                break;

                default:
                    break;
            }

        } else {
            if(Engine.debugLog)
                WelravoApp.getAppHelper().warn("incorrect input param");
        }

        return retBean;
    }

}
