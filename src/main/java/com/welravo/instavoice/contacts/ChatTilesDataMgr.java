/*
 * Builds and caches the conversation tiles of a chat list from message lists that the app state
 * supplies, in three groups: active chats, hidden chats and other chats. reloadAllTiles rebuilds
 * the active list through buildConversationTiles, which looks up profiles in batches and makes
 * fallback profiles where none exist. When the reload flags are set, it also rebuilds the hidden
 * and other lists and refreshes the counts. getAllTiles derives the visible list by dropping
 * blocked and hidden receivers, and the search methods filter these lists by display name. Changes
 * to the blocked or hidden sets go through markForReload, and the lists are guarded by locking on
 * allTiles, hiddenTiles and otherTiles.
 */
package com.welravo.instavoice.contacts;

import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.BlockedChatsBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.UserBean;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.statemachine.UIDataMgr;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.ResourceCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

public class ChatTilesDataMgr {
    protected UIDataMgr dataListener = null;

    /**
     * Delimiter written by appendQuoted around each non-IV id; a quote inside a value is written
     * twice.
     */
    private static String quote = "'";
    /**
     * Static, so it outlives resetInstance; holds the last filter passed to setFilterType other
     * than the search filter 4, and stays -1 until any filter is set.
     */
    public static int lastFilterType = -1;

    private static ChatTilesDataMgr instance = null;
    private FileLogger logger = new FileLogger(ChatTilesDataMgr.class.getSimpleName());

    /**
     * Tiles for active chats, rebuilt in place by reloadAllTiles; this list is also the lock for
     * visibleTiles, cachedTiles and the counts.
     */
    private ArrayList<BaseBean> allTiles = new ArrayList<BaseBean>(100);
    /**
     * Working list for hidden chats, cleared and refilled in place under its own lock; callers get
     * the hiddenTileList snapshot instead.
     */
    private ArrayList<BaseBean> hiddenTiles = new ArrayList<BaseBean>(50);
    private ArrayList<BaseBean> otherTiles = new ArrayList<BaseBean>(50);

    /**
     * Shallow clones taken after each non-empty rebuild; null until the first one, and an empty
     * rebuild clears the existing snapshot in place, so a caller holding it sees it emptied.
     */
    private ArrayList<BaseBean> otherTileList = null;
    private ArrayList<BaseBean> hiddenTileList = null;

    /**
     * When true, the next getAllTiles refilters allTiles; when false it returns cachedTiles. A
     * recompute sets it false, while reloads, removals and block changes set it true again.
     */
    private boolean newTilesEnabled = true;

    /**
     * cachedTiles is the last computed visible list. visibleTiles is what getAllTiles last
     * returned and is null until getAllTiles runs and after clearAllTiles, so getFilteredTiles
     * with a non-empty query needs getAllTiles to have run first.
     */
    private ArrayList<BaseBean> cachedTiles = new ArrayList<BaseBean>();
    private ArrayList<BaseBean> visibleTiles = null;

    /**
     * Set to 0 by getAllTiles and to 4 by getFilteredTiles when a new search starts.
     */
    private int filterType = -1;

    /**
     * True only while reloadAllTiles rebuilds allTiles, and also from construction until the first
     * reload finishes.
     */
    private boolean reloading = true;

    /**
     * chatCount is refreshed on every reloadAllTiles; unreadCount and totalCount only when a
     * hidden or other reload was pending; clearAllTiles resets all three to 0.
     */
    public int totalCount = 0;
    public int unreadCount = 0;
    public int chatCount = 0;
    /**
     * Consumed by reloadAllTiles, which rebuilds the matching list and then clears both flags
     * together.
     */
    public boolean needsHiddenReload = false;
    public boolean needsOtherReload = false;

    /**
     * Only stored and returned through setDirty and isDirty; nothing else in this class changes
     * it.
     */
    private boolean dirty = false;

    private ChatTilesDataMgr() {
    }

    /**
     * Creates the instance lazily on first call; after resetInstance the next call returns a fresh
     * one with empty lists.
     */
    public static ChatTilesDataMgr getInstance() {

        if (Engine.debugLog) {
            Engine.getInstance().getLogger().logDebug(ChatTilesDataMgr.class.getSimpleName() + ".getInstance()");
        }


        if (instance == null) {
            instance = new ChatTilesDataMgr();
        }
        return instance;
    }


    /**
     * Makes a placeholder profile for an IV receiver that has no stored profile. The user id comes
     * from receiverId through Long.valueOf, which throws on a non-numeric id. The name comes from
     * the sender id if there is one, else from the first parsed contact of the recipient or sender
     * list. If the receiver is the current user, that user's own screen name replaces the name.
     */
    private ProfileBean createProfileFromMessage(MessageBean tmpMsg) {
        ProfileBean profBean = new ProfileBean();
        profBean.setIvUserId(Long.valueOf(tmpMsg.getReceiverId()));
        String messageFlow = tmpMsg.getMessageFlow();
        if (messageFlow.equals("r")) {

            profBean.nameSuffix = tmpMsg.getFromPhoneNumberNew();
            profBean.displayFormattedNumber = tmpMsg.getFromPhoneNumberNew();
        }


        if (!TextUtils.isEmpty(tmpMsg.getMessageSenderId())) {
            profBean.setDispName(tmpMsg.getMessageSenderId());
            // With callToNum present it becomes the shown number, but a sender id that is itself a
            // valid phone number wins, formatted as a phone number.
            if (!TextUtils.isEmpty(tmpMsg.callToNum)) {
                profBean.displayFormattedNumber = tmpMsg.callToNum;
                if (AppUtils.isValidPhoneNumber(tmpMsg.getMessageSenderId())) {
                    profBean.displayFormattedNumber = AppUtils.formatPhoneNumberAs(WelravoApp.getAppContext(), tmpMsg.getMessageSenderId(), tmpMsg.getMessageSenderId());
                }
            }
        } else {
            String senderIdList = null;
            // Flow "s" takes the recipient list and flow "r" the sender list; any other flow
            // leaves the name unset here.
            if (messageFlow.equals("s")) {
                senderIdList = tmpMsg.recipientIdList;
            } else if (messageFlow.equals("r")) {
                senderIdList = tmpMsg.senderIdList;
            }
            if (!TextUtils.isEmpty(senderIdList)) {
                if (Engine.debugLog) {
                    logger.logInfo("createProfileBeanForNotYetDiscoveredIvUser() : Sender List : " + senderIdList);
                }
                ArrayList<ContactIdList> sendingContactList = AppUtils.parseSenderIdContacts(senderIdList);
                if (sendingContactList != null && sendingContactList.size() > 0) {
                    profBean.setDispName(sendingContactList.get(0).getContact());
                }
            }
        }
        profBean.setIV(1);
        String recvrID = Engine.getInstance().getFrontEnd().getIvUserIdStr();

        if (recvrID.equals(tmpMsg.receiverId)) {
            UserBean usrBean = (UserBean) Engine.getInstance().getNetworkState().getMyProfile(Long.valueOf(recvrID).longValue());
            // An all-digit screen name is passed through ResourceCache, with the name itself as
            // the fallback value.
            if (TextUtils.isDigitsOnly(usrBean.getScreen_name())) {
                profBean.setDispName(ResourceCache.getCachedString(WelravoApp.getAppContext(), usrBean.getScreen_name(), usrBean.getScreen_name()));
            } else {
                profBean.setDispName(usrBean.getScreen_name());
            }
        }
        return profBean;
    }


    /**
     * Runs in two passes over msgs, whose order the tiles keep. The first pass collects ids for
     * two batch profile lookups: IV ids unquoted, other ids quoted. For ids 12 and 34 of type iv
     * and 555 of type tel, ivs is "12,34" and pns is "'555'". The second pass clears tilesList,
     * fills it with one ConversationBean per usable message and returns that same list.
     */
    private ArrayList<BaseBean> buildConversationTiles(ArrayList<MessageBean> msgs, ArrayList<BaseBean> tilesList, boolean iv) {
        StringBuilder ivb = new StringBuilder(512);
        StringBuilder phb = new StringBuilder(512);

        for (MessageBean m : msgs) {
            if ("iv".equals(m.receiverType) ||
                    ContactTableHelper.isInPreferenceSet(m.receiverId)) {
                if (ivb.length() == 0) {
                    ivb.append(m.receiverId);
                } else {
                    ivb.append(",");
                    ivb.append(m.receiverId);
                }
                // The type is rewritten so that a receiver found in the preference set is handled
                // as IV in the second pass and stored as IV on its tile.
                m.receiverType = "iv";
            } else if ("tel".equals(m.receiverType) ||
                    "e".equals(m.receiverType) ||
                    "g".equals(m.receiverType) ||
                    "celebrity".equals(m.receiverType)) {
                if (phb.length() == 0) {
                    appendQuoted(phb, m.receiverId);

                } else {
                    phb.append(",");
                    appendQuoted(phb, m.receiverId);
                }
                // For a group message with flow "r", the sender's E.164 number is also collected,
                // so its profile comes back in otherProfiles for the thumbnail lookup below.
                if ("g".equals(m.receiverType) && m.getMessageFlow().equals("r")) {
                    phb.append(",");
                    appendQuoted(phb, AppUtils.toE164Number(WelravoApp.getAppContext(), m.fromPhoneNumberNew));
                }
            }
        }
        String ivs = ivb.toString();
        String pns = phb.toString();
        String ids = null;
        if (!TextUtils.isEmpty(pns)) {
            if (!TextUtils.isEmpty(ivs)) {
                ids = ivs + "," + pns;
            } else {
                ids = pns;
            }
        } else {
            ids = ivs;
        }
        if (iv) {
            ids = (String) null + "," + ids;
        }
        ProfileUtil pu = Engine.getInstance().getNetworkState();
        // Both maps are keyed by the id strings collected above, so a receiver id that has a
        // profile finds it through get.
        HashMap<String, ProfileBean> ivProfiles = pu.getProfilesByIvUserIds(ivs);
        HashMap<String, ProfileBean> otherProfiles = pu.getProfilesByDataValue(pns);
        ProfileBean profBean = null;

        // The list is cleared only after the lookups, and the caller's own list is refilled, so
        // callers must hold the lock that guards it.
        tilesList.clear();

        for (MessageBean m : msgs) {
            if (TextUtils.isEmpty(m.getReceiverId())) {
                // Skip when receiver id is null.

            } else {
                ConversationBean convBean = new ConversationBean();
                convBean.lastMsgBean = m;
                convBean.date = m.messageDate;
                convBean.receiverId = m.receiverId;
                convBean.receiverType = m.receiverType;
                if ("iv".equals(m.receiverType)) {
                    profBean = ivProfiles.get(m.receiverId);
                    if (profBean == null) {
                        profBean = createProfileFromMessage(m);
                    }
                } else if ("e".equals(m.receiverType) ||
                        "tel".equals(m.receiverType) ||
                        "g".equals(m.receiverType)||
                        "celebrity".equals(m.receiverType)) {
                    profBean = otherProfiles.get(m.receiverId);
                    // For group tiles, thumbnailUrl on the last message is overwritten with the
                    // sender's profile display name, or with the message sender id when no such
                    // name exists.
                    if ("g".equals(m.receiverType)){
                        ProfileBean senderProfile = otherProfiles.get(AppUtils.toE164Number(WelravoApp.getAppContext(), m.fromPhoneNumberNew));
                        if (senderProfile != null && !TextUtils.isEmpty(senderProfile.dispName)) {
                            convBean.lastMsgBean.thumbnailUrl=senderProfile.dispName;
                        }else{
                            convBean.lastMsgBean.thumbnailUrl=m.getMessageSenderId();
                        }
                    }

                    if (profBean == null) {
                        profBean = createFallbackProfile(m);
                    }
                } else {
                    // Receiver types outside the five handled above produce no tile.
                    continue;
                }
                convBean.profileBean = profBean;
                // Every tile built here gets conversation type 1.
                convBean.setConversationType(1);
                tilesList.add(convBean);
            }

        }
        return tilesList;
    }

    /**
     * Wraps the value in single quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'. A
     * null value is written as 'null' because of String.valueOf.
     */
    private static void appendQuoted(StringBuilder sb, String value) {
        sb.append(quote);
        sb.append(String.valueOf(value).replace(quote, quote + quote));
        sb.append(quote);
    }

    /**
     * Builds a non-IV profile, marked with user id 0. For flow "s" the shown number is callToNum,
     * or the formatted receiver id when messageId is 0 and callToNum is empty. For flow "r" it is
     * the sender's number. The name is the receiver id, which buildConversationTiles always
     * supplies because it skips empty ids, else the sender id.
     */
    private ProfileBean createFallbackProfile(MessageBean tmpMsg) {
        ProfileBean profBean = new ProfileBean();
        profBean.setIvUserId(0L);
        String messageFlow = tmpMsg.getMessageFlow();

        if (messageFlow.equals("s")) {
            profBean.nameSuffix = tmpMsg.callToNum;
            profBean.displayFormattedNumber = tmpMsg.callToNum;
            if(tmpMsg.messageId==0L && TextUtils.isEmpty(tmpMsg.callToNum)) {
                profBean.nameSuffix = profBean.displayFormattedNumber = AppUtils.formatPhoneNumberAs(WelravoApp.getAppContext(), tmpMsg.getReceiverId(), tmpMsg.getReceiverId());
            }
        } else if (messageFlow.equals("r")) {
            profBean.nameSuffix = tmpMsg.getFromPhoneNumberNew();
            profBean.displayFormattedNumber = tmpMsg.getFromPhoneNumberNew();
        }


        String id = tmpMsg.getReceiverId();
        if (!TextUtils.isEmpty(id)) {
            profBean.setDispName(id);
        } else {
            if (!TextUtils.isEmpty(tmpMsg.getMessageSenderId())) {
                profBean.setDispName(tmpMsg.getMessageSenderId());
            }
        }
        return profBean;
    }


    /**
     * Exact string match against the front end's blocked set.
     */
    public static boolean isBlockedUserId(String userId) {
        return Engine.getInstance().getFrontEnd().getBlockedUserIds().contains(userId);
    }

    /**
     * Later getInstance calls build a new instance; references already held keep the old one and
     * its lists.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Case-insensitive substring match on each tile's display name, for example query "Ann"
     * matches "Joanna". A name that is a valid phone number is matched by its canonical number
     * when one is set, and tiles with an empty name never match. query must not be null. A blank
     * query returns the live otherTiles list, not a copy.
     */
    public ArrayList<BaseBean> searchOtherTiles(String query) {
        ArrayList<BaseBean> retList;

        if (!TextUtils.isEmpty(query.trim())) {
            query = query.toLowerCase();

            retList = new ArrayList<BaseBean>();

            synchronized(otherTiles) {
                for (BaseBean tile : otherTiles) {
                    ConversationBean cb = (ConversationBean)tile;
                    ProfileBean pb = cb.profileBean;
                    String lowDispName = pb.dispName;
                    if (!TextUtils.isEmpty(lowDispName)) {
                        if (AppUtils.isValidPhoneNumber(lowDispName) && (pb.canonicalPhoneNumber!= null) ) {
                            lowDispName = pb.canonicalPhoneNumber;
                        }
                        lowDispName = lowDispName.toLowerCase();
                        if (lowDispName.indexOf(query) >= 0) {
                            retList.add(cb);
                        }
                    }
                }
            }
        } else {
            retList = otherTiles;
        }
        return retList;
    }

    /**
     * Same matching as searchOtherTiles, but over visibleTiles and under the allTiles lock. A
     * blank query returns visibleTiles itself. When newSearch is true, the filter switches to 4
     * first.
     */
    public ArrayList<BaseBean> getFilteredTiles(String query, int filterType, boolean newSearch) {
       if (Engine.debugLog)
           Engine.getInstance().getLogger().logDebug(ChatTilesDataMgr.class.getSimpleName() + ".getFilteredTiles()");
        ArrayList<BaseBean> retList;

        if (newSearch) {
            setFilterType(4);
        }

        synchronized (allTiles) {
            retList = new ArrayList<BaseBean>();

            if (!TextUtils.isEmpty(query.trim())) {
                query = query.toLowerCase();

                for (BaseBean tile : visibleTiles) {
                    ConversationBean cb = (ConversationBean)tile;

                    ProfileBean pb = ((ConversationBean)tile).profileBean;
                    String lowDispName = pb.dispName;
                    if (!TextUtils.isEmpty(lowDispName)) {
                        if (AppUtils.isValidPhoneNumber(lowDispName) && (pb.canonicalPhoneNumber!= null) ) {
                            lowDispName = pb.canonicalPhoneNumber;
                        }
                        lowDispName = lowDispName.toLowerCase();
                        if (lowDispName.indexOf(query) >= 0) {
                            retList.add(cb);
                        }
                    }
                }
            } else {
                retList = visibleTiles;
            }
        }
        return retList;

    }

    /**
     * Because lastFilterType is static, the value survives resetInstance.
     */
    public void setFilterType(int filterType) {
        this.filterType = filterType;
        // the search filter (4) is not remembered as the last filter
        if (this.filterType != 4)
            ChatTilesDataMgr.lastFilterType = this.filterType;
    }

    /**
     * Unlike setNewTilesState, this leaves Engine.sharedFlagC unchanged, so isGlobalNewTiles may
     * disagree with it.
     */
    public void setNewTilesEnabled(boolean enabled) {
        this.newTilesEnabled = enabled;
    }

    /**
     * Returns null both when the app state gives null and when it gives an empty list, so callers
     * need only a null check.
     */
    public ArrayList<BlockedChatsBean> getBlockedChats() {
        ArrayList<BlockedChatsBean> blChatsList = Engine.getInstance().getAppState().getBlockedChatsForUser(Engine.getInstance().getFrontEnd().getIvUserIdStr());
        if (blChatsList == null || blChatsList.size() == 0) {
            return null;
        } else {
            return blChatsList;
        }
    }


    /**
     * Same matching as searchOtherTiles, applied to hiddenTiles under that list's lock; a blank
     * query returns the live hiddenTiles list.
     */
    public ArrayList<BaseBean> searchHiddenTiles(String query) {
        ArrayList<BaseBean> retList;

        if (!TextUtils.isEmpty(query.trim())) {
            query = query.toLowerCase();

            retList = new ArrayList<BaseBean>();

            synchronized(hiddenTiles) {
                for (BaseBean tile : hiddenTiles) {
                    ConversationBean cb = (ConversationBean)tile;
                    ProfileBean pb = cb.profileBean;
                    String lowDispName = pb.dispName;
                    if (!TextUtils.isEmpty(lowDispName)) {
                        if (AppUtils.isValidPhoneNumber(lowDispName) && (pb.canonicalPhoneNumber!= null) ) {
                            lowDispName = pb.canonicalPhoneNumber;
                        }
                        lowDispName = lowDispName.toLowerCase();
                        if (lowDispName.indexOf(query) >= 0) {
                            retList.add(cb);
                        }
                    }
                }
            }
        } else {
            retList = hiddenTiles;
        }
        return retList;
    }

    /**
     * Either returns the cached visible list or rebuilds it from allTiles, dropping any receiver
     * in the blocked or hidden sets while keeping order. A rebuild turns newTilesEnabled and
     * sharedFlagC off, so later calls return the same list object until a reload, a removal or a
     * block change turns them on.
     */
    public ArrayList<BaseBean> getAllTiles(boolean newSearch) {
        synchronized (allTiles) {
            if (newSearch)
                setFilterType(0);

            if (!newTilesEnabled) {
                if (Engine.debugLog)
                    Engine.getInstance().getLogger().logDebug(ChatTilesDataMgr.class.getSimpleName() + ".getAllTiles() - old");
                visibleTiles = cachedTiles;
            } else {
                if (Engine.debugLog)
                    Engine.getInstance().getLogger().logDebug(ChatTilesDataMgr.class.getSimpleName() + ".getAllTiles() - new");
                visibleTiles = new ArrayList<BaseBean>();

                HashSet<String> blockedIds = Engine.getInstance().getFrontEnd().getBlockedUserIds();
                HashSet<String> hiddenIds = Engine.getInstance().getFrontEnd().getHiddenUserIds();

                for (BaseBean tile : allTiles) {
                    ConversationBean cb = (ConversationBean) tile;
                    if (!blockedIds.contains(cb.receiverId) && !hiddenIds.contains(cb.receiverId)) {
                        visibleTiles.add(cb);
                    }
                }
                // The cache and visibleTiles become the same list object.
                cachedTiles = visibleTiles;
                setNewTilesState(false);
            }
            return visibleTiles;
        }
    }

    /**
     * Empties the blocked set taken from AppConfig in place and hands it to the front end. Only
     * the visible list is refiltered on the next getAllTiles; allTiles is not reloaded. A null set
     * leaves everything unchanged.
     */
    public void clearBlockedUserIds() {
        if (Engine.debugLog)
            Engine.getInstance().getLogger().logDebug("ChatTilesDataMgr.clearBlockedUserIds()");

        HashSet<String> s = AppConfig.getInstance().getBlockedUserIds();
        if (s != null) {
            s.clear();
            Engine.getInstance().getFrontEnd().setBlockedUserIds(s);
            setNewTilesState(true);
        }
    }

    /**
     * Mirrors the flag into Engine.sharedFlagC, which isGlobalNewTiles reads back.
     */
    public void setNewTilesState(boolean state) {
        this.newTilesEnabled = state;

        Engine.getInstance().sharedFlagC=this.newTilesEnabled;
    }

    /**
     * Setting both flags makes reloadAllTiles rebuild the hidden and other lists too and refresh
     * unreadCount and totalCount. Every call goes through getInstance, so after resetInstance it
     * acts on the new instance.
     */
    public void markForReload() {
        ChatTilesDataMgr.getInstance().needsOtherReload = true;
        ChatTilesDataMgr.getInstance().needsHiddenReload = true;
        ChatTilesDataMgr.getInstance().setNewTilesEnabled(true);
        ChatTilesDataMgr.getInstance().reloadAllTiles();
    }

    /**
     * Empty ids and ids already present are ignored, so a duplicate causes no reload. The set is
     * changed in place and then passed back to the front end.
     */
    public void addToBlockedUserIds(String receiverId) {
        if (Engine.debugLog)
            Engine.getInstance().getLogger().logDebug("ChatTilesDataMgr.addToBlockedUserIds()");

        if (!TextUtils.isEmpty(receiverId))  {
            HashSet<String> s = Engine.getInstance().getFrontEnd().getBlockedUserIds();
            if (!s.contains(receiverId)){
                s.add(receiverId);
                Engine.getInstance().getFrontEnd().setBlockedUserIds(s);

                markForReload();
            }
        }
    }
    public void setDirty(boolean dirty){
        this.dirty=dirty;
    }

    /**
     * Drops the chat tile of this receiver; the visible tiles are rebuilt on the next read.
     */
    public void removeChatSession(String receiverId) {
        // Walks backwards so that removing an element does not shift the ones still to be visited;
        // every matching tile is removed. A null id removes nothing but still marks the tiles as
        // new.
        synchronized (allTiles) {
            for (int i = allTiles.size() - 1; i >= 0; i--) {
                if (receiverId != null && receiverId.equals(((ConversationBean) allTiles.get(i)).receiverId))
                    allTiles.remove(i);
            }
            setNewTilesState(true);
        }
    }

    /**
     * Locks allTiles and then the other two lists, the same nesting that reloadAllTiles uses, so
     * new code that takes these locks should keep this order. The reload flags and newTilesEnabled
     * are left as they are.
     */
    public void clearAllTiles(){
        synchronized (allTiles) {
        allTiles.clear();
        cachedTiles.clear();
        visibleTiles=null;
        synchronized (hiddenTiles) {
            hiddenTiles.clear();
            hiddenTileList=null;
        }
        synchronized (otherTiles) {
            otherTiles.clear();
            otherTileList=null;
        }
         totalCount = 0;
         unreadCount = 0;
         chatCount = 0;
        }
    }

    public void removeFromBlockedUserIds(String receiverId) {
        if (Engine.debugLog)
            Engine.getInstance().getLogger().logDebug("ChatTilesDataMgr.removeFromBlockedUserIds() receiverId [" + receiverId + "]");
        
        if (!TextUtils.isEmpty(receiverId)) {
            // The id is removed from the set held by AppConfig, which is then handed to the front
            // end.
            HashSet<String> s = AppConfig.getInstance().getBlockedUserIds();
            if (s.contains(receiverId)){
                s.remove(receiverId);
                Engine.getInstance().getFrontEnd().setBlockedUserIds(s);

                markForReload();
            }
        }
    }

    /**
     * Returns the snapshot, not the working list; it is null before the first non-empty hidden
     * reload.
     */
    public  ArrayList<BaseBean>  getHiddenTiles(){
        return hiddenTileList;
    }

    /**
     * After the reload, sends UI notification 63 with a ChatResult whose code is 100; this happens
     * only when the id was newly added.
     */
    public void addToHiddenUserIds(String receiverId) {
        if (Engine.debugLog)
            Engine.getInstance().getLogger().logDebug("ChatTilesDataMgr.addToHiddenUserIds()  receiverId [" + receiverId + "]");
        
        if (!TextUtils.isEmpty(receiverId)) {
            HashSet<String> s = Engine.getInstance().getFrontEnd().getHiddenUserIds();
            if (!s.contains(receiverId)) {
                s.add(receiverId);
                Engine.getInstance().getFrontEnd().setHiddenUserIds(s);

                markForReload();
                ChatResult r = new ChatResult();
                r.resultCode = 100;

                Engine.getInstance().sendNotificationToUi(63, r);
            }
        }
    }

    public void  reloadHiddenTiles(){
            synchronized (hiddenTiles) {
                hiddenTiles.clear();
                ArrayList<MessageBean> listOfHiddenMsg = Engine.getInstance().getAppState().getHiddenChatMessages();
                if (listOfHiddenMsg != null && listOfHiddenMsg.size() != 0){
                    buildConversationTiles(listOfHiddenMsg, hiddenTiles, false);
                    // ArrayList.clone is shallow, so the snapshot and the working list share the
                    // same ConversationBean objects.
                    hiddenTileList = (ArrayList<BaseBean>)hiddenTiles.clone();
                } else {
                    if (hiddenTileList != null)
                        hiddenTileList.clear();
                }
            }
    }

    /**
     * Mirrors addToHiddenUserIds: the id is removed in place and a reload follows only if it was
     * present; no UI notification is sent.
     */
    public void removeFromHiddenUserIds(String receiverId) {
        if (Engine.debugLog)
            Engine.getInstance().getLogger().logDebug("ChatTilesDataMgr.removeFromHidenUserIds() receiverId [" + receiverId + "]");
        
        if (!TextUtils.isEmpty(receiverId)){
            HashSet<String> s = Engine.getInstance().getFrontEnd().getHiddenUserIds();
            if (s.contains(receiverId)){
                s.remove(receiverId);
                Engine.getInstance().getFrontEnd().setHiddenUserIds(s);
                markForReload();
            }
        }
    }

    public  ArrayList<BaseBean>  getOtherTiles(){
        return otherTileList;
    }

    /**
     * Same steps as reloadHiddenTiles, fed by the app state's other-chat messages and producing
     * the otherTileList snapshot.
     */
    public void  reloadOtherTiles() {
          synchronized (otherTiles) {
                otherTiles.clear();
                ArrayList<MessageBean> listOfHiddenMsg = Engine.getInstance().getAppState().getOtherChatMessages();
                if (listOfHiddenMsg != null && listOfHiddenMsg.size() != 0) {
                    buildConversationTiles(listOfHiddenMsg, otherTiles, false);
                    otherTileList = (ArrayList<BaseBean>) otherTiles.clone();
                } else {
                    if (otherTileList != null)
                        otherTileList.clear();
                }
            }
    }

    /**
     * Holds the allTiles lock for the whole rebuild. An exception while building is printed and
     * swallowed, leaving allTiles with whatever was added before it, and the method goes on. The
     * finally block sets newTilesEnabled directly, not through setNewTilesState, so sharedFlagC is
     * not changed here.
     */
    public void reloadAllTiles() {
        if (Engine.debugLog)
            Engine.getInstance().getLogger().logDebug(ChatTilesDataMgr.class.getSimpleName() + ".reloadAllTiles()");

        Engine engine = Engine.getInstance();
        synchronized (allTiles) {
            try {
                reloading = true;
                allTiles.clear();

                ArrayList<MessageBean> listOfActiveMsg = engine.getAppState().getActiveChatMessages(engine.getFrontEnd().getIvUserIdStr());
                if (listOfActiveMsg != null && listOfActiveMsg.size() != 0) {
                    buildConversationTiles(listOfActiveMsg, allTiles, false);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                reloading = false;
                newTilesEnabled = true;
            }

            // These run while allTiles is still locked, taking the hidden or other lock inside it.
            if (needsHiddenReload)
                reloadHiddenTiles();
            if (needsOtherReload)
                reloadOtherTiles();

            // getChatCounts must return at least two entries: index 0 becomes unreadCount and
            // index 1 totalCount. Both flags are cleared together, even if only one was set.
            chatCount = engine.getAppState().getChatCount();
            if (needsHiddenReload || needsOtherReload) {
                int[] counts = engine.getAppState().getChatCounts();
                unreadCount = counts[0];
                totalCount = counts[1];
                needsHiddenReload = false;
                needsOtherReload = false;
            }
        }
    }

    /**
     * Reads the flag that only setNewTilesState writes; reloadAllTiles and setNewTilesEnabled do
     * not update it.
     */
    public  boolean isGlobalNewTiles(){
        return Engine.getInstance().sharedFlagC;
    }


    public boolean isDirty(){
        return this.dirty;
    }
}
