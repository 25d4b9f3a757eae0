/*
 * Stores and reads per-country state records in the engine's states table. insertStates turns
 * StatesBean objects into ContentValues and bulk-inserts them; getStates queries the rows for one
 * country code and turns the cursor back into beans. Both directions use the same three column
 * names, state_id, state_nm and country_code, so a renamed column must change in both converters.
 * The single instance is created lazily and dropped by resetInstance.
 */
package com.welravo.instavoice.utility;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.StatesBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.database.TableName;

import java.util.ArrayList;

public class StatesManager {
    private static StatesManager instance = null;

    private StatesManager() {
    }

    public static StatesManager getInstance() {
        if (instance == null) {
            instance = new StatesManager();
        }
        return instance;
    }

    /**
     * Returns null for a null or closed cursor, and an empty list when the cursor has no rows,
     * since isAfterLast is true right after moveToFirst. The cursor is closed here once read, so
     * callers must not reuse it.
     */
    private ArrayList<StatesBean> convertCursorToStates(Cursor cursor) {
        ArrayList<StatesBean> states = null;
        if (cursor != null && !cursor.isClosed()) {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().info("convertCountryCursorToBean() : converting cursor to Carrier bean");
            }
            states = new ArrayList<StatesBean>();
            StatesBean stateBean;
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                stateBean = new StatesBean();
                stateBean.setStateId(cursor.getString(cursor.getColumnIndex("state_id")));
                stateBean.setStateName(cursor.getString(cursor.getColumnIndex("state_nm")));
                stateBean.setCountryCode(cursor.getString(cursor.getColumnIndex("country_code")));
                states.add(stateBean);
                cursor.moveToNext();
            }
            if (cursor != null) {
                cursor.close();
            }
        } else {
            if (Engine.debugLog) {
                WelravoApp.getAppHelper().info("convertCountryCursorToBean() : Noting to convert");
            }
        }
        return states;
    }

    public static void resetInstance() {
        instance = null;
    }

    private ContentValues[] convertStatesToContentValues(ArrayList<StatesBean> states) {
        ContentValues[] statesArr = null;
        // A null or empty list yields null, which makes insertStates skip the database call.
        if (states != null && states.size() > 0) {
            statesArr = new ContentValues[states.size()];
            int size = states.size();
            for (int i = 0; i < size; i++) {
                ContentValues cv = new ContentValues();
                cv.put("state_id", states.get(i).getStateId());
                cv.put("state_nm", states.get(i).getStateName());
                cv.put("country_code", states.get(i).getCountryCode());
                statesArr[i] = cv;
            }
        }
        return statesArr;
    }


    /**
     * Returns whatever bulkInsert returns, or 0 when there is nothing to insert or the insert
     * throws, since the exception is only printed and logged.
     */
    public int insertStates(ArrayList<StatesBean> states) {
        int statesId = 0;
        ContentValues[] cv = convertStatesToContentValues(states);
        if (cv != null) {
            try {
                statesId = Engine.getInstance().getDatabase().bulkInsert(TableName.StatesTable, cv);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().warn("inserStates() : caught exception" + ex);
                }
            }
        }
        return statesId;
    }


    public ArrayList<BaseBean> getStates(String code) {
        Cursor cursor = null;
        ArrayList<BaseBean> states = null;
        // An empty or null code returns null without touching the database.
        if (!TextUtils.isEmpty(code)) {
            try {
                // sqlEscapeString wraps the code in single quotes and doubles any embedded quote,
                // so IN becomes 'IN' and the value is matched as a literal.
                cursor = Engine.getInstance().getDatabase().query(TableName.StatesTable, null,
                        "country_code = " + DatabaseUtils.sqlEscapeString(code), null, null, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().warn("getStateList() : caught exception" + ex);
                }
            }
            // A failed query leaves cursor null, so the method then returns null rather than an
            // empty list.
            if (cursor != null) {
                states = new ArrayList<BaseBean>(convertCursorToStates(cursor));
            }
        }

        return states;
    }

}
