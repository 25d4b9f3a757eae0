package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.adapter.ConversationListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.StatusListener;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;

/**
 * Lint's newer-API warnings are turned off for the whole class, so calls above the minimum SDK are
 * not flagged anywhere in it.
 */
@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity implements
        TabHost.OnTabChangeListener, StatusListener, AudioPlaybackHost {

    /**
     * These statics are shared by every instance of this activity and keep their values across
     * activity recreation for the life of the process.
     */
    public static String defaultLimit = "25";
    public static int maxLength = 300;
    public static boolean autoScrollEnabled = true;
    protected boolean sdCardMounted;
    Dialog dialog;
    private int availableHeight;
    private final int fadeDelay;
    private final int animDuration;
    private final int bubbleWidth;
    private final int bubbleMargin;
    private final int cameraRequestCode;
    public View.OnClickListener mItemClickListener = null;
    public View.OnLongClickListener mItemLongClickListener = null;
    public ArrayList<String> imagePaths = new ArrayList<String>();
    int unreadCount;
    Long pendingId;
    View overlayView;

    TextView headerTitle;
    TextView statusText;
    String pendingText;
    int playingPosition;
    private boolean isDirty;

    private boolean isRecording;

    private int inputMode;
    private ImageView smileyButton;
    private RelativeLayout contactLayout;
    private LinearLayout actionLayout2;
    private ListView messageList;
    private TextView emptyChatView;
    private LinearLayout headerRow;
    public Handler uiHandler2;
    private int messageCount;
    private ConversationListAdapter chatAdapter;
    private ArrayList<BaseBean> messages;
    private MessageBean selectedMessage;

    private int conversationType;
    private boolean showFavouritesOnly;
    private boolean isBluetoothAudio;
    private boolean isEarpiece;
    private AudioManager audioManager;
    private String fileName;
    private String filePath;
    private PopupWindow attachPopup;
    private View longPressMenuView;

    /**
     * Opens a full-screen popup with only the share grid shown. A touch anywhere or the back key
     * clears the selection.
     */
    private void showLongPressMenu() {
        // Dismisses any popup still showing before attachPopup is overwritten, so no earlier
        // window stays on screen without a reference.
        resetViewState();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        longPressMenuView = inflater.inflate(
                com.welravo.instavoice.nbv2.R.layout.conv_long_press_menu,
                (ViewGroup) findViewById(com.welravo.instavoice.nbv2.R.id.conv_long_press_menu_inflater));
        // The focusable flag lets the popup receive key events, which the back-key listener below
        // depends on.
        attachPopup = new PopupWindow(longPressMenuView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        attachPopup
                .setAnimationStyle(com.welravo.instavoice.nbv2.R.style.animation);
        attachPopup.showAtLocation(longPressMenuView, Gravity.CENTER, 0, 0);
        attachPopup.getContentView().setFocusableInTouchMode(true);
        attachPopup.setOutsideTouchable(true);
        // The content view fills the window, so every touch-down lands here. Only ACTION_DOWN is
        // consumed; other actions return false.
        attachPopup.getContentView().setOnTouchListener(
                new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        boolean isValid = false;
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                clearSelection();
                                isValid = true;
                                break;
                            }
                        }
                        return isValid;
                    }
                });
        // onKey fires for both key down and key up, so a back press can call clearSelection twice.
        // Other keys return false and pass on.
        attachPopup.getContentView().setOnKeyListener(
                new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean isValid = false;
                        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            clearSelection();
                            isValid = true;
                        }
                        return isValid;
                    }
                });

        RelativeLayout shareLayout = (RelativeLayout) longPressMenuView
                .findViewById(com.welravo.instavoice.nbv2.R.id.share_via);
        LinearLayout menuLayout = (LinearLayout) longPressMenuView
                .findViewById(com.welravo.instavoice.nbv2.R.id.ll_conv_long_press_menu);

        // The same layout holds both the action menu and the share grid; only the grid is shown
        // here.
        menuLayout.setVisibility(View.GONE);
        shareLayout.setVisibility(View.VISIBLE);
        GridView gridView = (GridView) longPressMenuView
                .findViewById(com.welravo.instavoice.nbv2.R.id.share_gridView);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView parent, View v, int position,
                                    long id) {
                // Grid positions map to targets: 0 is a generic share, 1 is "fb", 2 is "tw" and 3
                // is "vb". The order must match the items ShareGridAdapter supplies.
                switch (position) {

                    case 0:
                        if (!AppUtils.isNetworkAvailable2(getApplicationContext())) {
                            showToast(
                                    AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                    Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0
                            );
                        }
                        // A message id of 0 is never shared.
                        if (selectedMessage != null
                                && selectedMessage.getMessageId() != 0) {
                            // If ensureShareable returns false, the popup stays open and the
                            // selection is kept.
                            if (ensureShareable(selectedMessage.getMessageId())) {
                                Engine.getInstance().getNotificationManager().share(selectedMessage);
                                shareMessage(selectedMessage);
                                clearSelection();
                            }

                        }

                        break;
                    case 1:

                        // The social targets do nothing at all while isDirty is true.
                        if (!isDirty) {
                            if (Engine.getInstance().getFrontEnd()
                                    .isFacebookConnected()) {
                                if (!AppUtils
                                        .isNetworkAvailable2(getApplicationContext())) {
                                    showToast(
                                            AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                            Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                    hideAttachmentMenu();
                                    clearSelection();
                                }
                                if (selectedMessage.getMessageId() != 0) {
                                    if (ensureShareable(selectedMessage.getMessageId())) {
                                        Engine.getInstance()
                                                .getNotificationManager().postMessage(selectedMessage, "fb");
                                        showToast(getString(com.welravo.instavoice.nbv2.R.string.msg_posted_to_fb), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                                        hideAttachmentMenu();
                                        clearSelection();
                                    }
                                }
                            } else {
                                // When the account is not connected, an engine event with isDirty
                                // set is queued, and the popup closes after the toast.
                                UiEvent uiEvent = new UiEvent();
                                uiEvent.isDirty = true;
                                Engine.getInstance().addEngineEvent2(
                                        1,
                                        59, uiEvent);
                                showToast(
                                        getString(com.welravo.instavoice.nbv2.R.string.fb_not_connected),
                                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                hideAttachmentMenu();
                                clearSelection();
                            }
                        }
                        break;
                    case 2:
                        if (!isDirty) {

                            if (Engine.getInstance().getFrontEnd()
                                    .isTwitterConnected()) {
                                if (!AppUtils
                                        .isNetworkAvailable2(getApplicationContext())) {
                                    showToast(
                                            AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                            Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                    hideAttachmentMenu();
                                    clearSelection();
                                }
                                // An id of 0 still closes the popup. A failed ensureShareable
                                // breaks out before the close, which leaves the popup open.
                                if (selectedMessage.getMessageId() != 0) {
                                    if (!ensureShareable(selectedMessage.getMessageId())) {
                                        break;
                                    }
                                    Engine.getInstance()
                                            .getNotificationManager().postMessage(selectedMessage, "tw");
                                    showToast(getString(com.welravo.instavoice.nbv2.R.string.msg_posted_to_tw), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                                }
                                hideAttachmentMenu();
                                clearSelection();
                            } else {
                                UiEvent uiEvent = new UiEvent();
                                uiEvent.isDirty = true;
                                Engine.getInstance().addEngineEvent2(
                                        1,
                                        59, uiEvent);
                                showToast(
                                        getString(com.welravo.instavoice.nbv2.R.string.tw_not_connected),
                                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                                hideAttachmentMenu();
                                clearSelection();
                            }
                        }
                        break;
                    case 3:
                        if (!isDirty) {

                            if (!AppUtils
                                    .isNetworkAvailable2(getApplicationContext())) {
                                showToast(
                                        AppUtils.getNetworkStrengthMessage(getApplicationContext()),
                                        Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                hideAttachmentMenu();
                                clearSelection();
                            }
                            if (selectedMessage.getMessageId() != 0) {
                                if (!ensureShareable(selectedMessage.getMessageId())) {
                                    break;
                                }
                                Engine.getInstance()
                                        .getNotificationManager().postMessage(selectedMessage, "vb");
                                // The toast wording follows the content type: "t" is text, "i" is
                                // image, and any other value is treated as audio.
                                if (selectedMessage.getMessageContentType().equalsIgnoreCase("t"))
                                    showToast(getString(com.welravo.instavoice.nbv2.R.string.textmsg_posted_to_vobolo), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                else if (selectedMessage.getMessageContentType().equalsIgnoreCase("i"))
                                    showToast(getString(com.welravo.instavoice.nbv2.R.string.image_posted_to_vobolo), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);
                                else
                                    showToast(getString(com.welravo.instavoice.nbv2.R.string.audio_posted_to_vobolo), Gravity.TOP | Gravity.CENTER_HORIZONTAL, false, 0);

                            }
                            hideAttachmentMenu();
                            clearSelection();
                        }
                        break;

                }
            }

        });
        ShareGridAdapter adapter = new ShareGridAdapter(getApplicationContext());
        gridView.setAdapter(adapter);
    }

    /**
     * Dismisses the attach popup and dialog only while isPopupShowing() is true. It always
     * re-enables link clicks on the header texts.
     */
    private void resetViewState() {
        if (isPopupShowing()) {
            if (attachPopup != null && attachPopup.isShowing())
                attachPopup.dismiss();
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();

            if (headerRow != null)
                headerRow.setVisibility(View.GONE);
        }
        if (headerTitle != null) {
            // LinkMovementMethod makes links inside the text clickable.
            headerTitle.setMovementMethod(LinkMovementMethod.getInstance());
            headerTitle.setFocusable(true);
        }

        if (statusText != null) {
            statusText.setMovementMethod(LinkMovementMethod.getInstance());
            statusText.setFocusable(true);
        }
    }

    /**
     * ListView keeps child views only for visible rows, so the adapter position is turned into a
     * child index. With position 12 and first visible 10, child 2 is used. Returns null when the
     * row is off screen.
     */
    private ImageView getPlayAnnotationIcon(int position, boolean isSentMessage) {
        int firstListItemPostion = messageList.getFirstVisiblePosition();
        View v = messageList.getChildAt(position - firstListItemPostion);
        if (v != null) {
            return isSentMessage ? (ImageView) v
                    .findViewById(com.welravo.instavoice.nbv2.R.id.conversation_SI_play_annotation)
                    : (ImageView) v
                    .findViewById(com.welravo.instavoice.nbv2.R.id.conversation_RI_play_annotation);
        }
        return null;
    }

    /**
     * Formats epoch milliseconds as day-month-year, for example "05-03-2021", in the device's
     * default time zone.
     */
    private String formatDate(long last_modified) {
        Date date = new Date(last_modified);
        DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
        String dateFormatted = formatter.format(date);
        return dateFormatted;
    }

    /**
     * Builds file URIs for the images that exist on disk. Null beans, empty names and missing
     * files are skipped, so the result can be shorter than the input or empty.
     */
    private ArrayList<Uri> getImageUris(ArrayList<ImageDetailBean> imagedetailbeans, boolean isSentFile) {
        ArrayList<Uri> fileUris = new ArrayList<Uri>();
        File imgFile = null;
        for (ImageDetailBean ibeam : imagedetailbeans) {
            if (ibeam != null) {

                if (!TextUtils.isEmpty(ibeam.imageName)) {
                    // Sent images are looked for only in the external image folder.
                    if (isSentFile)
                        imgFile = new File(AppUtils.getExternalImageFile(), ibeam.imageName);
                    else {
                        // Received images are looked for in the photo folder first, then in the
                        // external image folder.
                        imgFile = new File(AppUtils.getPhotoDir(), ibeam.imageName);
                        if (!imgFile.exists()) {
                            imgFile = new File(AppUtils.getExternalImageFile(), ibeam.imageName);
                        }
                    }
                    if (imgFile.exists()) {
                        fileUris.add(Uri.fromFile(imgFile));
                    }
                }

            }
        }
        return fileUris;
    }

    /**
     * Shows or hides the transcript of the row at position. Nothing happens if that row is not
     * currently laid out.
     */
    private void toggleTranscript(final int position, final MessageBean bean) {
        final View view = findChildView(position);
        if (view != null) {
            RelativeLayout transcriptBody = (RelativeLayout) view
                    .findViewById(com.welravo.instavoice.nbv2.R.id.transcript_content_lyt);

            if (transcriptBody.getVisibility() == View.VISIBLE) {
                transcriptBody.setVisibility(View.GONE);
            } else {
                transcriptBody.setVisibility(View.VISIBLE);
                // The 10 ms delay lets the expanded transcript be laid out before ensureVisible
                // measures the row.
                uiHandler2.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        ensureVisible(position);

                        // Only a received ("r") message with a read count of 0 is updated. Setting
                        // the count to 1 keeps this from running again on the next expand.
                        if (bean.messageFlow.equalsIgnoreCase("r") && bean.messageReadCount == 0) {
                            bean.messageReadCount = 1;
                            AppUtils.isValidEmail(bean.messageId);
                        }
                    }
                }, 10);

            }
        }

    }

    /**
     * Appends the image message locally, refreshes the list and then hands the bean to the engine
     * to send.
     */
    private void sendImageMessage(MessageBean bean) {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logInfo("sendImageMsg() : ENTER ");
        showFavouritesOnly = false;
        isRecording = false;
        // The message list is created on first use, and the count restarts from 0.
        if (messages == null) {
            messages = new ArrayList<BaseBean>();
            messageCount = 0;
        }
        messages.add(bean);
        messageCount = messages.size();

        // update visibility
        updateChatViewVisibility();

        // update adapter

        if (chatAdapter == null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logDebug("sendImageMsg() : creating list adapter.");
            // The adapter is built once, on the first message. Later calls give it the current
            // list and notify it of the change.
            chatAdapter = new ConversationListAdapter(
                    getApplicationContext(), messages, null, getScreenWidth(),
                    ConversationActivity.this, mItemClickListener, mItemLongClickListener, conversationType);
            messageList.setAdapter(chatAdapter);
        } else {
            chatAdapter.setMessageList(messages);
            chatAdapter.notifyDataSetChanged();
        }
        // messages.size() is one past the last index, so the list scrolls to the newest row.
        messageList.smoothScrollToPosition(messages.size());


        Engine.getInstance().sendMessage(bean);
        pendingText = "";
        ChatTilesDataMgr.getInstance().removeFromHiddenUserIds(bean.receiverId);
        handleLongId(1l);


    }

    private void sortContactInfo(ProfileBean profileBean) {
        ArrayList<ProfileContactInfo> sortContactInfos = new ArrayList<ProfileContactInfo>();
        HashSet<String> phoneBookList = new HashSet<String>();
        String contact = "";
        if (profileBean.getContactInfo() != null) {
            for (ProfileContactInfo info : profileBean.getContactInfo()) {
                if (info != null && !TextUtils.isEmpty(info.contactId)) {
                    contact = info.getFormattedNumber();
                    if (contact == null) {
                        String phNumber = info.getContactId();
                        if (TextUtils.isEmpty(phNumber)) {
                            continue;
                        } else {
                            // Removing + and spaces.
                            if (phNumber.startsWith("+"))
                                phNumber = phNumber.substring(
                                        1,
                                        phNumber.length()).replaceAll(
                                        " ", "");
                        }
                        // A leading "+" is stripped together with all spaces, so "+91 98765"
                        // becomes "9198765". A number without "+" keeps its spaces and fails the
                        // digits-only check, so it is dropped.
                        if (!TextUtils.isEmpty(phNumber)
                                && TextUtils.isDigitsOnly(phNumber)) {
                            contact = AppUtils.toE164Number(getApplicationContext(), phNumber);
                            // The E.164 form is written back into contactId, so the matching loop
                            // below can find this entry through getContactId().
                            info.contactId = contact;
                            phoneBookList.add(info.getContactId());
                        }
                    } else {
                        phoneBookList.add(contact);
                    }

                } else {
                    if (AppUtils.isValidEmail(info.contactId))
                        phoneBookList.add(info.getContactId());
                }
            }
            // The HashSet removes duplicate numbers. Each key keeps only the first contact that
            // matches it, so contacts sharing a number collapse into one, and entries that
            // produced no key are dropped.
            for (String nbv : phoneBookList) {
                for (ProfileContactInfo sortContact : profileBean
                        .getContactInfo()) {
                    if (sortContact.getContactId().equals(nbv) || nbv.equals(sortContact.getFormattedNumber())) {
                        sortContactInfos.add(sortContact);
                        break;
                    }

                }
            }
            // The sort makes the order independent of HashSet iteration order.
            Collections.sort(sortContactInfos);
            profileBean.contactInfo = sortContactInfos;

        }
    }

    /**
     * speakerState is 3 for earpiece with a wired headset, 2 for Bluetooth, 0 for speaker on and 1
     * for speaker off. The checks are made in that order of precedence.
     */
    private void updateSpeakerState(boolean isEarpiece) {
        if (Engine.debugLog) WelravoApp.getAppHelper().logDebug("setSpekerStateIamge");
        // The parameter shadows the field, so the field is reached only through this.
        this.isEarpiece = false;
        if (isEarpiece && AppUtils.isHeadsetConnected(getApplicationContext())) {
            this.isEarpiece = true;
            speakerState = 3;
        } else {
            this.isEarpiece = false;
            if (AppUtils.isBluetoothHeadsetConnected(getApplicationContext())) {
                audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                isBluetoothAudio = true;
                speakerState = 2;
            } else {
                isBluetoothAudio = false;
                if (isSpeakerOn) {
                    speakerState = 0;
                } else {
                    speakerState = 1;
                }
            }
        }

    }


    /**
     * Applies a history result. Status 100 loads the list, -10005 empties it and 101 empties it
     * with a loading text. Returns true only when loadImageList ran.
     */
    private boolean handleEngineResponse(ChatResult hisRes) {
        boolean isLoadImages = false;
        if (hisRes != null) {
            if (hisRes.statusCode == 100) {
                messages = hisRes.items;
                if (messages != null) {
                    messageCount = messages.size(); // number of messages
                    if (messageCount == 0) {
                        if (emptyChatView != null)
                            emptyChatView.setText(getString(com.welravo.instavoice.nbv2.R.string.no_messages));
                        return isLoadImages;
                    }
                }
                isLoadImages = true;
                loadImageList();
            } else if (hisRes.statusCode == -10005) {
                messageCount = 0;
                // The list is cleared in place rather than replaced, so anything holding the same
                // list also sees it empty.
                if (messages != null) {
                    messages.clear();
                }

                if (emptyChatView != null)
                    emptyChatView.setText(getString(com.welravo.instavoice.nbv2.R.string.no_messages));
            } else if (hisRes.statusCode == 101) {
                messageCount = 0;
                if (messages != null) {
                    messages.clear();
                }

                if (emptyChatView != null)
                    emptyChatView.setText(getString(com.welravo.instavoice.nbv2.R.string.loading));
            }
            updateChatViewVisibility();
        } else {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().logInfo("checkEngNotifyResp() : engine response null  ");
        }
        return isLoadImages;
    }

    /**
     * r.bottom is the top of the keypad in screen pixels. With a root height of 1920 and r.bottom
     * at 1200, the stored height is 720. With the keypad hidden it is near 0.
     */
    private void updateKeyboardHeight() {
        Rect r = new Rect();
        overlayView.getWindowVisibleDisplayFrame(r);
        int screenHeight = overlayView.getRootView().getHeight();

        // r.bottom is the position above soft keypad or device button.
        // if keypad is shown, the r.bottom is smaller than that before.
        availableHeight = screenHeight - r.bottom;
        Engine.getInstance().getFrontEnd().setKeyboardHeight(availableHeight);
    }

    /**
     * Deletes the files of an unsent item and resets the pending fields. Nothing happens unless
     * pendingText, fileName and filePath are all non-empty.
     */
    private void cleanupTempFiles() {
        if (!TextUtils.isEmpty(pendingText) && !TextUtils.isEmpty(fileName) && !TextUtils.isEmpty(filePath)) {
            // Only mode 3 stores a file path in pendingText itself.
            if (isRecording && inputMode == 3) {
                File f = new File(pendingText);
                if (!f.exists())
                    return;
                try {
                    f.delete();
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // Modes 2 and 3 also leave a copy in the photo folder and one in the temp folder.
            if (isRecording && (inputMode == 3 || inputMode == 2)) {
                File f = new File(AppUtils.getPhotoDir(), fileName);
                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                f = new File(AppUtils.getTempFileDir(), filePath);
                if (f.exists()) {
                    try {
                        f.delete();
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }

            isRecording = false;
            pendingText = "";
            fileName = "";
            filePath = "";
        }
    }

    /**
     * Rebuilds imagePaths from the image messages, using only files present on disk. Paths are
     * deduplicated with contains().
     */
    private void loadImageList() {
        if (Engine.debugLog)
            WelravoApp.getAppHelper().logDebug("Image reached loadImageList ");
        imagePaths.clear();
        if (messages != null) {
            int size = messages.size();

            for (int i = 0; i < size; i++) {
                // Every item must be a MessageBean, otherwise this cast throws.
                MessageBean msg = (MessageBean) messages.get(i);
                if (msg.getMessageContentType().equals("i")) {

                    boolean imgFound = false;

                    String messageFlow = msg.getMessageFlow();
                    String messageContentId = msg.getMessageContent();

                    ArrayList<ImageDetailBean> imageDetailBeans;
                    imageDetailBeans = Engine.getInstance().getAppState().getConversation(messageContentId).getImageDetailBean();


                    if (imageDetailBeans == null || imageDetailBeans.size() < 1) {
                        return;
                    }

                    for (ImageDetailBean detailBean : imageDetailBeans) {
                        long imageSize = 0;

                        // fileSize must be a decimal number, otherwise parseLong throws. A null
                        // size stays 0, which turns the size check off.
                        if (detailBean.fileSize != null)
                            imageSize = Long.parseLong(detailBean.fileSize);

                        // Only sent messages are looked up in the sent-file path and the photo
                        // folder; received ones go straight to the external folder below.
                        if (messageFlow.equals(Engine.getInstance().getFrontEnd().messageFlowSent)) {
                            if (detailBean.isSentFile) {
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().logDebug("Image found as sentFile ");

                                if (!imagePaths.contains(detailBean.sentFilePath))
                                    imagePaths.add(detailBean.sentFilePath);
                                imgFound = true;
                            } else if (detailBean.imageName != null) {
                                File imgFile = new File(AppUtils.getPhotoDir(), detailBean.imageName);
                                if (imgFile.exists()) {
                                    if (Engine.debugLog)
                                        WelravoApp.getAppHelper().logDebug("Image found in sentFolder ");
                                    // When a size is known, a file whose length differs is not
                                    // added. It is still counted as found, which skips the
                                    // external-folder lookup.
                                    if (imageSize != 0) {
                                        if (imageSize == imgFile.length())
                                            if (!msg.messageType.equals("celebrity"))
                                                if (!imagePaths.contains(imgFile.toString()))
                                                    imagePaths.add(imgFile.toString());
                                    } else if (!imagePaths.contains(imgFile.toString()))
                                        imagePaths.add(imgFile.toString());
                                    imgFound = true;
                                }
                            }
                        }
                        // The external folder is tried only when nothing was found yet. imgFound
                        // is not reset between detail beans, so one hit covers the rest of that
                        // message.
                        if (!imgFound && detailBean.imageName != null && AppUtils.getExternalImageFile() != null) {
                            File imgFile = new File(AppUtils.getExternalImageFile(), detailBean.imageName);
                            if (imgFile.exists()) {
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().logDebug("Image found in IVFolder ");
                                if (imageSize != 0) {
                                    // Here a celebrity image is added even when its length does
                                    // not match the size.
                                    if (imageSize == imgFile.length() || msg.messageType.equals("celebrity"))
                                        if (!imagePaths.contains(imgFile.toString()))
                                            imagePaths.add(imgFile.toString());
                                } else if (!imagePaths.contains(imgFile.toString()))
                                    imagePaths.add(imgFile.toString());

                            } else {
                                if (Engine.debugLog)
                                    WelravoApp.getAppHelper().logDebug("Image not found");
                            }
                        }

                    }
                }


            }
        }
    }
}
