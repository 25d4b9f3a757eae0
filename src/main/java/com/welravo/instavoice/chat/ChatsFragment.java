/*
 * Shows the home screen's chat tiles (one per conversation, built around its last message) in a
 * RecyclerView, and handles taps that open a conversation, play the last voice message inline,
 * hide a tile, or block a contact or leave a group. Tiles come from ChatTilesDataMgr: loadChats
 * builds a new ChatListAdapter, while refreshChatList reuses the current one through setItems.
 * Inline playback is tracked through selectedPosition, pendingMsgId and voiceBar. A tap plays a
 * local file through playVoice or starts a download, and onVoiceDownloaded starts playback when
 * the finished download's id equals pendingMsgId. Row views are reached by subtracting the first
 * visible position from a list index, so only rows on screen are changed in place; other changes
 * wait for needsRefresh or a reload.
 */
package com.welravo.instavoice.chat;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.adapter.ChatListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.views.VoiceBarComponent;

import java.util.ArrayList;

public class ChatsFragment extends Fragment {
    RecyclerView recyclerView = null;
    ChatListAdapter adapter = null;
    /**
     * Tile list behind the adapter; every read casts its items to ConversationBean. It is replaced
     * on each load, refresh, badge update and search.
     */
    ArrayList<BaseBean> conversations = null;
    private TextView emptyView;
    /**
     * True only after setUserVisibleHint loaded the list with a view present; onCreateView then
     * skips its own load.
     */
    boolean visibleLoaded = false;
    /**
     * Set when a badge is changed in place; a drag that moves the selected row out of view runs
     * refreshChatList, which clears it.
     */
    boolean needsRefresh = false;
    View.OnClickListener clickListener = null;
    int pendingIndex = 0;
    private String leaveContactId;
    private String leaveGroupId;
    /**
     * Last message of the tile whose play button was last tapped.
     */
    MessageBean playingMessage = null;
    /**
     * Id of the message a tap asked to play; onVoiceDownloaded plays a finished download only when
     * its id equals this.
     */
    long pendingMsgId;
    Context context = null;
    public Handler handler;
    private LinearLayoutManager layoutManager;
    /**
     * Adapter index of the tile whose audio was last selected; starts at 0 as an int field
     * default.
     */
    int selectedPosition;
    private HomeActivity homeActivity = null;
    int playedWidth = 0;
	/**
	 * Leave-group dialog; a new one replaces a showing one, and onDestroy dismisses it.
	 */
	private AlertDialog dialog;
	/**
	 * Voice bar of the row last looked up for playback; seekTo resumes it.
	 */
	private VoiceBarComponent voiceBar;
	/**
	 * Time and duration views of the playing row; playVoice sets them to normal weight once the
	 * message is marked read.
	 */
	private TextView timeView;
	private TextView statusView;

    public ChatsFragment() {
        // Required empty public constructor
    }


    /**
     * Scans the tiles in order for one whose last message has msgId and returns that row's bar. It
     * returns null when no tile matches or the row is off screen.
     */
    private VoiceBarComponent findVoiceBarById(long msgId) {
        for (int i = 0; i < conversations.size(); i++) {
            ConversationBean bean = (ConversationBean) conversations.get(i);
            MessageBean msgBean = bean.getLastMsgBean();
            if (msgBean.messageId == msgId) {
                return findVoiceBar(i, msgBean);
            }
        }
        return null;
    }

    /**
     * Shows the selected row's download spinner and starts the download. Playback is not started
     * here, since path resolution and play happen once the download result is handled.
     */
    private void downloadAndPlay(MessageBean messageBean) {

        if (AppUtils.isNetworkAvailable(homeActivity.getApplicationContext())) {
            VoiceBarComponent voiceBar = findVoiceBar(selectedPosition, messageBean);
            if (voiceBar != null) {
                voiceBar.setDownloadProgressBarVisibility(View.VISIBLE);
            }
            MessageUtils.startAudioDownload(messageBean.messageId,
                    messageBean.messageContent, messageBean.messageFlow, homeActivity,
                    false, messageBean.mediaFormat, false, messageBean.messageType);
        } else {
            ((BaseActivity)getActivity()).showMessage(AppUtils.getNetworkStrengthMessage(context), 49,
                    false, 0);
        }
    }

    private void setLeaveContactId(String receiverId) {
        leaveContactId = receiverId;
    }

    /**
     * Fetches every tile and installs a fresh adapter. An empty or null list removes the adapter
     * and shows "No Chats". Before onCreateView (recyclerView null), only the list field changes.
     */
    private void loadChats() {
        conversations = ChatTilesDataMgr.getInstance().getAllTiles(true);
        if (recyclerView != null) {
            if (conversations == null || conversations.size() == 0) {
                recyclerView.setAdapter(null);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("No Chats");
            } else {
                emptyView.setVisibility(View.GONE);
                adapter = new ChatListAdapter(homeActivity, conversations,
                        clickListener);
                recyclerView.setAdapter(adapter);

                // Clears any highlighted tile on the new adapter.
                adapter.setHighlightedId(null);

                // Restore the saved scroll position, clamped to the list
                if (AppUtils.selectedHomeTab == 2 && AppUtils.firstVisiblePosition != -1) {
                    // AppUtils.firstVisiblePosition of -1 means nothing is saved. Values at or above the size
                    // are clamped to the last index: 9 or 5 with 5 tiles becomes 4.
                    if (AppUtils.firstVisiblePosition >= conversations.size())
                        AppUtils.firstVisiblePosition =conversations.size()-1;
                    recyclerView.scrollToPosition(AppUtils.firstVisiblePosition);
                    // Cleared after use so the saved position is restored once, not on every
                    // reload.
                    AppUtils.firstVisiblePosition = -1;
                }

                // Gives the adapter a reference back to this fragment.
                adapter.setController(this);

            }
        }
    }

    private void createClickListener() {
        // One listener serves every row; each clicked view's tag holds its adapter position.
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // A missing or non-Integer tag throws here and is caught at the bottom, so the
                    // tap is ignored.
                    int itemPosition = (Integer) v.getTag();


                    if (itemPosition >= 0) {
                        ConversationBean bean = (ConversationBean) conversations
                                .get(itemPosition);

                        switch (v.getId()) {

                            case R.id.contact_image:
                            case R.id.contact_initial:
                            case R.id.audiobar:
                            case R.id.trans_show_hide_btn:
                            case R.id.audio_msg_root_lyt:
                            case R.id.chat_audio_userName:
                            case R.id.messgTime:
                            case R.id.audio_iconIV:
                            case R.id.no_of_chat_audioLL:
                            case R.id.no_of_chat_audio:
                            case R.id.voicemail_root_lyt:
                            case R.id.voicemail_userName:
                            case R.id.voicemail_missedcall_iv_misscall:
                            case R.id.voicemail_iv_call:
                            case R.id.no_of_chat_voicemail:
                            case R.id.show_hide_home_trans_btn_lyt:
                                // Any of these views opens the full conversation, passing the
                                // receiver, the unread count and the list index to restore on
                                // return.
                                Intent i = new Intent(homeActivity,
                                        ConversationActivity.class);
                                i.putExtra("IV_USER_ID", bean.receiverId);
                                i.putExtra("BADGE_COUNT",
                                        bean.lastMsgBean.count);

                          
                                	i.putExtra(AppUtils.FIRST_VISIBLE_POSITION_KEY,resolveRowIndex(itemPosition));
                                
                                
                                startActivity(i);
                                break;


                            case R.id.iv_play_pause_img_btn: {

                                // Play/pause branch: resolves a local file for the tile's last
                                // message, where null means it is not on the device.
                                playingMessage = bean.getLastMsgBean();
                                String path = Engine.getInstance().getAppState()
                                        .resolveLocalPath(playingMessage);

                                adapter.setSelectedPosition(itemPosition);
                                // Check if audio is currently playing
                                if (homeActivity.getAudioPlayer().isPlaying()) {

                                    // If Stopping same audio, then just return
                                    if (selectedPosition == itemPosition) {
                                        // Tapping the row that is already playing only stops it,
                                        // which makes the button a toggle.
                                        stopPlayback(false);
                                        break;
                                    } else {
                                        // Another row was playing: stop it before switching.
                                        stopPlayback( true);

                                    }
                                }

                                // Resets the progress of the previously selected row's bar when
                                // that row is still on screen.
                                if (selectedPosition != -1
                                        && selectedPosition != itemPosition) {
                                    ConversationBean cbean = (ConversationBean) conversations
                                            .get(selectedPosition);
                                    VoiceBarComponent previousBar = findVoiceBar(selectedPosition,
                                            cbean.getLastMsgBean());

                                    if (previousBar != null)
                                        previousBar.resetProgress();
                                }

                                selectedPosition = itemPosition;
                                // Recorded before any download so onVoiceDownloaded can match the
                                // result to this tap.
                                pendingMsgId = playingMessage.messageId;

                                // No local file: download first; setSearchActive(false) runs
                                // before the download starts.
                                if (path == null) {
                                    homeActivity.setSearchActive(false);
                                    downloadAndPlay(playingMessage);
                                    break;
                                } else {
                                    playedWidth = playingMessage.getPlayedWidth();
                                }

                                playVoice(path, playingMessage);
                            }
                            break;

                            // Stops audio of this tile, then hides the receiver's tile through its
                            // id.
                            case R.id.withdrawCloseBT:

                                stopVoiceForBean(bean);

                                ChatTilesDataMgr.getInstance().addToHiddenUserIds(
                                        bean.receiverId);

                                break;


                            // Stops audio of this tile, then blocks the contact or asks to leave
                            // the group.
                            case R.id.deleteLeaveBlockBT:

                                stopVoiceForBean(bean);
                                toggleBlock(bean);


                                break;
                        }
                    }
                } catch (Exception ex) {
                    // Covers bad tags, out-of-range indexes and null beans; the tap is dropped
                    // after printing the trace.
                    ex.printStackTrace();
                }
            }
        };

    }

    public VoiceBarComponent findVoiceBar(int pos, MessageBean messageBean) {
        try {

            if (layoutManager != null) {

                int first_vis = layoutManager.findFirstVisibleItemPosition();
                // Children are indexed from layoutManager.findFirstVisibleItemPosition(), so pos is shifted by it. A row that
                // is not attached gives null. Only audio ("a") rows yield a bar. Any other row, or
                // a thrown exception, yields null.
                View row = recyclerView.getChildAt(pos - first_vis);
                View audioRoot = null;
                if (row != null) {
                    if (messageBean.messageContentType.equals("a"))
                        audioRoot = row.findViewById(R.id.audiobar);
                }
                return (VoiceBarComponent) audioRoot;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Clears the highlight when a non-empty list is shown, then refreshes.
     */
    public void refreshChats() {
        if (adapter != null && conversations != null
                && conversations.size() != 0) {
            adapter.setHighlightedId((Long) null);
        }
        refreshChatList();
    }


    /**
     * Seeks the playing audio to x and resumes the bar's progress. It does nothing while a headset
     * is connected or nothing is playing.
     */
    public void seekTo(int x) {

        if (!AppUtils.isHeadsetConnected(homeActivity.getApplicationContext())) {

            if (homeActivity.getAudioPlayer().isPlaying()) {
                homeActivity.getAudioPlayer().seekTo(x, getActivity());
                if (voiceBar != null)
                    voiceBar.resumePlayback();
            }

        }
    }

    /**
     * Reloads the tiles and updates the unread badge of the tile at selectedPosition, which must
     * index the reloaded list. For audio it picks the voicemail or audio counter by messageType.
     * The counter shows 7 as "7", 150 as "99+", and is hidden at 0. The adapter receives the new
     * list without a notify, so other rows redraw on the next refresh; non-audio tiles refresh at
     * once.
     */
    public void updateUnreadBadge(Message myMsg) {

        DownloadVoiceResp myResp = (DownloadVoiceResp) myMsg.obj;

        conversations = ChatTilesDataMgr.getInstance().getAllTiles(true);
        ConversationBean bean = (ConversationBean) conversations
                .get(selectedPosition);
        MessageBean aBean = bean.getLastMsgBean();

        if (aBean.messageContentType.equals("a")) {

            needsRefresh = true;
            TextView textView = null;
            if ("vsms".equalsIgnoreCase(aBean.messageType))
                textView = findRowTextView(selectedPosition,
                        R.id.no_of_chat_voicemail);
            else
                textView = findRowTextView(selectedPosition,
                        R.id.no_of_chat_audio);

            if (textView != null) {
                if (aBean.count > 0) {
                    if (aBean.count <= 99)
                        textView.setText(aBean.count + "");
                    else
                        textView.setText("99+");
                } else {
                    textView.setVisibility(View.GONE);
                }
            }

            if (adapter != null) {
                adapter.setItems(conversations);
            }
        } else {

            refreshChatList();
        }
    }


    /**
     * Without network it only shows a toast. A group tile ("g" receiverType with a receiverId)
     * goes to the leave confirmation. Any other tile is passed to deleteBean, and the toast is
     * picked by whether receiverId is in the blocked list once that call returns.
     */
    public void toggleBlock(ConversationBean bean) {

        if (!AppUtils.isNetworkAvailable(homeActivity.getApplicationContext())) {
            Engine
                    .getInstance()
                    .getNotificationManager()
                    .showToast(AppUtils.getNetworkStrengthMessage(context),
                            49, false, 0, context);
        } else {
            ProfileBean profileBean = bean.profileBean;

            if (!TextUtils.isEmpty(bean.receiverId)
                    && bean.receiverType.equals("g")) {

                confirmLeaveGroup(profileBean.dispName, bean.receiverId);
            } else {
                Engine.getInstance().deleteBean(bean);

                if (!Engine.getInstance().getFrontEnd().getBlockedUserIds()
                        .contains(bean.receiverId)) {
                    Toast.makeText(context, getString(R.string.block_toast),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(context, getString(R.string.unblock_toast),
                            Toast.LENGTH_LONG).show();
                }

            }
        }
    }

    public void setVoiceBar(VoiceBarComponent voiceView) {

        voiceBar = voiceView;

    }


    /**
     * Like loadChats but filtered by aFilter and its length, showing "No Search item" when nothing
     * matches. A null aFilter throws on length().
     */
    public void searchChats(String aFilter) {

        conversations = ChatTilesDataMgr.getInstance().getFilteredTiles(aFilter,
                aFilter.length(), true);
        if (recyclerView != null) {
            if (conversations == null || conversations.size() == 0) {
                recyclerView.setAdapter(null);
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("No Search item");
            } else {

                emptyView.setVisibility(View.GONE);

                adapter = new ChatListAdapter(homeActivity, conversations,
                        clickListener);

                recyclerView.setAdapter(adapter);

                adapter.notifyDataSetChanged();
                adapter.setController(this);
            }
        }

    }

    /**
     * Stops any current audio, then finds the bar and time view of the row at selectedPosition.
     * Audio starts only when that row is on screen and Engine.sAppReady is true; the stored play
     * duration, multiplied by 1000, goes to the player with the path. When sAppReady is false it
     * returns before the read handling below. With the row off screen, nothing plays but the read
     * handling still runs.
     */
    public void playVoice(String path, MessageBean bean) {

        if (homeActivity.getAudioPlayer() == null) {
            homeActivity.audioPlayer = AudioPlayer.getInstance();
        }

        homeActivity.getAudioPlayer().stop();

        pendingIndex = bean.duration;

        voiceBar = findVoiceBar(selectedPosition, bean);
        timeView = findRowTextView(selectedPosition, R.id.messgTime);
        if (voiceBar != null) {
        	statusView = voiceBar.durationText;
            voiceBar.setDownloadProgressBarVisibility(View.GONE);

            if (!Engine.sAppReady)
                return;

            homeActivity.setSearchActive(true);


            homeActivity.getAudioPlayer().play(Engine.getInstance()
                            .getFrontEnd().getAudioOutputMode(), path,
                    bean.getVoicePlayDuration() * 1000, homeActivity);

            voiceBar.startPlayback(handler, bean);
        }

        // Received ("r") messages: the first play of an unread one marks it read and restyles the
        // row; later plays bump playCount.
        if ("r".equalsIgnoreCase(bean.getMessageFlow())) {
            if (bean.messageReadCount == 0) {

                Engine.getInstance().getNotificationManager()
                        .markAsRead(bean);

                if (timeView != null) {
                    timeView.setTypeface(null, Typeface.NORMAL);
                    timeView.setTextColor(ContextCompat.getColor(homeActivity.getApplicationContext(), R.color.list_text_color));
                }

                if (statusView != null) {
                    statusView.setTypeface(null, Typeface.NORMAL);
                }

                // Pick the voice bar's display type from the message kind
                if (voiceBar != null) {

                    // Later checks override earlier ones: "tel" with messageType "vsms" gives 8
                    // and then 3, and a non-"tel" "celebrity" message gives 2 and then 6.
                    int big_audioID = (!"tel".equals(bean.receiverType)) ? 2 : 8;
                    big_audioID = ("celebrity"
                            .equals(bean.messageType)) ? 6 : big_audioID;

                    big_audioID = ("vsms".equalsIgnoreCase(bean.messageType)) ? 3
                            : big_audioID;


                    voiceBar.bindView(big_audioID, bean);
                }

            } else {
                // Count another play of an already-read message
                Engine.getInstance().contactSyncHelper.playCount++;
            }
        }

    }

    /**
     * Asks before leaving a group. The dialog cannot be cancelled by back or outside taps.
     */
    public void confirmLeaveGroup(final String title, final String contactId) {

        android.app.AlertDialog.Builder alertBuilder = homeActivity.createDialogBuilder();

        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.leave_group_title));
        alertBuilder.setMessage(getString(R.string.leave_group_message));

        alertBuilder.setPositiveButton(getString(R.string.leave_group_postive_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {


                        // Without network the dialog stays open and a message is shown, so the
                        // user can retry.
                        if (!AppUtils.isNetworkAvailable(homeActivity
                                .getApplicationContext())) {
                            homeActivity.showMessage(
                                    AppUtils.getNetworkStrengthMessage(context),
                                    49, false, 0);

                        } else {
                            dialog.dismiss();
                            // Stores title as the leave group id and contactId as the leave
                            // contact id before sending the "l" group action.
                            setLeaveGroupId(title);
                            setLeaveContactId(contactId);

                            Engine
                                    .getInstance()
                                    .getCallEngine()
                                    .sendGroupAction(contactId, title,
                                            String.valueOf(Engine
                                                    .getInstance().getFrontEnd().getUserId()),
                                            "l", "iv");


                        }

                    }
                });

        alertBuilder.setNegativeButton(getString(R.string.leave_group_negative_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();

                    }
                });

        // Dismisses a dialog still showing so only one is on screen.
        if (dialog != null && dialog.isShowing())
			dialog.dismiss();

        dialog = alertBuilder.create();
		dialog.show();

    }

    /**
     * Stops the shared player, then stops the bar of the tile at selectedPosition. The bar's
     * returned position is saved into the message through setVoicePlayDuration. If that row is off
     * screen the bar is null, so 0 is saved. pausedByChat is passed through to the bar.
     */
    public void stopPlayback(boolean pausedByChat) {

        try {
            if (AudioPlayer.getInstance().isPlaying())
                AudioPlayer.getInstance().stop();

            if (conversations != null && conversations.size() > 0) {
                ConversationBean bean = (ConversationBean) conversations.get(selectedPosition);

                MessageBean msgBean = bean.getLastMsgBean();
                voiceBar = findVoiceBar(selectedPosition, msgBean);
                int endDuration = 0;
                if (voiceBar != null) {
                    voiceBar.setDownloadProgressBarVisibility(View.GONE);
                    endDuration = voiceBar.stopPlayback(handler,
                            pausedByChat);
                }

                if (msgBean != null) {
                    msgBean.setVoicePlayDuration(endDuration);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Returns fromIndex when it equals layoutManager.findFirstVisibleItemPosition() and layoutManager.findFirstCompletelyVisibleItemPosition() otherwise: 3 with
     * l() of 3 gives 3, and 3 with l() of 2 gives m(). Returns -1 before onCreateView creates the
     * layout manager.
     */
    public int resolveRowIndex(int fromIndex) {
    	if (layoutManager != null) {
			fromIndex = (fromIndex == layoutManager.findFirstVisibleItemPosition()) ? fromIndex
					: layoutManager.findFirstCompletelyVisibleItemPosition();
		} else {
			fromIndex = -1;
		}
		return fromIndex;
	}

    /**
     * Reuses the adapter when it exists and the list is non-empty; otherwise it falls back to a
     * full loadChats, which also handles the empty case. needsRefresh is cleared either way.
     */
    public void refreshChatList() {
        if (adapter != null && conversations != null
                && conversations.size() != 0) {
            conversations = ChatTilesDataMgr.getInstance().getAllTiles(true);
            adapter.setItems(conversations);
            adapter.notifyDataSetChanged();
        } else
            loadChats();

        needsRefresh = false;

    }

    /**
     * Handles a finished or failed voice download. Success for pendingMsgId finds the tile with
     * that message, selects it and plays the file. The message's local path is used, or else the
     * "pcm" media path. Success for any other id only hides that row's spinner.
     */
    public void onVoiceDownloaded(Message myMsg) {
        long newMessageId = -1;
        if (homeActivity == null)
            return;

        homeActivity.setSearchActive(false);

        DownloadVoiceResp myResp = (DownloadVoiceResp) myMsg.obj;
        if (myResp != null) {
            newMessageId = myResp.getMsgId();
            if (pendingMsgId == newMessageId) {
                // If no tile now holds the downloaded message, nothing plays.
                for (int i = 0; i < conversations.size(); i++) {
                    ConversationBean bean = (ConversationBean) conversations.get(i);
                    if (bean.getLastMsgBean().messageId == newMessageId) {
                        selectedPosition = i;
                        MessageBean lastMessage = ((ConversationBean) conversations
                                .get(selectedPosition)).getLastMsgBean();
                        String path = lastMessage.getMessageLocalPath();
                        if (TextUtils.isEmpty(path))
                            path = MessageUtils.findMediaFilePath(
                                    lastMessage.messageId, lastMessage.messageFlow,
                                    "pcm");
                        playVoice(path, lastMessage);
                        break;
                    }
                }
            } else {
                VoiceBarComponent bar = null;
                bar = findVoiceBarById(newMessageId);
                if (bar != null)
                    bar.setDownloadProgressBarVisibility(View.GONE);
            }
        } else {
            // A null response is a failure, reported by free storage. Below 0 is only logged, 1 MB
            // shows the low-memory message, and 2 MB or more shows the deleted-message text.
            long storageAvialbleInMB = AppUtils.getAvailableStorageMb();

            if (storageAvialbleInMB < 0) {
                if (Engine.debugLog) {
                    WelravoApp.getAppHelper().logDebug(
                            "Error occurred while reading memory");
                }
            } else if (storageAvialbleInMB < 2) {

                homeActivity.showMessage(getString(R.string.low_memory),
                        49, false, 0);
            } else {
                homeActivity.showMessage(
                        getString(R.string.message_deleted),
                        49, false, 0);
            }

            VoiceBarComponent bar = null;
            bar = findVoiceBarById(pendingMsgId);
            if (bar != null)
                bar.setDownloadProgressBarVisibility(View.GONE);

        }
    }

    /**
     * Same index offset as findVoiceBar. It returns null before the view exists or when the row is
     * off screen.
     */
    private TextView findRowTextView(int pos, int textViewId) {

        if (layoutManager == null || recyclerView == null)
            return null;

        int first_vis = layoutManager.findFirstVisibleItemPosition();

        View row = recyclerView.getChildAt(pos - first_vis);
        TextView textView = null;

        if (row != null) {

            textView = (TextView) row.findViewById(textViewId);
        }

        return textView;
    }

    /**
     * Acts only when the tile's last message is audio. It stops the activity's playback, then runs
     * pausePlayback to stop this list's bar and cancel progress updates on handler.
     */
    public void stopVoiceForBean(ConversationBean bean) {

        if (bean != null) {

            MessageBean mBean = bean.getLastMsgBean();

            if (mBean != null && "a".equals(mBean.messageContentType)) {
                homeActivity.stopPlayback();
                homeActivity.setSearchActive(false);
                pausePlayback();
            }
        }
    }

    /** Moves the message being played to the chosen output (speaker or earpiece). */
    public void setSpeakerMode(int mode) {
        AudioPlayer.getInstance().setOutputMode(mode, getActivity());
    }

    public void setLeaveGroupId(String leaveGroupId) {
        this.leaveGroupId = leaveGroupId;
    }

    /**
     * Stops with pausedByChat true, then cancels progress updates posted to handler.
     */
    public void pausePlayback() {
        System.out.println("------onPause---- chatsfragment");
        stopPlayback( true);
        VoiceBarComponent.cancelProgressUpdates(handler);
    }

    public String getLeaveGroupId() {
        return leaveGroupId;
    }

    public String getLeaveContactId() {
        return leaveContactId;
    }

    /**
     * homeActivity is set only when the host is a HomeActivity; most methods here dereference it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof HomeActivity) {
            homeActivity = (HomeActivity) context;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.chat_fragment, container, false);

        try {
            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerChatView);
            emptyView = (TextView) view.findViewById(R.id.desplay_error_TV);
            // Until this runs, findVoiceBar returns null and findRowTextView returns null.
            layoutManager = new LinearLayoutManager(homeActivity);
            recyclerView.setLayoutManager(layoutManager);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {

                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        // A pending refresh runs on drag only while selectedPosition is below
                        // layoutManager.findFirstVisibleItemPosition() or above layoutManager.findLastVisibleItemPosition().
                        if (needsRefresh

                                && (layoutManager.findFirstVisibleItemPosition() > selectedPosition || selectedPosition > layoutManager
                                .findLastVisibleItemPosition()))
                            refreshChatList();
                    }

                    super.onScrollStateChanged(recyclerView, newState);
                }
            });


            // The click listener must exist before loadChats, because each adapter it builds
            // receives clickListener.
            context = getContext();
            createClickListener();
            handler = new Handler();

            // Skipped when setUserVisibleHint already loaded the list with a view in place.
            if (!visibleLoaded)
                loadChats();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
		// Dismissed here so a showing leave dialog does not outlive the fragment.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getView() != null && isVisibleToUser) {
            loadChats();
            visibleLoaded = true;
        } else {
            visibleLoaded = false;
        }
    }
}
