/*
 * Turns a list of message beans into the rows of a chat list view. getItemViewType sorts each bean
 * into one of eleven row kinds by content type (text, image, audio, day marker), by flow (sent or
 * received) and by a few flags. getView inflates a new FrameLayout or recycles one with its
 * holder, then passes the bean and holder to the bind method for that kind. The bind methods share
 * helpers for bubble drawables, status ticks, text and caption toggles, transcription panels,
 * image download state and group sender labels. Shared state includes the static isSender flag,
 * the cached list mode, and the selected position and message id that getView uses to highlight
 * one row.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageButton;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ImageDetailBean;
import com.welravo.instavoice.beans.ImageJsonBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.conversation.DayStickerHolder;
import com.welravo.instavoice.conversation.GroupMessageHolder;
import com.welravo.instavoice.conversation.ReceiverAudioViewHolder;
import com.welravo.instavoice.conversation.ReceiverImageViewHolder;
import com.welravo.instavoice.conversation.ReceiverTextViewHolder;
import com.welravo.instavoice.conversation.ReceiverVoipViewHolder;
import com.welravo.instavoice.conversation.SenderAudioViewHolder;
import com.welravo.instavoice.conversation.SenderImageViewHolder;
import com.welravo.instavoice.conversation.SenderTextViewHolder;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlayer;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.views.ConvVoiceBarComponent;
import com.welravo.instavoice.views.CustomTextview;

import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;

public class ConversationListAdapter extends BaseAdapter {

    /**
     * Copied once from ConversationActivity.firstLoad when the adapter is built, because field
     * initializers run before the constructor body. Later changes to that static do not reach this
     * primitive copy.
     */
    private final boolean activityFlag = ConversationActivity.firstLoad;

    private String logTag = "ConvListAdapter";
    private ForegroundColorSpan nameSpan = null;
    private FileLogger logger = null;
    private ArrayList<BaseBean> messageList = null;

    private Context context = null;
    private LayoutInflater inflater = null;
    /**
     * Widest a multi-image strip may be. It is set from the constructor's width argument, and both
     * image binders use it to cap the strip width.
     */
    private int maxImageWidth = 1;
    /**
     * Text and captions longer than this many characters are cut to exactly this length plus "..."
     * and get a show-more toggle. A message of exactly 500 characters is shown whole.
     */
    private final int maxTextLength = 500;
    /**
     * Tag values placed on toggle views to record whether the row shows the clipped text
     * ("expand") or the full text ("collapse").
     */
    private static String expandTag = "expand";
    private static String collapseTag = "collapse";
    private int imageWrapperWidth;
    /**
     * Both annotation parameter sets share one height and align to the parent's bottom edge. The
     * expanded set also adds a bottom margin and is chosen when vbPostStatus is 1. Each set is one
     * object shared by every row that uses it.
     */
    private RelativeLayout.LayoutParams collapsedAnnotParams;
    private RelativeLayout.LayoutParams expandedAnnotParams;
    private final int textColor;
    private final int dateColor;
    private final int durationColor;
    /**
     * Three LayoutParams objects built once in the constructor and set on caption, bubble and
     * location layouts across many rows. weightedParams carries a 0.85 weight, matchWidthParams
     * fills the width, and wrapParams wraps both ways.
     */
    private LinearLayout.LayoutParams weightedParams;
    private LinearLayout.LayoutParams matchWidthParams;
    private LinearLayout.LayoutParams wrapParams;
    private View.OnClickListener clickListener = null;
    private View.OnLongClickListener longClickListener = null;
    private Handler handler = null;

    /**
     * Static, so it holds the dimension read by the adapter built most recently.
     */
    private static int conversationItemHeight = 0;

    /**
     * Static and shared by every adapter. Each bind method sets it before calling
     * buildSenderLabel, which reads it. A bind that does not set it gets the value left by
     * whichever row was bound last.
     */
    public static boolean isSender = false;

    /**
     * Set from outside through setMode. getView copies it into cachedMode before every bind, and
     * the sender binders treat cachedMode 4 as their own case: orange bubble, duration color and
     * voice bar modes 5 or 6.
     */
    private int mode = -1;
    private int cachedMode;

    /**
     * Id of the message whose transcription was last requested. It is read from the front end in
     * the constructor and again in every bindTranscription call, because the front end resets it
     * to 0 once that message has been shown.
     */
    private long selfId = -1;
    /**
     * getView highlights a row only when both selectedPosition and this id match it. A position
     * alone, or an id alone, highlights nothing.
     */
    private Long selectedMessageId = null;

    private int selectedPosition = -1;

    public void setSelfId(long selfId) {
        this.selfId = selfId;
    }

    public void setSelectedMessageId(Long messageId) {
        this.selectedMessageId = messageId;
    }

    /**
     * Keeps the caller's list by reference and does not copy it. The list view rebinds rows only
     * after it is told that the data changed, for example through notifyDataSetChanged.
     */
    public void setMessageList(ArrayList<BaseBean> messageList) {
        this.messageList = messageList;

    }

    /**
     * Formats a millisecond duration as minutes and seconds. The UTC zone keeps the device offset
     * from shifting the value, so 75000 ms gives "1:15" rather than a time of day.
     */
    private DateFormat timeFormat;

    public ArrayList<BaseBean> getMessageList() {
        return this.messageList;
    }

    private EmoticonManager textRenderer;

    public int getMode() {
        return this.mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Used together with selectedMessageId to pick the highlighted row in getView.
     */
    public void setSelectedPosition(int postion) {
        this.selectedPosition = postion;
    }

    /**
     * The mode argument is not stored, so cachedMode starts from the field's value of -1 until
     * setMode is called. getView refreshes cachedMode for each row anyway. activity must not be
     * null: its uiHandler is kept and handed to voice bars when they bind a message.
     */
    public ConversationListAdapter(Context context, ArrayList<BaseBean> messagesList, ArrayList<BaseBean> passableMessageList, int width, ConversationActivity activity, View.OnClickListener listener, View.OnLongClickListener longListener,int mode) {
        logger = new FileLogger();
        if (Engine.debugLog) {
            logger.setTag(logTag);
        }

        this.context = context;
        this.messageList = messagesList;
        this.handler = activity.uiHandler;
        if (messageList != null) {
            if (Engine.debugLog)
                logger.logDebug("ConversationListAdapter() : mList size : " + messageList.size());

        }
        // Resource dimensions come back as float pixels and are truncated to int here and
        // throughout the adapter.
        conversationItemHeight = (int) this.context.getResources().getDimension(
                R.dimen.conversation_item_height);

        this.maxImageWidth = width;
        this.inflater = LayoutInflater.from(this.context);

        // Width of a single-image bubble. Both image binders size the bubble and its image view
        // from this value, and the sender side adds 10 pixels.
        imageWrapperWidth = (int) this.context.getResources().getDimension(R.dimen.image_share_img_wrapper_width);
        int annotHeight = (int) this.context.getResources().getDimension(R.dimen.text_annotation_height);
        // FILL_PARENT is the older name of MATCH_PARENT, so both annotation layouts fill the
        // width.
        collapsedAnnotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, annotHeight);
        expandedAnnotParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, annotHeight);
        collapsedAnnotParams.bottomMargin = 0;
        collapsedAnnotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        expandedAnnotParams.bottomMargin = (int) this.context.getResources().getDimension(R.dimen.text_annotation_expanded_ht);
        expandedAnnotParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        if (Engine.debugLog) logger.logDebug("ConversationListAdapter() : in constructor");
        // Colors are resolved once so the binders avoid a resource lookup per row. dateColor is
        // used for date labels, and textColor and durationColor for the duration text on voice
        // bars.
        dateColor =  ContextCompat.getColor(this.context, R.color.date);
        textColor =  ContextCompat.getColor(this.context, R.color.list_text_color);
        durationColor = ContextCompat.getColor(this.context, R.color.dur_txt_color_whitish);
        // One span instance is reused for the name part of every group sender label that
        // buildSenderLabel creates.
        nameSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.blue2));
        weightedParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.85f);
        matchWidthParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        wrapParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.clickListener = listener;
        this.longClickListener = longListener;
        cachedMode = getMode();
        this.selfId = Engine.getInstance().getFrontEnd().getTransMsgId();
        timeFormat = new SimpleDateFormat("m:ss");
        timeFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        if (Engine.debugLog)
            logger.logDebug("ConversationListAdapter() : LIST_ITEM_CLICK_LISTENER : " + clickListener);

        textRenderer = EmoticonManager.getInstance();
    }


    /**
     * Picks the received-bubble drawable used by bindTextReceiver: orange for celebrity or vb, red
     * for mc, blue for anything else. The read count selects between two branches with the same
     * mapping, so a read and an unread message get the same bubble. messageType must not be null,
     * since equals is called on it.
     */
    private int getSenderBubbleRes(MessageBean bean){
        int resId = R.drawable.receiver_red_bubble;
        switch (bean.messageReadCount) {
            case 0: {
                if (bean.messageType.equals("celebrity") || "vb".equals(bean.messageType))
                    resId = R.drawable.receiver_orange_bubble;
                else if (bean.messageType.equals("mc"))
                    resId = R.drawable.receiver_red_bubble;
                else
                    resId = R.drawable.receiver_blue_bubble;

            }
            break;
            default:
            {
                if (bean.messageType.equals("celebrity") || "vb".equals(bean.messageType))
                    resId = R.drawable.receiver_orange_bubble;
                else if (bean.messageType.equals("mc"))
                    resId = R.drawable.receiver_red_bubble;
                else
                    resId = R.drawable.receiver_blue_bubble;
            }

        }
        return  resId;
    }

    /**
     * Returns the content with callToNum and a comma in front, or the content unchanged when
     * callToNum is empty or null. For example, callToNum "555" and content "3:05pm" give
     * "555,3:05pm".
     */
    private String prefixSenderName(MessageBean bean,String textContent){
        String senderName;
        if(!TextUtils.isEmpty(bean.callToNum)) {
            senderName = bean.callToNum;
            textContent = senderName + "," + textContent;
        }
        return textContent;

    }

    /**
     * Adds a new icon view to the group each time it runs, so the group has to be emptied first.
     * Every caller clears its group with removeAllViews at the start of its bind. The Boolean tag
     * marks the group as holding an icon.
     */
    private void addImageToGroup(int res,ViewGroup viewGroup){
        ImageView imageView = new ImageView(context);
        imageView.setImageDrawable(BitmapCache.getIconDrawable(res, context.getApplicationContext()));
        viewGroup.setTag(true);
        viewGroup.addView(imageView);
        viewGroup.setVisibility(View.VISIBLE);
    }
    /**
     * Sets a drawable resource as the background of the bubble or row group.
     */
    private void setGroupBackground(ViewGroup viewGroup,int resId) {
        viewGroup.setBackgroundResource(resId);
    }

    /**
     * Does something only for a run of more than one missed call. It wires the expand icon, may
     * reveal the list of call dates, and then sets the icon to match whether that list is visible.
     */
    private void bindMissedCallToggle(ImageView iconView,int position,MessageBean bean,TextView textView){


                if (bean.getContinuosMissedCallCount() > 1) {
                    iconView.setVisibility(View.VISIBLE);
                    // Tagged with the row position, like every clickable view in this adapter, and
                    // wired to the shared click listener.
                    iconView.setTag(position);
                    iconView.setOnClickListener(clickListener);
                    // The date list is shown only for the message whose id equals
                    // AppUtils.lastSyncTime. The comparison is made as the code stands.
                    if (bean.messageId == AppUtils.lastSyncTime) {
                        textView.setVisibility(View.VISIBLE);
                        textView.setTextColor(ContextCompat.getColor(context, R.color.black));
                        // Filled only while the text is empty, so rebinding the same recycled view
                        // does not append the dates a second time.
                        if (textView.getText().toString().equals("")) {
                            for (String name : bean.getMessageDateList()) {
                                textView.append(name);
                            }
                        }
                    }
                            // The icon mirrors the list: collapse while the list is visible,
                            // expand otherwise. For a message other than the lastSyncTime one, the
                            // result depends on the visibility the view already had.
                            boolean isExpaned = textView.getVisibility() == View.VISIBLE;
                            if(isExpaned){
                                iconView.setImageResource(R.drawable.icon_collapse);
                            }else{
                                iconView.setImageResource(R.drawable.icon_expand);
                            }

                }

    }

    /**
     * Chooses clipped or full display by length. A 501-character message goes to expandTextBlock
     * and shows 500 characters plus "...". A 500-character message goes to collapseTextBlock and
     * shows in full. Null content leaves the views untouched.
     */
    private void bindTextToggle(ImageView iconView,TextView collapsedView,TextView fullTextview,MessageBean bean){

        if(bean.messageContent!=null){
            if(bean.messageContent.length()> maxTextLength){
                expandTextBlock(iconView,collapsedView,fullTextview,bean);
            }else{
                collapseTextBlock(iconView,collapsedView,fullTextview,bean);
            }
        }
    }

    /**
     * A null caption hides captionRoot. Otherwise the maxTextLength rule of bindTextToggle
     * applies. Both helpers receive captionRoot in their toggle-root slot, so captionRoot itself
     * is shown with show-more for long text and hidden for short text. bindTextReceiver passes
     * expandRow for both roots.
     */
    private void bindCaptionBlock(LinearLayout captionRoot,LinearLayout partialCaptionRoot,LinearLayout fullCaptionRoot,LinearLayout captionToggleRoot,TextView fullCaptionView,String captionText,TextView collapsedCaptionView,ImageView captionToggle,String senderFlag,LinearLayout locationRow,MessageBean bean ){
        if (captionText == null) {
            captionRoot.setVisibility(View.GONE);
        } else {
            if (captionText.length() > maxTextLength) {
                showClippedCaption(partialCaptionRoot, fullCaptionRoot, captionRoot, fullCaptionView, captionText, collapsedCaptionView, captionToggle, senderFlag, locationRow, bean);
            } else {
                showFullCaption(partialCaptionRoot, fullCaptionRoot, fullCaptionView, captionRoot, captionText, collapsedCaptionView, captionToggle, senderFlag, locationRow, bean);
            }
        }

    }

    /**
     * Shows the first maxTextLength characters plus "..." with emoticons. It makes the toggle row
     * visible with the show-more label, the "expand" tag and the expand icon. A sent row ("s")
     * gives the location row the weighted params and a received row gets wrap params. A null
     * location row is skipped; bindTextReceiver passes null.
     */
    private void showClippedCaption(LinearLayout partialCaptionRoot,LinearLayout fullCaptionRoot,LinearLayout captionToggleRoot,TextView fullCaptionView, String captionText, TextView captionToggleLabel,ImageView captionToggle,String senderFlag, LinearLayout locationRoot,MessageBean bean) {
        partialCaptionRoot.setLayoutParams(weightedParams);
        fullCaptionRoot.setLayoutParams(matchWidthParams);
        captionToggleRoot.setVisibility(View.VISIBLE);
        captionToggleRoot.setTag(expandTag);
        captionToggleLabel.setText(context.getResources().getString(R.string.inside_showmore));
        captionToggle.setImageResource(R.drawable.icon_expand);
        String textToShow = captionText.substring(0, maxTextLength) + "...";

        textRenderer.setEmoticonText(fullCaptionView, textToShow, context,bean);


        if (locationRoot != null) {
            if (senderFlag.equals("s"))
                locationRoot.setLayoutParams(weightedParams);
            else
                locationRoot.setLayoutParams(wrapParams);

        }

    }

    /**
     * Shows the whole caption and hides the toggle row. It still sets the show-less label, the
     * "collapse" tag and the collapse icon, so the row is in a known state if it is shown later. A
     * sent caption with subtype loc_share_disabled shows the app's location-disabled text in its
     * place.
     */
    private void showFullCaption(LinearLayout partialCaptionRoot,LinearLayout fullCaptionRoot,TextView fullCaptionView,LinearLayout captionToggleRoot,String captionText,TextView captionToggleLabel,ImageView captionToggle,String senderFlag, LinearLayout locationRoot,MessageBean bean) {
        partialCaptionRoot.setLayoutParams(senderFlag.equals("s") ? wrapParams : weightedParams);
        // Builds a new wrap-content params object on each call instead of using the shared
        // wrapParams.
        fullCaptionRoot.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        String subType = bean.getMessageSubType();

        if (subType != null) {
            if ((subType.equals("loc_share_disabled")) && senderFlag.equals("s")) {
                // Cleared first because append adds to whatever text the recycled view already
                // held.
                fullCaptionView.setText("");
                fullCaptionView.append(AppConfig.getLocationDisabledText(context));
            } else {
                textRenderer.setEmoticonText(fullCaptionView, captionText, context,bean);
            }
        } else {
            textRenderer.setEmoticonText(fullCaptionView, captionText, context,bean);
        }

        captionToggleRoot.setTag(collapseTag);
        captionToggleLabel.setText(context.getResources().getString(R.string.inside_showless));
        captionToggle.setImageResource(R.drawable.icon_collapse);
        captionToggleRoot.setVisibility(View.GONE);
    }

    /**
     * Gives a layout and its label the same visibility. It is used for the rating bar and its
     * text.
     */
    private void setPairVisibility(LinearLayout layout,TextView view,int visibility){

        view.setVisibility(visibility);
        layout.setVisibility(visibility);
    }

    /**
     * Subtracts from the padding the view has at the moment: 5 pixels from left and right, 1 from
     * the bottom, and nothing from the top. Padding of 12, 8, 12, 6 (left, top, right, bottom)
     * becomes 7, 8, 7, 5. It is used on gray bubbles for messages to tel receivers.
     */
    private void shrinkPadding(RelativeLayout Holder){
        int rightPadding = Holder.getPaddingRight();
        int leftPadding = Holder.getPaddingLeft();
        int topPadding = Holder.getPaddingTop();
        int bottomPadding = Holder.getPaddingBottom();

        rightPadding -= 5;
        leftPadding -= 5;
        bottomPadding -= 1;
        Holder.setPadding(leftPadding, topPadding, rightPadding, bottomPadding);

    }

    /**
     * Shows and fills the caller rows. Callers pass the from-number as receiverNumber and
     * callToNum as senderNumber, so receiverNumberText ends up with the from-number and
     * callerNumberText with callToNum. dateText gets the date plus a trailing space. Only
     * callerNumberText is wired for clicks, tagged with the position.
     */
    private void bindCallerRow(SenderTextViewHolder viewHolder,String receiverNumber,String senderNumber,String textContent,int position){
        viewHolder.callerInfoRow.setVisibility(View.VISIBLE);
        viewHolder.callerRow.setVisibility(View.VISIBLE);
        viewHolder.receiverNumberText.setVisibility(View.VISIBLE);

        viewHolder.callerNumberText.setText(senderNumber);
        viewHolder.receiverNumberText.setText(receiverNumber);
        viewHolder.dateText.setText(textContent + " ");


        viewHolder.callerNumberText.setTag(position);
        viewHolder.callerNumberText.setOnClickListener(clickListener);

    }

    /**
     * Sets up the transcription panel of a voice row in one of three modes. When sharedTitle is
     * set, it shows that text, the transcribed icon, the confidence and, if the message is not yet
     * rated, the rating bar. When there is no title but voice-to-text is enabled, transState
     * chooses the button icon and the status label. Otherwise both the state area and the text
     * panel are hidden.
     */
    private void bindTranscription(MessageBean bean,int position,ConvVoiceBarComponent voipBar,RelativeLayout transStateRoot,AppCompatImageButton transBtn,RelativeLayout displayRoot,CustomTextview transText,TextView transScoreView,LinearLayout ratingBar,TextView transLabel,TextView transRetryLabel,View divider){
        AppConfig config = Engine.getInstance().getFrontEnd();
        transStateRoot.setOnLongClickListener(longClickListener);
        transBtn.setTag(position);
        transBtn.setOnClickListener(clickListener);

        ratingBar.setTag(position);
        ratingBar.setOnClickListener(clickListener);
        displayRoot.setOnLongClickListener(longClickListener);
        ratingBar.setOnLongClickListener(longClickListener);

        // Read again on every bind because the block below resets the front-end value to 0 once
        // the requested message has been shown.
        selfId = Engine.getInstance().getFrontEnd().getTransMsgId();
        if (TextUtils.isEmpty(bean.sharedTitle) == false) {
            transStateRoot.setVisibility(View.VISIBLE);
            transText.setVisibility(View.VISIBLE);
            transText.setText(bean.sharedTitle);
            transBtn.setImageResource(R.drawable.ic_transcribed);
            transRetryLabel.setVisibility(View.GONE);
            bindConfidence( bean ,  transScoreView);
            // The rating bar and its label show only while transRating is 0 or less. Any positive
            // rating hides both.
            int ratingBarVisibility = bean.transRating > 0 ? View.GONE : View.VISIBLE;
            setPairVisibility(ratingBar,transLabel,ratingBarVisibility);
            // This matches only the message whose transcription was just requested. The front-end
            // id is then set to 0, so only the first bind after the request auto-opens the panel.
            // A received, unread message is also marked read once, here (read_msgs).
            if (bean.messageId == selfId) {
                displayRoot.setVisibility(View.VISIBLE);
                bean.isSynced = true;
                config.setTransMsgId(0);
                if (bean.messageFlow.equalsIgnoreCase("r") && bean.messageReadCount == 0 ) {
                    bean.messageReadCount = 1;
                    AppUtils.requestUserById(bean.messageId);
                }
            }
            // Keeps the panel open only when the bean is synced and the panel is already visible.
            // An unsynced bean always closes it. A synced bean on a recycled view whose panel was
            // hidden stays closed until its id matches selfId again.
            if (bean.isSynced && displayRoot.getVisibility() == View.VISIBLE) {
                displayRoot.setVisibility(View.VISIBLE);
            }
            else {
                displayRoot.setVisibility(View.GONE);
            }
        } else if (config.isVoiceToTextEnabled()) {
            transStateRoot.setVisibility(View.VISIBLE);
            transStateRoot.setTag(position);
            
            // An empty or null state returns early, before the switch, because switching on a null
            // string throws.
            if(TextUtils.isEmpty(bean.transState)) {
                transBtn.setImageResource(R.drawable.ic_transcribe);
                displayRoot.setVisibility(View.GONE);
                return;
            }

            // p and q share the in-progress look and e shows the not-available label. Both hide
            // the text, the score and the rating bar. n and any other value show the plain
            // transcribe icon with the panel closed.
            switch (bean.transState) {
                case "n": {
                    transBtn.setImageResource(R.drawable.ic_transcribe);
                    displayRoot.setVisibility(View.GONE);
                    break;
                }
                case "p":
                case "q": {
                    transBtn.setImageResource(R.drawable.ic_transcribing);
                    displayRoot.setVisibility(View.GONE);
                    setPairVisibility(ratingBar,transLabel,View.GONE);
                    transScoreView.setVisibility(View.GONE);
                    transText.setVisibility(View.GONE);
                    transRetryLabel.setVisibility(View.VISIBLE);
                    transRetryLabel.setText(context.getResources().getString(R.string.trans_in_progress_lbl));
                    break;
                }
                case "e": {
                    transBtn.setImageResource(R.drawable.ic_no_transcription);
                    displayRoot.setVisibility(View.GONE);
                    setPairVisibility(ratingBar,transLabel,View.GONE);
                    transScoreView.setVisibility(View.GONE);
                    transText.setVisibility(View.GONE);
                    transRetryLabel.setVisibility(View.VISIBLE);
                    transRetryLabel.setText(context.getResources().getString(R.string.trans_not_available_lbl));
                    break;
                }
                default: {
                    transBtn.setImageResource(R.drawable.ic_transcribe);
                    displayRoot.setVisibility(View.GONE);
                    break;
                }
            }

        } else {
            transStateRoot.setVisibility(View.GONE);
            displayRoot.setVisibility(View.GONE);
        }

    }

    /**
     * A score of -1 means there is none and hides the view. Any other score is formatted into the
     * confidence label resource and shown.
     */
    private void bindConfidence(MessageBean bean,TextView transScore){
        if (bean.transScore != -1) {
            transScore.setVisibility(View.VISIBLE);
            String score = context.getResources().getString(R.string.trans_confidence_lbl, bean.transScore);
            transScore.setText(score);
        } else
            transScore.setVisibility(View.GONE);
    }

    /**
     * Builds the time label with the location name and a space in front when one is set, for
     * example "Park 3:05pm". It then passes the label to applyStatusTicks for state and tick
     * handling.
     */
    private void bindStatusText(MessageBean bean,TextView statusTextView,int position,SenderTextViewHolder holder){
                String date = DateTimeUtils.formatTime12h(bean.messageDate);
                String locationName = bean.locationName;

                if (!TextUtils.isEmpty(locationName))
                    date = locationName + " " + date;
                applyStatusTicks(bean,statusTextView,date,position,holder);
    }

    /**
     * Writes a sent message's status into statusTextView. States 0, 7 and 8 show the date with a
     * read tick, withdrawn messages show the plain date, and any other state adds a timer icon
     * without setting text. Drawables are cleared first so a recycled view does not keep the
     * previous row's tick. holder is read only in the mc branches; bindLocationSender passes null.
     */
    private void applyStatusTicks(MessageBean bean,TextView statusTextView,String dateToDisplay,int position,SenderTextViewHolder holder){

        // Changes the bean itself: state 3 with exactly one unread becomes state 1. State 1 then
        // falls to the timer branch unless the subtype is withdraw.
        if(bean.messageState == 3 && bean.unreadCount == 1){
            bean.messageState = 1;
        }
        statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        if ((bean.messageState == 0) || (bean.messageState == 7) || (bean.messageState == 8)) {
            statusTextView.setText(dateToDisplay + " ");
            statusTextView.setTextColor(dateColor);
            // An unread message shows one gray tick. A read message shows two green ticks, except
            // for group receivers ("g"), which keep a single gray tick.
            if (bean.messageReadCount == 0) {
                statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
            } else {
                Log.d("receiver type ","Message receiverType ="+bean.receiverType+"andMessage mesage type ="+bean.messageType);
                if("g".equals(bean.receiverType))
                    statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
                else
                    statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_tick_green, 0);
            }
            // Phone-bound messages get extra text. Missed calls (mc) get the call-list toggle and
            // the caller row. Other vsms or tel messages get callToNum prefixed to the date when
            // receiverType is set.
            if ("vsms".equalsIgnoreCase(bean.messageType) || "mc".equalsIgnoreCase(bean.messageType) || "tel".equals(bean.receiverType)) {
                if ("mc".equalsIgnoreCase(bean.messageType)) {
                    String callToNum = "";

                        callToNum = bean.callToNum;

                    bindMissedCallToggle(holder.missCallExpandIcon, position, bean, holder.missCallListText);
                    bindCallerRow(holder, bean.getFromPhoneNumberNew(), callToNum, dateToDisplay, position);
                }else if(!TextUtils.isEmpty(bean.receiverType)){
                    statusTextView.setText(prefixSenderName(bean, dateToDisplay) + " ");
                }
            }

        } else if (bean.messageState == 8) {
            String callToNum = bean.callToNum;
            bindMissedCallToggle(holder.missCallExpandIcon, position, bean, holder.missCallListText);
            bindCallerRow(holder, bean.getFromPhoneNumberNew(), callToNum, dateToDisplay, position);
            statusTextView.setText(dateToDisplay + " ");
        } else if ("withdraw".equals(bean.messageSubType)) {
            statusTextView.setTextColor(dateColor);
            statusTextView.setText(dateToDisplay + " ");
        } else {
            statusTextView.setTextColor(dateColor);
            statusTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_timer, 0);
        }
    }

    /**
     * Day markers show only messageContent. getView does not reset this holder, so null content
     * leaves the recycled view's earlier text.
     */
    private void bindDaySticker(MessageBean bean,DayStickerHolder viewHolder){
        if (bean.messageContent != null) {
            viewHolder.dayStickerText.setText(bean.messageContent);
        }
    }
    /**
     * Shows the content, a space, and the lower-case time from formatTime, for example "member
     * added 3:05pm". Null content leaves the view unchanged.
     */
    private void bindGroupEvent(MessageBean bean,GroupMessageHolder holder){
        if (bean.messageContent != null){
            if (Engine.debugLog)
                logger.logDebug("Group Message Notification" + bean.messageContent);
            holder.groupMessageText.setText(bean.messageContent + " " + formatTime(bean.messageDate));
        }

    }
    /**
     * Binds a received voice message: playback state, voice bar color mode, listeners, time and
     * location labels, the group sender label, the number caption for vsms and mc, and the
     * transcription panel for vsms.
     */
    private void bindAudioReceiver(MessageBean bean,ReceiverAudioViewHolder viewHolder,int position){
        isSender = false;
        // While audio is playing, only the row of the playing message takes over its progress and
        // binds to the player through the handler; every other row is reset. When nothing is
        // playing, the bar just shows the total duration.
        if (AudioPlayer.getInstance().isPlaying()) {
            if (ConvVoiceBarComponent.isPlayingMessage(bean.messageId)) {
                bean.voicePlayDuration = ConvVoiceBarComponent.playingMessage.voicePlayDuration;
                viewHolder.voiceBar.bindMessage(bean, handler);
            }
            else{
                viewHolder.voiceBar.resetForMessage(handler, bean);
            }
        }else {
            viewHolder.voiceBar.setTotalPlayDuration(bean.duration);
        }

        // colorMode picks the voice bar style passed to changeBackgroundStyle. vsms gives 4 unread
        // or 3 read, vb always 6, celebrity 5 unread or 6 read, and anything else 1 unread or 2
        // read. The duration color is the same in every branch.
        int colorMode ;
        if (bean.messageType.equals("vsms")) {
            viewHolder.durationText.setTextColor(durationColor);
            colorMode = bean.messageReadCount == 0 ? 4 : 3;
        }
        else if(bean.messageType.equals("vb")){
            viewHolder.durationText.setTextColor(durationColor);
            colorMode = 6;
        }
         else if (bean.messageType.equals("celebrity")) {
            viewHolder.durationText.setTextColor(durationColor);
            colorMode = bean.messageReadCount == 0 ? 5 : 6;
        }else {
            viewHolder.durationText.setTextColor(durationColor);
            colorMode = bean.messageReadCount == 0 ? 1 : 2;
        }

        viewHolder.voiceBar.changeBackgroundStyle(colorMode, bean.isLocal(), bean.messageId);

        viewHolder.voiceBar.setTag(position);
        viewHolder.playPauseButton.setOnClickListener(clickListener);
        viewHolder.playPauseButton.setTag(position);
        viewHolder.callButton.setVisibility(View.GONE);

        viewHolder.voiceBar.setOnLongClickListener(longClickListener);


        String time = DateTimeUtils.formatTime12h(bean.messageDate);

        String locationName = bean.locationName;
        String timeWithLocation;

        // With a location, locationText shows the location name. For a group message that text is
        // then replaced by the sender label built around the location name, so the sender's name
        // comes first.
        if (!TextUtils.isEmpty(locationName)){
            timeWithLocation = locationName + " " + time;
            if (viewHolder.locationText != null) {
                viewHolder.locationText.setVisibility(View.VISIBLE);
                viewHolder.locationText.setText(locationName);
            }

            if("g".equals(bean.receiverType)) {
                SpannableStringBuilder builder = buildSenderLabel(bean,locationName);

                viewHolder.locationText.setText(builder);
            }
        }else{
            // Without a location, a group row still gets a sender label built with an empty date.
            // In the thumbnailUrl case only the name shows. In the from-number case the label ends
            // with a comma and a space, because that branch does not check for an empty date.
            if("g".equals(bean.receiverType)){

                if(viewHolder.locationText!=null) {
                    SpannableStringBuilder builder = buildSenderLabel(bean, "");
                    viewHolder.locationText.setVisibility(View.VISIBLE);
                    viewHolder.locationText.setText(builder);
                }

            }
            // timeWithLocation feeds the number caption below, while dateText itself gets only the
            // time.
            timeWithLocation = time;
        }
        viewHolder.dateText.setText(time);
        // Only vsms and mc messages with a non-empty from-number get the number caption. Of those,
        // only vsms also gets the transcription panel.
        if (("vsms".equalsIgnoreCase(bean.messageType) || "mc"
                .equalsIgnoreCase(bean.messageType))
                && bean.getFromPhoneNumberNew() != null
                && bean.getFromPhoneNumberNew().length() > 0) {
            String callToNum = "";
            callToNum = bean.callToNum;

            // The from-number goes to fromNumberText and callToNum to callToNumText. The date row
            // is aligned with the play control, and callButton is shown and wired as the contacts
            // button.
            bindAudioCaption(bean.getFromPhoneNumberNew(), viewHolder.callToNumText, viewHolder.dateText,
                    position, timeWithLocation, viewHolder.captionRow, viewHolder.dateRow,
                    viewHolder.fromNumberText, callToNum, viewHolder.touchRow,viewHolder.callButton,locationName);

            if ("vsms".equalsIgnoreCase(bean.messageType)){
                viewHolder.transcriptionShown = true;
                bindTranscription(bean,position,viewHolder.voiceBar,viewHolder.transcriptionStateRoot,viewHolder.transcribeButton,viewHolder.transcriptionDisplayRoot,viewHolder.transcriptionText,viewHolder.confidenceText,viewHolder.ratingRoot,viewHolder.ratingLabel,viewHolder.transcriptionStatusText,viewHolder.transcriptionDivider);
                viewHolder.transcriptionRow.setVisibility(View.VISIBLE);
                viewHolder.transcriptionStateRoot.setOnLongClickListener(longClickListener);
                viewHolder.transcribeButton.setOnLongClickListener(longClickListener);

            }
        }

        // Both branches add the blog icon when vbPostStatus is 1, so whether the message was
        // listened to does not change the result.
        boolean isListened = bean.messageReadCount > 0 || bean.messageType.equals("celebrity");
        if (!isListened) {
            if (bean.vbPostStatus == 1) {
                viewHolder.voiceBar.addIcon(R.drawable.blogs_orange, "ivBlogsIcon");
            }
        } else {
            if (bean.vbPostStatus == 1) {
                viewHolder.voiceBar.addIcon(R.drawable.blogs_orange, "ivBlogsIcon");
            }
        }

    }

    /**
     * Binds a received image row in four stages: background and listeners; the single image or
     * image strip with its download state; bubble sizing; then annotations, the date label and the
     * blog icon. The image data comes from parseImageJson on messageContent, whose result is used
     * without a null check.
     */
    private void bindImageReceiver(MessageBean bean,ReceiverImageViewHolder viewHolder,int position){
        isSender = false;
        if (viewHolder.blogIconContainer != null) {
            viewHolder.blogIconContainer.removeAllViews();
        }

        viewHolder.rootView.setTag(position);
        viewHolder.rootView.setOnClickListener(clickListener);
        viewHolder.rootView.setOnLongClickListener(longClickListener);
        int resId = getReceiverBubbleRes(bean);
        setGroupBackground(viewHolder.bubbleLayout, resId);

        ArrayList<ImageDetailBean> imageDetailBeans = null;
        String audioClipFilepath = null;

        int width = -1, height = -1;
        int size = 0;
        // A null detail list counts as zero images. That leaves the image views untouched, and the
        // multi-image sizing branch then sets the bubble width to 0.
        ImageJsonBean imageJsonBean = Engine.getInstance().getAppState().parseImageJson(bean.messageContent);
        imageDetailBeans = imageJsonBean.getImageDetailBean();
        audioClipFilepath = imageJsonBean.getAudioPath();
        size = imageDetailBeans != null ? imageDetailBeans.size() : 0;
        if (size == 1) {
            ImageDetailBean imageDetailBean = imageDetailBeans.get(0);
            viewHolder.imageView.setVisibility(View.VISIBLE);
            viewHolder.multiImageList.setVisibility(View.GONE);

            width = imageDetailBean.width;
            height = imageDetailBean.height;
            String thumbnailFilePath = imageDetailBean.thumbnailPath;
            String fileName = imageDetailBean.fileName;

            long sizeInBytes = 0;
            // originalSize is parsed as a decimal string. A value that is not a number throws
            // NumberFormatException out of the bind.
            if (imageDetailBean.originalSize != null)
                sizeInBytes = Long.parseLong(imageDetailBean.originalSize);

            File outFile = null;

            if (Engine.debugLog)
                logger.logDebug("Image details in ConversationListAdapter " + fileName + " " + thumbnailFilePath);

            if (fileName != null) {
                // Looks in the photo directory first and falls back to the external image
                // directory. When neither has the file, outFile is the external path.
                outFile = new File(AppUtils.getPhotoDir(), fileName);
                if (!outFile.exists())
                    outFile = new File(AppUtils.getExternalImageFile(), fileName);

                viewHolder.downloadIcon.setVisibility(View.GONE);

                // A file shorter than the recorded original size, or empty, counts as a broken
                // download and is deleted. It is kept if the name is still queued in
                // imagesToDownload or the message is celebrity. For example, an original of 200000
                // bytes with a file of 120000 bytes that is not queued gets deleted, and the next
                // check offers the download.
                if (outFile.exists() && !AppUtils.imagesToDownload.contains(fileName)) {
                    if (((sizeInBytes != 0) && outFile.length() < sizeInBytes) || (outFile.length() == 0)) {
                        if (!bean.messageType.equals("celebrity")) {
                            outFile.delete();
                        }
                    }
                }
                AppUtils.setProgressVisible(viewHolder.downloadProgress, false);

                // The file is missing and not queued: show the download icon over the stored
                // thumbnail.
                if (!outFile.exists() && (!AppUtils.imagesToDownload.contains(fileName))) {
                    if (Engine.debugLog)
                        logger.logDebug("Image details Receiver side image donot exists " + fileName);
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.downloadIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.iv_download, context));
                    AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView, null);

                } else if (!bean.messageType.equals("celebrity") && (sizeInBytes > 0 && outFile.length() < sizeInBytes) || AppUtils.imagesToDownload.contains(fileName)) {
                    if (Engine.debugLog)
                        logger.logDebug("Image details Receiver side image exists and still downloading " + fileName);

                    // Reached, by Java precedence, when the file is partial for a non-celebrity
                    // message or when the name is queued. A queued name therefore shows the
                    // progress bar whatever the message type.
                    AppUtils.setProgressVisible(viewHolder.downloadProgress, true);
                    AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView, null);
                } else {

                    // The file is complete, so its name is removed from the download queue here,
                    // during binding.
                    File thumpFile = new File(thumbnailFilePath);

                    if(AppUtils.imagesToDownload.contains(fileName))
                        AppUtils.imagesToDownload.remove(fileName);

                    viewHolder.downloadIcon.setVisibility(View.GONE);
                    AppUtils.setProgressVisible(viewHolder.downloadProgress, false);

                    if (Engine.debugLog)
                        logger.logDebug("Image details Receiver side image exists " + fileName);

                    // A thumbnail larger than the full image is deleted, so the check below treats
                    // it as missing.
                    if ((thumpFile.exists() && outFile.exists()) && (thumpFile.length() > outFile.length())) {
                        if (Engine.debugLog)
                            logger.logDebug("Image details Receiver side image thumbnail size " + thumpFile.length());
                        if (Engine.debugLog)
                            logger.logDebug("Image details Receiver side image original image size " + outFile.length());
                        thumpFile.delete();
                    }

                    // A thumbnail of 3072 bytes or more is used as it is. A smaller or missing one
                    // may be rebuilt below.
                    if (thumpFile.exists() && thumpFile.length() >= 3072) {
                        if (Engine.debugLog)
                            logger.logDebug("Image details thumbnail exists " + thumpFile.length());
                        if (Engine.debugLog)
                            logger.logDebug("Image details thumbnail filepath " + thumbnailFilePath);

                        AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView, null);

                    } else {
                        boolean status = false;
                        try {
                            // true means the thumbnail is missing or at most 51 pixels on its
                            // longer side. Only then is a new bitmap built from the external copy,
                            // and the download icon and progress bar are hidden if it succeeds.
                            // Any exception in this block is caught, and the image view keeps
                            // whatever it had.
                            status = isThumbnailSized(thumpFile);
                            if (Engine.debugLog)
                                logger.logDebug("Image details thumbnail status " + status);
                            if (status) {
                                if (Engine.debugLog)
                                    logger.logDebug("Image details thumbnail donot exists");
                                Bitmap bmp = null;
                                String inpath = AppUtils.getExternalImageFile() + "/" + fileName;
                                bmp = AppUtils.createThumbnail(inpath);

                                if (bmp != null) {
                                    if (Engine.debugLog)
                                        logger.logDebug("Image details thumbnail not null");
                                    viewHolder.imageView.setImageBitmap(bmp);
                                    if (viewHolder.downloadIcon.getVisibility() == View.VISIBLE) {
                                        viewHolder.downloadIcon.setVisibility(View.GONE);
                                    }
                                    if (viewHolder.downloadProgress.getVisibility() == View.VISIBLE)
                                        AppUtils.setProgressVisible(viewHolder.downloadProgress, false);

                                }else{

                                    AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView, null);
                                }
                            } else {
                                AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView, null);
                            }

                        } catch (Exception e) {

                        }
                    }
                }
            }
            viewHolder.imageView.setTag(position);
            viewHolder.imageView.setOnClickListener(clickListener);
            viewHolder.imageView.setOnLongClickListener(longClickListener);
        } else if (size > 1) {

            viewHolder.imageView.setVisibility(View.GONE);
            viewHolder.multiImageList.setVisibility(View.VISIBLE);
            ArrayList<String> filepathList = new ArrayList<String>();
            // downloadIconFlag sums up the files. It becomes 1 when any name is queued, becomes 2
            // when a file is missing and nothing was flagged before, and stays -1 when every file
            // exists. A queued name later in the loop still turns 2 into 1, so queued wins. For
            // example, with three images where one is missing and a later one is queued, the flag
            // goes from 2 to 1 and the progress bar shows.
            int downloadIconFlag = -1;
            for (ImageDetailBean detail : imageDetailBeans) {
                if (detail.isLocalCopy || detail.hasThumbnail) {
                    filepathList.add(detail.thumbnailPath);
                }
                final String fileNameImg = detail.fileName;

                viewHolder.downloadIcon.setVisibility(View.GONE);

                // Only the external directory is checked in this loop; the photo directory is not
                // consulted.
                File outfile = new File(AppUtils.getExternalImageFile(), fileNameImg);

                if (AppUtils.imagesToDownload.contains(fileNameImg)) {
                    downloadIconFlag = 1;
                }
                else if (!outfile.exists()) {
                    if(downloadIconFlag == -1){
                        downloadIconFlag = 2;
                    }

                } else {
                    AppUtils.setProgressVisible(viewHolder.downloadProgress, false);
                    // An existing file whose detail has no thumbnail gets one written to disk. The
                    // strip built below still lists only details already marked local or
                    // thumbnailed.
                    if(!detail.hasThumbnail)
                        AppUtils.createThumbnailFile(outfile.getPath());
                }
            }
            if(downloadIconFlag == 1){
                AppUtils.setProgressVisible(viewHolder.downloadProgress, true);
                if(viewHolder.downloadIcon.getVisibility() == View.VISIBLE) {
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                }
            }else if(downloadIconFlag==2){
                if(viewHolder.downloadIcon.getVisibility() == View.GONE || viewHolder.downloadIcon.getVisibility()==View.INVISIBLE) {
                    viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                    viewHolder.downloadIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.iv_download, context));
                }
            }else {
                AppUtils.setProgressVisible(viewHolder.downloadProgress, false);
                if(viewHolder.downloadIcon.getVisibility()==View.VISIBLE){
                    viewHolder.downloadIcon.setVisibility(View.GONE);
                }
            }
            viewHolder.multiImageList.setOnLongClickListener(longClickListener);
            viewHolder.multiImageList.setTag(position);
            // A new strip adapter is built on every bind from the thumbnail paths, the listeners
            // and the row position.
            ConversationMultiImageAdapter adapter = new ConversationMultiImageAdapter(context, filepathList, clickListener,longClickListener, 2, position);
            viewHolder.multiImageList.setAdapter(adapter);
        }

        viewHolder.downloadIcon.setOnClickListener(clickListener);
        viewHolder.downloadIcon.setTag(position);

        // isShared is 1 exactly when vbPostStatus is 1. It adds height to the bubble and switches
        // the annotation area to the expanded params.
        int isShared = 0;
        int forwardStatus = bean.forwardmsgStatus;


        int vbpoststatus = bean.vbPostStatus;

        if (1 == vbpoststatus) {
            isShared = 1;
        }

        String subType = bean.messageSubType;

        // One image: the bubble and image use the fixed wrapper width, and getScaledHeight turns
        // the stored width and height into the image height. The bubble then grows by the shared
        // and audio extras while the image view keeps the unextended height.
        if (size == 1) {
            viewHolder.bubbleLayout.getLayoutParams().width = imageWrapperWidth;
            viewHolder.imageView.getLayoutParams().width = imageWrapperWidth;

            if (Engine.debugLog) logger.logDebug("Image Receiver Height " + height + " Width " + width);

            int imgHeight = Engine.getInstance().getAppState()
                    .getScaledHeight(height, width, imageWrapperWidth);

            viewHolder.imageView.getLayoutParams().height = imgHeight;
            if (isShared != 0) {

                imgHeight += (int) context.getResources().getDimension(R.dimen.shared_img_wrapper_expanded_ht);

            }
            if (audioClipFilepath != null) {
                imgHeight += (int) context.getResources().getDimension(R.dimen.multi_image_width_with_audio);

            }

            viewHolder.bubbleLayout.getLayoutParams().height = imgHeight;


        } else {

            // Several images: a fixed per-image height plus the same extras, and a width of size
            // times the per-image width, capped near maxImageWidth. For example, 4 images at 90 px
            // give 360 px; with a maximum of 300 the width becomes 300 minus the padding
            // dimension.
            int perImageHeight = (int) context.getResources().getDimension(R.dimen.multiple_image_height);
            int perImageWidth = (int) context.getResources().getDimension(R.dimen.multiple_image_width);

            if (isShared != 0)
                perImageHeight += (int) context.getResources().getDimension(R.dimen.shared_img_wrapper_expanded_ht);
            if (audioClipFilepath != null) {
                perImageHeight += (int) context.getResources().getDimension(R.dimen.multi_image_width_with_audio);

            }
            viewHolder.bubbleLayout.getLayoutParams().height = perImageHeight;
            int wrapperWidth = size * perImageWidth;

            if (wrapperWidth > maxImageWidth) {
                wrapperWidth = maxImageWidth - (int) context.getResources().getDimension(R.dimen.multiple_image_width_padding);
            }
            viewHolder.bubbleLayout.getLayoutParams().width = wrapperWidth;

        }

        // Hidden first so a recycled row does not keep old text. It is shown only for a non-empty
        // annotation, rendered with emoticons.
        viewHolder.annotationText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bean.annotation)) {
            viewHolder.annotationLayout.setVisibility(View.VISIBLE);
            textRenderer.setEmoticonText(viewHolder.annotationText, bean.annotation, context,bean);

            viewHolder.annotationText.setVisibility(View.VISIBLE);
            if (isShared != 0) {
                viewHolder.annotationLayout.setLayoutParams(expandedAnnotParams);
            } else
                viewHolder.annotationLayout.setLayoutParams(collapsedAnnotParams);
            // Multi-image rows use a fixed height for the annotation text.
            if (size > 1)
                viewHolder.annotationText.getLayoutParams().height = (int) context.getResources().getDimension(R.dimen.multi_image_text_annot_height);
            viewHolder.annotationText.setOnLongClickListener(longClickListener);
            viewHolder.annotationText.setTag(position);

        } else {

            viewHolder.annotationText.setVisibility(View.GONE);
        }

        // An audio clip shows the play control inside the annotation area. A message id found in
        // AppUtils.contactIdList shows the progress view instead of the play icon.
        if (audioClipFilepath != null) {
            viewHolder.annotationLayout.setVisibility(View.VISIBLE);
            viewHolder.audioAnnotationLayout.setVisibility(View.VISIBLE);
            viewHolder.audioAnnotationLayout.setOnClickListener(clickListener);
            if (AppUtils.contactIdList.contains(bean.getMessageId())) {
                viewHolder.playAnnotationIcon.setVisibility(View.GONE);
                viewHolder.annotationProgress.setVisibility(View.VISIBLE);
            } else {
                viewHolder.playAnnotationIcon.setVisibility(View.VISIBLE);
                viewHolder.playAnnotationIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.play_annot, context));
                viewHolder.annotationProgress.setVisibility(View.GONE);
            }
            viewHolder.annotationDurationText.setText(AppUtils.formatDuration(bean.getDuration()));
            if (isShared != 0) {
                viewHolder.annotationLayout.setLayoutParams(expandedAnnotParams);
            } else
                viewHolder.annotationLayout.setLayoutParams(collapsedAnnotParams);
        } else {
            viewHolder.audioAnnotationLayout.setVisibility(View.GONE);
        }
        viewHolder.audioAnnotationLayout.setTag(position);
        viewHolder.playAnnotationIcon.setTag(position);
        viewHolder.annotationDurationText.setTag(position);
        // The date text is the location, a space and the time, wrapped by buildSenderLabel so
        // group rows get the sender's name first.
        String date = DateTimeUtils.formatTime12h(bean.messageDate);

        String locationName = bean.locationName;
        if (!TextUtils.isEmpty(locationName))
            date = locationName + " " + date;

        SpannableStringBuilder finalBuilder = buildSenderLabel(bean,date);

        viewHolder.dateText.setText(finalBuilder);

        // Both branches add the blog icon when vbPostStatus is 1.
        boolean isListened = bean.messageReadCount > 0 ? true : false;

        if (!isListened) {
            if(bean.vbPostStatus==1)
                addImageToGroup(R.drawable.blogs_orange,viewHolder.blogIconContainer);
        } else {
            if (bean.vbPostStatus == 1)
                addImageToGroup(R.drawable.blogs_orange,viewHolder.blogIconContainer);
        }
    }
    /**
     * Binds a received text row. It clears the extras, wires the listeners, lays out the text
     * through bindCaptionBlock, and styles the row as a missed call, a ring or plain text. It then
     * marks withdrawn messages, adds the blog icon and builds the date label, followed by the
     * number caption for vsms and mc.
     */
    private void bindTextReceiver(MessageBean bean,ReceiverTextViewHolder viewHolder,int position){
        isSender = false;
        if (viewHolder.contentLayout != null) {
            viewHolder.contentLayout.removeAllViews();
        }
        if (viewHolder.missedCallButton != null) {
            viewHolder.missedCallButton.setVisibility(View.GONE);
        }
        viewHolder.messageBody.setLinkTextColor(Color.parseColor("#565656"));
        viewHolder.rootView.setTag(position);
        viewHolder.rootView.setOnClickListener(clickListener);
        viewHolder.rootView.setOnLongClickListener(longClickListener);
        viewHolder.bubbleLayout.setTag(position);
        viewHolder.messageBody.setTag(position);
        viewHolder.withdrawIcon.setTag(position);
        viewHolder.bubbleLayout.setOnClickListener(clickListener);
        viewHolder.messageBody.setOnClickListener(clickListener);
        viewHolder.bubbleLayout.setOnLongClickListener(longClickListener);
        viewHolder.messageBody.setOnLongClickListener(longClickListener);
        viewHolder.withdrawIcon.setOnClickListener(clickListener);

        // expandRow serves as both the caption root and the toggle root. bubbleLayout and
        // contentLayout receive the partial and full params, and no location row is passed.
        bindCaptionBlock(viewHolder.expandRow,viewHolder.bubbleLayout,viewHolder.contentLayout,viewHolder.expandRow,viewHolder.messageBody,bean.messageContent,
        viewHolder.expandLabel,viewHolder.expandIcon,bean.messageFlow,null,bean);

        String subType = bean.messageSubType;

            // mc rows replace the message text with ring or missed-call text. The ring subtype is
            // matched ignoring case, and both pass the received red bubble and the incoming icon.
            if (bean.getMessageType().equalsIgnoreCase("mc")) {
           if(!TextUtils.isEmpty(bean.messageSubType) && bean.getMessageSubType().equalsIgnoreCase("ring")){
               bindRingCallRow(viewHolder.messageBody, bean, viewHolder.bubbleLayout, R.drawable.receiver_red_bubble, R.drawable.ring_receiver_icon, viewHolder.missedCallButton, position);
           }else{
               bindMissedCallRow(viewHolder.messageBody,bean,viewHolder.bubbleLayout,R.drawable.receiver_red_bubble,R.drawable.ic_missedcall_in_icon,viewHolder.missedCallButton,position);
           }
        } else {
            if (bean.messageReadCount == 0) {
                if (viewHolder.messageBody != null) {
                    viewHolder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.white));
                }
            } else {
                if (viewHolder.messageBody != null) {
                    viewHolder.messageBody.setTextColor(ContextCompat.getColor(context,R.color.black));
                }
            }
            setGroupBackground(viewHolder.bubbleLayout, getSenderBubbleRes(bean));
            viewHolder.messageBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Runs after the read-count colors above, so the color set here is the one shown: faded
        // italic for withdrawn messages, black otherwise. Typeface.DEFAULT also clears italics
        // left by a recycled withdrawn row.
        if ("withdraw".equals(bean.messageSubType)) {
            viewHolder.withdrawIcon.setVisibility(View.VISIBLE);
            viewHolder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.black_with_sixty_opacity));
            viewHolder.messageBody.setTypeface(viewHolder.messageBody.getTypeface(), Typeface.ITALIC);
        } else {
            viewHolder.messageBody.setTypeface(Typeface.DEFAULT);
            viewHolder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        boolean isListened = bean.messageReadCount > 0 ? true : false;
        int vbpoststatus = bean.vbPostStatus;

        if (!isListened) {
            if (1 == vbpoststatus) {
                addImageToGroup(R.drawable.blogs_orange,viewHolder.contentLayout);
            }
        } else {
            if (1 == vbpoststatus) {
                addImageToGroup(R.drawable.blogs_orange,viewHolder.contentLayout);
            }
        }
        String date = DateTimeUtils.formatTime12h(bean.messageDate);
        String locationName = bean.locationName;
        if (!TextUtils.isEmpty(locationName)) {
            date = locationName + " " + date;
        }

        // buildSenderLabel puts the sender's name before the date on group rows.
        viewHolder.dateText.setText(buildSenderLabel(bean,date));

        viewHolder.footerView.setTag(position);

        // vsms and mc rows with a from-number also get the missed-call toggle and the number
        // caption. missedCallButton is passed as the contacts button, so the caption makes it
        // visible and clickable.
        if (("vsms".equalsIgnoreCase(bean.messageType) || "mc"
                .equalsIgnoreCase(bean.messageType))
                && bean.getFromPhoneNumberNew() != null
                && bean.getFromPhoneNumberNew().length() > 0) {
            bindMissedCallToggle(viewHolder.missCallExpandIcon, position, bean, viewHolder.missCallListText);
            String callToNum = "";

                callToNum = bean.callToNum;
                bindAudioCaption(bean.getFromPhoneNumberNew(), viewHolder.callToNumText, viewHolder.dateText,
                        position, date, viewHolder.captionRow, viewHolder.dateRow,
                        viewHolder.fromNumberText, callToNum, viewHolder.touchRow,viewHolder.missedCallButton,null);

        }
    }

    /**
     * This marks the row as received, so buildSenderLabel adds the group caller label.
     */
    private void bindVoipReceiver(MessageBean bean,ReceiverVoipViewHolder viewHolder,int position){
        isSender = false;
        viewHolder.rootView.setTag(position);
        viewHolder.rootView.setOnClickListener(clickListener);
        viewHolder.rootView.setOnLongClickListener(longClickListener);

        // The duration, both numbers and the time come straight from the bean. Besides the root,
        // only the call-back button gets a click listener.
        viewHolder.durationText.setText(DateTimeUtils.formatDuration(bean.duration));
        viewHolder.fromNumberText.setText(bean.fromPhoneNumberNew);
        viewHolder.callToNumText.setText(bean.callToNum);
        viewHolder.callBackButton.setTag(position);
        viewHolder.callBackButton.setOnClickListener(clickListener);

        String date = DateTimeUtils.formatTime12h(bean.messageDate);

        viewHolder.dateText.setText(buildSenderLabel(bean,date));

    }

    /**
     * Binds a sent voice message: playback state, status text with timer or ticks, voice bar color
     * mode and listeners. vsms rows also get the number caption and transcription panel; all other
     * rows hide the transcription views at the end.
     */
    private void bindAudioSender(MessageBean bean,SenderAudioViewHolder viewHolder,int position){
        isSender = true;
        int time = bean.duration;
        if (AudioPlayer.getInstance().isPlaying()) {
            if (ConvVoiceBarComponent.isPlayingMessage(bean.messageId)) {
                bean.voicePlayDuration = ConvVoiceBarComponent.playingMessage.voicePlayDuration;
                viewHolder.voiceBar.bindMessage(bean, handler);
            } else
                viewHolder.voiceBar.resetForMessage(handler, bean);
        } else
            viewHolder.voiceBar.setTotalPlayDuration(bean.duration);

        viewHolder.voiceBar.setOnLongClickListener(longClickListener);

        viewHolder.playPauseButton.setOnClickListener(clickListener);

        viewHolder.voiceBar.setTag(position);

        viewHolder.playPauseButton.setTag(position);

        viewHolder.contactsButton.setVisibility(View.GONE);

        int colorMode;
        Date date = new Date(time * 1000);
        // The caption, date and extra rows start hidden, and only the vsms branch shows the
        // caption and date rows again.
        if (viewHolder.captionRow != null) {
            viewHolder.captionRow.setVisibility(View.GONE);
        }
        if (viewHolder.dateRow != null)
            viewHolder.dateRow.setVisibility(View.GONE);
        if (viewHolder.extraRow != null) {
            viewHolder.extraRow.setVisibility(View.GONE);
        }

        viewHolder.durationText.setTextColor(ContextCompat.getColor(context, R.color.black));
        String messageTime = DateTimeUtils.formatTime12h(bean.messageDate);
        String locationName = bean.locationName;


        if (!TextUtils.isEmpty(locationName) && viewHolder.locationText != null) {
            if (Engine.debugLog)
                logger.logDebug("Location is not null =" + locationName);
            viewHolder.locationText.setVisibility(View.VISIBLE);
            viewHolder.locationText.setText(locationName);

        }
        if(bean.messageType.equalsIgnoreCase("iv")){
            viewHolder.durationText.setTextColor(textColor);
        }

        viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

        int messageState = bean.messageState;

        // States of 1000 and above are folded back, so 1004 is read as 4. The bean keeps its
        // original value.
        if (messageState >= 1000)
            messageState -= 1000;

        // Only state 4 goes without the timer icon here. For state 0 the timer is replaced by a
        // tick further down.
        if (messageState == 4) {
            viewHolder.dateText.setText(messageTime + " ");
            viewHolder.dateText.setTextColor(dateColor);
        } else {
            viewHolder.dateText.setText(messageTime + " ");
            viewHolder.dateText.setTextColor(dateColor);
            viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    R.drawable.ic_timer, 0);
        }

        // Color mode for any state other than 0: cachedMode 4 gives 5, tel receivers 7, otherwise
        // 0 unread or 9 read. For state 0: cachedMode 4 gives 6, vsms 4 unread or 3 read,
        // celebrity 6, otherwise 0 or 9. Tel receivers of non-vsms messages are then forced to 8.
        if (messageState != 0) {
            if (cachedMode == 4) {
                viewHolder.durationText.setTextColor(durationColor);
                colorMode = 5;
            } else if (bean.receiverType != null && bean.getReceiverType().equalsIgnoreCase("tel")) {
                viewHolder.durationText.setTextColor(durationColor);
                colorMode = 7;
            } else {
                viewHolder.durationText.setTextColor(textColor);
                colorMode = bean.messageReadCount == 0 ? 0 : 9;
            }
        } else {
            if (cachedMode == 4) {
                viewHolder.durationText.setTextColor(durationColor);
                colorMode = 6;
            } else {
                if (bean.messageType.equals("vsms")) {
                    viewHolder.durationText.setTextColor(durationColor);
                    colorMode = bean.messageReadCount == 0 ? 4 : 3;
                } else if ("celebrity".equals(bean.messageType)) {
                    // Celebrity keeps the black duration color set earlier.
                    colorMode = 6;
                } else {
                    viewHolder.durationText.setTextColor(textColor);
                    colorMode = bean.messageReadCount == 0 ? 0 : 9;
                }

                if ("tel".equals(bean.receiverType) && !bean.messageType.equals("vsms")) {
                    viewHolder.durationText.setTextColor(durationColor);
                    colorMode = 8;
                }
            }

            if ("vsms".equalsIgnoreCase(bean.messageType) || "mc".equalsIgnoreCase(bean.messageType)
                    || "tel".equals(bean.receiverType)) {
                String callToNum = "";
                if ("vsms".equalsIgnoreCase(bean.messageType)) {
                    if (bean.getFromPhoneNumberNew() != null && bean.getFromPhoneNumberNew().length() > 0) {
                        callToNum = bean.callToNum;
                        // The arguments cross over: callToNum lands in callToNumText and the
                        // from-number in toNumberText. The date row is aligned with the play
                        // control, and contactsButton is shown and wired.
                        bindAudioCaption(callToNum, viewHolder.toNumberText, viewHolder.dateText,
                                position, messageTime, viewHolder.captionRow, viewHolder.dateRow,
                                viewHolder.callToNumText, bean.getFromPhoneNumberNew(), viewHolder.touchRow,viewHolder.contactsButton,locationName);

                        viewHolder.transcriptionShown = true;
                        bindTranscription(bean,position,viewHolder.voiceBar,viewHolder.transcriptionStateRoot,viewHolder.transcribeButton,viewHolder.transcriptionDisplayRoot,viewHolder.transcriptionText,viewHolder.confidenceText,viewHolder.ratingRoot,viewHolder.ratingLabel,viewHolder.transcriptionStatusText,viewHolder.transcriptionDivider);
                        viewHolder.transcriptionRow.setVisibility(View.VISIBLE);
                        viewHolder.transcriptionStateRoot.setOnLongClickListener(longClickListener);
                        viewHolder.transcribeButton.setOnLongClickListener(longClickListener);
                    }
                } else {
                    if (!TextUtils.isEmpty(bean.receiverType)) {
                        viewHolder.dateText.setText(messageTime + " ");
                    }
                }
            }

            // Ticks follow the same rule as applyStatusTicks. receiverType must not be null for a
            // read message, because equals is called on it.
            if (bean.messageReadCount == 0) {
                viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
            } else {
                if(bean.receiverType.equals("g")){
                    viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
                }else {
                    viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_tick_green, 0);
                }
            }
        }
        viewHolder.voiceBar.changeBackgroundStyle(colorMode, bean.isLocal(), bean.messageId);
        // The blog icon is added in both branches. Only non-vsms rows hide the transcription state
        // and display areas.
        if (bean.messageType.equals("vsms")) {
            if (bean.vbPostStatus == 1)
                viewHolder.voiceBar.addIcon(R.drawable.blogs_orange, "ivBlogsIcon");
        } else {
            if (bean.vbPostStatus == 1)
                viewHolder.voiceBar.addIcon(R.drawable.blogs_orange, "ivBlogsIcon");
            viewHolder.transcriptionStateRoot.setVisibility(View.GONE);
            viewHolder.transcriptionDisplayRoot.setVisibility(View.GONE);
        }
    }
    /**
     * Binds a sent image row in the same stages as bindImageReceiver, but first checks whether the
     * image is a pending upload or a local copy. Any Throwable in the content stage is caught and
     * logged only in debug. Sizing and labels then run with whatever size was reached, which is 0
     * if parsing failed.
     */
    private void bindImageSender(MessageBean bean,SenderImageViewHolder viewHolder,int position){
        isSender = true;
            if (viewHolder.blogIconContainer != null) {
                viewHolder.blogIconContainer.removeAllViews();
            }
        int width = -1, height=-1;
        ArrayList<ImageDetailBean> imageDetailBeans= null;
        String audioClipFilepath = null;
        String fileName = null;
        String thumbnailFilePath = null;
        int size = 0;
        try {

                viewHolder.rootView.setTag(position);

                viewHolder.rootView.setOnClickListener(clickListener);
                viewHolder.rootView.setOnLongClickListener(longClickListener);

                // Bubble: orange for cachedMode 4, gray with trimmed padding for tel receivers,
                // red for mc, green otherwise.
                if (cachedMode == 4)
                    setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_orange_bubble);
                else if ("tel".equalsIgnoreCase(bean.getReceiverType())){
                    setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_gray_bubble);
                    shrinkPadding(viewHolder.bubbleLayout);
                }
                else if ("mc".equals(bean.messageType))
                    setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_red_bubble);
                else
                    setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_green_bubble);

                viewHolder.downloadIcon.setVisibility(View.GONE);

                ImageJsonBean imageJsonBean = Engine.getInstance().getAppState().parseImageJson(bean.messageContent);
                imageDetailBeans = imageJsonBean.getImageDetailBean();
                audioClipFilepath = imageJsonBean.getAudioPath();
                size = imageDetailBeans.size();

                if (size == 1) {
                    viewHolder.imageView.setVisibility(View.VISIBLE);
                    viewHolder.multiImageList.setVisibility(View.GONE);
                    ImageDetailBean imageDetailBean = imageDetailBeans.get(0);
                    width = imageDetailBean.width;
                    height = imageDetailBean.height;
                    AppUtils.setProgressVisible(viewHolder.downloadProgress, false);
                    // An image still uploading or held locally shows its own thumbnail, which is
                    // created first when missing. An OutOfMemoryError from that step is ignored
                    // and the thumbnail path is loaded anyway.
                    if(imageDetailBean.isPendingUpload || imageDetailBean.isLocalCopy){
                        if(!imageDetailBean.hasThumbnail){
                            try {
                                AppUtils.createThumbnailFile(imageDetailBean.originalPath);
                            } catch (OutOfMemoryError e) {
                            }
                        }
                        AppUtils.loadLocalImage(imageDetailBean.thumbnailPath,viewHolder.imageView,null);
                    }
                    else{


                        fileName = imageDetailBean.fileName;
                        thumbnailFilePath = imageDetailBean.thumbnailPath;
                        String sizeInBytes = imageDetailBean.originalSize;
                        long originalSizeBytes = 0;
                        if (sizeInBytes != null)
                            originalSizeBytes = Long.parseLong(sizeInBytes);
                        File photoFile  = new File(AppUtils.getPhotoDir(), fileName);

                        File externalFile = new File(AppUtils.getExternalImageFile(), fileName);

                        // Only the external copy is checked for truncation. Here it is deleted
                        // whatever the message type, unless the name is queued.
                        if (externalFile.exists() && !AppUtils.imagesToDownload.contains(fileName)) {
                            if (((originalSizeBytes != 0) && externalFile.length() < originalSizeBytes) || (externalFile.length() == 0)) {
                                externalFile.delete();
                            }
                        }

                        // The download is offered only when neither directory has the file and the
                        // name is not queued.
                        if (!photoFile.exists() && !externalFile.exists() && (!AppUtils.imagesToDownload.contains(fileName))){
                            if (Engine.debugLog)
                                logger.logDebug("Image details Sender side image donot exists " + fileName);
                            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            viewHolder.downloadIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.iv_download, context));

                            AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView,null);

                        }else if((originalSizeBytes > 0 && externalFile.length() > 0 && (externalFile.length() < originalSizeBytes))|| AppUtils.imagesToDownload.contains(fileName)){
                            if (Engine.debugLog)
                                logger.logDebug("Image details Sender side image exists and still downloading " + fileName);

                            // Partial here means an original size is known and the external file
                            // is non-empty but shorter, for example 50000 bytes present of 200000
                            // expected. A queued name also shows the progress bar.
                            AppUtils.setProgressVisible(viewHolder.downloadProgress, true);

                            AppUtils.loadLocalImage(thumbnailFilePath,viewHolder.imageView,null);

                        }
                        else {

                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            if(AppUtils.imagesToDownload.contains(fileName))
                                AppUtils.imagesToDownload.remove(fileName);


                            AppUtils.setProgressVisible(viewHolder.downloadProgress, false);

                            if (Engine.debugLog)
                                logger.logDebug("Image details Sender side image exists " + fileName);

                            File thumpFile = new File(thumbnailFilePath);



                            // Uses the same 3072-byte and 51-pixel rules as the received side. A
                            // rebuilt thumbnail prefers the external copy and falls back to the
                            // photo directory.
                            if (thumpFile.exists()&&(thumpFile.length()>=3072)) {
                                if (Engine.debugLog)
                                    logger.logDebug("Image details Sender side thumbnail exists " + fileName);
                                AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView, null);
                            } else {
                                boolean status = isThumbnailSized(thumpFile);
                                if (Engine.debugLog)
                                    logger.logDebug("Image details Sender side thumbnail not exists or size < 3kb" + fileName + " createThumb status " + status);

                                if (status) {
                                    Bitmap bmp = null;
                                    String inpath = AppUtils.getExternalImageFile() + "/" + fileName;

                                    File f1=new File(inpath);
                                    if(!f1.exists()){
                                        inpath=AppUtils.getPhotoDir()+"/"+fileName;
                                    }
                                    try {
                                        bmp = AppUtils.createThumbnail(inpath);

                                    }catch(OutOfMemoryError oe){

                                    }

                                    if (bmp != null) {
                                        viewHolder.imageView.setImageBitmap(bmp);
                                        if (viewHolder.downloadIcon.getVisibility() == View.VISIBLE) {
                                            viewHolder.downloadIcon.setVisibility(View.GONE);
                                        }
                                        if (viewHolder.downloadProgress.getVisibility() == View.VISIBLE)
                                            AppUtils.setProgressVisible(viewHolder.downloadProgress, false);

                                    }else {
                                        AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView, null);
                                    }
                                } else {
                                    if (Engine.debugLog)
                                        logger.logDebug("Image details Sender side thumbnail " + thumbnailFilePath);
                                    AppUtils.loadLocalImage(thumbnailFilePath, viewHolder.imageView, null);

                                }
                            }
                        }
                        if (Engine.debugLog)
                            logger.logDebug("Image details Thumbnail origSize" + originalSizeBytes + " fileSize " + externalFile.length());
                        if (Engine.debugLog)
                            logger.logDebug("Image details Thumbnail " + thumbnailFilePath);
                    }
                    viewHolder.imageView.setTag(position);
                    viewHolder.imageView.setOnClickListener(clickListener);
                    viewHolder.imageView.setOnLongClickListener(longClickListener);




                } else{

                    viewHolder.imageView.setVisibility(View.GONE);
                    viewHolder.multiImageList.setVisibility(View.VISIBLE);

                    if (Engine.debugLog)
                        logger.logDebug("Multiple Image Bean size " + size);
                    ArrayList<String> filepathList = new ArrayList<String>();
                    int downloadIconFlag = -1;

                    for(ImageDetailBean detail: imageDetailBeans){

                        // Only remote images are checked for download state. Pending and local
                        // ones go straight to the thumbnail list.
                        if(!detail.isPendingUpload && !detail.isLocalCopy){
                            fileName = detail.fileName;
                            viewHolder.downloadIcon.setVisibility(View.GONE);

                            File photoFile = new File(AppUtils.getPhotoDir(), fileName);
                            File externalFile = new File(AppUtils.getExternalImageFile(), fileName);

                            if(AppUtils.imagesToDownload.contains(fileName)) {
                                downloadIconFlag =1;
                            }else if ((!photoFile.exists()&&!externalFile.exists())) {
                                if(downloadIconFlag==-1){
                                    downloadIconFlag=2;
                                }
                            }else {
                                AppUtils.setProgressVisible(viewHolder.downloadProgress, false);
                                // A missing thumbnail is created from whichever copy exists,
                                // trying the photo directory first.
                                if(!detail.hasThumbnail) {
                                    if (photoFile.exists())
                                        AppUtils.createThumbnailFile(photoFile.getPath());
                                    else
                                        AppUtils.createThumbnailFile(externalFile.getPath());
                                }
                            }
                        }
                        if(detail.isLocalCopy || detail.hasThumbnail) {
                            filepathList.add(detail.thumbnailPath);
                        }

                    }
                    if(downloadIconFlag==1){
                        AppUtils.setProgressVisible(viewHolder.downloadProgress, true);
                        if(viewHolder.downloadIcon.getVisibility() == View.VISIBLE) {
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                        }
                    }else if(downloadIconFlag==2){
                        if(viewHolder.downloadIcon.getVisibility() == View.GONE || viewHolder.downloadIcon.getVisibility() == View.INVISIBLE) {
                            viewHolder.downloadIcon.setVisibility(View.VISIBLE);
                            viewHolder.downloadIcon.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.iv_download, context));
                        }
                    }else{
                        AppUtils.setProgressVisible(viewHolder.downloadProgress, false);
                        if(viewHolder.downloadIcon.getVisibility() == View.VISIBLE) {
                            viewHolder.downloadIcon.setVisibility(View.GONE);
                        }
                    }

                    viewHolder.multiImageList.setOnLongClickListener(longClickListener);
                    viewHolder.multiImageList.setTag(position);
                    ConversationMultiImageAdapter adapter = new ConversationMultiImageAdapter(context, filepathList, clickListener,longClickListener, 2, position);
                    viewHolder.multiImageList.setAdapter(adapter);
                    width = -1;
                    height = -1;
                }

                viewHolder.downloadIcon.setOnClickListener(clickListener);
                viewHolder.downloadIcon.setTag(position);
        } catch (Throwable t) {

            if (Engine.debugLog)
                logger.logError("getView() : throwable caught " + t);
        }

        // isShared follows vbPostStatus 1, as on the received side.
        int isShared = 0;
        int forwardStatus = bean.forwardmsgStatus;

        Engine.getInstance().getNotificationManager().getAutoForwardStatus();
        int vbpoststatus = bean.vbPostStatus;

        if (1 == vbpoststatus) {
            isShared = 1;
        }

        String subType = bean.messageSubType;

        if (size == 1) {
            // Sent single images are 10 pixels wider than imageWrapperWidth, but their height is
            // still scaled against imageWrapperWidth.
            viewHolder.bubbleLayout.getLayoutParams().width = imageWrapperWidth + 10;
            viewHolder.imageView.getLayoutParams().width = imageWrapperWidth + 10;

            if (Engine.debugLog) logger.logDebug("Image Sender Height " + height + " Width " + width);

            int imgHeight = Engine.getInstance().getAppState()
                    .getScaledHeight(height, width, imageWrapperWidth);

            viewHolder.imageView.getLayoutParams().height = imgHeight;
            if (isShared != 0) {

                imgHeight += (int) context.getResources().getDimension(R.dimen.shared_img_wrapper_expanded_ht);

            }
            if (audioClipFilepath != null) {
                imgHeight += (int) context.getResources().getDimension(R.dimen.multi_image_width_with_audio);

            }

            viewHolder.bubbleLayout.getLayoutParams().height = imgHeight;
        } else {

            int perImageHeight = (int) context.getResources().getDimension(R.dimen.multiple_image_height);
            int perImageWidth = (int) context.getResources().getDimension(R.dimen.multiple_image_width);

            if (isShared != 0)
                perImageHeight += (int) context.getResources().getDimension(R.dimen.shared_img_wrapper_expanded_ht);
            if (audioClipFilepath != null) {
                perImageHeight += (int) context.getResources().getDimension(R.dimen.multi_image_width_with_audio);

            }
            viewHolder.bubbleLayout.getLayoutParams().height = perImageHeight;
            int wrapperWidth = size * perImageWidth;

            if (wrapperWidth > maxImageWidth) {
                wrapperWidth = maxImageWidth - (int) context.getResources().getDimension(R.dimen.multiple_image_width_padding);
            }
            viewHolder.bubbleLayout.getLayoutParams().width = wrapperWidth;

        }

        viewHolder.annotationText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(bean.annotation)) {
            viewHolder.annotationLayout.setVisibility(View.VISIBLE);
            textRenderer.setEmoticonText(viewHolder.annotationText, bean.annotation, context,bean);

            viewHolder.annotationText.setVisibility(View.VISIBLE);
            if (isShared != 0) {
                viewHolder.annotationLayout.setLayoutParams(expandedAnnotParams);
            } else
                viewHolder.annotationLayout.setLayoutParams(collapsedAnnotParams);
            if (size > 1)
                viewHolder.annotationText.getLayoutParams().height = (int) context
                        .getResources().getDimension(
                                R.dimen.multi_image_text_annot_height);
            viewHolder.annotationText.setOnLongClickListener(longClickListener);
            viewHolder.annotationText.setTag(position);
        } else {

            viewHolder.annotationText.setVisibility(View.GONE);
        }

        // Hidden first so a recycled row without audio shows no audio control.
        viewHolder.audioAnnotationLayout.setVisibility(View.GONE);
        if (audioClipFilepath != null) {
            viewHolder.annotationLayout.setVisibility(View.VISIBLE);
            viewHolder.audioAnnotationLayout.setVisibility(View.VISIBLE);
            viewHolder.audioAnnotationLayout.setOnClickListener(clickListener);
            viewHolder.playAnnotationIcon.setVisibility(View.GONE);
            if (AppUtils.contactIdList.contains(bean.getMessageId())) {
                viewHolder.playAnnotationIcon.setVisibility(View.GONE);
                viewHolder.annotationProgress.setVisibility(View.VISIBLE);
            } else {
                // The message whose id equals AppUtils.lastMsgId shows the stop icon instead of
                // play.
                if (AppUtils.lastMsgId == bean.messageId) {
                    viewHolder.playAnnotationIcon.setVisibility(View.VISIBLE);
                    viewHolder.playAnnotationIcon.setImageDrawable(BitmapCache.getIconDrawable(
                            R.drawable.stop_annot, context));
                } else {
                    viewHolder.playAnnotationIcon.setVisibility(View.VISIBLE);
                    viewHolder.playAnnotationIcon.setImageDrawable(BitmapCache.getIconDrawable(
                            R.drawable.play_annot, context));
                    viewHolder.annotationProgress.setVisibility(View.GONE);
                }
            }
            viewHolder.annotationDurationText.setText(AppUtils.formatDuration(bean.getDuration()));
            if (isShared != 0) {
                viewHolder.annotationLayout.setLayoutParams(expandedAnnotParams);
            } else
                viewHolder.annotationLayout.setLayoutParams(collapsedAnnotParams);
        } else {
            viewHolder.audioAnnotationLayout.setVisibility(View.GONE);
        }
        viewHolder.audioAnnotationLayout.setTag(position);
        viewHolder.playAnnotationIcon.setTag(position);
        viewHolder.annotationDurationText.setTag(position);

        String dateToDisplay = DateTimeUtils.formatTime12h(bean.messageDate);
        String locationName = bean.locationName;
        // Location and time are joined with a comma and space here, for example "Park, 3:05pm".
        // The other binders use a plain space.
        if (!TextUtils.isEmpty(locationName))
            dateToDisplay = locationName + ", " + dateToDisplay;

        viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // Only state 0 shows ticks. Any other state, including values of 1000 and above (which
        // this binder does not fold), shows the timer.
        if (bean.messageState == 0) {
            viewHolder.dateText.setText(dateToDisplay + " ");
            viewHolder.dateText.setTextColor(dateColor);
            if (bean.messageReadCount == 0) {
                viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
            } else {
                if (bean.receiverType.equals("g"))
                    viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_single_tick_gray, 0);
                else
                    viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_double_tick_green, 0);
            }

        } else {
            viewHolder.dateText.setText(dateToDisplay + " ");
            viewHolder.dateText.setTextColor(dateColor);
            viewHolder.dateText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_timer, 0);
        }

        if (1 == vbpoststatus) {
            addImageToGroup(R.drawable.blogs_orange,viewHolder.blogIconContainer);
        }
    }
    /**
     * Binds a sent text row. The text toggle runs before styling. The bubble then follows the
     * type: ring or missed call for mc, orange for vb, gray for tel, and green otherwise with
     * withdrawn text in faded italic. Status text and ticks come last, through bindStatusText.
     */
    private void bindTextSender(MessageBean bean,SenderTextViewHolder viewHolder,int position){
        int senderBubbleResId = -1;
        isSender = true;
        if (viewHolder.blogIconContainer != null) {
            viewHolder.blogIconContainer.removeAllViews();
        }
        if (viewHolder.missedCallButton != null) {
            viewHolder.missedCallButton.setVisibility(View.GONE);
        }

        bindTextToggle(viewHolder.expandIcon,viewHolder.expandLabel,viewHolder.messageBody,bean);

        if (bean.messageType.equals("mc")) {
            if(!TextUtils.isEmpty(bean.messageSubType) && bean.messageSubType.equals("ring")){
                bindRingCallRow(viewHolder.messageBody, bean, viewHolder.bubbleLayout, R.drawable.sender_red_bubble, R.drawable.ring_sender_icon, viewHolder.missedCallButton, position);
            }else{
                bindMissedCallRow(viewHolder.messageBody, bean, viewHolder.bubbleLayout,R.drawable.sender_red_bubble,R.drawable.ic_missedcall_out_icon,viewHolder.missedCallButton,position);
            }
        } else if (bean.messageType.equals("vb")) {
            setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_orange_bubble);
        } else if (bean.receiverType != null && bean.receiverType.equals("tel")) {
            viewHolder.messageBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_gray_bubble);
        } else {

            if ("mc".equals(bean.messageType) )
                senderBubbleResId = R.drawable.sender_red_bubble;
            else
                senderBubbleResId = R.drawable.sender_green_bubble;

            setGroupBackground(viewHolder.bubbleLayout, senderBubbleResId);

            // Typeface.DEFAULT clears italics that a recycled withdrawn row may have left. The
            // expand label is set to black along with the body.
            if("withdraw".equals(bean.messageSubType)){
                viewHolder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.black_with_sixty_opacity));
                viewHolder.messageBody.setTypeface(viewHolder.messageBody.getTypeface(), Typeface.ITALIC);
            }else{
                viewHolder.messageBody.setTextColor(ContextCompat.getColor(context, R.color.black));
                viewHolder.expandLabel.setTextColor(ContextCompat.getColor(context, R.color.black));
                viewHolder.messageBody.setTypeface(Typeface.DEFAULT);
            }

            viewHolder.messageBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        viewHolder.rootView.setTag(position);
        viewHolder.rootView.setOnClickListener(clickListener);
        viewHolder.rootView.setOnLongClickListener(longClickListener);
        viewHolder.bubbleLayout.setTag(position);
        viewHolder.messageBody.setTag(position);
        viewHolder.bubbleLayout.setOnLongClickListener(longClickListener);
        viewHolder.messageBody.setOnLongClickListener(longClickListener);
        viewHolder.bubbleLayout.setOnClickListener(clickListener);
        viewHolder.messageBody.setOnClickListener(clickListener);

        String subType = bean.messageSubType;

        bindStatusText(bean,viewHolder.dateText,position,viewHolder);

        if (1 == bean.vbPostStatus) {

            addImageToGroup(R.drawable.blogs_orange,viewHolder.blogIconContainer);
        }


    }

    /**
     * Replaces the text with the plural missed-call string for continuousMissedCallCount; a count
     * of 3 fills 3 into the matching plural form. colorMode is the bubble drawable resource. The
     * call icon sits to the right of the text for sent rows and to the left for received ones, and
     * received bubbles are set to wrap their content.
     */
    private void bindMissedCallRow(CustomTextview messageBody,MessageBean bean,ViewGroup holderRoot,int colorMode,int imageId,AppCompatImageButton expandImage,int position){

                messageBody.setText(context.getResources().getQuantityString(R.plurals.missed_call_content, bean.continuousMissedCallCount, bean.continuousMissedCallCount));
                if(bean.messageFlow.equalsIgnoreCase("r")){
                    holderRoot.setLayoutParams(wrapParams);
                }
                setGroupBackground(holderRoot, colorMode);
                if (bean.messageFlow.equalsIgnoreCase("s")) {
                    messageBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);
                } else {
                    messageBody.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
                }
                messageBody.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.myp10Padding));
                messageBody.setTextColor(ContextCompat.getColor(context, R.color.black));
        // When present, expandImage becomes the row's visible, clickable control, tagged with the
        // position.
        if(expandImage!=null){
            expandImage.setVisibility(View.VISIBLE);
            expandImage.setOnClickListener(clickListener);
            expandImage.setTag(position);
        }

    }

    /**
     * Fills the number caption of an audio or missed-call row. inbounder goes to numberText and
     * fromInbound to display. The date row's parent must be a RelativeLayout, or the cast throws.
     */
    private void bindAudioCaption(String inbounder,TextView display, TextView dateTxt, int position,String date, LinearLayout audioCaptionRowSender, LinearLayout datetxtRowReceiver, TextView numberText, String fromInbound, LinearLayout touchRow ,AppCompatImageButton contactsButton,String location){

        numberText.setText(inbounder);
        dateTxt.setText(date + " ");
        display.setText(fromInbound);
        audioCaptionRowSender.setVisibility(View.VISIBLE);
        datetxtRowReceiver.setVisibility(View.VISIBLE);
        // Lines the date row up with the left edge of rl_play_audio. The rule is added to the
        // view's existing params.
        RelativeLayout.LayoutParams dateRowParams = (RelativeLayout.LayoutParams)datetxtRowReceiver.getLayoutParams();
        dateRowParams.addRule(RelativeLayout.ALIGN_LEFT,R.id.rl_play_audio);
        datetxtRowReceiver.setLayoutParams(dateRowParams);

        // With a location and RelativeLayout params, the caption row drops its left alignment and
        // sits to the left of the location view instead.
        if(!TextUtils.isEmpty(location)&&audioCaptionRowSender.getLayoutParams() instanceof  RelativeLayout.LayoutParams){
            RelativeLayout.LayoutParams captionRowParams = (RelativeLayout.LayoutParams)audioCaptionRowSender.getLayoutParams();
            captionRowParams.addRule(RelativeLayout.ALIGN_LEFT,0);
            captionRowParams.addRule(RelativeLayout.LEFT_OF, R.id.conv_sender_audio_loc);
            audioCaptionRowSender.setLayoutParams(captionRowParams);
        }

        touchRow.setTag(position);
        touchRow.setOnClickListener(clickListener);
        if(contactsButton!=null){
            contactsButton.setVisibility(View.VISIBLE);
            contactsButton.setTag(position);
            contactsButton.setOnClickListener(clickListener);
        }

    }

    // Returns true when the file is missing or no side of the image exceeds 51 pixels.
    private boolean isThumbnailSized(File originalFile) {
        // Starts as true, so a missing file counts as small enough.
        boolean status = true;
        BitmapFactory.Options bmfo;
        try {
            if (!originalFile.exists())
                return status;

            bmfo = new BitmapFactory.Options();
            // Bounds-only decoding fills outWidth and outHeight without allocating pixel memory,
            // and the stream is closed even when decoding throws.
            bmfo.inJustDecodeBounds = true;
            FileInputStream inputStream = new FileInputStream(originalFile);
            try {
                BitmapFactory.decodeStream(inputStream, null,
                        bmfo);
            } finally {
                inputStream.close();
            }

            bmfo.inJustDecodeBounds = false;

            // The three branches reduce to one rule: false when the larger side is over 51 pixels.
            // For example, 40 by 60 gives false and 51 by 51 gives true. If the file cannot be
            // decoded, BitmapFactory leaves both sizes at -1 and the result stays true.
            if (bmfo.outHeight > bmfo.outWidth) {

            if (bmfo.outHeight > 51)
                    status = false;
            } else if (bmfo.outHeight < bmfo.outWidth) {
                if(bmfo.outWidth>51)
                    status = false;
            } else if (bmfo.outHeight == bmfo.outWidth) {
                if(bmfo.outWidth>51)
                    status = false;
            }

        } catch (OutOfMemoryError e) {
            // A memory error or any exception, including a failure to open the file, returns
            // false.
            return false;
        }catch (Exception e) {
            return false;

        }
        try {
            bmfo.inJustDecodeBounds = false;
        } catch (OutOfMemoryError ex) {

        }catch (Exception ex) {

        }
        return status;
    }

    /**
     * Uses the same type-to-bubble mapping as getSenderBubbleRes, without the read-count switch.
     * It is used by bindImageReceiver.
     */
    private int getReceiverBubbleRes(MessageBean bean){
        int resId = R.drawable.receiver_blue_bubble;
        if (bean.messageType.equals("celebrity")|| "vb".equals(bean.messageType)) {
            resId = R.drawable.receiver_orange_bubble;
        }
        else if (bean.messageType.equals("mc")){
            resId = R.drawable.receiver_red_bubble;
        }
        else{
            resId = R.drawable.receiver_blue_bubble;
        }
        return  resId;
    }

    /**
     * Received group rows get the date prefixed with the sender's name, colored with nameSpan;
     * every other row gets the date alone. With a thumbnailUrl, the name is the from-number when
     * thumbnailUrl passes isValidPhoneNumber and a from-number exists, and thumbnailUrl itself
     * otherwise. An empty date leaves only the name. For example, name "Sam" and date "3:05pm"
     * give "Sam, 3:05pm" with characters 0 to 3 colored.
     */
    private SpannableStringBuilder buildSenderLabel(MessageBean bean,String date){

        String senderName = null;
        SpannableStringBuilder finalBuilder = null;
        if(!isSender&&"g".equals(bean.receiverType)&&!TextUtils.isEmpty(bean.thumbnailUrl)) {
            if(AppUtils.isValidPhoneNumber(bean.thumbnailUrl)&&!TextUtils.isEmpty(bean.fromPhoneNumberNew))
            senderName = bean.fromPhoneNumberNew;

            if(senderName==null)
                senderName = bean.thumbnailUrl;

            if(TextUtils.isEmpty(date))
                finalBuilder = new SpannableStringBuilder(senderName);
            else
                finalBuilder = new SpannableStringBuilder(senderName+", "+date);

            finalBuilder.setSpan(nameSpan, 0, senderName.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }else if(!isSender&&"g".equals(bean.receiverType)&&!TextUtils.isEmpty(bean.fromPhoneNumberNew) && bean.fromPhoneNumberNew.length() > 0){
            // Without a thumbnailUrl the from-number is used, and its span runs one character
            // further to cover the comma. For example, "12345, 3:05pm" colors "12345,".
            finalBuilder = new SpannableStringBuilder(bean.fromPhoneNumberNew+", "+date);
            finalBuilder.setSpan(nameSpan, 0, bean.fromPhoneNumberNew.length()+1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        }else{
            finalBuilder = new SpannableStringBuilder(date);
        }
        return finalBuilder;
    }

    /**
     * Formats epoch milliseconds in the device time zone as hour, minutes and AM/PM marker, then
     * lower-cases the result, so 14:05 gives "2:05pm" in an English locale. A null argument throws
     * when it is unboxed for setTimeInMillis.
     */
    public static String formatTime(Long time) {

        SimpleDateFormat _chatDayFormat = new SimpleDateFormat("h:mmaa");
        Calendar cal1 = Calendar.getInstance();
        cal1.setTimeInMillis(time);
        String date = _chatDayFormat.format(cal1.getTime());
        return date.toLowerCase();
    }

    /**
     * Shows the toggle icon and label, tags both "expand", and renders the first maxTextLength
     * characters plus "..." with emoticons. messageContent must be longer than maxTextLength, or
     * substring throws; bindTextToggle checks this before calling.
     */
    private void expandTextBlock(ImageView iconView,TextView collapsedTextView,TextView fullTextView,MessageBean bean){
        iconView.setVisibility(View.VISIBLE);
        collapsedTextView.setVisibility(View.VISIBLE);
        iconView.setTag(expandTag);
        collapsedTextView.setTag(expandTag);
        iconView.setImageResource(R.drawable.icon_expand);
        collapsedTextView.setText(context.getResources().getString(R.string.inside_showmore));
        String textToShow = bean.messageContent.substring(0, maxTextLength) + "...";

        textRenderer.setEmoticonText(fullTextView, textToShow, context, bean);


    }

    /**
     * Binds a received location as a fixed-size map placeholder, with the street name as the
     * annotation when the content includes one. Any earlier URI or bitmap is cleared before the
     * placeholder is set, and the strip and audio views are hidden.
     */
    private void bindLocationReceiver(MessageBean bean,ReceiverImageViewHolder viewHolder,int position){
        isSender = false;
        int imgWrapperWidth = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_width);
        int width = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_width);
        int imgWrapperHeight = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_height);
        int height = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_height);

        viewHolder.bubbleLayout.getLayoutParams().width = imgWrapperWidth;
        viewHolder.bubbleLayout.getLayoutParams().height = imgWrapperHeight;
        viewHolder.imageView.getLayoutParams().width = width;
        viewHolder.imageView.getLayoutParams().height = height;
        if(viewHolder.multiImageList!=null)
            viewHolder.multiImageList.setVisibility(View.GONE);


        viewHolder.imageView.setVisibility(View.VISIBLE);

        viewHolder.imageView.setImageURI(null);
        viewHolder.imageView.setImageBitmap(null);
        viewHolder.imageView.setImageResource(R.drawable.loc_map);

        viewHolder.imageView.setOnClickListener(clickListener);
        viewHolder.imageView.setOnLongClickListener(longClickListener);
        viewHolder.imageView.setTag(position);
        viewHolder.audioAnnotationLayout.setVisibility(View.GONE);
        viewHolder.annotationLayout.setVisibility(View.GONE);
        viewHolder.annotationText.setVisibility(View.GONE);
        try {
            // messageContent is JSON whose mapContent field is itself a JSON string, and the
            // street comes from its loc0 object. Any parse error is logged in debug, and the row
            // keeps the map without a street.
            JSONObject latlongObj = new JSONObject(bean.messageContent);
            JSONObject mapObj = new JSONObject(latlongObj.getString("mapContent"));
            JSONObject locObj = mapObj.getJSONObject("loc0");
            if (locObj.has("locationStreet")) {
                viewHolder.annotationLayout.setVisibility(View.VISIBLE);
                viewHolder.annotationText.setVisibility(View.VISIBLE);
                viewHolder.annotationText.setText(locObj.getString("locationStreet"));
            }
        } catch (Exception e) {
            if (Engine.debugLog)
                logger.logError("Exception in receiver  location "
                        + e.toString());
        }
        // Received locations always get the blue bubble, whatever the message type.
        setGroupBackground(viewHolder.bubbleLayout, R.drawable.receiver_blue_bubble);
        String date = DateTimeUtils.formatTime12h(bean.messageDate);
        String locationName = bean.locationName;

        if (!TextUtils.isEmpty(locationName))
            date = locationName + " " + date;

        viewHolder.dateText.setText(buildSenderLabel(bean,date));

    }
    /**
     * Mirrors bindLocationReceiver for sent rows. It then picks the bubble like bindImageSender,
     * without the cachedMode 4 case, and sets the status through applyStatusTicks with no holder.
     */
    private void bindLocationSender(MessageBean bean,SenderImageViewHolder viewHolder,int position){
        isSender = true;

        int imgWrapperWidth = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_width);
        int width = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_width);
        int imgWrapperHeight = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_height);
        int height = (int) context.getResources().getDimension(R.dimen.loc_img_wrapper_height);

        viewHolder.bubbleLayout.getLayoutParams().width = imgWrapperWidth;
        viewHolder.bubbleLayout.getLayoutParams().height = imgWrapperHeight;
        viewHolder.imageView.getLayoutParams().width = width;
        viewHolder.imageView.getLayoutParams().height = height;
        if(viewHolder.multiImageList!=null)
            viewHolder.multiImageList.setVisibility(View.GONE);
        viewHolder.imageView.setVisibility(View.VISIBLE);

        viewHolder.imageView.setImageURI(null);
        viewHolder.imageView.setImageBitmap(null);
        viewHolder.imageView.setImageResource(R.drawable.loc_map);
        viewHolder.imageView.setOnClickListener(clickListener);
        viewHolder.imageView.setOnLongClickListener(longClickListener);
        viewHolder.imageView.setTag(position);

        viewHolder.audioAnnotationLayout.setVisibility(View.GONE);
        viewHolder.annotationLayout.setVisibility(View.GONE);
        viewHolder.annotationText.setVisibility(View.GONE);
        try {
            JSONObject latlongObj = new JSONObject(bean.messageContent);
            JSONObject mapObj = new JSONObject(latlongObj.getString("mapContent"));
            JSONObject locObj = mapObj.getJSONObject("loc0");
            if (locObj.has("locationStreet")) {
                viewHolder.annotationLayout.setVisibility(View.VISIBLE);
                viewHolder.annotationText.setVisibility(View.VISIBLE);
                viewHolder.annotationText.setText(locObj.getString("locationStreet"));
            }

        } catch (Exception e) {
            if (Engine.debugLog)
                logger.logError("Exception in sender location "
                        + e.toString());
        }

        if ("tel".equalsIgnoreCase(bean.getReceiverType())) {
            setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_gray_bubble);
            shrinkPadding(viewHolder.bubbleLayout);
        } else if ("mc".equals(bean.messageType) )
            setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_red_bubble);
        else
            setGroupBackground(viewHolder.bubbleLayout, R.drawable.sender_green_bubble);

        String date = DateTimeUtils.formatTime12h(bean.messageDate);
        String locationName = bean.locationName;

        if (!TextUtils.isEmpty(locationName))
            date = locationName + " " + date;

        // The label passed in already holds the location name and time, so applyStatusTicks adds
        // only the state styling and ticks.
        applyStatusTicks(bean,viewHolder.dateText,date,position,null);

    }

    /**
     * Works like bindMissedCallRow, but sent rows keep messageContent as their text. Received rows
     * wrap their content and show the ring-success plural for a count of 1.
     */
    private void bindRingCallRow(CustomTextview messageBody,MessageBean bean,ViewGroup holderRoot,int colorMode,int imageId,AppCompatImageButton expandImage,int position){

        messageBody.setText(bean.messageContent);
        if(bean.messageFlow.equalsIgnoreCase("r")){
            holderRoot.setLayoutParams(wrapParams);
            messageBody.setText(context.getResources().getQuantityString(R.plurals.ring_call_success, 1, 1));

        }
        setGroupBackground(holderRoot, colorMode);
        if (bean.messageFlow.equalsIgnoreCase("s")) {
            messageBody.setCompoundDrawablesWithIntrinsicBounds(0, 0, imageId, 0);
        } else {
            messageBody.setCompoundDrawablesWithIntrinsicBounds(imageId, 0, 0, 0);
        }
        messageBody.setCompoundDrawablePadding((int)context.getResources().getDimension(R.dimen.myp10Padding));
        messageBody.setTextColor(ContextCompat.getColor(context, R.color.black));

        if(expandImage!=null){
            expandImage.setVisibility(View.VISIBLE);
            expandImage.setOnClickListener(clickListener);
            expandImage.setTag(position);
        }

    }
    /**
     * Shows the whole message and hides the toggle, leaving it tagged "collapse" with the
     * show-less label and icon. A sent message with subtype loc_share_disabled shows the
     * location-disabled text instead.
     */
    private void collapseTextBlock(ImageView iconView,TextView collapsedTextView,TextView fullTextView,MessageBean bean){
        String subType = bean.getMessageSubType();
        if (subType != null) {
            if ((subType.equals("loc_share_disabled")) && bean.messageFlow.equals("s")) {
                // Cleared first because append adds to the text a recycled view already holds.
                fullTextView.setText("");
                fullTextView.append(AppConfig.getLocationDisabledText(context));
            } else {
                textRenderer.setEmoticonText(fullTextView, bean.messageContent, context,bean);
            }
        } else {
            textRenderer.setEmoticonText(fullTextView, bean.messageContent, context,bean);
        }

        iconView.setTag(collapseTag);
        collapsedTextView.setTag(collapseTag);
        collapsedTextView.setText(context.getResources().getString(R.string.inside_showless));
        iconView.setImageResource(R.drawable.icon_collapse);
        iconView.setVisibility(View.GONE);
        collapsedTextView.setVisibility(View.GONE);
    }

    @Override
    public int getCount() {
        // A null list reads as empty, so the list view shows no rows.
        return messageList != null ? messageList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws on a null list or an out-of-range position. The list view asks only for positions
        // below getCount.
        return messageList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when messages are inserted or removed.
        return position;
    }

    /**
     * Maps a bean to a row kind from 1 to 11. For text (t): 9 for iv group events; sent rows 7
     * when isInIvContacts, else 1; received rows 8 when isInIvContacts, 11 for voip, else 2.
     * Images (i) give 3 sent or 4 received, audio (a) 5 or 6, and d gives 10. Any other content
     * type returns -1.
     */
    @Override
    public int getItemViewType(int position) {
        MessageBean niceData = (MessageBean) messageList.get(position);
        String messageType = niceData.messageContentType;
        String flow = niceData.messageFlow;
        int cachedViewId = -1;


        if (messageType.equals("t")) {
            if ("group_event".equals(niceData.messageSubType) && "iv".equals(niceData.messageType)) {
                cachedViewId = 9;
            } else if (flow.equalsIgnoreCase("s")) {
                if (niceData.isInIvContacts) {
                    cachedViewId = 7;
                } else {
                    cachedViewId = 1;
                }
            } else {
                if (niceData.isInIvContacts) {
                    cachedViewId = 8;
                } else if ("voip".equals(niceData.messageType)) {
                    cachedViewId = 11;
                } else {
                    cachedViewId = 2;
                }
            }
        } else if (messageType.equals("i")) {
            if (flow.equalsIgnoreCase("s")) {
                cachedViewId = 3;
            } else {
                cachedViewId = 4;
            }
        } else if (messageType.equals("a")) {
            if (flow.equalsIgnoreCase("s")) {
                cachedViewId = 5;
            } else {
                cachedViewId = 6;
            }
        } else if (messageType.equals("d")) {
            cachedViewId = 10;
        }

        return cachedViewId;
    }

    @Override
    public int getViewTypeCount() {
        // Twelve covers the values 0 to 11, although getItemViewType never returns 0.
        return 12;
    }
    /*
        This is where the actual data binding happens.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View returnView = null;
        ReceiverTextViewHolder receiverTextViewHolder = null;
        SenderTextViewHolder senderTextViewHolder = null;
        SenderImageViewHolder senderImageViewHolder = null;
        ReceiverImageViewHolder receiverImageViewHolder = null;
        SenderAudioViewHolder senderAudioViewHolder = null;
        ReceiverAudioViewHolder receiverAudioViewHolder = null;
        GroupMessageHolder groupMessageHolder = null;
        ReceiverVoipViewHolder receiverVoipViewHolder = null;

        DayStickerHolder dayStickerHolder = null;

        // The convertView the list hands back was built for the same view type, so its tag holds
        // the matching holder class, and reset() is called on it before the new bind.
        int cachedViewId = getItemViewType(position);

        // Every row layout is inflated as a FrameLayout, so convertView is cast to one.
        FrameLayout frame = (FrameLayout) convertView;


        // mode may change between binds, so it is read again before each row for the binders that
        // test cachedMode.
        cachedMode = getMode();

        MessageBean bean = (MessageBean) messageList.get(position);

        if (cachedViewId == 1) {

            // A null frame means there is nothing to recycle: inflate the row layout, build its
            // holder and store the holder as the frame's tag.
            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_sender_text, null);
                senderTextViewHolder = new SenderTextViewHolder(frame, context);
                frame.setTag(senderTextViewHolder);
            } else {
                senderTextViewHolder = (SenderTextViewHolder) frame.getTag();
                senderTextViewHolder.reset();

            }
            bindTextSender(bean,senderTextViewHolder,position);

        } else if (cachedViewId == 2) {
            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_receiver_text, null);
                receiverTextViewHolder = new ReceiverTextViewHolder(frame, context);
                frame.setTag(receiverTextViewHolder);
            } else {
                receiverTextViewHolder = (ReceiverTextViewHolder) frame.getTag();
                receiverTextViewHolder.reset();
            }

            bindTextReceiver(bean,receiverTextViewHolder,position);

        } else if (cachedViewId == 11) {
            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_receiver_voip, null);
                receiverVoipViewHolder = new ReceiverVoipViewHolder(frame, context);
                frame.setTag(receiverVoipViewHolder);
            } else {
                receiverVoipViewHolder = (ReceiverVoipViewHolder) frame.getTag();
                receiverVoipViewHolder.reset();
            }

            bindVoipReceiver(bean,receiverVoipViewHolder,position);

        } else if (cachedViewId == 3) {
            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_sender_image, null);
                senderImageViewHolder = new SenderImageViewHolder(frame, context);
                frame.setTag(senderImageViewHolder);
            } else {
                senderImageViewHolder = (SenderImageViewHolder) frame.getTag();
                senderImageViewHolder.reset();
            }

            bindImageSender(bean,senderImageViewHolder,position);

        } else if (cachedViewId == 4) {
            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_receiver_image, null);
                receiverImageViewHolder = new ReceiverImageViewHolder(frame, context);
                frame.setTag(receiverImageViewHolder);
            } else {
                receiverImageViewHolder = (ReceiverImageViewHolder) frame.getTag();
                receiverImageViewHolder.reset();
            }

            bindImageReceiver(bean,receiverImageViewHolder,position);

        } else if (cachedViewId == 5) {
            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_sender_audio, null);
                senderAudioViewHolder = new SenderAudioViewHolder(frame, context);
                frame.setTag(senderAudioViewHolder);
            } else {
                senderAudioViewHolder = (SenderAudioViewHolder) frame.getTag();
                senderAudioViewHolder.reset();
            }
            bindAudioSender(bean,senderAudioViewHolder,position);
        } else if (cachedViewId == 6) {
            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_receiver_audio, null);
                receiverAudioViewHolder = new ReceiverAudioViewHolder(frame, context);
                frame.setTag(receiverAudioViewHolder);
            } else {
                receiverAudioViewHolder = (ReceiverAudioViewHolder) frame.getTag();
                receiverAudioViewHolder.reset();
            }


            bindAudioReceiver(bean,receiverAudioViewHolder,position);
        } else if(cachedViewId == 7){
            // Kind 7 reuses the sender image layout and holder for a sent location row.
            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_sender_image, null);
                senderImageViewHolder = new SenderImageViewHolder(frame, context);
                frame.setTag(senderImageViewHolder);
            } else {
                senderImageViewHolder = (SenderImageViewHolder) frame.getTag();
                senderImageViewHolder.reset();

            }

            bindLocationSender(bean,senderImageViewHolder,position);
        } else if(cachedViewId == 8){

            if (frame == null) {
                frame = (FrameLayout) inflater.inflate(R.layout.conv_receiver_image,null);
                receiverImageViewHolder = new ReceiverImageViewHolder(frame,context);
                frame.setTag(receiverImageViewHolder);
            }else{
                receiverImageViewHolder = (ReceiverImageViewHolder)frame.getTag();
                receiverImageViewHolder.reset();

            }
            bindLocationReceiver(bean,receiverImageViewHolder,position);


        } else if(cachedViewId == 9){
            if(frame == null){

                frame = (FrameLayout)inflater.inflate(R.layout.conv_group_event,null);
                groupMessageHolder = new GroupMessageHolder(frame);

                frame.setTag(groupMessageHolder);
            }else{

                groupMessageHolder = (GroupMessageHolder)frame.getTag();
                groupMessageHolder.reset();
            }


            bindGroupEvent(bean,groupMessageHolder);
        }else if(cachedViewId == 10){

            if(frame == null) {
                frame = (FrameLayout)inflater.inflate(R.layout.conv_day_stciker,null);
                dayStickerHolder = new DayStickerHolder(frame,context);

                frame.setTag(dayStickerHolder);
            }else{
                // Day-sticker holders are reused without a reset.
                dayStickerHolder = (DayStickerHolder)frame.getTag();
            }

            bindDaySticker(bean,dayStickerHolder);
        }

        if (frame != null) {
            // A row is highlighted only when both the stored position and the stored message id
            // match it. Every other frame is set transparent, so a recycled frame drops an old
            // highlight.
            if (this.selectedPosition == position && this.selectedMessageId != null && this.selectedMessageId.equals(bean.messageId)) {
                // From API 23 the Context color lookup is used directly; older devices go through
                // ContextCompat.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                    frame.setBackgroundColor(context.getColor(R.color.progressbar));
                }else {
                    frame.setBackgroundColor(ContextCompat.getColor(context,R.color.progressbar));
                }
            } else {
                frame.setBackgroundColor(Color.TRANSPARENT);
            }
        }
        // For a view type of -1 nothing is inflated, and the convertView is returned as it is,
        // which may be null.
        returnView = frame;
        return returnView;
    }


}
