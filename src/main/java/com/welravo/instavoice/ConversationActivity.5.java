package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v7.widget.AppCompatImageButton;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.GroupMembersAdapter2;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.GroupUpdateDisplayBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.beans.SpeechResponse;
import com.welravo.instavoice.beans.TransBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.DeleteMsgResponse;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.ProfileUtil;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.views.ConvVoiceBarComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.SerializationConfig;

@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {
    /**
     * These statics are shared by every instance of the activity.
     */
    public static String fetchCount = "25";
    public static int timeoutLimit = 300;
    public static boolean firstLaunch = true;
    /**
     * shareTitles and shareIcons are parallel: title i goes with icon i, so both must keep the
     * same length and order.
     */
    static String[] shareTitles = {"SHARE VIA", "FACEBOOK", "TWITTER", "BLOGS"};
    static int[] shareIcons = {R.drawable.share_via_app,
            R.drawable.fb_share_disable,
            R.drawable.tw_share_disable, R.drawable.blog_disable};
    EmoticonManager attachmentHelper;
    Dialog alertDialog;
    private TextView attachButton;
    private ImageView avatarView2;
    public View.OnLongClickListener mBaloonLongClickListener;
    int selectedPosition;
    Long longId;
    RelativeLayout rootLayout;
    String contactName;
    private LinearLayout groupLayout;
    private LinearLayout callLayout;
    private LinearLayout bottomLayout;
    private LinearLayout actionLayout2;
    private LinearLayout inputLayout;
    private Dialog chooserDialog;
    private ExtAudioRecorder audioRecorder;
    public Handler uiHandler2;
    private View.OnClickListener clickListener;
    private ConversationBean conversation;
    private ImageView backIcon;
    private boolean showFavouritesOnly;
    private GroupInfoBean groupInfo;
    private GroupMembersAdapter2 groupAdapter;
    private GroupUpdateDisplayBean groupUpdate;
    private ImageView editImage;
    private Button actionButton;
    private boolean audioPlaying;
    private boolean audioPendingPlay;
    private EditText searchField;
    private LinearLayout loadingLayout;
    private LinearLayout downloadLayout;
    private TextView errorView;
    private boolean isDelayed;
    final Runnable refreshRunnable;

    /**
     * Nothing is drawn unless all four arguments are non-null. A null argument only logs an error.
     * isDelayed selects the first set of drawable pairs. Otherwise the pair depends on message
     * type and on whether the read count is zero.
     */
    private void fixAudioColor2(TextView duration, LinearLayout voiceLayoutParent, ImageView check, MessageBean messageBean) {
        if (duration != null && voiceLayoutParent != null && check != null && messageBean != null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("fixAudioColor() : MessageType is : " + messageBean.getMessageType());
            // getting desired drawable based on the message type.
            duration.setTypeface(null, Typeface.NORMAL);

            if (isDelayed) {
                if (messageBean.getMessageType().equalsIgnoreCase("vb")) {
                    voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_left_round_seen);
                    check.setBackgroundResource(R.drawable.vobolo_right_round_seen);
                } else if (messageBean.getMessageType().equalsIgnoreCase("vsms")) {
                    voiceLayoutParent.setBackgroundResource(R.drawable.voice_left_round_seen);
                    check.setBackgroundResource(R.drawable.voice_right_round_seen);
                } else if (messageBean.getReceiverType().equalsIgnoreCase("tel")) {
                    voiceLayoutParent.setBackgroundResource(R.drawable.noniv_sender_left_round);
                    check.setBackgroundResource(R.drawable.noniv_sender_right_round);
                } else if (messageBean.messageReadCount == 0) {
                    voiceLayoutParent.setBackgroundResource(R.drawable.sender_left_round);
                    check.setBackgroundResource(R.drawable.sender_right_round);
                } else {
                    voiceLayoutParent.setBackgroundResource(R.drawable.sender_left_round);
                    check.setBackgroundResource(R.drawable.sender_right_round);
                }
            } else {
                if (messageBean.getMessageType().equalsIgnoreCase("vb")) {
                    if (messageBean.messageReadCount == 0) {
                        voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_right_round);
                        check.setBackgroundResource(R.drawable.vobolo_left_round);
                    } else {
                        voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_right_round_seen);
                        check.setBackgroundResource(R.drawable.vobolo_left_round_seen);
                    }
                } else if (messageBean.getMessageType().equalsIgnoreCase("vsms")) {
                    if (messageBean.messageReadCount == 0) {
                        check.setBackgroundResource(R.drawable.voice_left_round);
                        voiceLayoutParent.setBackgroundResource(R.drawable.voice_right_round);
                    } else {
                        check.setBackgroundResource(R.drawable.voice_left_round_seen);
                        voiceLayoutParent.setBackgroundResource(R.drawable.voice_right_round_seen);
                    }
                } else {
                    // The celebrity check reads the conversation's receiver type, not the
                    // message's, so conversation must be non-null on this path.
                    if ("celebrity".equals(conversation.receiverType)) {
                        if (messageBean.messageReadCount == 0) {
                            voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_right_round);
                            check.setBackgroundResource(R.drawable.vobolo_left_round);
                        } else {
                            voiceLayoutParent.setBackgroundResource(R.drawable.vobolo_right_round_seen);
                            check.setBackgroundResource(R.drawable.vobolo_left_round_seen);
                        }
                    } else if ("tel".equalsIgnoreCase(messageBean.getReceiverType())) {
                        if (messageBean.messageReadCount == 0) {
                            voiceLayoutParent.setBackgroundResource(R.drawable.voice_right_round);
                            check.setBackgroundResource(R.drawable.voice_left_round);
                        } else {
                            voiceLayoutParent.setBackgroundResource(R.drawable.voice_right_round_seen);
                            check.setBackgroundResource(R.drawable.voice_left_round_seen);
                        }
                    }
                }
            }
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logError("fixAudioColor() : null view");
        }

    }

    /**
     * A null gpBean shows nothing. Otherwise the dialog is shown and the engine is flagged that
     * the members dialog is up.
     */
    private void showGroupMembersDialog(GroupInfoBean gpBean) {

        if (gpBean != null) {
            AlertDialog.Builder builder = createDialogBuilder();
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View dialogView = inflater.inflate(R.layout.group_members_dialog_list, null);
            Engine.getInstance().groupMembersDialogShown = true;
            final TextView title = (TextView) dialogView.findViewById(R.id.group_member_title_group_name);
            TextView date = (TextView) dialogView.findViewById(R.id.group_member_title_group_created_time);
            final ImageView iv = (ImageView) dialogView.findViewById(R.id.group_member_title_group_photo_img);
            LinearLayout llEdit = (LinearLayout) dialogView.findViewById(R.id.group_member_title_group_edit_ll);
            editImage = (ImageView) dialogView.findViewById(R.id.group_member_title_group_edit_img);
            editImage.setOnClickListener(clickListener);
            actionButton = (Button) dialogView.findViewById(R.id.group_member_title_group_edit_leave);
            actionButton.setOnClickListener(clickListener);
            llEdit.setOnClickListener(clickListener);

            // conversation and its profileBean must be non-null. The title, date and picture all
            // come from the conversation, not from gpBean.
            final ProfileBean pBean = conversation.profileBean;

            fillGroupUpdate(pBean);
            title.setText(pBean.dispName);
            title.setSelected(true);
            date.setText(getResources().getString(R.string.group_created_on) + " " + formatDate(pBean.date));
            final String picUrl = pBean.picLocalPath;
            // Both edit controls start hidden. An editable group shows only the edit image. A
            // non-editable group shows the action button only to a member whose status is exactly
            // "a".
            editImage.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            if (!gpBean.editable) {
                List<GroupBean> list = gpBean.groupMembersList;
                boolean isAdmin = false;
                long userId = Engine.getInstance().getFrontEnd().getUserId();
                // only the first entry of the current user decides
                for (GroupBean groupBean : list) {
                    if (groupBean.getMemberIvUserId() == userId) {
                        // TextUtils.equals tolerates a null status, which then counts as not "a".
                        isAdmin = TextUtils.equals(groupBean.getStatus(), "a");
                        break;
                    }
                }
                if (isAdmin) {
                    actionButton.setVisibility(View.VISIBLE);
                }
            } else {
                editImage.setVisibility(View.VISIBLE);
            }
            if (picUrl != null) {
                String fileStorgae = AppUtils.getStorageFolder(picUrl) + File.separator;

                if (!TextUtils.isEmpty(picUrl)) {
                    File outputDirFile = null;
                    // The picture is loaded only when deleteCachedFile returns true and the file
                    // exists at the storage folder plus the path.
                    if (AppUtils.deleteCachedFile(picUrl)) {
                        outputDirFile = new File(fileStorgae + picUrl);
                    }
                    try {
                        if (outputDirFile != null && outputDirFile.exists()) {
                            Bitmap bitmap = AppUtils.loadBitmapFile(outputDirFile.getAbsolutePath());
                            if (bitmap != null) {
                                iv.setImageBitmap(bitmap);
                                iv.setVisibility(View.VISIBLE);
                            }
                        }
                    } catch (OutOfMemoryError e) {

                    }
                }
            }
            final ListView groupMemberList = (ListView) dialogView.findViewById(R.id.lv_group_member);
            if (gpBean != null && gpBean.groupMembersList.size() > 0) {
                List<GroupBean> list1 = new ArrayList<>();
                for (int i = 0; i < gpBean.groupMembersList.size(); i++) {
                    if (!TextUtils.isEmpty(gpBean.groupMembersList.get(i).displayName)) {
                        list1.add(gpBean.groupMembersList.get(i));
                    }
                }
                // Members are kept only if they have a display name. When at least one is kept,
                // groupInfo is replaced by the filtered copy and keeps the old editable flag, so
                // groupInfo must be non-null here. When none has a name, the adapter shows the
                // unfiltered gpBean list.
                if (list1.size() > 0) {
                    GroupInfoBean groupInfoBean = new GroupInfoBean();
                    groupInfoBean.setGroupMembersList(list1);
                    groupInfoBean.editable = groupInfo.editable;
                    groupInfo = groupInfoBean;
                    groupAdapter = new GroupMembersAdapter2(getApplicationContext(), groupInfoBean, clickListener);
                } else {
                    groupAdapter = new GroupMembersAdapter2(getApplicationContext(), gpBean, clickListener);
                }

                groupMemberList.setAdapter(groupAdapter);
                groupMemberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    // This is the fallback profile when no stored profile exists. The member
                    // address serves as name suffix, contact address and formatting input. Any
                    // member type other than "iv" is treated as "tel", with ivUser set to 0.
                    private ProfileBean buildProfileFromGroupMember(GroupBean member) {
                        ProfileBean profile = new ProfileBean();
                        profile.dispName = member.displayName;
                        profile.ivUserId = member.memberIvUserId;
                        profile.picLocalPath = member.picLocalPath;
                        ProfileContactInfo info = new ProfileContactInfo();
                        profile.nameSuffix = member.displayAddress;
                        String formattedNumber = profile.formattedNumber = AppUtils.getFormattedNumber(
                                ConversationActivity.this.getApplicationContext(), member.displayAddress, member.displayAddress);
                        info.contactAddress = member.displayAddress;
                        info.formattedNumber = formattedNumber;
                        info.ivUserId = member.memberIvUserId;
                        if ("iv".equals(member.memberType)) {
                            profile.ivUser = 1;
                            profile.setContactType("iv");
                            info.setType("iv");
                        } else {
                            profile.ivUser = 0;
                            profile.setContactType("tel");
                            info.setType("tel");
                        }
                        ArrayList<ProfileContactInfo> infoList = new ArrayList<>();
                        infoList.add(info);
                        profile.contactInfoList = infoList;
                        return profile;
                    }

                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        dismissPopups();

                        // The click position is looked up in list1, which holds only the members
                        // with a non-empty display name.
                        GroupBean data = (GroupBean) list1.get(position);
                        // Tapping the entry whose address matches the user's own primary number
                        // does nothing beyond closing popups.
                        if (!Engine.getInstance().getFrontEnd().getPrimaryPhoneNumber().equals(data.displayAddress.trim())) {
                            // check if already have conversation
                            conversation = Engine.getInstance().getNotificationManager().getConversation(String.valueOf(data.memberIvUserId));
                            // An existing conversation is reused only when its name suffix equals
                            // the tapped member's trimmed address. Otherwise a profile is looked
                            // up and a conversation is built from it.
                            if (conversation != null && data.displayAddress.trim().equals(conversation.profileBean.nameSuffix)) {
                                // so we will open chat screen
                                if (Engine.getInstance().getFrontEnd().getHiddenUserIds().contains(conversation.receiverId)) {
                                    ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(conversation.receiverId);
                                }

                                Engine.getInstance().getNotificationManager().setActiveConversation(conversation);
                                Engine.getInstance().getNotificationManager().setConversationState(1);
                                showFavouritesOnly = false;
                                initConversation();
                                reloadChatList();
                                chooserDialog.dismiss();

                            } else {
                                ProfileBean profileBean = ProfileUtil.getInstance().getProfileWithContactInfo(String.valueOf(data.displayAddress), Long.valueOf(data.memberIvUserId));
                                if (profileBean == null) {
                                    profileBean = buildProfileFromGroupMember(data);
                                }
                                String receiverType = profileBean.contactType;
                                // so we will create a new conversation
                                long receiverId = profileBean.ivUserId;

                                if (!TextUtils.isEmpty(receiverType)) {
                                    String id1;
                                    // The receiver id is the IV user id when it is positive,
                                    // otherwise the profile's contact id.
                                    if (receiverId > 0) {
                                        id1 = String.valueOf(receiverId);
                                    } else {
                                        id1 = String.valueOf(profileBean.getContactId());
                                    }


                                    if (!TextUtils.isEmpty(id1)) {
                                        // check with notification table if already we have any such entry
                                        conversation = Engine.getInstance().getNotificationManager().getConversation(id1);
                                        // The conversation from the notification table is kept
                                        // only when its address matches. Otherwise a fresh bean is
                                        // filled from the profile.
                                        if (conversation == null || !data.displayAddress.trim().equals(conversation.profileBean.nameSuffix)) {
                                            conversation = new ConversationBean();
                                        }
                                        conversation.profileBean = profileBean;
                                        conversation.setReceiverType(receiverType);
                                        conversation.setReceiverId(id1);

                                        // A hidden receiver is removed from the hidden ids before
                                        // the conversation becomes active.
                                        if (Engine.getInstance().getFrontEnd().getHiddenUserIds().contains(conversation.receiverId)) {
                                            ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(conversation.receiverId);
                                        }
                                        Engine.getInstance().getNotificationManager().setActiveConversation(conversation);
                                        Engine.getInstance().getNotificationManager().setConversationState(1);
                                        showFavouritesOnly = false;
                                        initConversation();
                                        reloadChatList();
                                        chooserDialog.dismiss();
                                    }

                                }
                            }


                        }

                    }
                });
            }
            final Button dialogCloseButton = (Button) dialogView.findViewById(R.id.closeDialog);
            dialogCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if ((chooserDialog != null) && chooserDialog.isShowing()) {
                        chooserDialog.dismiss();
                    }
                    // dismiss() does not fire the OnCancelListener set below, so the close button
                    // has to re-enable these four controls itself. Both paths must restore the
                    // same set of views.
                    actionLayout2.setClickable(true);
                    attachButton.setClickable(true);
                    avatarView2.setClickable(true);
                    callLayout.setClickable(true);
                }
            });

            builder.setView(dialogView);
            chooserDialog = builder.create();
            // A window feature has to be requested before the dialog is shown, so this call must
            // stay between create() and show().
            chooserDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            chooserDialog.show();

            // Detect the dialog being canceled
            chooserDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    actionLayout2.setClickable(true);
                    attachButton.setClickable(true);
                    avatarView2.setClickable(true);
                    callLayout.setClickable(true);
                }
            });

        }
    }


    private void saveMessage(MessageBean mBean) {
        ObjectMapper mp = new ObjectMapper();
        // Null fields are left out of the JSON.
        mp.configure(SerializationConfig.Feature.WRITE_NULL_PROPERTIES, false);
        String jsonBean = null;
        try {
            // A serialization failure is printed and leaves jsonBean null, so nothing is saved.
            jsonBean = mp.writeValueAsString((mBean));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(jsonBean)) {
            // Content type "t" goes to the text store, and every other type goes to the media
            // store.
            if ("t".equals(mBean.getMessageContentType())) {
                Engine.getInstance().getFrontEnd().saveTextMessageJson(jsonBean);
            } else {
                Engine.getInstance().getFrontEnd().saveMediaMessageJson(jsonBean);
            }
        }

    }

    private void playDownloadedVoice2(MessageBean messageBean, int resultCode) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("playDownloadedVoice() : ENTER");
        if (messageBean != null) {

            // isDelayed is true when the message flow equals contactName. fixAudioColor2 reads it,
            // so it must be set before that call.
            isDelayed = messageBean.getMessageFlow().equalsIgnoreCase(contactName);

            ConvVoiceBarComponent voiceCoustomLayout = findVoiceBar(resultCode);
            TextView duration = null;

            if (voiceCoustomLayout != null) {
                duration = voiceCoustomLayout.durationText;
                voiceCoustomLayout.setDownloadProgressBarVisibility(View.GONE);
                // if app is not ready return
                if (!Engine.sAppReady) return;
            }
            audioPlayer = AudioPlayer.getInstance();
            // Any current playback is stopped even when no voice bar was found, although the check
            // below then starts nothing new.
            audioPlayer.stop();

            String mediaPath = messageBean.getMessageLocalPath();
            // With no stored local path, the media path is searched by message id and flow with
            // the "pcm" extension.
            if (TextUtils.isEmpty(mediaPath)) {
                mediaPath = MessageUtils.findMediaFilePath(messageBean.messageId, messageBean.messageFlow, "pcm");
            }
            int vdur = messageBean.getDuration();
            // Playback needs an existing recorder that is not recording, a voice bar, a non-empty
            // path and a positive duration.
            if (audioRecorder != null && (audioRecorder.getState() != ExtAudioRecorder.RecordState.RECORDING) && (voiceCoustomLayout != null) && !TextUtils.isEmpty(mediaPath) && vdur > 0) {
                fixAudioColor2(duration, null, backIcon, messageBean);
                audioPendingPlay = true;
                // The play duration is scaled by 1000 before it is passed on, e.g. 12 becomes
                // 12000.
                audioPlayer.play(playbackSource, mediaPath, messageBean.getVoicePlayDuration() * 1000, this);
                // If audio is already playing, playback is reset to the player's current position.
                // Otherwise the bar is styled and started from this message.
                if (audioPlaying) {
                    resetVoicePlayback(audioPlayer.getCurrentPosition());
                } else {
                    applyVoiceBarStyle(messageBean, voiceCoustomLayout);
                    voiceCoustomLayout.startPlayback(uiHandler2, messageBean);
                }

                clearPending();
            }
        }
    }

    private void requestTranscription(final MessageBean messageBean2, final AppCompatImageButton toTextPlayButton) {

        // A call limit below 2 blocks the request before the network is checked. Only a request
        // that is actually queued bumps the request count and the analytics counter.
        if (AppUtils.getCallLimit() < 2) {
            showToast(getResources().getString(R.string.trans_insufficient_credits_msg), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        } else if (!AppUtils.isNetworkAvailable2(getApplicationContext())) {
            // no connection
            showToast(AppUtils.getNetworkStrengthMessage(getApplicationContext()), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
        } else {
            com.welravo.instavoice.network.UiEvent uiEvent = new com.welravo.instavoice.network.UiEvent();
            TransBean transBean = new TransBean();
            transBean.setMessageId(messageBean2.messageId);
            transBean.setTransGuid(messageBean2.transGuid);
            transBean.setTransReqStatus("n");
            uiEvent.baseBean = transBean;
            Engine.getInstance().addEngineEvent(1, 166, uiEvent);
            Engine.getInstance().contactSyncHelper.transcriptionRequestCount++;
            AppUtils.incrementMixpanelCount("Voice-to-text requested");

            // The button is optional. A null button still sends the request.
            if (toTextPlayButton != null) {
                toTextPlayButton.setImageResource(R.drawable.ic_transcribing);
            }
        }
    }

    /**
     * Styling applies only to flow "r", unread messages and a non-null bar.
     */
    private void applyVoiceBarStyle(MessageBean messageBean, ConvVoiceBarComponent voiceCoustomLayout) {
        if ("r".equalsIgnoreCase(messageBean.getMessageFlow())) {
            if (messageBean.messageReadCount == 0) {
                if (voiceCoustomLayout != null) {
                    voiceCoustomLayout.durationText.setTypeface(null, Typeface.NORMAL);
                    // Later checks override earlier ones. For example, a "vsms" message to a "tel"
                    // receiver ends with 3, not 8.
                    int imgPlayPause = 2;
                    if ("tel".equals(messageBean.receiverType)) {
                        imgPlayPause = 8;
                    }
                    if ("celebrity".equals(messageBean.messageType)) {
                        if (messageBean.messageReadCount == 0) {
                            imgPlayPause = 5;
                        } else {
                            imgPlayPause = 6;
                        }
                    }
                    if ("vsms".equalsIgnoreCase(messageBean.messageType)) {
                        imgPlayPause = 3;
                    }
                    voiceCoustomLayout.setPlayIcon(imgPlayPause, messageBean.isLocal(), messageBean.messageId);
                }
            }
        }
    }

    /**
     * One GroupUpdateDisplayBean is created lazily and then overwritten on each call. It takes the
     * group id from the current conversation.
     */
    private void fillGroupUpdate(ProfileBean pBean) {
        if (groupUpdate == null) {
            groupUpdate = new GroupUpdateDisplayBean();
        }
        groupUpdate.displayName = pBean.dispName;
        groupUpdate.groupId = conversation.receiverId;
        groupUpdate.picLocalPath = pBean.picLocalPath;
    }

    @SuppressLint("ResourceAsColor")
    private void showTranscriptionResult(SpeechResponse sbean) {
        // languageCode carries the result status here and must be non-null. A success with a null
        // transcript changes no view.
        if (sbean.languageCode.equals("conn_sucess")) {
            if (sbean.transcript != null) {
                loadingLayout.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
                searchField.setText(sbean.transcript);
            }
        } else {
            if (sbean.languageCode.equals("blank_data")) {
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getResources().getString(R.string.transcription_error_blank));
            } else {
                loadingLayout.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
                errorView.setText(getResources().getString(R.string.transcription_error_connection));
            }
        }
    }

    private void handleLongId(Long longId) {}

    private void showDeleteResult(Object object) {

        // A null response shows nothing.
        if (object != null) {
            DeleteMsgResponse bean = (DeleteMsgResponse) object;
            // A null revoke flag counts as false and shows the delete error rather than the
            // withdraw error.
            if (bean.getIsRevoke() != null && bean.getIsRevoke()) {
                showToast(getString(R.string.msg_not_withdraw_error), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            } else {
                showToast(getString(R.string.msg_not_deleted_error), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
            }

        }
    }
}
