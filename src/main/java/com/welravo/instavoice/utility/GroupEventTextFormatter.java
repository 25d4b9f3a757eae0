/*
 * Turns a JSON group event message into display text, such as a "created", "joined", "deleted" or
 * "left" notice, using Android string resources. getMessageText parses the JSON into the instance
 * field message and sets isSelf, and every private builder and name resolver reads those two
 * fields. The public methods must therefore run first, and each call overwrites the state left by
 * the previous one. Names are resolved from the user's profile display name when one exists, and
 * otherwise from the raw name or contact, normalized as a phone number. If anything throws during
 * the resource-based path, the catch block rebuilds the same kinds of text with hard-coded English
 * strings.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.GroupEventMessage;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class GroupEventTextFormatter {
	/**
	 * One mapper is shared by all instances, and the static block configures it once to ignore
	 * JSON fields that GroupEventMessage does not declare.
	 */
	private static ObjectMapper mapper = new ObjectMapper();
	private GroupEventMessage message = null ;
	static {
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}
    /**
     * This is true when the event's owner user id equals the caller's userId, which selects the
     * first-person wording for create events.
     */
    boolean isSelf = false;

    /**
     * Used for create events whose targetContact is empty, so no member count is shown.
     */
    private String buildOldCreateText(Context context, String userId){
        String targetName = "";
        if(isSelf){
            targetName = context.getResources().getString(R.string.group_create_self_old);
        }else{
            String ownerName = resolveTargetName(message.getOwnerName(),message.getOwnerContact(),message.getOwnerUserId());
            targetName = context.getResources().getString(R.string.group_create_other_old,ownerName);
        }
        return targetName;
    }

    /**
     * For create events, targetContact carries the member count as a string, and it is passed as a
     * format argument to the string resource.
     */
    private String buildCreateText(Context context, String userId, String memberCounts){
        String targetName = "";
        if(isSelf){
            targetName = context.getResources().getString(R.string.group_create_self,memberCounts);
        }else{
            String ownerName = resolveTargetName(message.getOwnerName(),message.getOwnerContact(),message.getOwnerUserId());
            targetName = context.getResources().getString(R.string.group_create_other,ownerName,memberCounts);
        }
        return targetName;
    }

    /**
     * This overload looks up the profile by the message's target user id, so message must already
     * be parsed.
     */
    private String resolveTargetName(String targetName, String contact){
        return resolveTargetName(targetName, contact, message.getTargetUserId());
    }

    /**
     * Resolution order: the profile display name for ivUserId if it is non-empty; otherwise the
     * given name, or the contact when the name is empty, passed through
     * AppUtils.normalizePhoneNumber.
     */
    private String resolveTargetName(String targetName, String contact, String ivUserId){
        ProfileBean contactDetail = Engine.getInstance().getNetworkState().getProfileByIvUserId(
                ivUserId);
        if(contactDetail!=null && !TextUtils.isEmpty(contactDetail.dispName)){
            targetName = contactDetail.dispName;
        }else{
            if(TextUtils.isEmpty(targetName)){
                targetName = contact;
            }
            targetName = AppUtils.normalizePhoneNumber(targetName);
        }
        return targetName;
    }

    /**
     * If the resolved name is digits only once a leading "+" is dropped (for example "+15551234"
     * is checked as "15551234"), the target's profile is checked again, and otherwise the number
     * is formatted with AppUtils.formatPhoneNumberAs.
     */
    private String resolveTargetDisplayName(String targetName, String contact, Context context){

        targetName = resolveTargetName(targetName, contact);
        String targetNameTemp = targetName;
        if(targetName.startsWith("+")){
            targetNameTemp = targetNameTemp.substring(1,targetNameTemp.length());
        }
        boolean isNumber = TextUtils.isDigitsOnly(targetNameTemp);
        if(isNumber){
            // check internal contact list for contact name
            ProfileBean contactDetail = Engine.getInstance().getNetworkState().getProfileByIvUserId(
                    message.getTargetUserId());
            if(contactDetail != null && !TextUtils.isEmpty(contactDetail.dispName)){
                targetName = contactDetail.dispName;
            }else{
                // format number
                targetName = AppUtils.formatPhoneNumberAs(
                        context, contact, targetName);
            }
        }
        return targetName;

    }

    public String formatGroupEvent(String jsonMessage, Context context, String userId){
        return getMessageText(jsonMessage, context, userId);
    }

    public String getMessageText(String jsonMessage, Context context, String userId){
        // when no text can be built, the raw message content is returned
        String msgContent = jsonMessage ;
        try {
            // The parsed event is stored in the instance field, where the builder and resolver
            // methods read it.
            message = mapper.readValue(jsonMessage, GroupEventMessage.class);

            // Jackson returns null when the input is the JSON literal null.
            if(message == null){
                return null;
            }

            if(message.getOwnerUserId().equals(userId)){
                isSelf = true;
            }else{
                isSelf = false;
            }

            // An empty member count marks the older create message format, which is handled by
            // buildOldCreateText.
            if("create".equals(message.getEventType())){
                String memberCounts = message.getTargetContact();
                if(!TextUtils.isEmpty(memberCounts)){
                    msgContent = buildCreateText(context, userId, memberCounts);
                }else{
                    msgContent = buildOldCreateText(context, userId);
                }
            }else{
                // For non-create events, the target's display name is resolved once and then used
                // by whichever event string is chosen below.
                String targetName = resolveTargetDisplayName(message.getTargetName(), message.getTargetContact(), context);
                if("joined".equals(message.getEventType())){
                    msgContent = context.getResources().getString(R.string.group_joined,targetName);
                }else if("deleted".equals(message.getEventType())){
                    msgContent = context.getResources().getString(R.string.group_deleted,targetName);
                }else if("left".equals(message.getEventType())){
                    msgContent = context.getResources().getString(R.string.group_left,targetName);
                }else{
                    // Unrecognized event types produce an empty string rather than the raw JSON.
                    msgContent = "";
                }
            }

        } catch (Exception e) {
            // msgContent still holds the raw JSON here if the failure happened before any text was
            // assigned.
            if(Engine.logEnabled){
                Engine.getInstance().getLogger().e("getMessageText:: msgContent:: " + msgContent + " JsonParseException: " + e);
            }
            // The fallback mirrors the branches above, but uses fixed English sentences instead of
            // string resources.
            if(message != null) {
                if("create".equals(message.getEventType())){
                    String memberCounts = message.getTargetContact();

                    if(!TextUtils.isEmpty(memberCounts)){
                        if(isSelf){
                            msgContent = "You have created the group with " + memberCounts + " members";
                        }else{
                            String targetDisplayName = resolveTargetName(message.getOwnerName(), message.getOwnerContact(), message.getOwnerUserId());
                            msgContent = targetDisplayName + " has created the group with " + memberCounts + " members";
                        }
                    }else{
                        if(isSelf){
                            msgContent = "You have created the group.";
                        }else{
                            String targetDisplayName = resolveTargetName(message.getOwnerName(),message.getOwnerContact(),message.getOwnerUserId());
                            msgContent = targetDisplayName + " has created the group.";
                        }
                    }
                }else{
                    String targetName;
                    try {
                        // If resolving the display name fails again, the method gives up and
                        // returns msgContent as it stands.
                        targetName = resolveTargetDisplayName(message.getTargetName(), message.getTargetContact(), context);
                    } catch (Exception ex) {
                        return msgContent;
                    }

                    // An unrecognized event type leaves msgContent unchanged, so the raw JSON is
                    // returned.
                    if("joined".equals(message.getEventType())){
                        msgContent = targetName + " has been added to this group.";
                    }else if("deleted".equals(message.getEventType())){
                        msgContent = targetName + " has been deleted from group.";
                    }else if("left".equals(message.getEventType())){
                        msgContent = targetName +  " has left the group.";
                    }
                }
            }
        }

        return msgContent;
    }
	

}
