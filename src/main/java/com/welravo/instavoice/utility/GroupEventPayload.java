/*
 * Builds a group event message from the owner and group details given to the constructor and
 * serializes it to JSON with Jackson. setTarget adds the target user's id, name and contact to the
 * same message object, so it must be called before toJson for those fields to be included. toJson
 * can be called repeatedly and reflects the message's current state each time.
 */
package com.welravo.instavoice.utility;

import com.welravo.instavoice.reqbean.GroupEventMessage;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

public class GroupEventPayload {

    String eventType = null;

    GroupEventMessage message = null ;

    public GroupEventPayload(String eventType, String ownerUserId, String ownerName, String ownerContact, String groupName, long groupCreatedTime){
        this.eventType = eventType;
        message = new GroupEventMessage();
        message.setEventType(eventType);
        message.setOwnerUserId(ownerUserId);
        message.setOwnerName(ownerName);
        message.setOwnerContact(ownerContact);
        message.setGroupName(groupName);
        message.setGroupCreatedTime(groupCreatedTime);
    }

    public String toJson(){
        ObjectMapper mapper = new ObjectMapper();
        // Null properties are left out, so target fields that setTarget never filled do not appear
        // in the JSON.
        mapper.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES,
                false);
        String jsonText = null;
        try {
            jsonText = mapper.writeValueAsString(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is null when serialization threw, because the exception is only printed.
        return jsonText;
    }

    public void setTarget(String userId, String targetName, String targetContact){
        message.setTargetUserId(userId);
        message.setTargetName(targetName);
        message.setTargetContact(targetContact);
    }
}
