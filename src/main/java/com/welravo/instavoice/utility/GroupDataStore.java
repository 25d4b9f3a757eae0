/*
 * Keeps the local database's copy of chat groups. Each group is stored as a ProfileTable row, a
 * ContactTable row whose CONTACT_DATA_VALUE holds the group id, and one GroupMemberTable row per
 * member. The insert methods turn server beans (GroupContactBean) or request beans
 * (GroupContactBeanReq) into member rows, mostly through buildGroupMemberValues. The update
 * methods rename a group, change its picture, or change a member's STATUS.
 * getGroupMembersByGroupId reads back the members whose STATUS is "a", joined with ContactTable
 * for address-book names, and cursorToGroupInfo turns that cursor into a GroupInfoBean. All
 * database work goes through Engine.getInstance().getDatabase() on one lazily created instance.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.reqbean.GroupContactBeanReq;
import com.welravo.instavoice.respbeans.GroupContactBean;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Callers share the fields below through the single instance that getInstance returns.
 */
public class GroupDataStore {

    /**
     * Set by the first getInstance call and cleared by resetInstance, after which the next
     * getInstance builds a fresh object.
     */
    private static GroupDataStore instance = null;
    /**
     * Holds the two bind values for getGroupMembersByGroupId, the group id and the status "a".
     * Every call to that method overwrites both slots.
     */
    String[] queryArgs = new String[2];
    /**
     * Selection for ContactTable rows by CONTACT_DATA_VALUE, the column that insertGroupContact
     * fills with the group id.
     */
    String contactWhereClause = "CONTACT_DATA_VALUE = ?";
    /**
     * One slot, matching the single placeholder in contactWhereClause.
     */
    String[] valueArgs = new String[1];
    private String[] contactColumns = {"CONTACT_DATA_VALUE",
            "CONTACT_DATA_NAME", "PIC_LOCAL_PATH",
            "CONTACT_ID", "JOINED_TIME"};

    /**
     * Private, so instances come only from getInstance.
     */
    private GroupDataStore() {
    }
    
    /**
     * Builds the instance on first use. After resetInstance the next call returns a new object, so
     * instance fields such as synced start over at their defaults.
     */
    public static GroupDataStore getInstance() {
        if (instance == null)
            instance = new GroupDataStore();
        return instance;
    }
    
    /** True once a contact sync has finished, false while one runs. */
    private boolean synced;

    /**
     * Stores the argument unchanged, so what true means follows the synced field rather than the
     * method name.
     */
    public void setSyncing(boolean synced) {
        this.synced = synced;
    }

    /**
     * Writes only the ProfileTable row. The matching ContactTable row needs a separate
     * addGroupContact call.
     */
    public void addGroup(String groupId, long groupCreatedTime, String groupDisplayName, long groupContactId, String picRemotePath, String picLocalPath) {
        insertGroupProfile(groupId, groupCreatedTime, groupDisplayName, groupContactId, picRemotePath, picLocalPath);
    }

    /**
     * Writes only the ContactTable row, keyed by the group id. The ProfileTable row comes from
     * addGroup.
     */
    public void addGroupContact(String groupId, long groupCreatedTime, String groupDisplayName, long groupContactId, String picRemotePath, String picLocalPath) {
        insertGroupContact(groupId, groupCreatedTime, groupDisplayName, groupContactId, picRemotePath, picLocalPath);
    }

    /**
     * Clears the static reference only. An instance a caller already holds keeps working, and its
     * fields are not reset.
     */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * Builds one GroupMemberTable row: groupCreatedTime goes into JOINING_DATE and the remote
     * picture path into PIC_REMOTE_URI. Every caller in this class passes the same receiver id as
     * memberId and iVUserId, so MEMBER_ID and MEMBER_IV_USER_ID hold the same text.
     */
    private ContentValues buildGroupMemberValues(String groupId, boolean isMember, boolean isOwner, boolean isAdmin, int inviteFlag, long groupCreatedTime, String groupMemberPicLocalPath, String groupMemberPicRemotePath, String label, String memberType,
                                                 String memberId, String iVUserId, String displayName, String displayAddress, String status) {

        ContentValues cv = new ContentValues();
        cv.put("GROUP_ID", groupId);
        // Booleans are stored by SQLite as 1 or 0, which cursorToGroupInfo reads back with getInt.
        cv.put("IS_MEMBER", isMember);
        cv.put("IS_OWNER", isOwner);
        cv.put("IS_ADMIN", isAdmin);
        cv.put("STATUS", status);
        cv.put("JOINING_DATE", groupCreatedTime);
        cv.put("PIC_LOCAL_PATH", groupMemberPicLocalPath);
        cv.put("PIC_REMOTE_URI", groupMemberPicRemotePath);
        cv.put("MEMBER_TYPE", memberType);
        cv.put("MEMBER_ID", memberId);
        cv.put("MEMBER_IV_USER_ID", iVUserId);
        cv.put("DISPLAY_NAME", displayName);
        cv.put("DISPLAY_ADDRESS", displayAddress);
        return cv;
    }

    /**
     * Turns the joined member cursor into a GroupInfoBean, with one GroupBean per row, and closes
     * the cursor. A null or closed cursor yields null. An open cursor with no rows yields a bean
     * with an empty member list.
     */
    private GroupInfoBean cursorToGroupInfo(Cursor cursor) {
        GroupInfoBean groupInfoBean = null;
        if (cursor != null && !cursor.isClosed()) {
            ArrayList<GroupBean> bean = new ArrayList<GroupBean>();
            // The return value is not needed. On an empty cursor isAfterLast is already true, so
            // the loop body never runs.
            cursor.moveToFirst();
            groupInfoBean = new GroupInfoBean();
            while (!cursor.isAfterLast()) {
                GroupBean gBean = new GroupBean();
                int isMember = cursor.getInt(cursor.getColumnIndex("IS_MEMBER"));
                int isOwner = cursor.getInt(cursor.getColumnIndex("IS_OWNER"));
                // The insert methods write this column from a string contact id. It is read here
                // as a long so the owner check below can compare it with getDirectoryManager().
                long memberIvUserId = cursor.getLong(cursor.getColumnIndex("MEMBER_IV_USER_ID"));
                String memberId = cursor.getString(cursor.getColumnIndex("MEMBER_ID"));
                String memberType = cursor.getString(cursor.getColumnIndex("MEMBER_TYPE"));
                // Comes from the outer-joined ContactTable row, so it is null when no contact has
                // a CONTACT_DATA_VALUE equal to the member's DISPLAY_ADDRESS.
                String formattedNumber = cursor.getString(cursor.getColumnIndex("FORMATTED_NUMBER"));
                gBean.setMember(isMember);
                gBean.setOwner(isOwner);
                gBean.setMemberIvUserId(memberIvUserId);
                gBean.memberId = memberId;
                gBean.memberType = memberType;
                gBean.formattedNumber = formattedNumber;
                String contactDisplayName = cursor.getString(cursor.getColumnIndex("CONTACT_DATA_NAME"));
                // Prefers the address-book name and falls back to the name stored with the member.
                // Example: a member stored with DISPLAY_NAME "+15550100" whose address matches a
                // named contact shows that contact's name. A member with no matching contact keeps
                // "+15550100".
                if (!TextUtils.isEmpty(contactDisplayName)) {
                    gBean.setDisplayName(contactDisplayName);
                } else {
                    contactDisplayName = cursor.getString(cursor.getColumnIndex("DISPLAY_NAME"));
                    gBean.setDisplayName(contactDisplayName);
                }
                String displayAddress = cursor.getString(cursor.getColumnIndex("DISPLAY_ADDRESS"));
                gBean.setDisplayAddress(displayAddress);
                String status = cursor.getString(cursor.getColumnIndex("STATUS"));
                gBean.setStatus(status);
                String profilePic = cursor.getString(cursor.getColumnIndex("PIC_LOCAL_PATH"));
                gBean.setPicLocalPath(profilePic);
                // owners are placed at the top of the member list
                if (gBean.owner == 1) {
                    // Each owner is put at index 0, so later owners land ahead of earlier ones.
                    // With two owners, the one sorted later by name ends up first. Non-owners keep
                    // the query's name order.
                    bean.add(0, gBean);
                } else {
                    bean.add(gBean);
                }
                // editable is set only when an owner row's id equals getDirectoryManager().
                // Otherwise the bean's editable field is left untouched.
                if (gBean.owner == 1) {
                    if (Engine.getInstance().getFrontEnd().getDirectoryManager() == gBean.getMemberIvUserId()) {
                        groupInfoBean.editable = true;
                    }
                }
                cursor.moveToNext();
            }
            if (cursor != null)
                cursor.close();
            // The list is attached only after the loop, so the bean never holds a half-built list.
            groupInfoBean.groupMembersList = bean;
        } else {
            // The method then returns null, which getGroupMembersByGroupId passes straight on to
            // its caller.
            if (Engine.debugLog)
                WelravoApp.getAppHelper().error("convertGroupMemberCursorToBean() : cursor null");
        }
        return groupInfoBean;
    }

    /**
     * Writes all members in one transaction and returns the number of rows written, which the
     * group fetch compares with the member count. Status comes from each bean.
     */
    public int insertGroupMembers(String groupId, long groupCreatedTime, List<GroupContactBean> groupMembersList) {
        // Stays 0 when the list is null or empty, because no insert is attempted then.
        int newRow = 0;
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember groupId " + groupId);
            WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember groupCreatedTime " + groupCreatedTime);
        }
        ContentValues[] groupMemberTableValues;
        if (groupMembersList != null && groupMembersList.size() > 0) {
            groupMemberTableValues = new ContentValues[groupMembersList.size()];
            for (int i = 0; i < groupMembersList.size(); i++) {
                GroupContactBean groupMemberBean = groupMembersList.get(i);
                String receiverId = groupMemberBean.getContact_id();
                String receiverType = groupMemberBean.getContact_type();
                String displayName = groupMemberBean.getDisplay_name();
                String phoneEmailNumber = groupMemberBean.getPhone_number();
                // An empty name falls back to the phone or email value. Example: display_name ""
                // with phone_number "+15550100" stores DISPLAY_NAME "+15550100".
                if (TextUtils.isEmpty(displayName)) {
                    displayName = phoneEmailNumber;
                }
                // The local picture path is taken from the bean's extraText field, not from a
                // picture getter.
                String groupMemberPicLocalPath = groupMemberBean.extraText;
                String groupMemberPicRemotePath = groupMemberBean.getProfile_pic_path();
                // The contact id goes into both MEMBER_ID and MEMBER_IV_USER_ID, and the row's
                // STATUS is the bean's own status.
                groupMemberTableValues[i] = buildGroupMemberValues(groupId,
                        groupMemberBean.isIs_member(), groupMemberBean.isIs_owner(),
                        groupMemberBean.isIs_admin(), 1, groupCreatedTime, groupMemberPicLocalPath,
                        groupMemberPicRemotePath, "", receiverType, receiverId, receiverId, displayName, phoneEmailNumber, groupMemberBean.getStatus());
            }
            // The count returned here is the method's result; it stays 0 for an empty list.
            newRow = Engine.getInstance().getDatabase().bulkInsertCounted(TableName.GroupMemberTable, groupMemberTableValues);
        }
        return newRow;
    }

    /**
     * Delegates to getLeaveGroupStatus, so it returns that member row's STATUS, or "" when there
     * is none.
     */
    public String getGroupMemberState(String groupId) {
        return getLeaveGroupStatus(groupId);
    }

    /**
     * Same result as getGroupMembersByGroupId.
     */
    public GroupInfoBean getGroupInfo(String groupId) {
        return getGroupMembersByGroupId(groupId);
    }

    /**
     * Returns null for a null group id. It also returns null when the query throws, because the
     * cursor then stays null. Only rows with STATUS "a" come back, ordered case-insensitively by
     * the contact name or, when no contact matches, by the stored member name.
     */
    public GroupInfoBean getGroupMembersByGroupId(String groupId) {
        GroupInfoBean groupInfoBean = null;
        Cursor cursor = null;
        if (groupId != null) {
            try {
                queryArgs[0] = String.valueOf(groupId);
                // "a" is the status that insertGroupMembersFromRequests, addGroupMembers and the
                // selected branch of updateGroupMembers write for a member.
                queryArgs[1] = "a";
                // The left outer join keeps members that have no matching contact, with null
                // contact columns. If several contacts share the member's DISPLAY_ADDRESS as
                // CONTACT_DATA_VALUE, that member appears once per match.
                cursor = Engine.getInstance().getDatabase().rawQuery("select "
                        + "GroupMember.GROUP_ID,GroupMember.IS_MEMBER, "
                        + "GroupMember.IS_OWNER,"
                        + "GroupMember.MEMBER_IV_USER_ID, GroupMember.DISPLAY_NAME, GroupMember.DISPLAY_ADDRESS,GroupMember.STATUS, "
                        + "GroupMember.PIC_LOCAL_PATH, GroupMember.MEMBER_ID"
                        + ", GroupMember.MEMBER_TYPE"
                        + ", Contact.CONTACT_DATA_NAME, Contact.FORMATTED_NUMBER from GroupMemberTable GroupMember "
                        + "left outer join ContactTable Contact on(Contact.CONTACT_DATA_VALUE = GroupMember.DISPLAY_ADDRESS) "
                        + "where GroupMember.GROUP_ID=? AND GroupMember.STATUS=? ORDER BY lower(ifnull(Contact.CONTACT_DATA_NAME, GroupMember.DISPLAY_NAME)) asc", queryArgs);
            } catch (Exception e) {
                e.printStackTrace();
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().error("getGroupMemberDataByGroupId() : exception caught " + e);
            }
            // Runs even after an exception, when cursor is still null, so the result is then null.
            groupInfoBean = cursorToGroupInfo(cursor);
            if (cursor != null)
                cursor.close();
        }
        return groupInfoBean;
    }

    /**
     * Inserts one ProfileTable row for the group, with CONTACT_TYPE "g", IS_IV 1 and the other
     * flag and id columns at 0 or "". groupCreatedTime goes into DATE and groupId into GROUP_ID,
     * the key that updateGroupProfile matches on.
     */
    public void insertGroupProfile(String groupId, long groupCreatedTime, String groupDisplayName, long groupContactId, String groupProfilePicRemotePath, String groupProfilePicLocalPath) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("insertGroupDetailsProfile groupId " + groupId);
            WelravoApp.getAppHelper().debug("insertGroupDetailsProfile groupCreatedTime " + groupCreatedTime);
            WelravoApp.getAppHelper().debug("insertGroupDetailsProfile groupDisplayName " + groupDisplayName);
            WelravoApp.getAppHelper().debug("insertGroupDetailsProfile groupContactId " + groupContactId);
        }
        ContentValues[] groupProfileTableValues = new ContentValues[1];
        ContentValues v = new ContentValues();
        v.put("CONTACT_ID", groupContactId);
        v.put("CONTACT_TYPE", "g");
        v.put("DISPLAY_NAME", groupDisplayName);
        v.put("IS_FB", 0);
        v.put("IS_IV", 1);
        v.put("IS_TW", 0);
        v.put("IS_VOBOLO", 0);
        v.put("IV_USER_ID", 0);
        v.put("PIC_LOCAL_PATH", groupProfilePicLocalPath);
        v.put("PROFILE_PIC_ID", 0);
        v.put("IS_NEW_JOINED", 0);
        v.put("FOLLOW_STATUS", "");
        v.put("BLOGGER_ID", 0);
        v.put("IS_FROM_AB", 0);
        v.put("BLOGGER_TYPE", "");
        v.put("DATE", groupCreatedTime);
        v.put("INVITED", 0);
        v.put("GROUP_ID", groupId);
        v.put("PIC_REMOTE_PATH", groupProfilePicRemotePath);
        groupProfileTableValues[0] = v;
        Engine.getInstance().getDatabase().bulkInsert(TableName.ProfileTable, groupProfileTableValues);
    }

    /**
     * Does the same job as insertGroupMembers but takes request beans. Here STATUS is always "a",
     * the remote picture path is empty, empty display names are stored as they are, and no row
     * count is returned.
     */
    public void insertGroupMembersFromRequests(String groupId, long groupCreatedTime, ArrayList<GroupContactBeanReq> groupMembersList) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember groupId " + groupId);
            WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember groupCreatedTime " + groupCreatedTime);
        }
        ContentValues[] groupMemberTableValues;
        if (groupMembersList != null && groupMembersList.size() > 0) {
            groupMemberTableValues = new ContentValues[groupMembersList.size()];
            for (int i = 0; i < groupMembersList.size(); i++) {
                GroupContactBeanReq groupMemberBean = new GroupContactBeanReq();
                groupMemberBean = groupMembersList.get(i);
                String receiverId = groupMemberBean.getContact();
                String receiverType = groupMemberBean.getType();
                String displayName = groupMemberBean.getDisplayName();
                String phoneEmailNumber = groupMemberBean.getPhoneEmailNumber();
                String groupMemberPicLocalPath = groupMemberBean.getPicLocalPath();
                groupMemberTableValues[i] = buildGroupMemberValues(groupId,
                        groupMemberBean.isIsmember(), groupMemberBean.isIsowner(),
                        groupMemberBean.isIsadmin(), 1, groupCreatedTime, groupMemberPicLocalPath,
                        "", "", receiverType, receiverId, receiverId, displayName, phoneEmailNumber, "a");
            }
            // Nothing is written when the list is null or empty.
            Engine.getInstance().getDatabase().bulkInsert(TableName.GroupMemberTable, groupMemberTableValues);
        }
    }

    /**
     * Updates every ProfileTable row with this GROUP_ID. A null or empty name or picture path
     * leaves that column unchanged. Any exception from the update is caught and logged here, so
     * callers never see it.
     */
    public void updateGroupProfile(String groupId, String groupName, String profilePicLocalPath) {
        try {
            ContentValues v = new ContentValues();
            String whereClause = "GROUP_ID=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = String.valueOf(groupId);

            if (!TextUtils.isEmpty(profilePicLocalPath))
                v.put("PIC_LOCAL_PATH", profilePicLocalPath);

            if (!TextUtils.isEmpty(groupName))
                v.put("DISPLAY_NAME", groupName);

            Engine.getInstance().getDatabase().update(TableName.ProfileTable, v, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("updateGroupDetailsProfile Exception " + e);
        }
    }

    /**
     * Compares the member list held by the call engine with the given beans. A selected match gets
     * a new GroupMemberTable row with STATUS "a", and an unselected match has its rows set to "d"
     * by member id.
     */
    public void updateGroupMembers(String groupId, HashSet<ProfileBean> updatedHashSetToGroupUtils) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("updateGroupDetailsGroupMember groupId " + groupId);
            WelravoApp.getAppHelper().debug("updateGroupDetailsGroupMember updatedHashSetToGroupUtils " + updatedHashSetToGroupUtils.size());
        }

        if (updatedHashSetToGroupUtils != null) {
            // Read from the call engine rather than from GroupMemberTable, and no group id is
            // passed to it.
            List<GroupContactBeanReq> originalToBeKicked_IfNeeded = Engine.getInstance().getCallEngine().getGroupMembers();
            ContentValues[] groupMemberTableValues;

            // Only members returned by getGroupMembers() are checked. A member whose contact
            // matches no bean (user id for app users, extraLabel for others) keeps status null and
            // its row is not touched. If several beans match, the last one seen decides.
            for (GroupContactBeanReq oldContact : originalToBeKicked_IfNeeded) {

                String oldGroupContact = oldContact.getContact();

                String status = null;
                for (ProfileBean profilebean : updatedHashSetToGroupUtils) {
                    // App users match on the user id, others on extraLabel. Example: a bean with
                    // ivFlag 1 and ivUserId 4200 matches a contact stored as "4200"; with ivFlag 0
                    // its extraLabel is compared instead.
                    if (oldGroupContact.equals(profilebean.ivFlag == 1 ? String.valueOf(profilebean.ivUserId) : profilebean.extraLabel)) {
                        if (profilebean.selected) {
                            status = "a";
                        } else {
                            status = "d";
                        }
                    }
                }
                if ("d".equals(status)) {
                    if (Engine.debugLog)
                        WelravoApp.getAppHelper().debug("updateGroupMemberStatus updating this row  " + groupId + " groupContact " + oldGroupContact);
                    // Matches on MEMBER_ID, which the insert paths fill with the same contact id
                    // that oldGroupContact holds here.
                    updateGroupMemberStatus(groupId, oldGroupContact, "d");

                } else if ("a".equals(status)) {
                    // The row is built from the call-engine bean, not from the matching
                    // ProfileBean, so its name, number and picture come from that list.
                    String receiverId = oldContact.getContact();
                    String receiverType = oldContact.getType();
                    String displayName = oldContact.getDisplayName();
                    String phoneEmailNumber = oldContact.getPhoneEmailNumber();
                    String groupMemberPicLocalPath = oldContact.getProfilePicPath();
                    // Inserted as a new row rather than updated. JOINING_DATE is 0 because no
                    // creation time is available here.
                    groupMemberTableValues = new ContentValues[1];
                    groupMemberTableValues[0] = buildGroupMemberValues(groupId,
                            oldContact.isIsmember(), oldContact.isIsowner(), oldContact.isIsadmin(), 1,
                            0, groupMemberPicLocalPath, "", "", receiverType, receiverId, receiverId, displayName, phoneEmailNumber, "a");
                    Engine.getInstance().getDatabase().bulkInsert(
                            TableName.GroupMemberTable, groupMemberTableValues);
                }
            }
        }
    }


    /**
     * Returns the STATUS of this group's row whose MEMBER_IV_USER_ID equals getUserPrefs(). If
     * several rows match, the first one read wins. Returns "" when there is no row or the query
     * fails.
     */
    public String getLeaveGroupStatus(String groupId) {
        String leaveGroupStatus = "";
        Cursor cursor = null;
        try {
            String[] columns = new String[]{"STATUS"};
            // The value from getUserPrefs() is bound as the member's user id in the second
            // placeholder.
            String[] vars = new String[]{groupId, Engine.getInstance().getFrontEnd().getUserPrefs()};
            cursor = Engine.getInstance().getDatabase().query(
                    TableName.GroupMemberTable, columns,
                    "GROUP_ID = ? AND MEMBER_IV_USER_ID =? ",
                    vars, null, null, null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    leaveGroupStatus = cursor.getString(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().error("getLeaveGroupStatusOfGroup() : caught exception" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return leaveGroupStatus;
    }

    /**
     * Inserts one ContactTable row for the group, with _id, CONTACT_ID and CONTACT_DATA_ID all set
     * to groupContactId and CONTACT_DATA_VALUE set to the group id. updateGroupContact later finds
     * the row by that value.
     */
    public void insertGroupContact(String groupId, long groupCreatedTime, String groupDisplayName, long groupContactId, String groupContactPicRemotePath, String groupContactPicLocalPath) {

        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("insertGroupDetailsContact groupId " + groupId);
            WelravoApp.getAppHelper().debug("insertGroupDetailsContact groupCreatedTime " + groupCreatedTime);
            WelravoApp.getAppHelper().debug("insertGroupDetailsContact groupDisplayName " + groupDisplayName);
            WelravoApp.getAppHelper().debug("insertGroupDetailsContact groupContactId " + groupContactId);
        }
        ContentValues[] groupContactTableValues = new ContentValues[1];
        ContentValues v = new ContentValues();
        v.put("_id", groupContactId);
        v.put("CONTACT_ID", groupContactId);
        v.put("CONTACT_DATA_NAME", groupDisplayName);
        v.put("CONTACTLOOKUPKEY", "");
        v.put("CONTACTFBID", "");
        v.put("CONTACTTWITTERID", "");
        v.put("PROFILE_PIC_ID", 0);
        v.put("PROFILE_PIC_VERSION", 0);
        v.put("PIC_LOCAL_PATH", groupContactPicLocalPath);
        v.put("CONTACT_TYPE", 4);    // hard code to 4 for group
        v.put("CONTACT_DATA_ID", groupContactId);
        v.put("CONTACT_DATA_TYPE", "g");
        v.put("CDATA_VERSION", 0);
        v.put("CONTACT_DATANUM_NORMALIZED", "");
        v.put("CONTACT_DATA_VALUE", groupId);    // contact data value is group_id
        v.put("CONTACT_DATASUBTYPE", "");
        v.put("IV_USER_ID", 0);
        // The sync flags are stored as 1 or 0 by SQLite.
        v.put("LOCAL_SYNC", true);
        v.put("SERVER_SYNC", true);
        v.put("VSMS_USER", 0);
        v.put("DELETE_SYNC_FLAG", false);
        v.put("JOINED_TIME", groupCreatedTime);
        v.put("PIC_REMOTE_PATH", groupContactPicRemotePath);
        groupContactTableValues[0] = v;
        Engine.getInstance().getDatabase().bulkInsert(TableName.ContactTable, groupContactTableValues);
    }

    /**
     * Inserts one row per member, each in its own try block, so a member whose insert throws does
     * not stop the rest. Unlike insertGroupMembers, an empty display name is stored as it is and
     * STATUS is always "a".
     */
    public void addGroupMembers(String groupId, long groupCreatedTime, ArrayList<GroupContactBean> groupMembersList) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember groupId " + groupId);
            WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember groupCreatedTime " + groupCreatedTime);
        }

        // Requires a non-null list, unlike the other insert methods, which check for null first.
        for (GroupContactBean groupMemberBean : groupMembersList) {
            String receiverId = groupMemberBean.getContact_id();
            String receiverType = groupMemberBean.getContact_type();
            String displayName = groupMemberBean.getDisplay_name();
            String phoneEmailNumber = groupMemberBean.getPhone_number();
            // As in insertGroupMembers, the local picture path comes from extraText.
            String groupMemberPicLocalPath = groupMemberBean.extraText;
            String groupMemberPicRemotePath = groupMemberBean.getProfile_pic_path();
            boolean isMember = groupMemberBean.isIs_member();
            boolean isOwner = groupMemberBean.isIs_owner();
            boolean isAdmin = groupMemberBean.isIs_admin();
            try {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember receiverId " + receiverId);
                    WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember receiverType " + receiverType);
                    WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember displayName " + displayName);
                    WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember phoneEmailNumber " + phoneEmailNumber);
                    WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember groupMemberPicLocalPath " + groupMemberPicLocalPath);
                    WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember isMember " + isMember);
                    WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember isOwner " + isOwner);
                    WelravoApp.getAppHelper().debug("insertGroupDetailsGroupMember isAdmin " + isAdmin);
                }
                ContentValues[] groupMemberTableValues;
                groupMemberTableValues = new ContentValues[1];
                ContentValues contentValues = new ContentValues();
                contentValues.put("GROUP_ID", groupId);
                contentValues.put("IS_MEMBER", isMember);
                contentValues.put("IS_OWNER", isOwner);
                contentValues.put("IS_ADMIN", isAdmin);
                contentValues.put("STATUS", "a");
                contentValues.put("JOINING_DATE", groupCreatedTime);
                contentValues.put("PIC_LOCAL_PATH", groupMemberPicLocalPath);
                contentValues.put("PIC_REMOTE_URI", groupMemberPicRemotePath);
                contentValues.put("MEMBER_TYPE", receiverType);
                contentValues.put("MEMBER_ID", receiverId);
                // Filled with the same contact id as MEMBER_ID, matching what
                // buildGroupMemberValues receives from the other insert paths.
                contentValues.put("MEMBER_IV_USER_ID", receiverId);
                contentValues.put("DISPLAY_NAME", displayName);
                contentValues.put("DISPLAY_ADDRESS", phoneEmailNumber);
                groupMemberTableValues[0] = contentValues;
                // Each member gets its own single-row bulkInsert call, one write per member
                // instead of one batch.
                Engine.getInstance().getDatabase().bulkInsert(TableName.GroupMemberTable, groupMemberTableValues);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does for ContactTable what updateGroupProfile does for ProfileTable. It matches rows whose
     * CONTACT_DATA_VALUE equals the group id, as insertGroupContact wrote it. A null or empty name
     * or picture path leaves that column unchanged.
     */
    public void updateGroupContact(String groupId, String groupName, String groupProfilePicLocalPath) {
        try {
            ContentValues contactTableValue = new ContentValues();
            String whereClause = "CONTACT_DATA_VALUE=?";
            String[] whereArgs = new String[1];
            whereArgs[0] = String.valueOf(groupId);

            if (!TextUtils.isEmpty(groupProfilePicLocalPath))
                contactTableValue.put("PIC_LOCAL_PATH", groupProfilePicLocalPath);
            if (!TextUtils.isEmpty(groupName))
                contactTableValue.put("CONTACT_DATA_NAME", groupName);
            Engine.getInstance().getDatabase().update(TableName.ContactTable, contactTableValue, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("updateGroupDetailsContact Exception " + e);
        }
    }
    
    /**
     * Collects the ids of groups where this user's row has STATUS "l". The HashSet keeps each
     * group id once even when several rows match. Returns an empty set when nothing matches or the
     * query fails.
     */
    public HashSet<String> getLeaveGroupIds(String iv_user_id) {
        HashSet<String> groupIds = new HashSet<String>();
        String[] columns = new String[] { "GROUP_ID" };
        String whereClause = "MEMBER_IV_USER_ID = ? AND STATUS =  ? ";
        String[] vars = new String[] { iv_user_id, "l" };
        Cursor groupIdsCur = null;
        try {
            groupIdsCur = Engine.getInstance().getDatabase()
                    .query(TableName.GroupMemberTable, columns, whereClause,
                            vars, null, null, null);
            // moveToFirst positions the cursor on the first row before the do-while reads it. An
            // empty result goes to the else branch and the set stays empty.
            if (groupIdsCur != null && groupIdsCur.moveToFirst()) {
                do{
                    groupIds.add(groupIdsCur.getString(0));
                }while(groupIdsCur.moveToNext());
            } else {
                Log.d("____", "____ groupIdsCur null");
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().error("getLeaveGroupsIdsLoggedInUser() : caught exception" + e);
        }finally{
            if(groupIdsCur!=null){
                groupIdsCur.close();
            }
        }
        return groupIds;
    }
    
    /**
     * Sets STATUS on every row matching the group and member ids, including repeated rows that
     * updateGroupMembers inserted for the same member. Nothing happens when either id is null or
     * empty, and exceptions are caught and logged.
     */
    public void updateGroupMemberStatus(String groupId, String memberId, String status) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().debug("updateGroupDetailsGroupMember deleteMemberFromGroupMemberTable Entry :: "
                    + " " + memberId + " and GroupId " + groupId);
        try {
            if (!TextUtils.isEmpty(memberId) && !TextUtils.isEmpty(groupId)) {
                ContentValues groupMemberTableValues = new ContentValues();
                groupMemberTableValues.put("STATUS", status);
                String whereClause = "GROUP_ID =? AND MEMBER_ID =? ";
                String[] whereArgs = new String[2];
                whereArgs[0] = String.valueOf(groupId);
                whereArgs[1] = String.valueOf(memberId);
                Engine.getInstance().getDatabase().update(TableName.GroupMemberTable, groupMemberTableValues,
                        whereClause, whereArgs);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("updateGroupMemberStatus Exception " + e);
        }
    }
}
