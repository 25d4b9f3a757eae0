/*
 * A background task that copies contact names into the profile table and then marks contact sync
 * as complete on the front end. doInBackground casts its parameters to String[] and hands off to
 * runSync.
 */
package com.welravo.instavoice.contactsync;

import android.os.AsyncTask;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;

public class ProfileUpdateTask extends AsyncTask {

    /**
     * Sets each profile row's local_name to the contact_data_name of the contacttable row with the
     * same contact_id. Profiles without a matching contact get NULL from the subquery.
     */
    private final String localNameSql = "update profiletable set local_name = " +
            "(select contact_data_name from contacttable where profiletable.contact_id=contacttable.contact_id)";

    private void markSyncComplete() {
        if (!Engine.getInstance().syncContact())
        {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().log("startContactUpload() : contact could not be synched.");
        }
        // These three front-end flags grant sync permission and reset the first-time sync status
        // to 0.
        Engine.getInstance().getFrontEnd().setSelContactSyncPerm(true);
        Engine.getInstance().getFrontEnd().setContactSyncPermission(true);
        Engine.getInstance().getFrontEnd().setFirstTimeContactSyncStatus(0);
    }

    private void updateLocalNames() {
        Engine.getInstance().getDatabase().db.execSQL(localNameSql);
    }

    /**
     * Local names are refreshed before the sync is marked complete. The completion flags are set
     * even when syncContact reports failure.
     */
    protected String runSync(String... urls) {
        updateLocalNames();
        markSyncComplete();
        return null;
    }

    @Override
    protected Object doInBackground(Object[] paramVarArgs) {
        return runSync((String[]) paramVarArgs);
    }
}
