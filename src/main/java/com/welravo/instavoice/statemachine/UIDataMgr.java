/*
 * Holds UI-side state shared between screens and forwards most requests to Engine. A single
 * instance, built lazily by getInstance and dropped by reset, keeps several pieces of state: the
 * selected conversation, profile, message and tab, the search text, a pending title and type,
 * cached contact and invite lists, the last dialog and toast, and small hand-off values between
 * screens. getContactList and cacheList fill the two list caches, which clearCache empties.
 * getStates stores a country code that getStatesResponse reads later, and register stores the
 * context that startListening uses. Many public methods are one-line aliases for another method of
 * this class.
 */
package com.welravo.instavoice.statemachine;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.CreateGroupActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.TrackContactBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.mqtt.MqttServiceController;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.service.ImageDownloadTask;
import com.welravo.instavoice.utility.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class UIDataMgr {

    /**
     * Set by the first getInstance call and discarded by reset.
     */
    private static UIDataMgr instance;
    /**
     * contactList holds the last type 1 result. inviteList holds the last result of any other type
     * that getContactList fetched, or the type 5 list from cacheList.
     */
    private ArrayList<BaseBean> inviteList,contactList;
    private String searchText;
    /**
     * conversation is replaced by setSelectedConversation, setConversation and its aliases, and
     * updateConversation; each of these also passes it to Engine.
     */
    private ConversationBean conversation, pendingConversation;
    private String logTag = "UIDataMgr";
    private ProfileBean profile;
    private MessageBean message;
    private int position,uiEventType;
    private int selectedIndex;
    private UserBean user;
    /**
     * The last dialog built by handleMessageAction, kept so dismissDialog can close it.
     */
    AlertDialog dialog;
    Toast toast;

    /**
     * Tab, event type, selected index and pending type start at -1, search text and pending title
     * start empty, and the rest start null. A reset followed by getInstance restores these values.
     */
    private UIDataMgr() {
        pendingType = -1;
        position = -1;
        searchText = "";
        uiEventType =-1;
        selectedIndex = -1;
        inviteList = null;
        contactList = null;
        conversation = null;
        message = null;
        user = null;
        pendingTitle = "";
        pendingConversation = null;
        profile = null;
        dialog = null;
        toast = null;
    }

    public static UIDataMgr getInstance() {
        if (instance == null) {
            instance = new UIDataMgr();
        }
        return instance;
    }

    /**
     * The y offset depends on the first density test that matches: 200 for hdpi, 70 for ldpi, 120
     * for mdpi and 230 otherwise. The x offset is 0 in every case.
     */
    private void setToastGravity(Toast t, int gravity) {
        if (Engine.getInstance().getFrontEnd().isHdpi()) {
            t.setGravity(gravity, 0, 200);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("displayToast() :decice is hdpi");
        } else if (Engine.getInstance().getFrontEnd().isLdpi()) {
            t.setGravity(gravity, 0, 70);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("displayToast() :decice is ldpi");
        } else if (Engine.getInstance().getFrontEnd().isMdpi()) {
            t.setGravity(gravity, 0, 120);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("displayToast() :decice is mdpi");
        } else {
            t.setGravity(gravity, 0, 230);
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("displayToast() :decice is xhdpi");
        }
    }

    // Refreshes the list cached for the other contact type.
    private void cacheList(int type) {
        // Type 1 refreshes inviteList from type 5, type 5 refreshes contactList from type 1, and
        // other types change nothing. A null Engine result keeps the old list.
        switch (type) {
            case 1:
                ChatResult invites = Engine.getInstance().getContactsByType(
                        5, false);
                if (invites != null)
                    inviteList = invites.items;
                break;
            case 5:
                ChatResult contacts = Engine.getInstance().getContactsByType(
                        1, false);
                if (contacts != null)
                    contactList = contacts.items;
                break;
            default:
                break;
        }
    }

    /**
     * Later getInstance calls build a fresh instance with constructor defaults. The old instance's
     * lists are not cleared, so callers still holding them keep their contents.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * Null when Engine returns no result; getConversationList treats that the same as an empty
     * list.
     */
    private ArrayList<BaseBean> getConversationItems() {
        // The conversation items are taken from getCreditsInfo's dataList, not from its items.
        ChatResult resp = Engine.getInstance().getCreditsInfo();
        if (resp != null) {
            return resp.dataList;
        }
        return null;
    }

    /**
     * Besides storing the selection, this asks Engine to block or unblock that conversation's contact.
     */
    public void setSelectedConversation(ConversationBean c) {
        conversation = c;
        Engine.getInstance().blockOrUnblockContact(conversation);
    }

    /**
     * Only asks Engine to download the message's media; no field here changes.
     */
    public void updateMessage(MessageBean b) {
        Engine.getInstance().requestMessageDownload(b);
    }

    public ConversationBean getConversationByReceiver(String rid) {
        // Scans the tiles in order and returns the first whose receiver id equals rid, ignoring
        // case. Null tiles and empty ids are skipped, and an empty rid matches nothing. Each
        // non-null tile must be a ConversationBean, or the cast throws.
        ArrayList<BaseBean> allCons = ChatTilesDataMgr.getInstance().getAllTiles(false);
        if (allCons != null && allCons.size() > 0) {
            for (int i = 0; i < allCons.size(); i++) {
                if (allCons.get(i) != null) {
                    String thisRid = ((ConversationBean) allCons.get(i))
                            .getReceiverId();
                    if (!TextUtils.isEmpty(thisRid) && !TextUtils.isEmpty(rid)
                            && rid.equalsIgnoreCase(thisRid))
                        return ((ConversationBean) allCons.get(i));
                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp
                        .getAppHelper()
                        .info("getConverOnNotifyClick() : Conversation List is empty");
        }
        return null;
    }

    public String getUserId() {
        return Engine.getInstance().getFrontEnd().getLoginUserId();
    }

    public ChatResult getCountries(int type) {
        return Engine.getInstance().getCountries(type);
    }

    public ChatResult getContactList(int type, boolean refresh,
                                  boolean includeStranger) {
        ChatResult er = null;

        // This branch runs when type 1 has no cached contactList, and for any type when inviteList
        // is null or empty. So a type 1 call with a full contactList still reloads while
        // inviteList is empty. Example: type 5 with a cached inviteList and refresh false skips
        // both fetches and returns the cached list.
        if ((type == 1 && ((contactList == null) || (contactList
                .size()) == 0))
                || ((inviteList == null) || (inviteList.size()) == 0)) {

            er = Engine.getInstance().getContactsByType(type, includeStranger);
            if (er != null) {
                if (type == 1)
                    contactList = er.items;
                else
                    inviteList = er.items;
            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().warn(
                            "getContacts() : null engine response ");

            }
            // Then fills the other list, so a type 1 call leaves both caches loaded when Engine
            // returns both.
            cacheList(type);
        } else if (refresh) {
            er = Engine.getInstance().getContactsByType(type,
                    includeStranger);
            if (er != null) {
                if (type == 1)
                    contactList = er.items;
                else
                    inviteList = er.items;
            }
            cacheList(type);
        } else {
            // No Engine call is made; the cached list is wrapped in a new result with code 100.
            er = new ChatResult();
            er.resultCode = 100;
            if (type == 1)
                er.items = contactList;
            else
                er.items = inviteList;
        }
        return er;
    }

    public ChatResult getConversationList(Context context) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("getConversationList() : ENTER");
        }
        long lastSyncTime = Engine.getInstance().getFrontEnd().getLastSyncTime();

        long currentTime = System.currentTimeMillis();
        ChatResult er = new ChatResult();
        er.items = getConversationItems();
        // No items, whether the result was null or empty, gives -10005; otherwise the code is 100.
        // The sync check below runs either way.
        if (er.items == null || er.items.size() == 0) {
            er.resultCode = -10005;
        } else
            er.resultCode = 100;

        // resync when the last sync is more than ten minutes old
        if (lastSyncTime > 0
                && ((currentTime
                - lastSyncTime) > 600000L)) {
            // A lastSyncTime of 0 never triggers this. With 700000 ms elapsed (over 600000),
            // request 5 is queued; with 500000 ms nothing is queued.
            Engine.getInstance().addEngineEvent(1, 5, null);
        }

        return er;
    }

    public ChatResult getRecentItems() {
        return Engine.getInstance().getConversations();
    }

    public void clearEngineCache() {
        Engine.getInstance().refreshSettings();
    }

    public ChatResult getMyProfile() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().debug("getProfileInfo() : Enter ");

        return Engine.getInstance().getUserProfile();
    }

    public ChatResult getGroups() {
        return Engine.getInstance().getGroupList();
    }

    public ChatResult getFriendSuggestions() {
        return Engine.getInstance().getContactList();
    }

    public ChatResult requestNewCode() {
        return Engine.getInstance().getMessageList();
    }

    public ChatResult getSearchResults() {
        return Engine.getInstance().getSearchList();

    }

    public ChatResult getBlockedList() {
        return Engine.getInstance().getBlockedList();
    }

    public ChatResult getDraftList() {
        return Engine.getInstance().getDraftList();
    }

    public ChatResult getHistory() {
        return Engine.getInstance().getHistoryManager().getHistory();
    }

    public void showToast(final String textToDisplay, final int gravity,
                          final boolean showProgress, final int duration,
                          final Context context) {

        // Below API 11 nothing is shown and the toast field keeps its previous value.
        if (Build.VERSION.SDK_INT > 10) {

            toast = Toast.makeText(context, textToDisplay, duration);
            setToastGravity(toast, gravity);
            toast.show();
        }
    }

    /**
     * Lists are emptied before being dropped, so callers still holding a list from getContactList
     * see it empty too.
     */
    public void clearCache() {
        if (inviteList != null) {
            inviteList.clear();
            inviteList = null;
        }

        if (contactList != null) {
            contactList.clear();
            contactList = null;
        }
    }

    public void syncEngine() {
        Engine.getInstance().syncData();
    }

    /**
     * Initialized here and again in the constructor. saveTempPhone sets both fields together, as
     * does its alias saveLoginState.
     */
    private String pendingTitle = "";
    private int pendingType = -1;

    public void saveTempPhone(String title, int type) {
        pendingTitle = title;
        pendingType = type;
    }

    public String getTempPhone() {
        return pendingTitle;
    }

    public int getSavedUiType() {
        return pendingType;
    }

    public ChatResult lookupContact(String phoneNumber) {
        return Engine.getInstance().disconnect(phoneNumber);
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
    }

    public void setUIEventType(int uiEventType) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().info("setUIEventType() : " + uiEventType);
        }
        // Kept here for getUiType and its aliases, and also passed on to Engine.
        this.uiEventType = uiEventType;
        Engine.getInstance().setUiEvent(uiEventType);
    }

    public int getUiType() {
        return uiEventType;
    }

    public boolean isFeatureEnabled() {
        return Engine.getInstance().getFrontEnd().isFeatureEnabled();
    }

    public ChatResult saveUserSettings(BaseBean bean) {
        return Engine.getInstance().getBeanDetails(bean);
    }

    public ChatResult withdrawMessage(BaseBean bean, Boolean flag) {
        return Engine.getInstance().deleteMessage(bean, flag);
    }

    public ChatResult postMessage(BaseBean bean, String text) {
        return Engine.getInstance().postOnWall(bean, text);
    }

    public ChatResult forwardMessage(BaseBean bean, ArrayList<BaseBean> list) {
        return Engine.getInstance().inviteContacts(bean, list);
    }

    public ChatResult updateProfile(BaseBean bean, boolean flag) {
        return Engine.getInstance().updateProfile2(bean, flag);
    }

    public ChatResult trackContact(TrackContactBean bean) {
        return Engine.getInstance().trackContact(bean);
    }

    public ChatResult saveBean(BaseBean bean) {
        return Engine.getInstance().saveBean(bean);
    }

    // The user's profile is stored locally; nothing is sent.
    public void saveProfile(BaseBean bean) {
        Engine.getInstance().getNetworkState().updateMyProfile(Engine.getInstance().getFrontEnd().getLoginId(), bean);
    }

    public ChatResult performMessageAction(BaseBean bean) {
        return Engine.getInstance().updateBean(bean);
    }

    public ChatResult updateGroup(CreateGroupActivity context, String groupName, String grouptitle, String description,
    							  String imagePath, HashSet<ProfileBean> groupMembers, boolean isPublic) {
        return Engine.getInstance().updateGroupDetails(context,groupName,grouptitle,description,imagePath,groupMembers,isPublic);
    }

    public ChatResult createGroup(CreateGroupActivity context, ArrayList<BaseBean> groupMembers, String grouptitle, String imagePath) {
        return Engine.getInstance().createGroupFromList(context, groupMembers, imagePath,grouptitle);
    }

    public void setSelectedProfile(ProfileBean profile) {
        this.profile = profile;
    }

    public MessageBean getSelectedMessage() {
        return message;
    }

    public void setSharedMessage(MessageBean message) {
        this.message = message;
    }

    public void setSelectedTab(int pos) {
        position = pos;
    }

    public int getSelectedTab() {
        return this.position;
    }

    public void setConversation(ConversationBean te) {
        // Stores the conversation and has Engine save it. setActiveConversation,
        // setCurrentConversation, setCurrentChat, setSelfChat and setSelfConversation all come
        // here.
        conversation = te;
        Engine.getInstance().saveConversation(conversation);
    }

    public void setUser(UserBean user) {
        this.user = user;
    }

    public int getEngineState() {
        return Engine.getInstance().getUnreadCount();
    }

    public ChatResult findContact(String buddyNo) {
        return Engine.getInstance().getStateList(buddyNo);
    }

    public ConversationBean getCurrentConversation() {
        return conversation;
    }

    public ChatResult getContacts(boolean refresh) {
        // Built fresh on each call; the filtered branches put it in place of eResp.items.
        ArrayList<BaseBean> invitefriendList = new ArrayList<BaseBean>();
        ChatResult eResp = null;
        eResp = Engine.getInstance().getGroupEngine().getContacts(5, false);
        // Filters the group engine's type 5 list when that list has items, or when refresh is set
        // even if the list is empty or null. Beans with ivUserId 0 and blocked 0 are kept.
        // Example: refresh true and a null result give a new ChatResult with an empty list and
        // code 100.
        if ((eResp != null && eResp.items != null && eResp.items.size() > 0) || refresh) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug(
                        "getInvitefriendList() :list is not  updated");

            if (eResp == null)
                eResp = new ChatResult();
            if (eResp.items != null) {
                for (int i = 0; i < eResp.items.size(); i++) {
                    // Each item must be a ProfileBean; null items are skipped.
                    ProfileBean bean = (ProfileBean) eResp.items.get(i);
                    if (bean != null && bean.getIvUserId() == 0
                            && bean.getBlocked() == 0) {
                        invitefriendList.add(bean);
                    }
                }
            }
            eResp.resultCode = 100;
            eResp.items = invitefriendList;
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("getInvitefriendList() : updated");

            // Otherwise the method falls back to the Engine's type 1 list and keeps beans with
            // ivUserId 0, without checking blocked.
            eResp = Engine.getInstance().getContactsByType(
                    1, false);
            // A null Engine result is returned as null. A result with an empty list is returned
            // untouched, with Engine's own code.
            if (eResp != null) {
                if (Engine.debugLog)

                    WelravoApp.getAppHelper().debug(
                            "getInvitefriendList() : engResp is not null");
                if (eResp.items != null && eResp.items.size() > 0) {
                    // The full unfiltered type 1 list is filtered here; the cached inviteList
                    // is left as it is.
                    ArrayList<BaseBean> inviteList = eResp.items;

                    if (inviteList != null && inviteList.size() > 0) {

                        for (int i = 0; i < inviteList.size(); i++) {
                            ProfileBean bean = (ProfileBean) inviteList.get(i);
                            if (bean != null && bean.getIvUserId() == 0) {
                                invitefriendList.add(bean);
                            }
                        }
                    }
                    eResp.resultCode = 100;
                    eResp.items = invitefriendList;
                } else {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().warn(
                                "getInvitefriendList() :contact list is null");
                }
            } else {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().warn(
                            "getInvitefriendList() :EngineResponse  is null");
            }
        }

        return eResp;
    }

    public void handleMessageAction(final String key, final Context context, final MessageBean item, final String controller)
    {

        String title = null;
        String message = null;
        int positiveButton = 0;

        // key is compared with the localized delete label, and any other key takes the withdraw
        // path. The positive click later tests key against the with_draw label.
        if(context.getString(R.string.group_button_delete).equalsIgnoreCase(key))
        {
            // The message type picks the label placed in the title and text: mc, vsms, or the iv
            // label for anything else, matched ignoring case.
            if("mc".equalsIgnoreCase(item.getMessageType()))
            {
                title = context.getString(R.string.delet_title, context.getString(R.string.mc_message));
                message = context.getString(R.string.delete_messages_contain, context.getString(R.string.mc_message));
                positiveButton = R.string.button_delete;
            }
            else if("vsms".equalsIgnoreCase(item.getMessageType()))
            {
                title = context.getString(R.string.delet_title, context.getString(R.string.vsms_message));
                message = context.getString(R.string.delete_messages_contain, context.getString(R.string.vsms_message));
                positiveButton = R.string.button_delete;
            }
            else
            {
                title = context.getString(R.string.delet_title, context.getString(R.string.iv_message));
                message = context.getString(R.string.delete_messages_contain, context.getString(R.string.iv_message));
                positiveButton = R.string.button_delete;
            }

        }
        else
        {
            if("mc".equalsIgnoreCase(item.getMessageType()))
            {
                title = context.getString(R.string.withdraw_title, context.getString(R.string.mc_message));
                message = context.getString(R.string.revoke_messages_contain, " " + context.getString(R.string.mc_message));

            }
            else if("vsms".equalsIgnoreCase(item.getMessageType()))
            {
                title = context.getString(R.string.withdraw_title, context.getString(R.string.vsms_message));
                message = context.getString(R.string.revoke_messages_contain, context.getString(R.string.vsms_message));
            }
            else
            {
                title = context.getString(R.string.withdraw_title, context.getString(R.string.iv_message));
                message = context.getString(R.string.revoke_messages_contain, context.getString(R.string.iv_message));
            }

            // For a group receiver ("g"), the type-based text is replaced by the iv label and the
            // group revoke text. Both withdraw cases use the with_draw button.
            if("g".equals(item.getReceiverType()))
            {
                title = context.getString(R.string.withdraw_title, context.getString(R.string.iv_message));
                message = context.getString(R.string.revoke_messages_group, context.getString(R.string.iv_message));
                positiveButton = R.string.with_draw;
            }
            else
            {
                positiveButton = R.string.with_draw;
            }

        }

        // context must be a BaseActivity, or this cast throws ClassCastException before any dialog
        // exists.
        AlertDialog.Builder builder = ((BaseActivity)context).getDialogBuilder();
        builder.setTitle(title)
                .setMessage(message).
                setCancelable(false).
                setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                dialog.dismiss();

                            }
                        }
                ).
                setPositiveButton(positiveButton,
                        new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {

                                // A key equal to the with_draw label passes true as deleteForAll;
                                // any other key, delete included, passes null.
                                if(context.getString(R.string.with_draw).equalsIgnoreCase(key))
                                {
                                    revokeMessage(true, item, context, controller);
                                }
                                else
                                {
                                    revokeMessage(null, item,  context, controller);
                                }
                            }
                        }
                );
        // Stored in the dialog field so dismissDialog can close it. A second call replaces the
        // reference to the earlier dialog.
        dialog = builder.create();
        // Window features must be requested before the dialog's content is installed, which
        // happens when it is first shown.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }

    public void dismissDialog()
    {
        // Does nothing when no dialog was built or the last one is already hidden.
        if(dialog!=null && dialog.isShowing())
        {
            dialog.dismiss();
        }
    }

    public void downloadCarrierLogos(HashMap<String, String> data, Context context){
        // An empty map starts no download task.
        if(data.size()>0)
            new ImageDownloadTask(context).execute(data);
    }

    // A message already on the server can only be withdrawn while online.
    protected boolean revokeMessage(Boolean deleteForAll, MessageBean item,
                                    Context context, String controller) {

        boolean ret = false;

        // Only a message with a nonzero id needs the network; an id of 0 is withdrawn even when
        // offline. Offline with an id, the method shows the toast and returns false.
        if ((item.getMessageId() != 0) && !AppUtils.isNetworkAvailable(context)) {
            // A duration of 0 is Toast.LENGTH_SHORT.
            showToast(AppUtils.getNetworkStrengthMessage(context),
                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0            , context);
        } else {
            Engine.getInstance().getNotificationManager().withdrawMessage(item, deleteForAll);
            AppUtils.trackMessageLongPress(deleteForAll, item, controller, context);
            ret = true;
        }

        return ret;
    }

    // Names the screens use for the calls above.
    public ChatResult getCountryList(int type) { return getCountries(type); }
    public ChatResult getEngineResponse(int type) { return getCountries(type); }
    public ChatResult getListResult(int type) { return getCountries(type); }
    public ChatResult getContacts(int type, boolean refresh, boolean includeStranger) { return getContactList(type, refresh, includeStranger); }
    public ChatResult getLocalContacts(int type, boolean refresh, boolean includeStranger) { return getContactList(type, refresh, includeStranger); }
    public ChatResult getInviteContacts(boolean refresh) { return getContacts(refresh); }
    public ChatResult getProfile() { return getMyProfile(); }
    public ChatResult getUserResult() { return getMyProfile(); }
    public ChatResult getUserProfileResult() { return getMyProfile(); }
    public ChatResult getLastResult() { return getMyProfile(); }
    public ChatResult updateSettings(BaseBean bean) { return saveUserSettings(bean); }
    public ChatResult updateUserSettings(BaseBean bean) { return saveUserSettings(bean); }
    public void saveLoginState(String phone, int uiType) { saveTempPhone(phone, uiType); }
    public String getSavedPhoneNumber() { return getTempPhone(); }
    public int getEventType() { return getUiType(); }
    public int getCurrentEvent() { return getUiType(); }
    public void showConfirmDialog(String key, Context context, MessageBean item, String controller) { handleMessageAction(key, context, item, controller); }
    public void setActiveConversation(ConversationBean c) { setConversation(c); }
    public void setCurrentConversation(ConversationBean c) { setConversation(c); }
    public void setCurrentChat(ConversationBean c) { setConversation(c); }
    public void setSelfChat(ConversationBean c) { setConversation(c); }
    public void setSelfConversation(ConversationBean c) { setConversation(c); }

    public ConversationBean getConversation(String receiverId) {
        return getConversationByReceiver(receiverId);
    }

    /** The messages of the conversation now loaded. */
    public ArrayList<BaseBean> getCurrentMessages() {
        // Null when the chat engine gives no result; otherwise the result's own items list is
        // returned.
        ChatResult result = Engine.getInstance().getChatEngine().getConversationChatList();
        return result != null ? result.items : null;
    }

    /** Stores the user's profile as given and sends it to the server. */
    public void saveUser(UserBean userBean, boolean keepLoggedIn) {
        setUser(userBean);
        updateProfile(userBean, keepLoggedIn);
    }

    /** Keeps the screens' copy of the user in step with the stored profile. */
    public void syncUser(UserBean userBean) {
        setUser(userBean);
    }

    /** Stores the new local picture path with the user's profile. */
    public void updateProfilePicPath(UserBean userBean) {
        saveProfile(userBean);
    }

    public ChatResult disconnectChannel(String provider) {
        return Engine.getInstance().getContactEngine().disconnect(provider);
    }

    /** Sends the read receipt of one received message (read_msgs). */
    public void markAsRead(MessageBean messageBean) {
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(messageBean.getMessageId());
        UiEvent uiEvent = new UiEvent();
        uiEvent.messageIds = ids;
        uiEvent.idString = MessageUtils.joinIds(ids);
        uiEvent.conversation = messageBean;
        uiEvent.groupFlag = false;
        // The single id travels both as a list and as the joined string, with groupFlag false, in
        // request 16.
        Engine.getInstance().addEngineEvent(1, 16, uiEvent);
    }

    /** Listening to a voice message reads it. */
    public void markAsListened(MessageBean messageBean) {
        markAsRead(messageBean);
    }

    /** Notes are messages the user sent to himself. */
    public int getNotesCount() {
        // Counts MessageTable rows whose MSG_TYPE is "notes". A null cursor or no row gives 0, and
        // the cursor is closed after reading.
        Cursor cursor = Engine.getInstance().getDatabase().rawQuery(
                "SELECT count(*) FROM MessageTable WHERE MSG_TYPE = ?", new String[]{"notes"});
        int count = 0;
        if (cursor != null) {
            if (cursor.moveToFirst())
                count = cursor.getInt(0);
            cursor.close();
        }
        return count;
    }

    /** The forward status of the selected message. */
    public int getAutoForwardStatus() {
        // Returns 0 when no message has been set through setSharedMessage or share.
        return message != null ? message.forwardmsgStatus : 0;
    }

    /** The device account of the app is named after the login id. */
    public String getAccountName() {
        return Engine.getInstance().getFrontEnd().getLoginId();
    }

    public String getExchangeId() {
        return getAccountName();
    }

    public String getPermissionState() {
        return getAccountName();
    }

    /** The invite screen opened next reads the channel with getInviteType. */
    public void trackInvite(String channel) {
        // Writes the same field as setInviteType, so whichever of the two runs last wins.
        inviteType = channel;
    }

    /** Notifications of new voice mails, messages and blog posts go by e-mail, not by SMS. */
    public void applyNotificationDefaults(UserSettingsBean settings) {
        settings.setSend_email_for_vsms(true);
        settings.setSend_email_for_iv(true);
        settings.setSend_email_for_vb(true);
        settings.setSend_sms_for_vsms(false);
        settings.setSend_sms_for_iv(false);
        settings.setSend_sms_for_vb(false);
    }

    /** Moves each stored file named by a key of the map to the name it maps to. */
    public void renameFiles(HashMap<String, String> renamedFileNames, Context context) {
        for (String oldPath : renamedFileNames.keySet()) {
            // Each key is an old path and its value the new path. A null value makes the File
            // constructor throw NullPointerException, which stops the remaining renames.
            new File(oldPath).renameTo(new File(renamedFileNames.get(oldPath)));
        }
    }

    private NotificationManager systemNotifications() {
        // Looked up from the application context on each call, so the cancel methods need no
        // Context from the caller.
        return (NotificationManager) WelravoApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public void cancel(int notificationId) { systemNotifications().cancel(notificationId); }
    public void cancelNotification(int notificationId) { cancel(notificationId); }
    public void clearNotifications(int notificationId) { cancel(notificationId); }
    public void cancelAllNotifications() { systemNotifications().cancelAll(); }

    private String statesCountryCode;

    /**
     * The states of the country stored on the device; without any, they are asked for
     * (list_states) and getStatesResponse gives them once they arrived.
     */
    public ChatResult getStates(String countryCode) {
        // Stored first so that getStatesResponse, both now and on later calls, reads this country.
        statesCountryCode = countryCode;
        ChatResult result = getStatesResponse();
        // With no stored states, the code becomes addEngineEvent's return value instead of 100.
        // The items stay null or empty until a later getStatesResponse finds them.
        if (result.items == null || result.items.size() == 0) {
            UiEvent uiEvent = new UiEvent();
            uiEvent.countryCode = countryCode;
            result.resultCode = Engine.getInstance().addEngineEvent(1, 68, uiEvent);
        }
        return result;
    }

    public ChatResult getStatesResponse() {
        ChatResult result = new ChatResult();
        result.items = Engine.getInstance().getStatesManager().getStates(statesCountryCode);
        result.resultCode = 100;
        return result;
    }

    /** The conversation list's state: -10005 while there is none. */
    public ChatResult getState(Context context) {
        ChatResult result = getConversationList(context);
        result.join();
        return result;
    }

    /** The message the share screen opened next works on. */
    public void share(MessageBean messageBean) {
        setSharedMessage(messageBean);
    }

    private Context listeningContext;

    /** The context the push channel (MQTT) is started from. */
    public void register(Context context) {
        // The application context is kept instead of the one passed in, so this long-lived
        // instance does not hold on to an Activity.
        listeningContext = context.getApplicationContext();
    }

    /** Starts listening for the server's pushes. */
    public void startListening() {
        // Without an earlier register call, the app context is used.
        MqttServiceController.startMqttService(listeningContext != null ? listeningContext : WelravoApp.getAppContext());
    }

    // Screen state the screens hand to each other.
    private int sourceScreen, pendingChannel, unreadCount;
    private String inviteType;

    /**
     * getSourceMode returns the value stored by setSourceScreen.
     */
    public void setSourceScreen(int screen) { sourceScreen = screen; }
    public int getSourceMode() { return sourceScreen; }
    public void setPendingChannel(int channel) { pendingChannel = channel; }
    public int getPendingChannel() { return pendingChannel; }
    public void setUnreadCount(int count) { unreadCount = count; }
    public void setInviteType(String type) { inviteType = type; }
    public String getInviteType() { return inviteType; }

    public void updateConversation(ConversationBean con) {
        // Like setConversation, this replaces the current conversation, but it passes it to
        // Engine.updateConversation instead of saveConversation.
        conversation = con;
        Engine.getInstance().updateConversation(conversation);
    }

}
