/*
 * Turns a voice reply from a wearable notification into an outgoing text message. On the
 * WEARABLE.ACTION_DEMAND action it reads the receiver id and type extras and the RemoteInput
 * result, builds a MessageBean and hands it to Engine.sendMessage.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.RemoteInput;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.Engine;

import java.util.Date;

public class WearableReplyReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("WEARABLE.ACTION_DEMAND")) {
			intent.getStringExtra("WEARABLE.EXTRA_MESSAGE");
			String receiverId = intent.getStringExtra("RECEIVER_ID");
			String receiverType = intent.getStringExtra("RECEIVER_TYPE");
			// The spoken reply comes from the RemoteInput results bundle under
			// WEARABLE.EXTRA_VOICE_REPLY, not from a plain extra.
			Bundle results = RemoteInput.getResultsFromIntent(intent);
			CharSequence reply = results
					.getCharSequence("WEARABLE.EXTRA_VOICE_REPLY");
			FileLogger logger = Engine.getInstance().getLogger();
			if (Engine.debugLog) {
				logger.logDebug("Wearable reply id " + receiverId);
				logger.logDebug("Wearable reply type " + receiverType);
				logger.logDebug("Wearable reply msg " + reply);
			}

			MessageBean mbean = buildMessageBean(receiverId, receiverType,
					reply.toString());
			Engine e = Engine.getInstance();
			// Sending is skipped when no Engine instance exists.
			if (e != null) {
				e.sendMessage(mbean);
			}
		}
	}

	/**
	 * Fills a bean with fixed flow, content-type and type codes, state 1 and the current time,
	 * plus the given receiver and text.
	 */
	private MessageBean buildMessageBean(String receiverId,
			String receiverType, String messageContent) {
		Date now = new Date();
		MessageBean bean = new MessageBean();
		bean.setMessageFlow("s");
		bean.setMessageContentType("t");
		bean.setMessageType("iv");
		bean.setMessageContent(messageContent);
		bean.setMessageState(1);
		bean.setMessageDate(now.getTime());
		bean.setReceiverId(receiverId);
		bean.setReceiverType(receiverType);
		return bean;
	}

}
