/*
 * Builds the ticker line for a notification covering a batch of messages. getTickerText scans the
 * list once, counting each message whose flow is not "s" and collecting the distinct normalized
 * content types and sender ids. It then picks one resource string by sender count, message count
 * and type count, and the private builders supply type-specific strings when there is one type.
 * The result is null when nothing was counted or the type is none of t, a, vsms, mc or i.
 */
package com.welravo.instavoice.utility;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ReceiverBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.reqbean.ContactIdList;
import com.welravo.instavoice.respbeans.MsgsRes;

import java.util.ArrayList;
import java.util.HashSet;

public class TickerTextBuilder {
	
	private ArrayList<MsgsRes> messages = null;
	private Context			   context = null;
	
	/**
	 * getTickerText reads this list and rewrites group event messages in it in place.
	 */
	public TickerTextBuilder(ArrayList<MsgsRes> msgs, Context context) {
		messages = msgs;
		this.context = context;
	}
	
	/**
	 * Covers one sender with several messages of one type. The vsms and mc strings take the count
	 * before the name; the others take the name first.
	 */
	private String buildSingleUserCountTicker(int count, MsgsRes msg, String nm) {
		String retStr = null;

		String type = MessageUtils.normalizeContentType(msg.getType(),
				msg.getMsg_content_type());
		if ("t".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_txt_msg_ticker,
							nm, count);
		} else if ("a".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_audio_msg_ticker,
							nm, count);
		} else if ("vsms".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_vsms_msg_ticker,
							count, nm);
		} else if ("mc".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_mc_msg_ticker,
							count, nm);
		} else if ("i".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_image_msg_ticker,
							nm, count);
		}
		return retStr;
	}

	/**
	 * Covers several senders with one type; each string gets the message count, then the sender
	 * count.
	 */
	private String buildMultiUserCountTicker(final MsgsRes msg,
			int msgCount, int senderCount) {
		String retStr = null;
		String type = MessageUtils.normalizeContentType(msg.getType(),
				msg.getMsg_content_type());

		if ("t".equals(type)) {
			retStr = context.getResources().getString(
					R.string.notification_multi_user_single_type_txt_msg_ticker,
					msgCount, senderCount);
		} else if ("a".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_multi_user_single_type_audio_msg_ticker,
							msgCount, senderCount);
		} else if ("vsms".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_multi_user_single_type_vsms_msg_ticker,
							msgCount, senderCount);
		} else if ("mc".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_multi_user_single_type_mc_msg_ticker,
							msgCount, senderCount);
		} else if ("i".equals(type)) {
			retStr = context
					.getResources()
					.getString(
							R.string.notification_multi_user_single_type_image_msg_ticker,
							msgCount, senderCount);
		}
		return retStr;
	}

	/**
	 * Covers one sender and one message; only text messages put their content into the ticker.
	 */
	private String buildSingleUserTicker(final MsgsRes msg, final ReceiverBean bean, String nm) {
		String tickerText = null;
		String type = MessageUtils.normalizeContentType(msg.getType(),
				msg.getMsg_content_type());
		if ("t".equals(type)) {
			String subtype = msg.msg_subtype;
			String smsContent = null;
			// Location subtypes show a fixed localized string instead of the content; a location
			// subtype that is neither loc_res nor loc_share leaves smsContent null.
			if (Engine.getInstance().getAppState().isLocationSubtype(subtype)) {
				if (subtype.equals("loc_res")) {
					smsContent = WelravoApp.getAppContext().getString(R.string.loc_response);
				} else if(subtype.equals("loc_share")) {
					smsContent = WelravoApp.getAppContext().getString(R.string.loc_shared);
				}
			} else {
				smsContent = msg.getMsg_content();
			}
			tickerText = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_single_txt_msg_ticker,
							nm, smsContent);
		} else if ("a".equals(type)) {
			tickerText = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_single_audio_msg_ticker,
							nm);
		} else if ("vsms".equals(type)) {
			tickerText = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_single_vsms_msg_ticker,
							nm);
		} else if ("mc".equals(type)) {
			// A missed call with subtype "ring" gets its own wording.
			if("ring".equals(msg.msg_subtype))
			    tickerText = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_single_ring_mc_msg_ticker,
							nm);
			else
				tickerText = context
						.getResources()
						.getString(
								R.string.notification_single_user_single_type_single_mc_msg_ticker,
								nm);
		} else if ("i".equals(type)) {
			tickerText = context
					.getResources()
					.getString(
							R.string.notification_single_user_single_type_single_image_msg_ticker,
							nm);
		}
		return tickerText;
	}
	
	public String getTickerText() {
		
		// Holds the distinct normalized content types; its size decides single-type versus
		// multi-type wording.
		HashSet msgTypeTypes = new HashSet();
		// Holds the distinct sender ids; its size picks single-user versus multi-user wording.
		HashSet msgSenders = new HashSet();
		int count = 0;
		ReceiverBean bean = null;
		MsgsRes firstCounted = null;
		GroupEventTextFormatter geFormatter = new GroupEventTextFormatter();
		for (final MsgsRes msg : messages) {
			
			// Messages with flow "s" are skipped entirely and add no type, sender or count.
			if (!msg.getMsg_flow().equals("s")) {
				if (Engine.debugLog) {
					Engine.getInstance().getLogger().d("getTickerText() :: msg Id "+msg.getMsg_id() + "  msg content :: "+msg.getMsg_content());
				}
				String type = MessageUtils.normalizeContentType(msg.getType(), msg.getMsg_content_type());
				msgTypeTypes.add(type);			
				// After the loop, bean belongs to the last counted message; with one sender, its
				// receiver id equals the first message's.
				bean = Engine.getInstance().getAppState().buildReceiverBean(msg.getContact_ids(), msg.getType());
				msgSenders.add(bean.getReceiverId());

				if("group_event".equals(msg.msg_subtype)) {
					// Assigns to the field of the message object held in the list, so the
					// rewritten text stays on that object.
					msg.msg_content = geFormatter.getMessageText(msg.msg_content, context, String.valueOf(Engine.getInstance().getFrontEnd().getUserId()));
				}
				if (firstCounted == null) {
					firstCounted = msg;
				}
				count++;
			}
		}
		ProfileBean profile = null;
		int senderCount = msgSenders.size();
		int typeCount = msgTypeTypes.size();
		String tickerText = null;
		// The first counted message supplies type and sender details.
		MsgsRes msg = firstCounted;
		String nm = null;
		// Example: three incoming messages from one sender typed t, t, a give count 3, senderCount
		// 1 and typeCount 2, so the single-user multi-type string is used with the name and 3.
		if (count != 0 && senderCount != 0) {
			if(senderCount==1) {
				// The profile's display name is tried first; the phone number, or else the first
				// sender contact id, is also passed to AppUtils.resolveContactName, which produces
				// the final name.
				profile = Engine.getInstance().getNetworkState().getProfileByType(bean.getReceiverType(), bean.getReceiverId());
				nm = profile!=null ? profile.getDispName():null;
				String senderFullName = msg.getFrom_phone_num();
				ArrayList<ContactIdList> contIDs = msg.getSender_contact_ids();
				if(TextUtils.isEmpty(senderFullName) && contIDs != null && contIDs.size() > 0)
					senderFullName = contIDs.get(0).getContact();
				nm = AppUtils.resolveContactName(nm, msg.getSender_id(), senderFullName, null);
				// count is at least 1 here, so exactly one of these two branches runs.
				if(count==1) {
					tickerText = buildSingleUserTicker(msg, bean, nm);
				}  
				if(count>1) {
					if(typeCount==1){
						tickerText = buildSingleUserCountTicker(count, msg, nm);
					}
					else
					tickerText =  context
							.getResources()
							.getString(
									R.string.notification_single_user_multi_type_multi_msg_ticker,
									nm, count);
				}				
			}
			else { // senderCount > 1
				// Example: two audio messages from two senders give buildMultiUserCountTicker(msg,
				// 2, 2).
				if(typeCount==1){
					tickerText = buildMultiUserCountTicker(msg, count, senderCount);
				}
				else 
					tickerText = context.getResources().getString(R.string.notification_multi_user_multi_type_multi_msg_ticker, count, senderCount);
			}
		}
		return tickerText;
	}
}
