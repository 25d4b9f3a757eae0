/*
 * Maps between request tag strings and numeric request codes in both directions: a static HashMap
 * from tag to code, filled once when the class loads, and a switch in nameForCode from code to
 * tag. Some tags are put more than once, and a HashMap keeps only the last value, so the map holds
 * one code per tag while the switch accepts every code of that tag. The two directions don't cover
 * the same codes: 147, 140 and 138 have tags in the switch but no entry in the map.
 */
package com.welravo.instavoice.network;

import java.util.HashMap;

public class RequestCodes
{
    /**
     * Filled in the static block below; get for a tag that was never put returns null, and
     * unboxing that into an int throws a NullPointerException.
     */
    public static HashMap<String, Integer> codeByName;

    /**
     * Runs once, when the class is first loaded, so the map is complete before any caller can read
     * it.
     */
    static
    {

        codeByName = new HashMap<String, Integer>();

        // Codes 0, 1 and 2 match cases 0, 1 and 2 of nameForCode, so these tags map to a code and
        // back to the same tag.
        codeByName.put("reg_user", 0);

        codeByName.put("verify_user", 1);

        codeByName.put("set_device_info", 18);

        codeByName.put("send_voice", 3);

        codeByName.put("send_text", 4);

        codeByName.put("send_image", 126);

        // The put two lines down overwrites this one, so after the block runs fetch_msgs maps to
        // 5, not 115.
        codeByName.put("fetch_msgs", 115);

        codeByName.put("fetch_msgs", 5);

        codeByName.put("enquire_phones_ex", 7);

        // The next put replaces this one, leaving update_profile_info at 8.
        codeByName.put("update_profile_info", 79);

        codeByName.put("update_profile_info", 8);

        codeByName.put("upload_pic", 9);

        codeByName.put("States", 10);

        codeByName.put("list_countries", 11);

        codeByName.put("fetch_contacts", 12);

        codeByName.put("update_contacts", 13);

        codeByName.put("sign_in", 2);

        codeByName.put("join_user", 150);

        // The next put replaces this one, so generate_pwd ends at 146; in this pair the later code
        // is the larger one, unlike the fetch_msgs pair.
        codeByName.put("generate_pwd", 14);

        codeByName.put("generate_pwd", 146);

        codeByName.put("generate_veri_code", 15);

        // The next put wins, so read_msgs maps to 16.
        codeByName.put("read_msgs", 73);

        codeByName.put("read_msgs", 16);

        codeByName.put("sign_out", 17);

        codeByName.put("fetch_system_info", 19);

        codeByName.put("verify_pwd", 20);

        codeByName.put("disconnect", 21);

        codeByName.put("post_on_wall", 22);

        codeByName.put("get_profile_info", 23);

        codeByName.put("delete_msg", 24);

        codeByName.put("update_profile_pic", 25);

        codeByName.put("celebrity_list", 26);

        codeByName.put("follow_unfollow", 27);

        codeByName.put("subscribe", 28);

        codeByName.put("fetch_following", 29);

        codeByName.put("fetch_iv_user_vobolos", 30);

        codeByName.put("forward_msg", 58);

        codeByName.put("msg_activity", 60);

        // fetch_settings is put three times, with 59, 139 and then 122, and only the last put
        // stays, so a lookup gives 122.
        codeByName.put("fetch_settings", 59);

        codeByName.put("fetch_settings", 139);

        codeByName.put("fetch_settings", 122);

        codeByName.put("update_settings", 61);

        codeByName.put("block_unblock_users", 63);

        codeByName.put("fetch_friends", 57);

        codeByName.put("list_states", 68);

        codeByName.put("fetch_msg_activities", 69);

        codeByName.put("fetch_blocked_users", 95);

        // Of the three puts, 98, 163 and 116, only the last stays, so enquire_iv_users maps to
        // 116.
        codeByName.put("enquire_iv_users", 98);

        codeByName.put("enquire_iv_users", 163);

        codeByName.put("enquire_iv_users", 116);
        
        codeByName.put("create_group", 124);
        
        codeByName.put("update_group", 125);
        
        codeByName.put("fetch_group_info", 130);
        
        codeByName.put("fetch_group_updates", 131);
        
        codeByName.put("fetch_vobolos", 141);
        
        codeByName.put("manage_user_contact", 143);
        
        codeByName.put("fetch_user_contacts", 144);
        
        codeByName.put("send_mc", 153);
        
        codeByName.put("iv_install_update", 154);
        
        codeByName.put("fetch_purchase_products", 160);
        
        codeByName.put("purchase_credits", 161);
        
        codeByName.put("fetch_purchase_history", 162);
        
        codeByName.put("voicemail_setting", 165);
        
        codeByName.put("voip_call_log", 164);
        
        codeByName.put("trans_msg", 166);
        
        codeByName.put("trans_msg_rate", 168);
    }

    /**
     * Returns 'tag' for the given request Code.
     */
    public static String nameForCode(int code)
    {
        // Stays null for any code without a case, such as 6, 31 or any negative code, and that
        // null is what the method returns.
        String name = null;
        // Several codes share one tag: fetch_msgs for 5 and 115, update_profile_info for 8 and 79,
        // generate_pwd for 14 and 146, read_msgs for 16 and 73, fetch_settings for 59, 122 and
        // 139, and enquire_iv_users for 98, 116 and 163.
        switch (code)
        {
        case 0:
            name = "reg_user";
            break;

        case 1:
            name = "verify_user";
            break;

        case 2:
            name = "sign_in";
            break;

        case 3:
            name = "send_voice";
            break;

        case 4:
            name = "send_text";
            break;

        case 5:
            name = "fetch_msgs";
            break;

        case 7:
            name = "enquire_phones_ex";
            break;

        case 8:
            name = "update_profile_info";
            break;

        case 9:
            name = "upload_pic";
            break;

        case 10:
            name = "States";
            break;

        case 11:
            name = "list_countries";
            break;

        case 12:
            name = "fetch_contacts";
            break;

        case 13:
            name = "update_contacts";
            break;

        case 14:
            name = "generate_pwd";
            break;

        case 15:
            name = "generate_veri_code";
            break;

        case 16:
            name = "read_msgs";
            break;

        case 17:
            name = "sign_out";
            break;

        case 18:
            name = "set_device_info";
            break;

        case 19:
            name = "fetch_system_info";
            break;

        case 20:
            name = "verify_pwd";
            break;

        case 21:
            name = "disconnect";
            break;

        case 22:
            name = "post_on_wall";
            break;

        case 23:
            name = "get_profile_info";
            break;

        case 24:
            name = "delete_msg";
            break;

        case 25:
            name = "update_profile_pic";
            break;

        case 26:
            name = "celebrity_list";
            break;

        case 27:
            name = "follow_unfollow";
            break;

        case 28:
            name = "subscribe";
            break;

        case 29:
            name = "fetch_following";
            break;

        case 30:
            name = "fetch_iv_user_vobolos";
            break;

        case 57:
            name = "fetch_friends";
            break;

        case 58:
            name = "forward_msg";
            break;

        case 59:
            name = "fetch_settings";
            break;

        case 60:
            name = "msg_activity";
            break;

        case 61:
            name = "update_settings";
            break;

        case 63:
            name = "block_unblock_users";
            break;

        case 68:
            name = "list_states";
            break;

        case 69:
            name = "fetch_msg_activities";
            break;

        case 95:
            name = "fetch_blocked_users";
            break;

        case 98:
            name = "enquire_iv_users";
            break;
            
        case 116:
            name = "enquire_iv_users";
            break;
        case 122:
            name = "fetch_settings";
            break;
        case 124:
            name = "create_group";
            break;
        
        case 125:
            name = "update_group";
            break;
            
        case 126:
            name = "send_image";
            break;
            
        case 130:
            name = "fetch_group_info";
            break;
            
        case 131:
            name = "fetch_group_updates";
            break;
            
        case 139:
            name = "fetch_settings";
            break;
        
        case 141:
            name = "fetch_vobolos";
            break;
            
        case 143:
            name = "manage_user_contact";
            break;
            
        case 144:
            name = "fetch_user_contacts";
            break;
        
        // 147 is the code AppStatusAsyncTask sends; its tag app_status appears only here, so
        // codeByName.get("app_status") returns null.
        case 147:
            name = "app_status";
            break;
            
        case 150:
            name = "join_user";
            break;

        case 153:
            name = "send_mc";
            break;
            
        case 154:
            name = "iv_install_update";
            break;
        
        case 160:
            name = "fetch_purchase_products";
            break;
            
        case 161:
            name = "purchase_credits";
            break;
            
        case 162:
            name = "fetch_purchase_history";
            break;
            
        case 163:
            name = "enquire_iv_users";
            break;
            
        case 164:
            name = "voip_call_log";
            break;
            
        case 165:
            name = "voicemail_setting";
            break;
            
        case 166:
            name = "trans_msg";
            break;
            
        case 168:
            name = "trans_msg_rate";
            break;
            
        // The map also has a put of 115 for fetch_msgs, but a later put overwrites it, so 115
        // gives fetch_msgs here while that name looks up 5.
        case 115:
            name = "fetch_msgs";
            break;
        
        case 79:
            name = "update_profile_info";
            break;
            
        case 146:
            name = "generate_pwd";
            break;
            
        // set_greetings, like list_carriers at 138, has a tag here but no entry in codeByName, so
        // looking its name up in the map gives null.
        case 140:
            name = "set_greetings";
            break;
        
        case 73:
            name = "read_msgs";
            break;
            
        case 138:
            name = "list_carriers";
            break;

        }

        return (name);
    }

}
