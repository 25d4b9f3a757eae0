/*
 * Turns a queued VoIP call record into a message. dispatchRequest acts only on request type 164.
 * For that type, buildMessage reads the VoipCallLog from the UiEvent and adds the front end's user
 * ids, a two-entry contact list from buildContacts and a JSON header from buildHeaderJson. The
 * finished bean goes to the message engine. The instance is created on the first getInstance call
 * and initialized with the application context.
 */
package com.welravo.instavoice.calllog;

import android.content.Context;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contacts.NetworkModel;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class VoipCallMessageHandler extends NetworkModel {

	private static VoipCallMessageHandler instance;

	private VoipCallMessageHandler(){
		this.initialize(WelravoApp.getAppContext());
	}
	@Override
	public boolean initialize(Context context) {
		return super.initialize(context);
	}

	@Override
	public boolean dispatchRequest(int requestType, UiEvent uiRequest) {
		switch(requestType){
		case 164:
			MessageBean msgObj = buildMessage(uiRequest);
			// Skipped when buildMessage returned null, which happens when the event or its data is
			// null.
			if(msgObj != null)
				Engine.getInstance().getMessageEngine().addMessage(msgObj);
			break;
		}
		// Returns false for every request type, including 164 after the message has been added.
		return false;
	}

	private MessageBean buildMessage(UiEvent uiRequest){
		MessageBean messageBean = null;
		if(uiRequest!= null && uiRequest.data != null){
			Date date = new Date();
			// data must be a VoipCallLog; any other type throws ClassCastException here.
			VoipCallLog voipCallLog = (VoipCallLog)uiRequest.data;
			String fromUserId = Engine.getInstance().getFrontEnd().getSenderIvId();
			String toUserId = Engine.getInstance().getFrontEnd().getReceiverIvId();
			messageBean =  new MessageBean();
			messageBean.setMessageFlow("r");
			messageBean.setMessageContentType("t");
			// The content stays empty; the call's details are carried by the fields below and by
			// the header JSON.
			messageBean.setMessageContent("");
			messageBean.setFromIVId(Engine.getInstance().getFrontEnd().getIvUserId());
			messageBean.setReceiverId(toUserId);
			messageBean.setCall_at(voipCallLog.getCallAt());
			messageBean.setDuration(voipCallLog.getDuration());
			messageBean.setQuality(voipCallLog.getQuality());
			// The call status fills both status and subtype, so a status value s is stored as
			// status s and subtype s under type "voip".
			messageBean.setStatus(voipCallLog.getStatus());
			messageBean.setMessageType("voip");
			messageBean.setMessageSubType(voipCallLog.getStatus());
			messageBean.setPn_delay(voipCallLog.getPnDelay());
			messageBean.setSip_delay(voipCallLog.getSipDelay());
			messageBean.setMessageGuid(voipCallLog.getMessageGuid());
			// contactIds is assigned before getContactIdsJson is called on the same bean.
			// contactIdsList then refers to that same list object, not a copy.
			messageBean.contactIds =buildContacts(voipCallLog);
			messageBean.setConatcts(messageBean.getContactIdsJson());
			messageBean.contactIdsList = messageBean.contactIds;
			messageBean.setMessageHeader(buildHeaderJson(voipCallLog).toString());
			messageBean.setFrom_phone(voipCallLog.getFromPhone());
			messageBean.setFromPhoneNumberNew(AppUtils.formatPhoneNumberAs(WelravoApp.getAppContext(),voipCallLog.getFromPhone(), voipCallLog.getFromPhone()));
			messageBean.setMessageState(1);
			// The message date is the moment this bean is built, not callAt, which is stored
			// separately.
			messageBean.setMessageDate(date.getTime());
			messageBean.setMessageReadCount(1);
			messageBean.readCount = 1;
		}
		return messageBean;
	}

	/**
	 * Builds two entries in fixed order, tel first and iv second. The first uses the caller's
	 * phone for both fields. The second uses the front end's receiver id as contact and the log's
	 * contactId as contact_id.
	 */
	private ArrayList<ContactIdList> buildContacts(VoipCallLog voipCallLog){
		ArrayList<ContactIdList> list = new ArrayList<ContactIdList>();
		ContactIdList fromContactId = new ContactIdList();
		fromContactId.setType("tel");
		fromContactId.setContact(voipCallLog.getFromPhone());
		fromContactId.setContact_id(voipCallLog.getFromPhone());
		ContactIdList toContactId = new ContactIdList();
		toContactId.setType("iv");
		toContactId.setContact(Engine.getInstance().getFrontEnd().getReceiverIvId());
		toContactId.setContact_id(voipCallLog.getContactId());
		list.add(fromContactId);
		list.add(toContactId);
		return list;
	}
	/**
	 * org.json drops a key whose value is null, so a null quality or status leaves that key out.
	 * On a JSONException the error is printed and the object built so far is returned.
	 */
	private JSONObject buildHeaderJson(VoipCallLog voipCallLog){
		JSONObject json = new JSONObject();
		try{
			json.put("quality", voipCallLog.getQuality());
			json.put("pn_delay", voipCallLog.getPnDelay());
			json.put("sip_delay", voipCallLog.getSipDelay());
			json.put("status", voipCallLog.getStatus());
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return json;


	}

	/**
	 * Created lazily on the first call; the private constructor runs initialize with the
	 * application context.
	 */
	public static VoipCallMessageHandler getInstance() {
		if (instance == null) {
			instance = new VoipCallMessageHandler();
		}
		return instance;
	}

}
