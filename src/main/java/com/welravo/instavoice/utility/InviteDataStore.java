/*
 * Handles contact invitations. sendInviteSms texts one phone number through the platform
 * SmsManager, and uploadProfile passes a single profile to Engine.sendInvitation.
 * saveInvitedContact records an invited number or e-mail in INVITE_DATA through one insert
 * statement, compiled when the lazily created singleton is built. resetInstance only drops the
 * reference, so the next getInstance creates a new store and runs the compile step again.
 */
package com.welravo.instavoice.utility;

import android.app.ProgressDialog;
import android.database.sqlite.SQLiteStatement;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ContactIdList;

import java.util.ArrayList;

public class InviteDataStore {

    public SQLiteStatement inviteStatement;
    private static InviteDataStore instance = null;

    protected ProgressDialog progressDialog = null;

    public static InviteDataStore getInstance() {
        if (null == instance) {
            instance = new InviteDataStore();
        }

        return instance;
    }

    public static void resetInstance() {
        instance = null;
    }

    /**
     * Compiles all sqlite statements
     *
     * @return true
     */
    private boolean init() {
        compileInviteStatement();
        return true;
    }

    private InviteDataStore() {
        init();
    }

    /**
     * Upload profile
     */
    public ChatResult uploadProfile(ProfileBean bean) {
        // Wraps the single bean in a list for sendInvitation, passing null as the second argument.
        ArrayList<BaseBean> list = new ArrayList<BaseBean>();
        list.add(bean);
        return Engine.getInstance().sendInvitation(list, null);
    }

    public void sendInviteSms(String number) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().d("sendInviteMessage() : Enter");

        // A null or empty number sends nothing.
        if (!TextUtils.isEmpty(number)) {


            // Every "+" is removed here and one is put back in front when sending. So "+44 20" and
            // "44 20" both go out to "+44 20".
            if (number.contains("+")) {
                number = number.replace("+", "");
            }

            // prepareInviteMessage must run before getInviteMessage reads the text. When that text
            // is null or empty, the sms_message_phone string resource is sent instead.
            Engine.getInstance().getFrontEnd().prepareInviteMessage();
            String message = Engine.getInstance().getFrontEnd().getInviteMessage();

            if (TextUtils.isEmpty(message)) {
                message = WelravoApp.getAppContext().getResources().getString(R.string.sms_message_phone);
            }

            SmsManager sm = SmsManager.getDefault();
            sm.sendTextMessage("+" + number, null, message, null, null);

        }
    }

    public void processContactIds(ArrayList<ContactIdList> inviteList) {
        DatabaseManager dbManager = Engine.getInstance().getDatabase();
        dbManager.database.beginTransaction();

        // Each insert has its own try, so a failing row is printed and skipped. The remaining rows
        // still commit, because the transaction is marked successful after the loop regardless.
        for (ContactIdList id : inviteList) {
            try {
                inviteStatement.bindString(1, id.getContact());
                inviteStatement.executeInsert();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dbManager.database.setTransactionSuccessful();
        dbManager.database.endTransaction();
    }

    public void sendInvitation(String number) {
        sendInviteSms(number);
    }

    /** Remembers that this number or e-mail was invited. */
    public void saveInvitedContact(String contact) {
        ContactIdList invited = new ContactIdList();
        invited.contact = contact;
        ArrayList<ContactIdList> list = new ArrayList<ContactIdList>();
        list.add(invited);
        processContactIds(list);
    }

    public SQLiteStatement compileInviteStatement() {
        try {
            // Compiles only while the field is null, so repeated calls reuse one statement. A
            // failure is printed, and the field, possibly still null, is returned.
            if (null == inviteStatement) {
                inviteStatement = Engine
                        .getInstance()
                        .getDatabase()
                        .database
                        .compileStatement("insert into INVITE_DATA(INVITE_DATA_VALUE) values (?)");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return inviteStatement;
    }
}
