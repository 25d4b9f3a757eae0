/*
 * Recomputes the formatted phone number for every contact row. It reads all ids and raw number
 * values from the contact table into a map. It then writes the formatted form of each value back
 * in one transaction, using a single compiled UPDATE statement, and sets a flag on the engine. If
 * the database is not open it only logs.
 */
package com.welravo.instavoice.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.DatabaseManager;
import com.welravo.instavoice.database.TableName;
import com.welravo.instavoice.utility.AppUtils;

import java.util.HashMap;

public class UpdateFormattedNumberService extends IntentService {

    protected FileLogger logger = null;

    public UpdateFormattedNumberService() {

        super("UpdateFormattedNumberService");
        logger = new FileLogger();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Cursor cursor = null;
        SQLiteDatabase sqLiteDb = null;
        sqLiteDb = DatabaseManager.getInstance().database;
        if (sqLiteDb != null) {
            // Reading everything first closes the cursor before any writes begin, so the update
            // loop does not iterate a cursor over the table it is changing.
            HashMap<Long, String> data = new HashMap<Long, String>();
            try {
                cursor = sqLiteDb.rawQuery("select _id , " +
                        "CONTACT_DATA_VALUE from ContactTable", null);
                while (cursor.moveToNext()) {
                    data.put(cursor.getLong(cursor.getColumnIndex("_id")), cursor.getString(cursor.getColumnIndex
                            ("CONTACT_DATA_VALUE")));
                }
            } catch (SQLException e) {
                if (Engine.debugLog)
                    logger.logError("UpdateFormattedNumberService : error in fetching data");
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            // An empty result skips the transaction and leaves sharedFlagD unchanged.
            if (data.size() > 0) {
                sqLiteDb.beginTransaction();
                // One compiled statement is rebound per row inside a single transaction, so N rows
                // are committed once, not N times.
                SQLiteStatement statement = sqLiteDb.compileStatement("UPDATE "+
                 TableName.ContactTable+ " SET FORMATTED_NUMBER=? WHERE _id=?");

                for(HashMap.Entry<Long, String> entry : data.entrySet()) {
                    // The raw value is passed as both of the value arguments to
                    // formatPhoneNumberAs.
                    statement.bindString(1, AppUtils.formatPhoneNumberAs(this, entry.getValue(), entry.getValue()));
                    statement.bindLong(2, entry.getKey());
                    statement.execute();
                }
                statement.close();
                sqLiteDb.setTransactionSuccessful();
                sqLiteDb.endTransaction();
                // Set only after the transaction has been marked successful and ended.
                Engine.getInstance().sharedFlagD = true;
            }
            if (Engine.debugLog)
                logger.logInfo("UpdateFormattedNumberService : completed updating formatted number");

        } else {
            if (Engine.debugLog)
                logger.logInfo("UpdateFormattedNumberService : sqLiteDb is null updating formatted number failed");
        }
    }
}
