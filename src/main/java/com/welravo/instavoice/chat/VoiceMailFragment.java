/*
 * Shows a RecyclerView of conversation tiles from ChatTilesDataMgr's hidden-tile list and plays
 * each tile's last voice message inline, or shows an empty or voicemail-setup panel chosen from
 * AppUtils.getVoicemailSupportFlags. One click listener routes taps by the tapped view's id and
 * its position tag: most ids open ConversationActivity, the play button goes through togglePlay,
 * and the rest dial the caller or hand a withdraw or delete action to the notification manager.
 * Playback state is shared through currentPosition, playingMsgId, currentMessage and the handler.
 * A message that is not local is downloaded first, and handleDownloadResult starts it once the
 * finished id matches playingMsgId. Rows are reached by subtracting the first visible position
 * from an adapter index, so rows scrolled off screen yield null and are skipped.
 */
package com.welravo.instavoice.chat;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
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
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.PhoneListActivity;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.adapter.ConversationAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.respbeans.DownloadVoiceResp;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.views.VoiceBarComponent;

import java.util.ArrayList;

/**
 * Each cast of getActivity() to HomeActivity or BaseActivity below assumes the host is of that
 * type; any other host throws ClassCastException on those paths.
 */
public class VoiceMailFragment extends Fragment {

    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;

    private TextView timeText;

    private TextView durationText;

    private LinearLayout enableVoicemailLayout;
    private Button enableVoicemailButton;

    int currentDuration;
    /**
     * Adapter index of the tile being played or last played. togglePlay and handleDownloadResult
     * set it; playbackDuration, downloadVoice, playMessage and the scroll listener read it.
     */
    int currentPosition;
    /**
     * Conversation tiles shown in this fragment
     */
    private ArrayList<BaseBean> conversations = new ArrayList<BaseBean>();
    /**
     * Rebuilt by loadConversations and search; reloadList keeps the existing adapter and only
     * swaps its items.
     */
    private ConversationAdapter adapter;
    private TextView errorText;
    private VoiceBarComponent voiceBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Null until createClickListener runs; every adapter built here receives it.
     */
    View.OnClickListener itemClickListener = null;
    private TextView descriptionText = null;
    private ImageView sorryImage = null;
    /**
     * True only after a visible hint arrived while the view existed, in which case
     * setUserVisibleHint already loaded the list; onCreateView loads only while it is false.
     */
    boolean visibleToUser = false;
    /**
     * Set by handleDownloadMessage and cleared by reloadList; the scroll listener checks it before
     * reloading.
     */
    boolean needsRefresh= false;
    /**
     * Last message of the tile most recently toggled, or of the tile whose withdraw or delete
     * button was pressed.
     */
    MessageBean currentMessage = null;
    /**
     * Read from the fragment arguments in onCreateView and used once in onResume, which then
     * clears both fields.
     */
    boolean playLastMessage;
    private long pendingMsgId = 0;

    /**
     * Id of the message togglePlay last started; a download result with this id is played, while
     * any other id only hides that row's spinner.
     */
    long playingMsgId;

    /**
     * Set on every click with a position of 0 or more, so dialCaller always targets the most
     * recently tapped row.
     */
    private ConversationBean selectedConversation = null;

    /**
     * Replaces conversations with the hidden tiles and picks one of four displays: the tile list,
     * a plain "No Voicemails" text, the enable-voicemail panel, or the not-supported panel. It
     * returns early when recyclerView is null, that is, before onCreateView.
     */
    private void loadConversations() {
        conversations = ChatTilesDataMgr.getInstance().getHiddenTiles();
        // Only a setting of exactly 1 turns autoplay on; 0, 2 or any other value leaves it off.
        int autoplayIntValue = Engine.getInstance().getFrontEnd().getAutoPlaySetting();
        boolean autoplay = false;
        if(autoplayIntValue == 1){
            autoplay = true;
        }
        if (recyclerView != null) {
            boolean[] arr = AppUtils.getVoicemailSupportFlags();


            if (conversations == null || conversations.size() == 0) {
                // The first flag alone is enough for a plain empty message; the second flag also
                // depends on whether the contact engine reports voicemail as enabled.
                if (arr[0]) {
                    recyclerView.setAdapter(null);
                    errorText.setVisibility(View.VISIBLE);
                    enableVoicemailLayout.setVisibility(View.GONE);
                    errorText.setText("No Voicemails");
                    return;
                } else if (arr[1]) {
                    // The list and the error text are hidden in favour of the enable panel, whose
                    // button opens PhoneListActivity.
                    if (!Engine.getInstance().getContactEngine().isVoicemailEnabled()) {
                        recyclerView.setAdapter(null);
                        recyclerView.setVisibility(View.GONE);
                        errorText.setVisibility(View.GONE);

                        enableVoicemailLayout.setVisibility(View.VISIBLE);


                        enableVoicemailButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getActivity(), PhoneListActivity.class);
                                startActivity(intent);

                            }
                        });
                    } else {
                        recyclerView.setAdapter(null);
                        errorText.setVisibility(View.VISIBLE);
                        enableVoicemailLayout.setVisibility(View.GONE);
                        errorText.setText("No Voicemails");

                    }
                } else {
                    // Neither flag is set: the same panel is reused as a not-supported notice,
                    // with its button hidden, the sorry image shown and the description text
                    // replaced.
                    recyclerView.setAdapter(null);
                    recyclerView.setVisibility(View.GONE);
                    errorText.setVisibility(View.GONE);
                    enableVoicemailLayout.setVisibility(View.VISIBLE);
                    enableVoicemailButton.setVisibility(View.GONE);
                    sorryImage.setVisibility(View.VISIBLE);
                    descriptionText.setText(getString(R.string.settings_missedcall_notavailable));
                    return;
                }
            } else {
                errorText.setVisibility(View.GONE);
                enableVoicemailLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                // Passing itemClickListener here is why createClickListener must run before this
                // method; otherwise rows get a null listener.
                adapter = new ConversationAdapter(getActivity(), conversations, itemClickListener);
                recyclerView.setAdapter(adapter);
                // Clears any selected conversation on the fresh adapter.
                adapter.setSelectedConversationId((Long) null);


                // The pending scroll applies only when the value derived from 0 and the autoplay
                // flag equals AppUtils.selectedHomeTab.
                int auto = AppUtils.mapSetting(0, autoplay);

                // Scroll once to the pending position, clamped to the list
                if (auto == AppUtils.selectedHomeTab && AppUtils.firstVisiblePosition != -1) {
                    if (AppUtils.firstVisiblePosition >= conversations.size()) {
                        // With 5 tiles and firstVisiblePosition 9, the list scrolls to 4. firstVisiblePosition is static
                        // and shared with MissedCallFragment.
                        AppUtils.firstVisiblePosition = conversations.size() - 1;
                    }

                    recyclerView.scrollToPosition(AppUtils.firstVisiblePosition);
                    // Resetting to -1 makes the restore happen once, so later reloads keep the
                    // user's scroll position.
                    AppUtils.firstVisiblePosition = -1;
                }


                adapter.setActionListener(this);
            }
        }
    }

    /**
     * Creates the click listener handed to the adapter.
     * Should be called before the adapter is created.
     */
    private void createClickListener() {
        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tag holds the row's adapter position; negative tags are ignored. The index
                // goes into the current conversations list, which search may have replaced.
                int position = (Integer) view.getTag();
                if (position >= 0) {
                    selectedConversation = (ConversationBean) conversations.get(position);
                    switch (view.getId()) {
                        case R.id.contact_initial:
                        case R.id.contact_image:
                        case R.id.audiobar:
                        case R.id.show_hide_home_trans_btn_lyt:
                        case R.id.messgTime:
                        case R.id.voicemail_userName:
                        case R.id.voicemail_missedcall_iv_misscall:
                        case R.id.voicemail_root_lyt:
                        case R.id.trans_show_hide_btn:
                        case R.id.no_of_chat_voicemail:
                            // Opens the conversation with the receiver id, the last message's
                            // count as the badge, and a scroll position for the next screen.
                            Intent intent = new Intent(getActivity(), ConversationActivity.class);
                            intent.putExtra("IV_USER_ID", selectedConversation.receiverId);
                            intent.putExtra("BADGE_COUNT", selectedConversation.lastMsgBean.count);
                            intent.putExtra(AppUtils.FIRST_VISIBLE_POSITION_KEY, resolvePosition(position));
                            startActivity(intent);
                            break;
                        case R.id.iv_play_pause_img_btn:
                            togglePlay(position);
                            System.out.println("VoiceBarComponent :: clicked R.id.iv_play_pause");
                            break;
                        case R.id.voicemail_iv_call:
                            // Dials straight away when CALL_PHONE is granted; otherwise it asks
                            // for the permission and the tap does nothing further.
                            if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), new String[]{"android.permission.CALL_PHONE"})) {
                                dialCaller();
                            } else {
                                requestCallPermission();
                            }
                            break;
                        case R.id.withdrawCloseBT:
                            // Both action buttons pass their button label as the action string to
                            // playFromPosition.
                            playFromPosition(getActivity().getString(R.string.with_draw), position);
                            break;
                        case R.id.deleteLeaveBlockBT:
                            playFromPosition(getActivity().getString(R.string.group_button_delete), position);
                            break;
                    }
                }
            }
        };
    }

    /**
     * Asks HomeActivity for CALL_PHONE with request code 2.
     */
    private void requestCallPermission() {
        ((HomeActivity) getActivity()).requestPermissions(2, new String[]{"android.permission.CALL_PHONE"});
    }

    /**
     * @return the given index if it is the first visible item, otherwise the layout manager's
     * m() position; -1 without a layout manager
     */
    public int resolvePosition(int index) {
        // With rows 4 to 9 on screen, where row 4 is only partly shown, tapping row 4 returns 4
        // and tapping row 7 returns 5. An empty list gives RecyclerView's NO_POSITION, which is
        // -1.
        if (layoutManager != null) {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            if (index == firstVisibleItem) {
                return index;
            } else {
                return layoutManager.findFirstCompletelyVisibleItemPosition();
            }
        }
        return -1;
    }

    /**
     * Stops the player and the row's voice bar and returns the stopped duration from
     * VoiceBarComponent.stopPlayback. It then stores that duration on the message at
     * currentPosition, so the next playMessage for that message receives it. The duration stays 0
     * when the row is off screen or anything throws.
     */
    public int playbackDuration(boolean isFromPause) {
        int duration = 0;
        try {
            // The shared AudioPlayer singleton is stopped before the bar is asked for its
            // duration.
            if (AudioPlayer.getInstance().isPlaying())
                AudioPlayer.getInstance().stop();
            // Also updates the voiceBar field, so later calls such as seekTo act on this bar.
            voiceBar = getVoiceBarAt(currentPosition);
            if (voiceBar != null) {
                voiceBar.setDownloadProgressBarVisibility(View.GONE);
                duration = voiceBar.stopPlayback(handler, isFromPause);
            }
            // currentPosition must still be a valid index here; a shorter list after a reload
            // throws, and the catch turns that into a printed stack trace and a 0 result.
            if (conversations != null && conversations.size() > 0) {
                MessageBean messageBean = ((ConversationBean) conversations.get(currentPosition)).getLastMsgBean();
                if (messageBean != null) {
                    messageBean.setVoicePlayDuration(duration);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return duration;
    }


    /**
     * Clears the adapter's selection before reloading, but only when there is an adapter with data
     * to clear.
     */
    public void refreshConversations() {
        if (adapter != null && conversations != null && conversations.size() != 0) {
            adapter.setSelectedConversationId((Long) null);
        }
        reloadList();
    }

    /**
     * Only sets needsRefresh. The list and the adapter keep their old items until reloadList, so
     * rows are not rebound while the user looks at them.
     */
    public void handleDownloadMessage(Message msg) {
        DownloadVoiceResp response = (DownloadVoiceResp) msg.obj;
        needsRefresh = true;
    }


    /**
     * Shows the tiles matching the search text.
     *
     * @param text search text
     */

    public void search(String text) {
        // Replaces conversations with the search result, so later clicks and playback index into
        // the filtered list until loadConversations or reloadList restores the hidden tiles.
        conversations = ChatTilesDataMgr.getInstance().searchHiddenTiles(text);
        if (recyclerView != null) {
            if (conversations == null || conversations.size() == 0) {
                recyclerView.setAdapter(null);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText("No Search item");
            } else {
                errorText.setVisibility(View.GONE);
                // A new adapter is built for every non-empty result, which drops the previous
                // selection.
                adapter = new ConversationAdapter(getActivity(), conversations, itemClickListener);
                recyclerView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                adapter.setActionListener(this);
            }
        }
    }

    /**
     * Despite the name, nothing is played: it stops any playback, closes the search and hands the
     * action and the tile's last message to the notification manager with the "Home" source.
     * Without a network it shows a toast and does nothing else.
     */
    private void playFromPosition(String action, int position) {
        if (!AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            ((BaseActivity) getActivity()).showToast(AppUtils.getNetworkStrengthMessage(getContext()), 49, false, 0);
        } else {
            ((HomeActivity) getActivity()).setSearchActive(false);
            ((HomeActivity) getActivity()).closeSearch();
            stopPlayback();
            currentMessage = ((ConversationBean) conversations.get(position)).getLastMsgBean();
            Engine.getInstance().getNotificationManager().handleMessageAction(action, getActivity(), currentMessage, "Home");
        }
    }

    /**
     * Shows the spinner on the row at currentPosition and starts the download. The result arrives
     * later through handleDownloadResult, which hides the spinner and plays the message if its id
     * is still playingMsgId.
     */
    private void downloadVoice(MessageBean messageBean) {
        if (AppUtils.isNetworkAvailable(getActivity().getApplicationContext())) {
            VoiceBarComponent vbc = getVoiceBarAt(currentPosition);
            if (vbc != null) {
                vbc.setDownloadProgressBarVisibility(View.VISIBLE);
            }

            MessageUtils.startAudioDownload(messageBean.messageId,messageBean.messageContent, messageBean.messageFlow, getActivity(), false, messageBean.mediaFormat, false,messageBean.messageType);
        }else{
            ((BaseActivity) getActivity()).showToast(AppUtils.getNetworkStrengthMessage(getContext()), 49, false, 0);
        }

    }

    /**
     * Stops whatever HomeActivity's player is playing and starts path on the row's voice bar with
     * the stored play duration times 1000. It also marks a received message as read on its first
     * play. When the row is off screen, no audio starts, but the read marking still runs.
     */
    public void playMessage(String path, MessageBean messageBean) {
        // Lazily fills HomeActivity's player with the AudioPlayer singleton, so later
        // getAudioPlayer calls in this fragment are not null.
        if (((HomeActivity) getActivity()).getAudioPlayer() == null) {
            ((HomeActivity) getActivity()).audioPlayer = AudioPlayer.getInstance();
        }
        ((HomeActivity) getActivity()).getAudioPlayer().stop();
        currentDuration = messageBean.duration;
        voiceBar = getVoiceBarAt(currentPosition);
        timeText = findTextViewInItem(currentPosition, R.id.messgTime);
        if (voiceBar != null) {
            durationText = voiceBar.durationText;
            voiceBar.setDownloadProgressBarVisibility(View.GONE);
            // When Engine.sAppReady is false, it returns after hiding the spinner, which also
            // skips the read marking below.
            if (!Engine.sAppReady)
                return;
            ((HomeActivity) getActivity()).setSearchActive(true);
            ((HomeActivity) getActivity()).getAudioPlayer().play(Engine.getInstance().getFrontEnd().getAudioOutput(), path, messageBean.getVoicePlayDuration() * 1000, getActivity());
            // The shared handler drives the bar's progress updates; stopPlayback cancels them
            // through the same handler.
            voiceBar.startPlayback(handler, messageBean);
            System.out.println(" messageBean :: playedDuration :: " + messageBean.getVoicePlayDuration());
        }

        // Only received messages (flow "r", any case) are counted. A read count of 0 marks the
        // message read and switches the time and duration texts back to normal style; any later
        // play increments replayCount instead.
        if (messageBean.getMessageFlow().equalsIgnoreCase("r")) {
            if (messageBean.messageReadCount == 0) {
                Engine.getInstance().getNotificationManager().markAsRead(messageBean);
                if (timeText != null) {
                    timeText.setTypeface(null, Typeface.NORMAL);
                    timeText.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),  R.color.list_text_color));
                }

                if (durationText != null) {
                    durationText.setTypeface(null, Typeface.NORMAL);
                    durationText.setTextColor(ContextCompat.getColor(getActivity().getApplicationContext(),  R.color.dur_txt_color_whitish));
                }
                if (voiceBar != null) {
                    voiceBar.bindView(3, messageBean);
                }
            } else {
                Engine.getInstance().contactSyncHelper.replayCount++;
            }
        }
    }


    /**
     * When an adapter with data already exists, only its items are swapped, so the scroll position
     * is kept. Otherwise loadConversations rebuilds everything, including the empty-state panels.
     */
    public void reloadList() {
        if (adapter != null && conversations != null && conversations.size() != 0) {
            conversations = ChatTilesDataMgr.getInstance().getHiddenTiles();
            adapter.setItems(conversations);
            adapter.notifyDataSetChanged();
        } else {
            loadConversations();
        }
        // Cleared on both paths, so a pending download refresh is considered handled.
        needsRefresh = false;

    }

    /**
     * Does nothing while a headset is connected or while nothing is playing. After seeking, the
     * voice bar resumes its progress display.
     */
    public void seekTo(int progress) {
        if (AppUtils.isHeadsetConnected(getActivity())) {
            return;
        }
        if (((HomeActivity) getActivity()).getAudioPlayer().isPlaying()) {
            ((HomeActivity) getActivity()).getAudioPlayer().seekTo(progress, getActivity());
            if (voiceBar != null) {
                voiceBar.resumePlayback();
            }
        }
    }

    /**
     * Handles a finished download. A response for another message only hides its row's spinner. A
     * response for playingMsgId plays the matching row. A null response is treated as a failure
     * and reported through the storage check below.
     */
    public void handleDownloadResult(Message msg) {
        ((HomeActivity) getActivity()).setSearchActive(false);
        DownloadVoiceResp response = (DownloadVoiceResp) msg.obj;
        if (response != null) {
            long msgId = response.getMsgId();
            if (playingMsgId != msgId) {
                VoiceBarComponent vbc = findVoiceBar(msgId);
                if (vbc != null) {
                    vbc.setDownloadProgressBarVisibility(View.GONE);
                }
            } else {
                // The loop does not stop at the first match, so every tile whose last message has
                // this id is played in turn, and the last one wins.
                for (int i = 0; conversations != null && i < conversations.size(); i++) {
                    MessageBean messageBean = ((ConversationBean) conversations.get(i)).getLastMsgBean();
                    if (messageBean.messageId == msgId) {
                        currentPosition = i;
                        messageBean = ((ConversationBean) conversations.get(currentPosition)).getLastMsgBean();
                        String path = messageBean.getMessageLocalPath();
                        // When the message has no stored local path, the pcm file path is derived
                        // from the message id and flow.
                        if (TextUtils.isEmpty(path)) {
                            path = MessageUtils.findMediaFilePath(messageBean.messageId, messageBean.messageFlow, "pcm");
                        }

                        playMessage(path, messageBean);
                    }
                }
            }
        } else {
            // A negative value means the storage reading failed and is only logged; below 2 the
            // failure is reported as low memory, otherwise the message is reported as deleted.
            long lowMem = AppUtils.getAvailableStorageMb();
            if (lowMem < 0) {
                if (Engine.debugLog)
                    WelravoApp.getAppHelper().logDebug("Error occurred while reading memory");
            } else if (lowMem < 2) {
                ((BaseActivity) getActivity()).showToast(getString(R.string.low_memory), 49, false, 0);
            } else {
                ((BaseActivity) getActivity()).showToast(getString(R.string.message_deleted), 49, false, 0);
            }
            VoiceBarComponent vbc = findVoiceBar(playingMsgId);
            if (vbc != null) {
                vbc.setDownloadProgressBarVisibility(View.GONE);
            }
        }
    }

    /**
     * Created in onCreateView; null before that, so playback calls made earlier pass a null
     * handler.
     */
    public Handler handler;

    /**
     * Tapping the row that is playing pauses it and saves the position reached. Tapping another
     * row while playing stops the old row first, saves its duration on its own message, and
     * switches currentPosition; for example, with row 2 playing, a tap on row 5 saves row 2's time
     * and starts row 5. A local message plays at once; any other message is downloaded first.
     */
    private void togglePlay(int position) {

        if (conversations != null && (conversations.size() > 0)) {

            ConversationBean conversationBean = (ConversationBean) conversations.get(position);
            adapter.setSelectedPosition(position);
            currentMessage = conversationBean.getLastMsgBean();
            // When nothing is playing, the tapped row simply becomes the current one.
            if (!((HomeActivity) getActivity()).getAudioPlayer().isPlaying()) {
                currentPosition = position;
            } else {
                if (currentPosition == position) {
                    int userStoppedDuration = playbackDuration(false);
                    currentMessage.setVoicePlayDuration(userStoppedDuration);
                    return;
                } else {
                    // Passes true so the old bar is stopped as a pause before the new row starts.
                    int userStoppedDuration = playbackDuration(true);
                    ((ConversationBean) conversations.get(currentPosition)).getLastMsgBean().setVoicePlayDuration(userStoppedDuration);
                }
                currentPosition = position;
            }

            // Recorded before a download starts, so handleDownloadResult can tell that this
            // message should play when it arrives.
            playingMsgId = currentMessage.messageId;
            if (currentMessage.isLocal()) {
                playMessage(Engine.getInstance().getAppState().resolveLocalPath(currentMessage),currentMessage);
            } else {
                ((HomeActivity) getActivity()).setSearchActive(false);
                downloadVoice(currentMessage);
            }
        }
    }


    /**
     * Needs onCreateView to have run, since layoutManager is used without a check. A row outside
     * the visible range has no child view and yields null.
     */
    private TextView findTextViewInItem(int listItemPosition, int resId) {
        final int first = layoutManager.findFirstVisibleItemPosition();
        View timeView = recyclerView.getChildAt(listItemPosition - first);
        TextView durationView = null;
        if (timeView != null) {
            durationView = (TextView) timeView.findViewById(resId);
        } else {
            durationView = null;
        }
        return durationView;
    }

    /**
     * Finds the first tile whose last message has msgId and returns its visible voice bar. It also
     * hides that bar's spinner as a side effect, and returns null when no tile matches or the row
     * is off screen.
     */
    private VoiceBarComponent findVoiceBar(long msgId) {
        if (conversations == null)
            return null;
        int i = 0;
        while (i < conversations.size()) {
            if (((ConversationBean) conversations.get(i)).getLastMsgBean().messageId == msgId) {
                VoiceBarComponent vbc = getVoiceBarAt(i);
                if (vbc != null) {
                    vbc.setDownloadProgressBarVisibility(View.GONE);
                }
                return vbc;
            }
            i++;
        }
        return null;
    }

    /**
     * Maps an adapter index to a child view by subtracting the first visible position; for
     * example, first visible 3 and index 5 give child 2. On an empty list the first position is -1
     * and is clamped to 0. An off-screen row gives null.
     */
    private VoiceBarComponent getVoiceBarAt(int listItemPosition) {
        if (layoutManager != null && recyclerView != null) {
            final int first = layoutManager.findFirstVisibleItemPosition();
            int firstChild = first < 0 ? 0 : first;
            View timeView = recyclerView.getChildAt(listItemPosition - firstChild);
            VoiceBarComponent voiceBar = null;
            if (timeView != null) {
                voiceBar = (VoiceBarComponent) timeView.findViewById(R.id.audiobar);
            }
            return voiceBar;
        }
        return null;
    }


    /** Moves the message being played to the chosen output (speaker or earpiece). */
    public void setSpeakerMode(int mode) {
        AudioPlayer.getInstance().setOutputMode(mode, getActivity());
    }

    /**
     * Cancels the handler's progress updates before stopping, so the bar gets no further ticks;
     * the saved duration is kept as for a pause.
     */
    public void stopPlayback() {
        VoiceBarComponent.cancelProgressUpdates(handler);
        playbackDuration(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: the views and the layout manager come first, then the click listener,
        // which must exist before loadConversations builds an adapter.
        View root = inflater.inflate(R.layout.missedcall_fragment, container, false);
        recyclerView = (RecyclerView) root.findViewById(R.id.misscall_recyclerView);
        enableVoicemailButton = (Button) root.findViewById(R.id.enable_voicemail_mc);
        enableVoicemailLayout = (LinearLayout) root.findViewById(R.id.enable_voicemail_mc_ll);
        sorryImage = (ImageView) root.findViewById(R.id.sorry_vm_unsupport_img);
        descriptionText = (TextView) root.findViewById(R.id.enable_voicemail_description_mc);
        errorText = (TextView) root.findViewById(R.id.desplay_error_TV);
        layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reload only once the playing item is scrolled out of view
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // With rows 3 to 8 visible and row 1 playing, a drag reloads the list; with
                    // row 5 playing, the reload waits until that row leaves the screen.
                    if (needsRefresh && (layoutManager.findFirstVisibleItemPosition() > currentPosition || currentPosition > layoutManager.findLastVisibleItemPosition())) {

                        reloadList();
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        createClickListener();
        // The handler is created before any playback can start from this view.
        handler = new Handler();
        if (!visibleToUser) {
            loadConversations();
        }

        // The arguments are read after the first load, and onResume acts on them.
        Bundle bundle = getArguments();

        if (bundle != null) {
            playLastMessage = bundle.getBoolean("playLastMessage");
            pendingMsgId = bundle.getLong("MSG_id");
        }
        return root;
    }

    @Override
    public void onResume() {
        // Consumes the play request from the arguments once. When the list has data and either the
        // message with pendingMsgId is found or it is already the current message, tile 0 is
        // selected and played. Otherwise a toast reports that the message was withdrawn.
        super.onResume();
        if (playLastMessage) {
            MessageBean bean = Engine.getInstance().getAppState().getMessageById(pendingMsgId);
            boolean hasData = conversations != null && conversations.size() > 0;

            if (hasData && (bean != null || (currentMessage != null && currentMessage.getMessageId() == pendingMsgId))) {
                //do play operation.
                ConversationBean conversationBean = (ConversationBean) conversations.get(0);
                adapter.setSelectedPosition(0);
                currentMessage = conversationBean.getLastMsgBean();
                // Playback waits for the next layout because togglePlay needs the row views to
                // exist; the listener removes itself so it fires only once.
                recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        togglePlay(0);
                        recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            } else {
                ((BaseActivity) getActivity()).showToast(getString(R.string.sorry_message_withdraw), 49, false, 0);
            }
            // Cleared on every path, so returning to the fragment never repeats the request.
            playLastMessage = false;
            pendingMsgId = 0;
        }
    }

    /**
     * Does nothing until a row has been clicked. The number comes from the profile's nameSuffix,
     * normalized and URI-encoded into a tel: URI.
     */
    public void dialCaller() {
        if (selectedConversation != null) {
            ProfileBean bean = selectedConversation.profileBean;
            Intent callIntent = new Intent();
            callIntent.setAction(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + Uri.encode(AppUtils.normalizePhoneNumber(bean.nameSuffix))));
            // Checking for a handler first avoids ActivityNotFoundException on devices that cannot
            // place calls; they get a toast instead.
            if (callIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                startActivity(callIntent);
            } else {
                Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.Dail_call_not_support), Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the tab becomes visible with a view present; a hint that arrives
        // before the view exists only clears visibleToUser, so onCreateView loads instead.
        if (this.getView() != null && isVisibleToUser) {
            loadConversations();
            visibleToUser = true;
        } else {
            visibleToUser = false;
        }
    }
}
