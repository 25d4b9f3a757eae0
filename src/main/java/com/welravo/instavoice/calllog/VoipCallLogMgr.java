/*
 * Static helpers for VoIP calls. sendVoipCallLog hands a call record to the Engine as request 164,
 * which is the type VoipCallMessageHandler.dispatchRequest turns into a stored message.
 * isCallBlocked checks a peer against the block list.
 */
package com.welravo.instavoice.calllog;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;

public class VoipCallLogMgr {

	public static void sendVoipCallLog( VoipCallLog voipCallLog){
		UiEvent uiEvent = new UiEvent();
		uiEvent.data = voipCallLog;
		Engine.getInstance().addEngineEvent(1, 164, uiEvent);
	}

	public static boolean isCallBlocked(String peerCallId){
		// A positive id, say 42, is checked against the block list as the string "42". Zero or
		// less falls back to checking peerCallId itself.
		long userId = Engine.getInstance().getNetworkState().getIvUserIdByDataValue(peerCallId);
		boolean isBlocked = false;
		if (userId > 0) {
			isBlocked = ChatTilesDataMgr.isBlockedUserId(String.valueOf(userId));
		}else{
			isBlocked  = ChatTilesDataMgr.isBlockedUserId(peerCallId);
		}
		if(Engine.debugLog)
			WelravoApp.getAppHelper().debug("VoipCallLogMgr : "+peerCallId+" isBlocked = "+isBlocked);
		return isBlocked;
	}
}
