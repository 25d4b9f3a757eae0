/*
 * Decides from a stored JSON quota whether a message may go to a given phone. With no stored
 * quota, or when the JSON can't be read, the result is QUOTA_AVAILABLE, and a limit below 1 means
 * QUOTA_NONE. Otherwise the matching user's "bal" decides the result, and a phone not found in the
 * list counts as available.
 */
package com.welravo.instavoice.utility;

import android.text.TextUtils;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserBalanceChecker {

    public static final int QUOTA_AVAILABLE = 0;
    /** No quota at all: the total quota is used up. */
    public static final int QUOTA_NONE = 1;
    /** This receiver's balance is used up. */
    public static final int QUOTA_EXHAUSTED = 2;

    public static int checkUserLimit(String phone) {
            AppConfig fe = Engine.getInstance().getFrontEnd();
            String queueLimitJson = fe.getJsonQuotaStr();
            if(TextUtils.isEmpty(queueLimitJson)){
                return QUOTA_AVAILABLE;
            }
            try {
                JSONObject node = new JSONObject(queueLimitJson);

                // A missing or non-numeric "limit" or "users" throws JSONException and ends up as
                // QUOTA_AVAILABLE below.
                int limit = node.getInt("limit");
                if(limit < 1 ) {
                    return QUOTA_NONE;
                }else {
                    JSONObject user = findUserByPhone(phone, node.getJSONArray("users"));
                    // With {"limit":3,"users":[{"phone":"x","bal":0}]}, phone "x" gives
                    // QUOTA_EXHAUSTED and any other phone gives QUOTA_AVAILABLE, because the limit
                    // is at least 1 here.
                    if((user!=null && user.getInt("bal")>0) || (user==null && limit>0)) {
                        return QUOTA_AVAILABLE;
                    }else{
                        return QUOTA_EXHAUSTED;
                    }
                }


            } catch (JSONException e) {
               e.printStackTrace();
            }

        return QUOTA_AVAILABLE;
    }

    /**
     * Returns the first entry whose "phone" equals the argument exactly, skipping entries that are
     * not objects or have no phone. The result is null when the phone is null, the list is null or
     * empty, or nothing matches.
     */
    public static JSONObject findUserByPhone(String phone, JSONArray users) {
        if (phone != null && users != null && users.length() != 0) {
            for (int i = 0, count = users.length(); i < count; i++) {
                try {
                    JSONObject jsonObject = users.getJSONObject(i);
                    if (phone.equals(jsonObject.getString("phone"))) {
                        return jsonObject;
                    }

                } catch (JSONException e) {
                }

            }
        }

        return null;
    }


}
