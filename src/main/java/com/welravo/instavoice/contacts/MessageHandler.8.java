package com.welravo.instavoice.contacts;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.MessageUtils;
import java.util.ArrayList;
import java.util.LinkedHashMap;

public class MessageHandler extends NetworkModel {

    private static MessageHandler instance = null;

    private ConversationBean conversation = null;
    private ArrayList<BaseBean> baseBeans = null;
    private ArrayList<BaseBean> baseBeans2 = null;
    private ConversationBean altConversation = null;
    private ProfileBean profile;
    public int uiEventType = -1;
    private GroupInfoBean groupInfo = null;
    private LinkedHashMap<String, MessageBean> pendingMessages = new LinkedHashMap<String, MessageBean>();
    String orderByClause = " ORDER by _id DESC ";
    /**
     * Built once per instance from receiverFlowWhere, with the newest rows first.
     */
    String messageQuery = "select * from MessageTable where " + receiverFlowWhere + orderByClause;

    public ChatResult requestMessage(String key) {
        ChatResult cr = new ChatResult();
        UiEvent ui = new UiEvent();
        ArrayList<String> inputValues = new ArrayList<String>();
        // The key is sent as the only string value of event 120; the engine's status is returned
        // unchanged.
        inputValues.add(key);
        ui.stringValues = inputValues;
        int status = Engine.getInstance().addEngineEvent2(
                1, 120, ui);

        cr.status = status;

        return cr;
    }

    public void setUiEventType(int uiEventType) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "setUIEventTypeInfo() : " + uiEventType);
        this.uiEventType = uiEventType;
    }

    public void loadConversation(ConversationBean conversation) {
        // The old list is dropped under the lock before event 49 is queued, so readers see 101
        // rather than the previous conversation's items.
        acquireLock();
        if (baseBeans != null) {
            baseBeans.clear();
            baseBeans = null;
        }
        releaseLock();
        UiEvent event = new UiEvent();
        event.conversation = conversation;
        this.conversation = conversation;
        Engine.getInstance().addEngineEvent2(1, 49,
                event);

    }

    public ChatResult loadMessages() {
        ArrayList<BaseBean> baseBeans = ChatTilesDataMgr.getInstance().getAllTiles(false);
        ChatResult chatResult = new ChatResult();
        // The new-tiles flag forces a server request even when cached tiles exist, and it is reset
        // once the request is queued.
        if (baseBeans == null || baseBeans.size() == 0 || ChatTilesDataMgr.getInstance().isGlobalNewTiles()) {
            // No cached tiles, or new tiles are pending: request them from the server.
            int status = Engine.getInstance().addEngineEvent2(1, 38, null);
            chatResult.status = status;
            ChatTilesDataMgr.getInstance().setNewTilesState(false);
        } else {
            // 100 means the data is returned directly, with no engine request.
            chatResult.status = 100;
            chatResult.dataList = baseBeans;
        }
        return chatResult;
    }

    public ChatResult loadConversations() {
        return ChatDataManager.getInstance().getChatList();
    }

    public ChatResult getMyVobolos() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug(
                    "getMyVobolo() : entry");
        ChatResult chatResult = new ChatResult();
        // 101 means nothing is loaded, either before the first conversation or after
        // loadConversation dropped the old list.
        if (null == baseBeans) {
            chatResult.status = 101;
        } else {
            ArrayList<BaseBean> listValues = new ArrayList<BaseBean>();

            acquireLock();
            // Checked again under the lock because loadConversation may clear and null the list
            // between the outer check and here; an empty list gives -10005.
            if (baseBeans != null && baseBeans.size() > 0) {
                int listSize = baseBeans.size();

                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug(
                            "getMyVobolo() : listSize : " + listSize);

                // Callers get a copy, so a later clear or reload does not change the list they
                // hold.
                for (int i = 0; i < baseBeans.size(); i++) {
                    listValues.add(baseBeans.get(i));
                }
                chatResult.status = 100;
                chatResult.dataList = listValues;

            } else {
                chatResult.status = -10005;
            }
            releaseLock();

            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug(
                        "getMyVobolo() : exit");

        }

        return chatResult;
    }

    public ChatResult loadGroupInfo() {
        ChatResult result = ChatDataManager.getInstance().getActiveMessageResult();
        return result;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public void clearStatusNotification() {
        // getActiveNotifications needs API 23, so older devices skip this entirely.
        if(Build.VERSION.SDK_INT>=23) {
            StatusBarNotification[] barNotifications = ((NotificationManager)
                    WelravoApp.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications();
            if (barNotifications != null) {
                for (StatusBarNotification statusBarNotification : barNotifications) {
                    if (statusBarNotification.getId() == 555) {
                        showNotification((ArrayList<MessageBean>) null, true);
                        // Stops at the first match, so showNotification runs at most once per
                        // call.
                        break;
                    }
                }
            }
        }
    }


    public ChatResult getMessageItems() {
        ChatResult result = new ChatResult();
        if (baseBeans2 == null) {
            result.status = 101;
        } else {
            acquireLock();
            // The -10005 branch is reached only if the list turns null between the unlocked check
            // and this one.
            if (baseBeans2 != null) {
                int s = baseBeans2.size();
                for (int i = 0; i < s; i++) {
                    BaseBean baseBean = baseBeans2.get(i);
                    // dataList is only created for the first item, so an empty list still returns
                    // status 100 with a null dataList.
                    if (result.dataList == null) {
                        result.dataList = new ArrayList<BaseBean>();
                    }
                    result.dataList.add(baseBean);
                }
                result.status = 100;
            } else {
                result.status = -10005;
            }
            releaseLock();
        }
        return result;
    }

    public void updateConversation() {

        ChatDataManager.getInstance().setCurrentChat2(this.conversation, WelravoApp.getAppContext());
    }

    public void clearCache() {
        ChatTilesDataMgr.getInstance().reloadAllTiles();
    }

    public boolean reset() {
        conversation = null;
        clearPendingMessages();
        MessageUtils utils = Engine.getInstance().getAppState();
        utils.clearSession();
        utils.resetState();
        return true;
    }

    public boolean clearPendingMessages() {
        // Always returns true; a failure is logged, not passed to the caller.
        try {
            pendingMessages.clear();
        } catch (Exception ex) {
            ex.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError(
                        "clearPendingMsgQueue() : exception caught " + ex);
        }
        return true;
    }

    public int getUnreadCount() {
        return ChatDataManager.getInstance().getChatListSize();
    }

    public void clearAll() {
        ChatDataManager.getInstance().clearActiveMessages();
        ChatDataManager.getInstance().clearChatList();

        // The lists are emptied but kept non-null, so getMyVobolos then reports -10005 rather than
        // 101.
        if (baseBeans != null) {
            baseBeans.clear();
        }

        if (baseBeans2 != null) {
            baseBeans2.clear();
        }
    }

    public ProfileBean getProfile() {
        return profile;
    }

    public GroupInfoBean getGroupInfo() {
        return groupInfo;
    }

}
