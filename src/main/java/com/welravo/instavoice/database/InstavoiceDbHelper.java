/*
 * Defines and migrates the app's local SQLite database, named "Instavoice", at schema version 36,
 * as an Android SQLiteOpenHelper. When no database exists, onCreate builds every table and index
 * at the current shape. When the stored version is older, onUpgrade takes the old version and runs
 * a chain of steps in ascending order, each guarded by a check against it, so a very old database
 * passes through every later step in turn. The create-table helpers are shared by both paths, so
 * tables added during an upgrade get the same columns as on a fresh install. Some upgrade steps
 * also set flags in a SharedPreferences file or start background work, which is why the helper
 * keeps the Context it was built with.
 */
package com.welravo.instavoice.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contactsync.ProfileUpdateTask;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.service.UpdateFormattedNumberService;

/**
 * Android calls onCreate or onUpgrade the first time the database is opened through this helper,
 * depending on whether a database file exists and which version it stores.
 */
public class InstavoiceDbHelper extends SQLiteOpenHelper {
    /**
     * Name of the database file handed to SQLiteOpenHelper; the same name must be used everywhere,
     * or a second, empty database is created.
     */
    private static String DB_NAME = "Instavoice";
    /**
     * Kept only for onUpgrade, which uses it to write SharedPreferences flags and to start
     * UpdateFormattedNumberService.
     */
    private Context context = null;

    public InstavoiceDbHelper(Context context) {
        // The last argument is the schema version. Raising it makes Android call onUpgrade with
        // the stored version, so any new column or table must be added both in onCreate and in a
        // new guarded block at the end of onUpgrade.
        super(context, DB_NAME, null, 36);
        this.context = context;
    }

    /**
     * Also called from onUpgrade for databases older than version 24, so this statement is the
     * single definition of the invite table.
     */
    private void createInviteDataTable(SQLiteDatabase sQLiteDatabase) {
        // The UNIQUE constraint has no ON CONFLICT clause, so SQLite's default abort applies.
        // Inserting a value that is already stored fails with a constraint error instead of
        // replacing the row.
        String
                str =
                "CREATE TABLE INVITE_DATA ( " + "INVITE_DATA_VALUE TEXT" + ", UNIQUE(" + "INVITE_DATA_VALUE" + " ));";
        sQLiteDatabase.execSQL(str);
    }

    /**
     * Used by onCreate and by the version-20 upgrade step, which drops and rebuilds this table. A
     * rebuilt table already has every later column, so the later carrier ALTER steps are skipped
     * for it.
     */
    private void createCarrierTable(SQLiteDatabase sQLiteDatabase) {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE " + TableName.CarrierTable + " (");
        sb.append("carrier_country_code TEXT,");
        sb.append("network_id TEXT,");
        sb.append("network_name TEXT,");
        sb.append("vsms_node_id INTEGER,");
        sb.append("ussd_string TEXT, " + "mccmnc_list TEXT, " + "test_value INTEGER DEFAULT 0, " + "carrier_info TEXT, " + "carrier_name TEXT, " + "display_order INTEGER DEFAULT 999, ");
        // ON CONFLICT REPLACE means a row with the same country code, network id and node id
        // deletes the stored row and inserts the new one. Saving a carrier list again overwrites
        // entries instead of failing.
        sb.append("UNIQUE(carrier_country_code,network_id,vsms_node_id ) ON CONFLICT REPLACE) ;");
        sQLiteDatabase.execSQL(sb.toString());
    }

    /**
     * Called from onCreate and from the version-17 upgrade step.
     */
    private void createGroupMemberTable(SQLiteDatabase sQLiteDatabase) {
        String
                str =
                "CREATE TABLE " + TableName.GroupMemberTable + " (GROUP_ID TEXT ,IS_MEMBER BOOLEAN," + "IS_OWNER BOOLEAN,IS_ADMIN BOOLEAN,STATUS TEXT,JOINING_DATE LONG," + "PIC_LOCAL_PATH TEXT,PIC_REMOTE_URI TEXT,MEMBER_TYPE TEXT,MEMBER_ID TEXT," + "MEMBER_IV_USER_ID LONG,DISPLAY_NAME TEXT,DISPLAY_ADDRESS TEXT,UNIQUE(GROUP_ID,MEMBER_IV_USER_ID) ON CONFLICT REPLACE ) ;";
        sQLiteDatabase.execSQL(str);
        StringBuilder sb = new StringBuilder();
        // A secondary index speeds up lookups of members by MEMBER_TYPE and MEMBER_ID, which are
        // not part of the unique key.
        sb.append("CREATE INDEX group_memeber_table_idx1 ON ");
        sb.append(TableName.GroupMemberTable);
        sb.append("(MEMBER_TYPE,MEMBER_ID);");
        sQLiteDatabase.execSQL(sb.toString());
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        StringBuilder sb = new StringBuilder();
        // No table here declares a reference to another, so the order in which tables are created
        // carries no dependency.
        createGroupMemberTable(sQLiteDatabase);
        sb.append("CREATE TABLE " + TableName.CountryTable + " (");
        // country_code is the key, so each country has at most one row; a plain insert of an
        // existing code fails.
        sb.append("country_code TEXT PRIMARY KEY,");
        sb.append("_id INTEGER,");
        sb.append("creation_date LONG,");
        sb.append("isd_code TEXT,");
        sb.append("last_updated LONG,");
        sb.append("country_name TEXT,");
        sb.append("phone_num_len INTEGER,");
        sb.append("max_phone_num_len INTEGER,");
        sb.append("min_phone_num_len INTEGER,");
        sb.append("sim_country_iso TEXT,");
        sb.append("status TEXT,");
        sb.append("sms_delivery_policy TEXT);");
        sQLiteDatabase.execSQL(sb.toString());
        createCarrierTable(sQLiteDatabase);
        // The builder is reused for every statement. Clearing it before each new one is required,
        // or the next execSQL would receive the previous SQL with the new text appended and fail
        // to parse.
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.ContactTable + " (");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("CONTACT_ID LONG,");
        sb.append("CONTACT_DATA_NAME TEXT,");
        sb.append("CONTACTLOOKUPKEY TEXT,");
        sb.append("CONTACTFBID TEXT,");
        sb.append("CONTACTTWITTERID TEXT,");
        sb.append("PROFILE_PIC_ID LONG,");
        sb.append("PROFILE_PIC_VERSION INTEGER,");
        sb.append("PIC_LOCAL_PATH TEXT,");
        sb.append("PIC_REMOTE_PATH TEXT,");
        sb.append("CONTACT_TYPE INTEGER,");
        sb.append("CONTACT_DATA_ID LONG,");
        sb.append("CONTACT_DATA_TYPE TEXT, ");
        sb.append("CDATA_VERSION INTEGER,");
        sb.append("CONTACT_DATANUM_NORMALIZED TEXT,");
        sb.append("CONTACT_DATA_VALUE TEXT,");
        sb.append("CONTACT_DATASUBTYPE TEXT,");
        sb.append("IV_USER_ID LONG,");
        sb.append("LOCAL_SYNC BOOLEAN,");
        sb.append("SERVER_SYNC BOOLEAN,");
        sb.append("VSMS_USER LONG,");
        sb.append("DELETE_SYNC_FLAG BOOLEAN,");
        sb.append("JOINED_TIME LONG,");
        sb.append("FORMATTED_NUMBER TEXT,");
        // One row per CONTACT_DATA_ID, and a re-insert of the same id replaces the old row. The
        // indexes that follow cover lookups by contact, by number value, by user id and by the
        // delete flag.
        sb.append("UNIQUE(CONTACT_DATA_ID) ON CONFLICT REPLACE );");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX contact_table_idx1 ON ");
        sb.append(TableName.ContactTable);
        sb.append("(CONTACT_ID);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX contact_table_idx2 ON ");
        sb.append(TableName.ContactTable);
        sb.append("(CONTACT_DATA_VALUE);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX contact_table_idx3 ON ");
        sb.append(TableName.ContactTable);
        sb.append("(IV_USER_ID);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX contact_table_idx4 ON ");
        sb.append(TableName.ContactTable);
        sb.append("(DELETE_SYNC_FLAG);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        // The message table grows by ALTER steps in onUpgrade, so each column listed here must
        // also be added by some upgrade block for databases created under older versions.
        sb.append("CREATE TABLE " + TableName.MessageTable + " (");
        sb.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
        sb.append("LOGGEDIN_USER_ID TEXT,");
        sb.append("MESSAGE_ID LONG,");
        sb.append("MESSAGE_DT LONG,");
        sb.append("SOURCE_APP_TYPE TEXT,");
        sb.append("MSG_FLOW TEXT,");
        sb.append("FROM_IV_ID LONG,");
        sb.append("FROM_PHONE_NUM REAL, ");
        sb.append("CONTACTS TEXT, ");
        sb.append("RECEIVER_TYPE TEXT, ");
        sb.append("RECEIVER_ID TEXT, ");
        sb.append("FRIEND_FB_USERIDS TEXT, ");
        sb.append("MSG_CONTENT_TYPE TEXT, ");
        sb.append("MSG_BASE64 TEXT, ");
        sb.append("MSG_CONTENT TEXT, ");
        sb.append("ANNOTATION TEXT, ");
        sb.append("MEDIA_FORMAT TEXT, ");
        sb.append("DURATION INT, ");
        sb.append("MSG_READ_CNT INT, ");
        sb.append("MSG_DOWNLOAD_CNT INT, ");
        sb.append("MSG_SIZE INT, ");
        sb.append("MSG_LOCAL_PATH TEXT, ");
        sb.append("LATITUDE TEXT, ");
        sb.append("LONGITUTE TEXT, ");
        sb.append("LOCATION_NAME TEXT, ");
        sb.append("LOCALE TEXT, ");
        sb.append("MSG_TYPE TEXT, ");
        sb.append("MSG_SUBTYPE TEXT, ");
        sb.append("MSG_GUID TEXT, ");
        sb.append("MSG_INVITE_URL TEXT, ");
        sb.append("MSG_SENDER_ID TEXT, ");
        sb.append("MSG_PLAY_DURATION INT, ");
        sb.append("DOWNLOAD_STAT BOOLEAN, ");
        sb.append("MSG_STATE INT, ");
        sb.append("VOICE_READ_CNT INT, ");
        sb.append("LINKED_OPR TEXT, ");
        sb.append("LINKED_MSG_TYPE TEXT, ");
        sb.append("LINKED_MSG_ID LONG, ");
        sb.append("MSG_LIKED INT, ");
        sb.append("MSG_LISTENED INT, ");
        sb.append("MSG_FB_POST INT, ");
        sb.append("MSG_TW_POST INT, ");
        sb.append("MSG_VB_POST INT, ");
        sb.append("MSG_FORWARD INT, ");
        sb.append("CONVERSATION_TYPE TEXT,");
        sb.append("SENDER_ID_LIST TEXT,");
        sb.append("RECIPIENT_ID_LIST TEXT,");
        // Starts at 0 for new rows. Older databases get the same column and default from the
        // version-6 upgrade step.
        sb.append("RETRY_COUNT INTEGER DEFAULT 0,");
        sb.append("FROM_PHONENUMBER_NEW TEXT,");
        sb.append("MSG_CREATION_DT LONG,");
        sb.append("msg_header TEXT,");
        sb.append("MSG_TRANSCRIPTION TEXT ,");
        sb.append("MQTT_RETRY_COUNT INT, ");
        sb.append("MSG_SEEN_CNT INT , ");
        sb.append("TRANS_STATUS TEXT , ");
        sb.append("TRANS_GUID TEXT , ");
        // -1 is the default for both transcription scores, the same default used when onUpgrade
        // adds these columns. Rows saved without a score therefore read -1 on both paths.
        sb.append("TRANS_CONFIDENCE_SCORE INT DEFAULT -1, ");
        sb.append("TRANS_USER_RATING INT DEFAULT -1, ");
        // MSG_GUID is the message's identity here: saving a message whose GUID is already stored
        // replaces the whole earlier row, including its local state columns.
        sb.append("UNIQUE(MSG_GUID) ON CONFLICT REPLACE );");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX messagtable_idx1 ON ");
        sb.append(TableName.MessageTable);
        sb.append("(MESSAGE_ID);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX messagtable_idx2 ON ");
        sb.append(TableName.MessageTable);
        sb.append("(LOGGEDIN_USER_ID,MSG_TYPE);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX messagtable_idx3 ON ");
        sb.append(TableName.MessageTable);
        sb.append("(CONVERSATION_TYPE);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX messagtable_idx4 ON ");
        sb.append(TableName.MessageTable);
        sb.append("(RECEIVER_ID,MESSAGE_ID,MSG_TYPE);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX messagtable_idx5 ON ");
        sb.append(TableName.MessageTable);
        sb.append("(RECEIVER_TYPE);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX messagtable_idx6 ON ");
        sb.append(TableName.MessageTable);
        // Descending order on MESSAGE_DT suits queries that list the newest messages first.
        sb.append("(MESSAGE_DT DESC);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX messagtable_idx7 ON ");
        sb.append(TableName.MessageTable);
        sb.append("(LOGGEDIN_USER_ID,MSG_FLOW);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.ProfileTable + " (");
        // One profile per CONTACT_ID. The indexes below support searches by name, user id, remote
        // picture path and blogger id.
        sb.append("CONTACT_ID LONG PRIMARY KEY,");
        sb.append("CONTACT_TYPE TEXT,");
        sb.append("DISPLAY_NAME TEXT,");
        sb.append("IS_FB INTEGER,");
        sb.append("IS_IV INTEGER,");
        sb.append("IS_TW INTEGER,");
        sb.append("IS_VOBOLO INTEGER,");
        sb.append("IV_USER_ID LONG,");
        sb.append("PIC_LOCAL_PATH TEXT,");
        sb.append("CROP_PIC_LOCAL_PATH TEXT,");
        sb.append("PIC_REMOTE_PATH TEXT,");
        sb.append("PROFILE_PIC_ID LONG,");
        sb.append("IS_NEW_JOINED INTEGER,");
        sb.append("FOLLOW_STATUS TEXT,");
        sb.append("BLOGGER_ID LONG,");
        sb.append("IS_FROM_AB INTEGER,");
        sb.append("BLOGGER_TYPE TEXT,");
        sb.append("DATE LONG,");
        sb.append("INVITED INTEGER,");
        sb.append("GROUP_ID TEXT,");
        sb.append("IS_HIDDEN INTEGER,");
        sb.append("IS_BLOCKED INTEGER,");
        sb.append("LOCAL_NAME TEXT,");
        sb.append("REMOTE_NAME TEXT );");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX profile_table_idx1 ON ");
        sb.append(TableName.ProfileTable);
        sb.append("(DISPLAY_NAME);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX profile_table_idx2 ON ");
        sb.append(TableName.ProfileTable);
        sb.append("(IV_USER_ID);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX profile_table_idx3 ON ");
        sb.append(TableName.ProfileTable);
        sb.append("(PIC_REMOTE_PATH);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX profile_table_idx4 ON ");
        sb.append(TableName.ProfileTable);
        sb.append("(BLOGGER_ID);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.MyProfileTable + " (");
        // Keyed by LOGGEDIN_ID, so each logged-in account has at most one row of its own profile.
        sb.append("LOGGEDIN_ID LONG PRIMARY KEY,");
        sb.append("LOGIN_ID TEXT,");
        sb.append("USER_ID LONG,");
        sb.append("COUNTRY_CODE TEXT,");
        sb.append("COUNTRY_NAME TEXT,");
        sb.append("STATE_NAME TEXT,");
        sb.append("CITY_NAME TEXT,");
        sb.append("GENDER TEXT,");
        sb.append("DOB LONG,");
        sb.append("PRIMARY_CONTACT TEXT,");
        sb.append("SCREEN_NAME TEXT,");
        sb.append("PROFILE_PIC_PATH TEXT,");
        sb.append("CROP_PROFILE_PIC_PATH TEXT,");
        sb.append("LOCAL_PIC_PATH TEXT,");
        sb.append("PIC_TIME_STAMP LONG,");
        sb.append("PIC_TYPE TEXT,");
        sb.append("SYNC_FLAG INTEGER,");
        sb.append("EMAIL Text,");
        sb.append("street_address Text,");
        sb.append("zip_code TEXT,");
        sb.append("audio_greeting_name Text, ");
        sb.append("audio_greeting_welcome Text);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.TrackContactTable + " (");
        sb.append("CONTACT_ID LONG,");
        sb.append("IV_USER_ID LONG,");
        sb.append("TRACK_COUNT INTEGER,");
        sb.append("LAST_TRACK_TIME LONG ,");
        // The composite key allows one tracking row per pair of user id and contact id.
        sb.append("PRIMARY KEY (IV_USER_ID , CONTACT_ID ) );");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        // No primary key or unique constraint is declared, so the schema itself does not stop two
        // rows from sharing the same loggedInId and key.
        sb.append("CREATE TABLE " + TableName.SettingsTable + " (");
        sb.append("loggedInId LONG,");
        sb.append("key TEXT,");
        sb.append("value TEXT, ");
        sb.append("syncFlag BOOLEAN);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.BlogTable + " (");
        sb.append("BLOGGER_ID LONG,");
        sb.append("BLOG_ID LONG PRIMARY KEY,");
        sb.append("BLOG_DATE TEXT,");
        sb.append("BLOG_TYPE LONG,");
        sb.append("BLOG_DURATION INTEGER,");
        sb.append("ANNOTATION TEXT,");
        sb.append("BLOGHEARDCNT INTEGER,");
        sb.append("BLOGWEBDATAURI TEXT);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.CelebrityTable + " (");
        sb.append("BLOGGER_ID LONG PRIMARY KEY,");
        sb.append("BLOGGER_TYPE TEXT,");
        sb.append("DISPLAY_NAME TEXT,");
        sb.append("FOLLOWERS_COUNT INTEGER,");
        sb.append("COUNTRY_CODE TEXT,");
        sb.append("PROFILE_PIC_URI TEXT,");
        sb.append("FOLLOW_UNFOLLOW_FLAG TEXT,");
        sb.append("PROFILE_PIC_THIMBNAIL_URI TEXT,");
        sb.append("PROFILE_FOLDER_NAME TEXT,");
        sb.append("GROUP_ID INTEGER,");
        sb.append("ABOUT_ME TEXT,");
        sb.append("PRIORITY INTEGER);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.FacebookTable + " (");
        // One row per Facebook id. IS_INVITED is also added by the version-18 upgrade step.
        sb.append("FACEBOOK_ID LONG PRIMARY KEY UNIQUE,");
        sb.append("FACEBOOK_NAME TEXT,");
        sb.append("FACEBOOK_PIC_URL TEXT,");
        sb.append("FACEBOOK_LOCAL_PIC_PATH TEXT,");
        sb.append("CURRENT_TIME LONG,");
        sb.append("IV_USER_ID LONG,");
        sb.append("IS_INVITED INTEGER);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.BlockUserTable + " (");
        sb.append("LOGGEDIN_ID LONG,");
        sb.append("CONTACT_ID TEXT,");
        sb.append("TYPE TEXT,");
        sb.append("DATE_OF_BLOCKED LONG, ");
        // A contact can be blocked once per logged-in account; a second insert of the same pair
        // fails under the primary key.
        sb.append("PRIMARY KEY (LOGGEDIN_ID,CONTACT_ID));");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE INDEX block_user_table_idx1 ON ");
        sb.append(TableName.BlockUserTable);
        sb.append("(LOGGEDIN_ID,CONTACT_ID);");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.VoboloUserTable + " (");
        sb.append("BLOGGER_ID LONG,");
        sb.append("IV_USER_ID LONG,");
        sb.append("FACEBOOK_NAME TEXT,");
        sb.append("DISPLAY_NAME TEXT,");
        sb.append("FOLLOW_STATUS TEXT,");
        sb.append("CURRENT_TIME LONG,");
        // One row per pair of IV user id and blogger id.
        sb.append("PRIMARY KEY (IV_USER_ID,BLOGGER_ID));");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.SupportContactTable + " (");
        sb.append("SUPPORT_CATEGORY TEXT,");
        sb.append("CONTACT_TYPE TEXT,");
        sb.append("SUPPORT_CAT_ID TEXT,");
        sb.append("PROFILE_PIC_URL TEXT,");
        sb.append("CONTACT_ID TEXT );");
        sQLiteDatabase.execSQL(sb.toString());
        sb.setLength(0);
        sb.append("CREATE TABLE " + TableName.StatesTable + " (");
        // state_id is the key; country_code is a plain column that links states to a country only
        // by value.
        sb.append("state_id TEXT PRIMARY KEY,");
        sb.append("state_nm TEXT,");
        sb.append("country_code TEXT );");
        sQLiteDatabase.execSQL(sb.toString());
        // Called last; the invite table has no dependency on the tables above.
        createInviteDataTable(sQLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        if (Engine.debugLog) {
            WelravoApp.getAppHelper().log("DBUpdate : arg1 = " + i + " Upgrated to = 36");
        }
        // The outer test admits versions 6 and 7, but the statement runs only for 6, so a database
        // already at 7 does not have RETRY_COUNT added.
        if (i == 6 || i == 7) {
            if (i == 6) {
                sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN RETRY_COUNT INTEGER DEFAULT 0");
            }
        }
        // Recreates the receiver-type index that onCreate builds, for databases created before it
        // existed.
        if (i < 9) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX messagtable_idx5 ON ");
            sb.append(TableName.MessageTable);
            sb.append("(RECEIVER_TYPE);");
            sQLiteDatabase.execSQL(sb.toString());
        }
        if (i < 10) {
            // Mode 0 opens the private preferences file "welravo.db". commit writes synchronously,
            // so the flag is on disk before the upgrade continues.
            SharedPreferences.Editor edit = this.context.getSharedPreferences("welravo.db", 0).edit();
            edit.putBoolean("show_guided_tour", true);
            edit.commit();
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX messagtable_idx6 ON ");
            sb.append(TableName.MessageTable);
            sb.append("(MESSAGE_DT);");
            sQLiteDatabase.execSQL(sb.toString());
        }
        if (i < 11) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX messagtable_idx7 ON ");
            sb.append(TableName.MessageTable);
            sb.append("(LOGGEDIN_USER_ID,MSG_FLOW);");
            sQLiteDatabase.execSQL(sb.toString());
        }
        if (i < 12) {
            SharedPreferences.Editor edit = this.context.getSharedPreferences("welravo.db", 0).edit();
            edit.putBoolean("load_iv_user_list", true);
            edit.commit();
        }
        if (i < 13) {
            sQLiteDatabase.rawQuery("update MessageTable set MSG_READ_CNT=1 where MSG_TYPE='mc'", null).close();
            // Marks every stored message whose MSG_TYPE is "mc" as read once, binding "mc" as an
            // argument instead of inlining it.
            ContentValues contentValues = new ContentValues();
            contentValues.put("MSG_READ_CNT", Integer.valueOf(1));
            sQLiteDatabase.update("MessageTable", contentValues, "MSG_TYPE=?", new String[]{"mc"});
        }
        if (i < 14) {
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN FROM_PHONENUMBER_NEW TEXT ");
        }
        if (i < 15) {
            // A failure to create this index is printed and swallowed, so the remaining upgrade
            // steps still run.
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("CREATE INDEX profile_table_idx3 ON ");
                sb.append(TableName.ProfileTable);
                sb.append("(PIC_REMOTE_PATH);");
                sQLiteDatabase.execSQL(sb.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (i < 17) {
            // Adds the group member table, links profiles to groups through the new GROUP_ID
            // column, and sets a preferences flag asking for group data to be fetched.
            createGroupMemberTable(sQLiteDatabase);
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.ProfileTable + " ADD COLUMN GROUP_ID TEXT ");
            SharedPreferences.Editor edit = this.context.getSharedPreferences("welravo.db", 0).edit();
            edit.putBoolean("fetch_group_data", true);
            edit.commit();
        }
        if (i < 18) {
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.FacebookTable + " ADD COLUMN IS_INVITED INTEGER ");
        }
        if (i < 20) {
            // The carrier table is dropped together with its rows, then rebuilt with the full
            // current column set. Carrier data must be loaded again afterwards.
            sQLiteDatabase.execSQL(" DROP TABLE " + TableName.CarrierTable);
            createCarrierTable(sQLiteDatabase);
        }
        if (i < 21) {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE INDEX profile_table_idx4 ON ");
            sb.append(TableName.ProfileTable);
            sb.append("(BLOGGER_ID);");
            sQLiteDatabase.execSQL(sb.toString());
        }
        if (i < 22) {
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.ProfileTable + " ADD COLUMN IS_HIDDEN INTEGER ");
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.ProfileTable + " ADD COLUMN IS_BLOCKED INTEGER ");
        }
        if (i < 24) {
            // The four statements share one try block, so if the ALTER fails, the copy of dates,
            // the deletion of contact rows whose type is 'e', and the invite table creation are
            // all skipped, and the exception is only printed.
            try {
                sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN MSG_CREATION_DT LONG ");
                // Existing messages get their creation time set to their message time, so the new
                // column is never left null for them.
                sQLiteDatabase.execSQL("UPDATE MessageTable SET MSG_CREATION_DT = MESSAGE_DT");
                String str = "DELETE FROM ContactTable where CONTACT_DATA_TYPE='e'";
                sQLiteDatabase.execSQL(str);
                createInviteDataTable(sQLiteDatabase);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (i < 25) {
            String alterTable = " ALTER TABLE ";
            sQLiteDatabase.execSQL(alterTable + TableName.MyProfileTable + " ADD COLUMN EMAIL Text");
            sQLiteDatabase.execSQL(alterTable + TableName.MyProfileTable + " ADD COLUMN street_address Text");
            sQLiteDatabase.execSQL(alterTable + TableName.MyProfileTable + " ADD COLUMN zip_code TEXT");
            sQLiteDatabase.execSQL(alterTable + TableName.MessageTable + " ADD COLUMN msg_header TEXT ");
            sQLiteDatabase.execSQL(alterTable + TableName.MessageTable + " ADD COLUMN MSG_TRANSCRIPTION TEXT ");
        }
        if (i < 26) {
            String alterTable = " ALTER TABLE ";
            sQLiteDatabase.execSQL(alterTable + TableName.MyProfileTable + " ADD COLUMN audio_greeting_name Text");
            sQLiteDatabase.execSQL(alterTable + TableName.MyProfileTable + " ADD COLUMN audio_greeting_welcome Text");
        }
        if (i < 27) {
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN MQTT_RETRY_COUNT INTEGER DEFAULT 0");
        }
        if (i < 28) {
            // Removes every stored country row; the table itself and its columns stay.
            sQLiteDatabase.execSQL("DELETE FROM " + TableName.CountryTable);
        }
        if (i < 29) {
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN MSG_SEEN_CNT INTEGER DEFAULT 0");
            // Existing rows start with a seen count equal to their read count, e.g. a message with
            // MSG_READ_CNT 1 gets MSG_SEEN_CNT 1.
            sQLiteDatabase.execSQL(" UPDATE " + TableName.MessageTable + " SET MSG_SEEN_CNT = MSG_READ_CNT");
        }
        if (i < 30) {
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.ContactTable + " ADD COLUMN FORMATTED_NUMBER TEXT ");
            // The new column is first filled with the raw stored value. The started service then
            // works on the FORMATTED_NUMBER values.
            sQLiteDatabase.execSQL(" UPDATE " + TableName.ContactTable + " SET FORMATTED_NUMBER = CONTACT_DATA_VALUE");
            Intent intent = new Intent(this.context, UpdateFormattedNumberService.class);
            this.context.startService(intent);
        }
        if (i < 31) {
            // Prefixes '+' to every stored value, e.g. "15550100" becomes "+15550100". A NULL
            // stays NULL, because concatenation with NULL yields NULL in SQLite.
            sQLiteDatabase.execSQL(" UPDATE " + TableName.ContactTable + " SET FORMATTED_NUMBER = '+'||FORMATTED_NUMBER");
        }
        // Only databases at version 20 or later still have the old carrier table. Below 20, the
        // table was just rebuilt by createCarrierTable with these columns, and adding them again
        // would fail as duplicate columns.
        if (i >= 20 && i < 32) {
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.CarrierTable + " ADD COLUMN test_value INTEGER DEFAULT 0");
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.CarrierTable + " ADD COLUMN display_order INTEGER DEFAULT 999");
        }
        if (i < 33) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().log("DBUpdate : Upgrated to 33");
            }
            // The two name columns must exist before ProfileUpdateTask is started on the next
            // line, since it is started right after they are added.
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.ProfileTable + " ADD COLUMN LOCAL_NAME TEXT ");
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.ProfileTable + " ADD COLUMN REMOTE_NAME TEXT ");
            new ProfileUpdateTask().execute(new String[0]);
        }
        if (i < 34) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().log("DBUpdate : Upgrated to 34");
            }
            // The event is marked as coming from a database upgrade before being queued on the
            // Engine.
            UiEvent uiEvent = new UiEvent();
            uiEvent.fromDbUpgrade = true;
            Engine.getInstance().addEngineEvent(1, 59, uiEvent);
        }
        // Same version-20 boundary as above: a rebuilt carrier table already has carrier_info.
        if (i >= 20 && i < 35) {
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.CarrierTable + " ADD COLUMN carrier_info TEXT ");
        }
        // onUpgrade is only called when the stored version is below 36, so this block runs on
        // every upgrade. It is also the point where the front end is told through onDbUpgraded.
        if (i < 36) {
            // Below version 20 the carrier table was recreated earlier in this method and already
            // contains carrier_name.
            if (i >= 20) {
                sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.CarrierTable + " ADD COLUMN carrier_name TEXT ");
            }
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN TRANS_STATUS TEXT ");
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN TRANS_GUID TEXT ");
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN TRANS_CONFIDENCE_SCORE INT DEFAULT -1 ");
            sQLiteDatabase.execSQL(" ALTER TABLE " + TableName.MessageTable + " ADD COLUMN TRANS_USER_RATING INT DEFAULT -1 ");
            Engine.getInstance().getFrontEnd().onDbUpgraded();
        }
    }
}
