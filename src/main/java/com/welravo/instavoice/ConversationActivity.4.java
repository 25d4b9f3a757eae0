package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.adapter.ConversationLongPressAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener,
		StatusListener, AudioPlaybackHost {
	public static String defaultLimit = "25";
	public static int maxLength = 300;
	public static boolean autoScrollEnabled = true;
	static int[] shareIconIds = new int[] {
			R.drawable.share_via_app,
			R.drawable.fb_share_disable,
			R.drawable.tw_share_disable,
			R.drawable.blog_disable};
	private static String collapseTag = "collapse";
	private static String expandTag = "expand";
	EmoticonManager attachmentHelper;
	Dialog dialog;
	private final int animDuration;
	Long lastMessageId;
	private int inputMode;
	private LinearLayout mainLayout;
	private ImageView smileyButton;
	private ImageView recordButton;
	private ListView messageList;
	public Handler uiHandler2;
	private ConversationListAdapter chatAdapter;
	private ConversationBean conversation;
	private ArrayList<BaseBean> messages;
	private MessageBean selectedMessage;
	private Handler scrollHandler;
	private int conversationType;
	private TabHost tabHost;
	private RelativeLayout emojiPanel;
	private int attachmentIndex;
	private boolean audioPlaying;
	private boolean audioPendingPlay;
	private int activeVoiceBarIndex;
	private TextView expandedTextView;
	private boolean expandedIsSender;
	private int expandedPosition;
	private int scrollPosition;

	/**
	 * List rows are recycled, so the child index is the adapter position minus the first visible
	 * position. Returns null when the row is scrolled off screen.
	 */
	private TextView findMissedCallView(int index, boolean isSender) {
		int first = messageList.getFirstVisiblePosition();
		View cView = messageList.getChildAt(index - first);
		return cView != null
				? isSender ? (TextView) cView.findViewById(R.id.conv_sender_missCallList)
				: (TextView) cView.findViewById(R.id.conversation_RTmissedCallList) : null;
	}

	/**
	 * Returns null when the app state gives no request header, and also for conversation types 4,
	 * 31, 28 and 3, which never get a location request.
	 */
	private MessageBean buildLocationRequest(int mode, String dispName, int senderConvType) {
		MessageBean messageBean = null;
		String locReqN = Engine.getInstance().getAppState().buildRequestHeader("loc_req", mode, senderConvType);
		if (locReqN != null) {
			Date dobj = new Date();
			messageBean = new MessageBean();
			messageBean.setDuration(0);
			messageBean.setMediaFormat("");
			messageBean.setMessageLocalPath("");
			messageBean.setMessageContent(getString(R.string.loc_request));
			messageBean.setAnnotation("");
			messageBean.setMessageSubType("loc_req");
			messageBean.setMessageContentType("t");
			messageBean.setMessageHeader(locReqN);
			messageBean.setMessageDate(dobj.getTime());
			messageBean.setMessageId(0L);
			messageBean.setMessageFlow("s");
			messageBean.setDownloadStatus(true);
			messageBean.setLocal(true);
			if (conversationType == 4
					|| conversationType == 31
					|| conversationType == 28
					|| conversationType == 3) {
				return null;
			} else {
				messageBean.setMessageType("iv");
				// A request addressed to the logged-in user becomes a "notes" message instead of
				// "iv".
				if (conversation.getReceiverId().equals(
						Engine.getInstance().getFrontEnd().getLoginId()))
					messageBean.setMessageType("notes");
				// State 1 marks the message as just created locally; showOptions opens no menu for
				// messages in this state.
				messageBean.setMessageState(1);
				messageBean.setReceiverId(conversation.getReceiverId());
				messageBean.setReceiverType(conversation.getReceiverType());

			}
		}
		return messageBean;
	}

	/**
	 * body must be non-null because it is trimmed. The message type depends on conversationType;
	 * for type 28 the receiver id itself is used as the type.
	 */
	private MessageBean buildOutgoingMessage(String body, boolean isPstnCall, String remoteParty) {
		Date dobj = new Date();
		MessageBean messageBean = new MessageBean();
		messageBean.setMessageFlow("s");
		messageBean.setMessageContentType("t");
		if (conversationType == 3) {
			messageBean.setMessageType("notes");
		} else if (conversationType == 4) {
			messageBean.setMessageType("vb");
		} else if (conversationType == 31) {
			messageBean.setFriendFBUserId(conversation.getFacebookId());
			// A Facebook conversation with no receiver id, or with id "0", has no IV account
			// behind it, so it is sent as "fb".
			if (TextUtils.isEmpty(conversation.getReceiverId())
					|| conversation.getReceiverId().equalsIgnoreCase("0")) {
				messageBean.setMessageType("fb");
			} else {
				messageBean.setMessageType("iv");
			}
		} else if (conversationType == 28) {
			messageBean.setMessageType(conversation.getReceiverId());
		} else {
			messageBean.setMessageType("iv");
			if (isPstnCall) {
				messageBean.setMessageSubType("ring");
				messageBean.setMessageType("mc");
			}
			// This runs after the PSTN branch, so a call to the user's own id still ends up as
			// "notes".
			if (conversation.getReceiverId().equals(
					Engine.getInstance().getFrontEnd().getLoginId()))
				messageBean.setMessageType("notes");
		}
		messageBean.setMessageContent(body.trim());
		messageBean.setMessageState(1);
		messageBean.setMessageDate(dobj.getTime());
		messageBean.setReceiverId(conversation.getReceiverId());
		messageBean.setReceiverType(conversation.getReceiverType());
		if (remoteParty != null) {
			messageBean.callToNum = remoteParty;
		}
		if (conversation.profileBean != null)
			messageBean.setMessageSenderId(conversation.profileBean.dispName);
		messageBean.setFromIVId(Engine.getInstance().getFrontEnd().getIvUserId());
		// Contact ids are only attached for PSTN calls, after the receiver fields above are set.
		if (isPstnCall) {
			messageBean.contactIds = AppUtils.getContactIdList(messageBean,true);
			messageBean.setConatcts(messageBean.getContactIdsJson());
		}
		return messageBean;
	}

	/**
	 * The storage path is only prefixed when fileName is non-empty and the AppUtils check passes.
	 * Otherwise the stored name comes back unchanged, which may be empty or null.
	 */
	private String loadProfilePicture(ProfileBean profileBean, ImageView profileImg) {
		String fileName = profileBean.getPicLoaclPath();
		String path = AppUtils.getStorageFolder(fileName);
		path = path + File.separator;
		if (!TextUtils.isEmpty(fileName) && AppUtils.deleteCachedFile(fileName)) {
			fileName = path + fileName;
			File imagePath = new File(fileName);
			if (imagePath.exists()) {
				try {
					Bitmap bitmap = AppUtils.loadBitmapFile(imagePath
							.getAbsolutePath());

					if (bitmap != null) {
						profileImg.setImageBitmap(bitmap);
						profileImg.setVisibility(View.VISIBLE);
					}
				} catch (OutOfMemoryError ex) {

				}
			}
		}
		return fileName;
	}

	private void updateTranscriptionIcon(int pos,MessageBean bean){
		AppCompatImageButton base = findTranscriptToggle(pos);
		// With no state and no shared title, the message has never been transcribed, so a request
		// is started.
		if (TextUtils.isEmpty(bean.transState)&& TextUtils.isEmpty(bean.sharedTitle)) {
			requestTranscription(bean,base);
		} else {
			// Transcription states: "n" requests one, "p" and "q" show the in-progress icon, "c"
			// just toggles. For "e" the icon depends on whether a shared title exists. Any unknown
			// state requests again.
			switch (bean.transState) {
				case "n":
					// start transcribing
					requestTranscription(bean,base);
					break;
				case "p":
				case "q":
					if (base != null) {
						base.setImageResource(R.drawable.ic_transcribing);
					}
					toggleTranscript(pos, bean);
					break;
				case "c":
					toggleTranscript(pos, bean);
					break;
				case "e":
					if (base != null) {
						if (!TextUtils.isEmpty(bean.sharedTitle)) {
							base.setImageResource(R.drawable.ic_transcribed);
						} else {
							base.setImageResource(R.drawable.ic_no_transcription);
						}
					}
					toggleTranscript(pos, bean);
					break;
				default:
					requestTranscription(bean,base);
					break;
			}
		}



	}

	/**
	 * Only one date list is expanded at a time. Opening a row collapses the one opened before it,
	 * tracked by the expanded* fields.
	 */
	private void toggleMessageDates(int index, boolean isIncoming, MessageBean msg) {
		TextView dateText;
		dateText = findMissedCallView(index, isIncoming);
		if (dateText != null) {
			if (expandedTextView != null
					&& expandedTextView != dateText) {
				expandedTextView.setText("");
				setExpandIcon(expandedPosition, expandedIsSender, false);
				expandedTextView.setVisibility(View.GONE);
				expandedTextView = null;
			}
			// The text is cleared before toggling because the dates are appended below; without
			// this, they would pile up on each expand.
			dateText.setText("");
			if (dateText.getVisibility() == View.VISIBLE) {
				dateText.setVisibility(View.GONE);
				setExpandIcon(index, isIncoming, false);
				// lastSyncTime holds the id of the expanded message, or 0 when none is open.
				AppUtils.lastSyncTime = 0L;
			} else {
				dateText.setVisibility(View.VISIBLE);
				setExpandIcon(index, isIncoming, true);
				AppUtils.lastSyncTime = msg.messageId;
				dateText.setTextColor(getResources().getColor(R.color.black));
				for (String compoundText : msg.getMessageDateList()) {
					dateText.append(compoundText);
				}
				expandedTextView = dateText;
				expandedIsSender = isIncoming;
				expandedPosition = index;
			}
		}
	}

	/**
	 * Does nothing when the row is not on screen; the same position arithmetic applies as in
	 * findMissedCallView.
	 */
	private void setExpandIcon(int index, boolean isSender, boolean expanded) {
		int first = messageList.getFirstVisiblePosition();
		View cView = messageList.getChildAt(index - first);
		ImageView expandIcon = null;
		if (cView != null) {
			if (isSender) {
				expandIcon = (ImageView) cView.findViewById(R.id.conv_sender_missCallExpand);
			} else {
				expandIcon = (ImageView) cView.findViewById(R.id.conversation_RTMCExpand);
			}
		}
		if (expandIcon != null) {
			if (expanded) {
				expandIcon.setImageResource(R.drawable.icon_collapse);
			} else {
				expandIcon.setImageResource(R.drawable.icon_expand);
			}
		}
	}

	private void hideDownloadProgress(long messageId) {
		int tSize = messages.size();
		// Every entry up to the match is cast to MessageBean. Only the first matching id is
		// handled.
		for (int temp = 0; temp < tSize; temp++) {
			if (((MessageBean) messages.get(temp)).getMessageId() == messageId) {
				ConvVoiceBarComponent voiceBar = findVoiceBar(temp);
				if (voiceBar != null) {
					voiceBar.setDownloadProgressBarVisibility(View.GONE);
				}
				break;
			}
		}
	}

	/**
	 * Only used before the modern SDK. Each call adds at most one span: the first emoticon found
	 * at or after attachmentIndex.
	 */
	private void insertEmojiSpans(Spannable emojiText) {
		if (!EmoticonManager.isModernSdk && emojiText.length() > 0) {
			String chatwithemoticons = emojiText.toString();

			if (chatwithemoticons != null && chatwithemoticons.length() > attachmentIndex) {
				Matcher matcher = EmoticonManager.emoticonPattern.matcher(chatwithemoticons.substring(attachmentIndex));
				if (matcher.find()) {
					String s = matcher.group();
					int i = chatwithemoticons.indexOf(s, attachmentIndex);
					int end = i + s.length();
					// Icons are looked up by the text form of the string's default-charset bytes;
					// for bytes {65, 66} the key is "[65, 66]". Emoticons with no mapped icon stay
					// as plain text.
					byte[] emojiBytes = s.getBytes();
					String emoji = Arrays.toString(emojiBytes);
					Integer resID = attachmentHelper.idByCode.get(emoji);

					if (resID != null) {
						Drawable emojiId = getResources().getDrawable(resID);
						emojiId.setBounds(0, 0, attachmentHelper.imageWidth, attachmentHelper.imageHeight);
						// EXCLUSIVE_EXCLUSIVE keeps text typed next to the emoticon out of the
						// image span.
						emojiText.setSpan(new ImageSpan(emojiId,
								ImageSpan.ALIGN_BOTTOM), i, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
			}
		}
	}

	private void setBackgroundCompat(View view, int resourceId) {
		// setBackground is only available from API 16
		if (Build.VERSION.SDK_INT < 16) {
			view.setBackgroundDrawable(BitmapCache.getIconDrawable(resourceId, WelravoApp.getAppContext()));
		} else {
			view.setBackground(BitmapCache.getIconDrawable(resourceId, WelravoApp.getAppContext()));
		}
	}

	private void showOptions(final View v, final MessageBean selectedMessage, final int tag) {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().d("showOptionsSwipeView() : ");
		}
		// Messages in state 1, just created locally, get no options at all.
		if (this.selectedMessage.getMessageState() != 1) {
			// The row is highlighted before anything else, and the highlight stays while the menu
			// is open.
			chatAdapter.setSelectedMessageId(this.selectedMessage.messageId);
			chatAdapter.setSelectedPosition(tag);
			chatAdapter.notifyDataSetChanged();
			// Pending scroll callbacks are dropped so the list does not jump away from the pressed
			// row.
			if(scrollHandler!=null) {
				scrollHandler.removeCallbacksAndMessages(null);
			}
			if(audioPlayer!=null && audioPlayer.isPlaying()) {
				audioPlayer.stop();
				if(audioPlaying) {
					resetVoicePlayback(selectedMessage.duration);
				}else {
						audioPendingPlay = false;
						ConvVoiceBarComponent voiceBar = findVoiceBar(activeVoiceBarIndex);
						if (voiceBar != null) {
							voiceBar.stopPlayback(uiHandler2, true);
					}
				}
			}
			// Hiding the emoji panel also moves the record button back to its default margin and
			// resets inputMode to 0.
			if (emojiPanel.getVisibility() == View.VISIBLE) {
				emojiPanel.setVisibility(View.GONE);
				setIconResource(smileyButton, R.drawable.ic_smiley);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) recordButton
						.getLayoutParams();
				layoutParams.bottomMargin = (int) getResources().getDimension(
						R.dimen.record_btn_default_margin);
				recordButton.setLayoutParams(layoutParams);
				inputMode = 0;
			}
			hideKeyboard();
			if (isPopupShowing()) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().d("showOptionsSwipeView() : ");
				}
			} else {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().d("showOptionsSwipeView() : tagged position : " + tag);
				}

				// A negative tag means no row position, so no menu is built.
				if (tag > -1) {
					dialog = new Dialog(this);
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					final View view = getLayoutInflater().inflate(
							R.layout.conv_long_press_menu_item, null);
					dialog.setContentView(view);
					dialog.setCanceledOnTouchOutside(true);
					ListView menuData = (ListView) view.findViewById(R.id.longPress_LV);
					final HashMap<String, Integer> iconMapper = new HashMap<String, Integer>();
					final ArrayList<String> contentData = new ArrayList<String>();
					// Share entries are left out for IV-user messages, missed-call ("mc") and
					// "voip" messages, and messages in state 3.
					if(!selectedMessage.isIvUser&&(!"mc".equals(selectedMessage.getMessageType()))
                            &&(selectedMessage.getMessageState() != 3)&&!"voip".equals(selectedMessage.getMessageType())) {
						contentData.add(getResources().getString(
								R.string.share_via_instavioce));
						iconMapper.put(getResources().getString(
								R.string.share_via_instavioce),
								R.drawable.iv_share);
						contentData.add(getResources().getString(
								R.string.share_on_social_network));
						iconMapper.put(getResources().getString(
								R.string.share_on_social_network),
								R.drawable.share_via);
					}
					if (this.selectedMessage.messageContentType.equals("t")) {
						if(!this.selectedMessage.isIvUser){
							if ("mc".equals(selectedMessage.messageType)
									||"voip".equals(selectedMessage.messageType)) {
								contentData.add(getResources().getString(R.string.call_option));
								iconMapper.put(getResources().getString(R.string.call_option), R.drawable.call_icn);
							} else {
								contentData.add(getResources().getString(R.string.copy_option));
								iconMapper.put(getResources().getString(R.string.copy_option), R.drawable.copy_icn);
							}
						}
					}

					// Own messages can always be deleted. Withdraw is offered unless the message
					// is a "ring", is in state 3, or the conversation is type 4 or 3. Received
					// messages can be deleted except in "celebrity" conversations.
					if (selectedMessage.getMessageFlow().equals("s")) {
						if (!"ring".equals(this.selectedMessage.getMessageSubType())
								&& 3 != this.selectedMessage
								.getMessageState() && conversationType != 4
								&& conversationType != 3) {
							contentData.add(getResources().getString(
									R.string.withdraw_option));
							iconMapper.put(getResources().getString(
									R.string.withdraw_option),
									R.drawable.undo_icn);
						}
						contentData.add(getResources().getString(
								R.string.delete_option));
						iconMapper.put(
								getResources().getString(R.string.delete_option),
								R.drawable.delete_icn);
					}
					else if(!"celebrity".equals(conversation.receiverType)){
						contentData.add(getResources().getString(
								R.string.delete_option));
						iconMapper.put(
								getResources().getString(R.string.delete_option),
								R.drawable.delete_icn);
					}

					final ConversationLongPressAdapter menuAdapter = new ConversationLongPressAdapter(
							getApplicationContext(), contentData, iconMapper);
					menuData.setAdapter(menuAdapter);
					menuData.setDividerHeight(0);
					menuData.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(android.widget.AdapterView<?> parent,
												View view, int position, long id) {
							String selected = (String) menuAdapter.getItem(position);
							handleMenuOption(selected, selectedMessage);
						}
					});
					// Only cancelling (back key or touch outside) clears the row highlight here.
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							chatAdapter.setSelectedMessageId((Long) null);
							chatAdapter.setSelectedPosition(-1);
							chatAdapter.notifyDataSetChanged();
						}
					});
					dialog.show();
				}

			}
		}
	}

	private void setIconResource(ImageView recordButton, int resourceId) {
		Drawable drawable = BitmapCache.getIconDrawable(resourceId,
				getApplicationContext());
		recordButton.setImageDrawable(drawable);
		// The resource id is kept as the view tag so the current icon can be read back from the
		// view.
		recordButton.setTag(resourceId);
	}

	private void toggleShowMore(LinearLayout item, TextView holder, ImageView icon,
								TextView view, String resId, String actualText,
								MessageBean messageBean) {
		// The item tag holds the current mode. collapseTag switches to the truncated view, so
		// actualText must be at least 320 characters long here.
		if (resId.equals(collapseTag)) {
			item.setTag(expandTag);
			holder.setText(getResources().getString(R.string.inside_showmore));
			icon.setImageDrawable(BitmapCache.getIconDrawable(
					R.drawable.icon_expand, getApplicationContext()));
			attachmentHelper.setEmoticonText(view, actualText.substring(0, 320) + "...",
					getApplicationContext(), messageBean);
		} else {
			item.setTag(collapseTag);
			holder.setText(getResources()
					.getString(R.string.inside_showless));
			icon.setImageDrawable(BitmapCache.getIconDrawable(
					R.drawable.icon_collapse, getApplicationContext()));
			attachmentHelper.setEmoticonText(view, actualText, getApplicationContext(), null);
		}
	}

	private void bindRatingBar(final RatingBar ratingBar, final Button ok, final TextView quality) {
		ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				// The rating is cut to an int, so 0.5 counts as 0 and keeps OK disabled.
				// scrollPosition stores the rating, or -1 when there is none.
				if ((int) rating > 0) {
					ok.setEnabled(true);
					ok.setTextColor(ContextCompat.getColor(ConversationActivity.this,
					R.color.rm_rating_dlg_btn_green));
					scrollPosition = (int) rating;
				} else {
					ok.setEnabled(false);
					ok.setTextColor(ContextCompat.getColor(ConversationActivity.this, R.color.setting_second_row));
					scrollPosition = -1;
				}
				quality.setText(getQualityLabel((int) rating));

			}
		});
	}

	private void applyTabHostLayout(RelativeLayout.LayoutParams params) {
		// The emoji tabs are created on first use, so the layout params are never applied to a
		// null tab host.
		if (tabHost == null) {
			initEmoteTabs((Bundle) null);
		}
		tabHost.setLayoutParams(params);
	}
}
