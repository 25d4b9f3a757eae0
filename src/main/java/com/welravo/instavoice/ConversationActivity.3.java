package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioPlaybackHost;
import com.welravo.instavoice.utility.StatusListener;
import com.welravo.instavoice.utility.ExtAudioRecorder;
import com.welravo.instavoice.utility.MemoryUtils;
import com.welravo.instavoice.utility.EmoticonManager;
import com.welravo.instavoice.views.CircularRecorderView;

import java.io.File;

/**
 * Conversation screen. It wires the chat list, the text input, the emoticon and attachment panels
 * and the recording controls, and it sets the toolbar title, avatar and call icon from the
 * conversation and profile beans.
 */
@SuppressLint("NewApi")
public class ConversationActivity extends BaseActivity  implements
        TabHost.OnTabChangeListener, StatusListener , AudioPlaybackHost {

    Dialog dialog;

    private ProgressBar sendProgressBar;
    public static int bluetoothStateConnected =2;

    public static String defaultLimit = "25";
    public static int maxLength = 300;
    public static boolean defaultEnabled = true;
    int lastIndex;
    int unreadCount = 0;

    private Runnable cancelRunnable;

    static int[] shareIconIds = new int[]{R.drawable.share_via_app,R.drawable.fb_share_disable, R.drawable.tw_share_disable,
            R.drawable.blog_disable};
    private int conversationType;

    ViewGroup keypadContainer;
    private CircularRecorderView recorderView;
    private ImageView smileyButton;

	 private ImageView tabIcon;
     private LinearLayout actionLayout;
     private RelativeLayout contactLayout;
     private TextView emptyText;
     private ListView messageList;

    private ImageView recordButton;
    private ImageView avatarOne;
    private ImageView avatarTwo;
    private ImageView deleteIcon;
    private ImageView moreIcon;

    private LinearLayout bottomRow;
    private LinearLayout bottomLayout;
	private RelativeLayout bottomPanel;
	
    private RelativeLayout bottomBar;
	private TextView emptyTextView;
	private RelativeLayout attachmentLayout;
    private LinearLayout actionLayout2;
    private TextView dateView2;
    private TextView attachButton;
	private ImageView callRingIcon;
    private View.OnClickListener clickListener;
	private String displayNumber;
    private LinearLayout attachPanel;
    private RelativeLayout profileContactPanel;
    private TextView countText;
    private int attachmentIndex;
    private boolean emoticonInserted;
    private String userId;
    Long pendingLongId;
    private LinearLayout galleryLayout; // bottom attachment options
    private LinearLayout cameraContainer;
    private LinearLayout contentPanel;
    private ImageView anchorView2;
    private LinearLayout optionsLayout;
    private LinearLayout cancelContainer;
    private LinearLayout inputLayout;
    private ImageView attachIcon;
    private LinearLayout inputBar;
    private LinearLayout attachmentContainer;
    EmoticonManager attachmentHelper;
    private TextView labelView;
    private Handler timerHandler;
    private TextView counterLabel;
    private RelativeLayout headerBar;
    private ImageView avatarView2;
    private LinearLayout toolbarLayout;
    RelativeLayout rootLayout;
    private RelativeLayout headerPanel;
    private View chatContainer;
    private RelativeLayout.LayoutParams micLayoutParams;
    private TextView emptyChatView;
    private RelativeLayout emojiPanel;
    private boolean isDirty;
    String pendingText;
    private boolean isCancelled;
    private ImageView avatarView;
    private EditText messageInput;
    private ExtAudioRecorder audioRecorder;
    private ImageButton backButton;
    private int inputMode;
    private String contactDisplayName;
    private Boolean hasUnsaved;
    private Boolean hasPending;
    public View.OnTouchListener touchListener;
    private ConversationBean conversation;
    private ProfileBean profile;
	private LinearLayout actionRowTwo;
    private LinearLayout callLayout;
    private final int configValue;

    /**
     * Binds every view and sets its listeners and icons. clickListener and touchListener must be
     * assigned before this runs. Each setOnClickListener call keeps the object the field held at
     * that moment, so replacing the field later does not reach these views.
     */
    private void initViews() {
        audioRecorder = ExtAudioRecorder.getInstance();

        avatarOne = (ImageView) findViewById(R.id.inside_conversation_right_cam_img);

        avatarOne.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.camera, getApplicationContext()));

        anchorView2 = (ImageView) findViewById(R.id.inside_conversation_right_mic_img);

        keypadContainer = (ViewGroup) findViewById(R.id.rl_recbtn_tst);

			 galleryLayout = (LinearLayout) findViewById(R.id.inside_conversation_rlmedia_options_gallery);
			 bottomLayout = (LinearLayout) findViewById(R.id.inside_conversation_rl_location_share);
			 bottomPanel = (RelativeLayout) findViewById(R.id.inside_conversation_rl_media_more_option);
			 actionRowTwo = (LinearLayout) findViewById(R.id.textmsg_iv_enter_btn_ll);
			 actionLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_select_msg_type);
			 contentPanel = (LinearLayout) findViewById(R.id.textmsg_editText_wrapper);
			 cameraContainer = (LinearLayout) findViewById(R.id.inside_conversation_ll_right_of_text_cam);
			 deleteIcon = (ImageView) findViewById(R.id.inside_conversation_tv_cancel);
			 contactLayout = (RelativeLayout) findViewById(R.id.inside_conversation_rl_emote_main);
			 inputLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_emoticon);
			 smileyButton = (ImageView) findViewById(R.id.inside_conversation_iv_emoticon);
			 attachmentContainer = (LinearLayout) findViewById(R.id.inside_conversation_ll_left_of_text);
			 tabIcon = (ImageView) findViewById(R.id.inside_conversation_left_img);
			 emojiPanel = (RelativeLayout) findViewById(R.id.inside_conversation_rltabhost);
			 backButton = (ImageButton) findViewById(R.id.inside_conversation_emoteclear);
			 backButton.setOnClickListener(clickListener);

        backButton.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.backspace, getApplicationContext()));

        galleryLayout.setOnClickListener(clickListener);
			 bottomLayout.setOnClickListener(clickListener);

			 avatarView = (ImageView) findViewById(R.id.speaker_status);
			 avatarView.setVisibility(View.VISIBLE);
			 avatarView.setOnClickListener(clickListener);

			 toolbarLayout = (LinearLayout) findViewById(R.id.inside_conversation_iv_userphoto_wrapper);
			 toolbarLayout.setOnClickListener(clickListener);

			 rootLayout = (RelativeLayout) findViewById(R.id.inside_conversation_listview_conversation_ll);
			 emptyText = (TextView) findViewById(R.id.inside_conversation_iv_sender_photo);
			 emptyText.setGravity(Gravity.CENTER);
			 // getDimension returns pixels, and that value is passed as a dip size.
			 emptyText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,getResources().getDimension(R.dimen.m13sp));

			 recordButton = (ImageView) findViewById(R.id.inside_conversation_iv_recording);
			 inputBar = (LinearLayout) findViewById(R.id.inside_conversation_ll_text_msg);
			 inputBar.setOnClickListener(clickListener);

			 moreIcon = (ImageView) findViewById(R.id.inside_conversation_iv_speaking_mode_image);
			 chatContainer = findViewById(R.id.inside_conversation_vv_no_conversation);

			 actionLayout2 = (LinearLayout) findViewById(R.id.inside_conversation_ll_profile);
			 actionLayout2.setOnClickListener(clickListener);

			 bottomRow = (LinearLayout) findViewById(R.id.inside_conversation_pb_loading_old_chats);

			 attachIcon = (ImageView) findViewById(R.id.inside_conversation_btn_instavoice_btn);
			 attachIcon.setOnClickListener(clickListener);
			 cancelContainer = (LinearLayout) findViewById(R.id.inside_conversation_ll_cancel);
			 cancelContainer.setOnClickListener(clickListener);
			 inputLayout.setOnClickListener(clickListener);
			 attachmentLayout = (RelativeLayout) findViewById(R.id.inside_conversation_rl_footer_menu);

			 headerPanel = (RelativeLayout) findViewById(R.id.inside_conversation_pb_loading_old_chats_wrapper);
			 bottomBar = (RelativeLayout) findViewById(R.id.inside_conversation_ll_textmsg);

			 messageInput = (EditText) findViewById(R.id.textmsg_editText);

			 // Starts each initialisation with an empty input field.
			 messageInput.setText("");

			 optionsLayout = (LinearLayout) findViewById(R.id.inside_conversation_ll_left_btn);
			 optionsLayout.setOnClickListener(clickListener);

			 attachPanel = (LinearLayout) findViewById(R.id.textmsg_ll_move_record);

			 avatarTwo = (ImageView) findViewById(R.id.textmsg_iv_enter_btn);
			 avatarTwo.setOnClickListener(clickListener);

			 actionRowTwo.setOnClickListener(clickListener);

			 dateView2 = (TextView) findViewById(R.id.inside_conversation_tv_number);
			 bottomRow.setBackgroundColor(getResources().getColor(R.color.mediumGray));

			 messageList = (ListView) findViewById(R.id.lv_recording_view);
			 messageList.setDividerHeight(0);
			 messageList.setCacheColorHint(0);
				 messageList.setOnTouchListener(touchListener);
			 messageList.setOnScrollListener(new AbsListView.OnScrollListener() {

				 public void onScrollStateChanged(AbsListView view, int scrollState) {
				 }

				 // Runs on every scroll callback, not only when scrolling stops. hasPending and
				 // hasUnsaved are Boolean objects unboxed here, so both must be set before the
				 // list can scroll.
				 public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					 isCancelled = false;
					 final int first = messageList.getFirstVisiblePosition();
					 if(!hasPending) {
						 if (hasUnsaved) {
							 final int[] loc = new int[2];
							 final View v = messageList.getChildAt(0);
							 // The list has no child views while it is empty or before its first
							 // layout, so there is nothing to position yet.
							 if (v == null)
								 return;
							 v.getLocationOnScreen(loc);
							 // With the top row visible, the loading row is shown and the header
							 // panel is pushed down to sit above the first row. For example, a
							 // first row at screen y 400 px with loading_viewtop_margin at 48 px
							 // gives a top padding of 352 px.
							 if (first == 0) {
								 v.setPadding(0, (int) getResources().getDimension(R.dimen.loading_itemtop_topmargin), 0, 0);
								 bottomRow.setVisibility(View.VISIBLE);
								 headerPanel.setPadding(0, loc[1] - (int) getResources().getDimension(R.dimen.loading_viewtop_margin), 0, 0);
							 } else {
								 v.setPadding(0, 0, 0, 0);
								 bottomRow.setVisibility(View.GONE);
							 }
						 } else {
							 headerPanel.setPadding(0, 0, 0, 0);
						 }
						 // Any scroll with no pending load closes the attachment menu.
						 hideAttachmentMenu();
					 }
				 }
			 });
			 emptyChatView = (TextView) findViewById(R.id.inside_conversation_tv_no_conversation);



			 // The picture branch runs only when userId is non-empty and the call returns true.
			 // userId is then rewritten to storage folder + separator + id, and the avatar check
			 // near the end of this method treats it as a file path.
			 if (!TextUtils.isEmpty(userId)  &&  AppUtils.deleteCachedFile(userId) == true) {
				 emptyText.setBackgroundDrawable(null);
				 emptyText.setText("");
				 userId = AppUtils.getStorageFolder(userId) + File.separator + userId;
				 // Decoded at 100 x 100. A null result falls back to the colour derived from the
				 // contact name.
				 Drawable drawable = MemoryUtils.loadScaledDrawable(userId, 100, 100);
				 if (drawable != null)
					 emptyText.setBackgroundDrawable(drawable);
				 else {
					 emptyText.setBackgroundResource(AppUtils.getAvatarColor(contactDisplayName));
				 }
			 } else {

				 // No cached picture: the first letter of the name is shown on a colour picked
				 // from the same name.
				 emptyText.setText(AppUtils.getInitialLetter(contactDisplayName));
				 emptyText.setBackgroundResource(AppUtils.getAvatarColor(contactDisplayName));

			 }

			 emptyTextView = (TextView) findViewById(R.id.inside_conversation_tv_user_title);
			 emptyTextView.setText(AppUtils.normalizePhoneNumber(contactDisplayName));
			 profileContactPanel = (RelativeLayout) findViewById(R.id.inside_conversation_progressll);

			 recorderView = (CircularRecorderView) findViewById(R.id.inside_conversation_circular_progress_bar);
			 recorderView.setOnClickListener(clickListener);

			 headerBar = (RelativeLayout) findViewById(R.id.rl_timer_layout);
			 counterLabel = (TextView) findViewById(R.id.tv_record_timer);
			 counterLabel.setTextSize(10f);
			 labelView = (TextView) findViewById(R.id.inside_conversation_Progressbar_tv_conversation);

			 countText = (TextView) findViewById(R.id.inside_conversation_tv_recording_time);
			 micLayoutParams = new RelativeLayout.LayoutParams(new ViewGroup.MarginLayoutParams((int) getResources().getDimension(R.dimen.record_mic_ht), (int) getResources().getDimension(R.dimen.record_mic_ht)));
			 recordButton.setVisibility(View.VISIBLE);
			 setIconResource(smileyButton, R.drawable.ic_smiley);
			 // attachmentIndex is set to -1 only when emoticons are rendered.
			 if (attachmentHelper.shouldRenderEmoticons()) {
				 emoticonInserted = true;
				 attachmentIndex = -1;
				 setIconResource(tabIcon, R.drawable.attachment);
			 } else {
				 setIconResource(tabIcon, R.drawable.texm_msg_keypad_cancel);
			 }
			 // Returning false lets the EditText still handle the touch itself, such as placing
			 // the cursor. The touch also re-enables focus, resets inputMode to 0 and restores the
			 // smiley icon.
			 messageInput.setOnTouchListener(new View.OnTouchListener() {
				 @Override
				 public boolean onTouch(View v, MotionEvent event) {
					 messageInput.setFocusable(true);
					 messageInput.setFocusableInTouchMode(true);
					 inputMode = 0;
					 setIconResource(smileyButton,R.drawable.ic_smiley);
					 if (attachmentHelper.shouldRenderEmoticons())
						 showKeyboard();
					 else
						 showKeyboardDelayed();
					 return false;
				 }
			 });
			 refreshAttachmentViews();

        avatarView2 = (ImageView) findViewById(R.id.contact_image);

        toolbar = (Toolbar) findViewById(com.google.android.gms.R.id.toolbar);
        setSupportActionBar(toolbar);
        final ActionBar ab = getSupportActionBar();
        // The action bar setup calls are kept as named.
        ab.a("");
        ab.a(true);
        ab.c(true);
        ab.b(false);

        callLayout = (LinearLayout) findViewById(R.id.custom_title_ll);
        callLayout.setVisibility(View.VISIBLE);
        attachButton = (TextView) findViewById(R.id.profile_user_name);
        callRingIcon = (ImageView) findViewById(R.id.call_ring_icon);

        // Types 4 and 3 get a fixed title string, and the call icon logic below is not applied to
        // them.
        if(conversationType == 4){
            attachButton.setText(getString(R.string.vobolos));
        }else  if(conversationType == 3){
            attachButton.setText(getString(R.string.notes));
        }else {
        // The call icon needs a non-empty type that is neither "g" nor "celebrity". The profile
        // userId must also be neither -1 nor -2.
        if(conversation != null && !TextUtils.isEmpty(conversation.type) && !"g".equals(conversation.type) && !"celebrity".equals(conversation.type)){
            if(profile != null && profile.userId != -1L && profile.userId != -2L){
                callRingIcon.setVisibility(View.VISIBLE);
                callRingIcon.setOnClickListener(clickListener);
            }else{
                callRingIcon.setVisibility(View.GONE);
            }
            // These two numbers always hide the call icon, even when the profile check above
            // showed it.
            if(conversation != null && conversation.contact != null && ("911111111111".equals(conversation.contact.phoneNumber) || "912222222222".equals(conversation.contact.phoneNumber))){
                callRingIcon.setVisibility(View.GONE);
            }

        }else{
            callRingIcon.setVisibility(View.GONE);
        }

        // && binds tighter than ||, so this reads as empty || (non-empty && not a valid number),
        // which is simply empty || not a valid number. Both cases show the normalised name.
        if (TextUtils.isEmpty(contactDisplayName) || (TextUtils.isEmpty(contactDisplayName)==false)
                && (AppUtils.isValidPhoneNumber(contactDisplayName) == false)) {
            attachButton.setText(AppUtils.normalizePhoneNumber(contactDisplayName));
        } else {

            // Fallback order: the profile's display number, then the first contact info's
            // formatted number, then the normalised name. A null profile, an empty contact list or
            // any other exception drops straight to the normalised name.
            try {
                displayNumber = profile.getDisplayFormattedNumber();

                if(displayNumber == null){
                    displayNumber = ((ProfileContactInfo)profile.getContactInfo().get(0)).getFormattedNumber();
                }
                if(displayNumber == null){
                    displayNumber = AppUtils.normalizePhoneNumber(contactDisplayName);
                }

            } catch (Exception e) {
                displayNumber = AppUtils.normalizePhoneNumber(contactDisplayName);
            }
            attachButton.setText(displayNumber);
          }

        attachButton.setOnClickListener(clickListener);
		avatarView2.setOnClickListener(clickListener);
		callLayout.setOnClickListener(clickListener);

        final int dimension = (int) getResources().getDimension(R.dimen.convers_profile_image);

        avatarView2.setVisibility(View.VISIBLE);
        // The size is written straight into the existing layout params, so the avatar is a square
        // of convers_profile_image pixels.
        avatarView2.getLayoutParams().width = dimension;
        avatarView2.getLayoutParams().height = dimension;

        boolean flag = true;
        // userId holds a path only if the cached-picture branch above rewrote it. Otherwise the
        // raw value is tested as a path.
        if (userId != null) {
            File file = new File(userId);
            if (file != null && file.exists()) {
                avatarView2.setImageDrawable(MemoryUtils.loadDrawableFromPath(userId, getApplicationContext()));
                flag = false;
            }
        }
        if (flag) {
            // An empty bean is created so the group check can read its fields. It also leaves
            // conversation non-null for the rest of the activity.
            if (conversation == null) {
                conversation = new ConversationBean();
            }
            // The group icon needs both a non-empty groupId and type "g". Anything else gets the
            // single-user icon.
            if (!TextUtils.isEmpty(conversation.groupId)
                    && "g".equals(conversation.type)) {
                avatarView2.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.group_user, getApplicationContext()));
            } else {
                avatarView2.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.single_user, getApplicationContext()));
            }
        }

    }
        // Types 4 and 3 carry no contact avatar.
        if((conversationType == 4) || (conversationType == 3)){
            avatarView2.setVisibility(View.GONE);
        }
        View header = findViewById(R.id.inside_conversation_ll_header);

        setViewBackground(header, R.drawable.grey_bar);
        setViewBackground(findViewById(R.id.inside_conversation_iv_leftarrow), R.drawable.slide);
        setViewBackground(findViewById(R.id.inside_conversation_iv_user_photo_alt),
                R.drawable.new_speaker_on);
        setViewBackground(this.attachIcon, R.drawable.settings_iv_icon);

        setIconResource((ImageView) findViewById(R.id.gallery_image), R.drawable.gallery_blue);
        setIconResource((ImageView) findViewById(R.id.loc_share_icon), R.drawable.loc_share);
        setViewBackground(messageInput, R.drawable.texrbox_bg_);
        setViewBackground(this.avatarTwo, R.drawable.icon_send_msg);
        setViewBackground(this.profileContactPanel, R.drawable.grey_bar_rec);
        setViewBackground(this.recorderView, R.drawable.loader_black_counter);
        setViewBackground(this.attachmentLayout, R.drawable.bottom_bar_bg_record);
        setViewBackground(findViewById(R.id.inside_conversation_iv_text_msg), R.drawable.text_msg_icon);
        setViewBackground(findViewById(R.id.inside_conversation_iv_cross), R.drawable.cross);
        setIconResource((ImageView) findViewById(R.id.inside_conversation_tv_cancel_overlay), R.drawable.mic);
        setViewBackground(moreIcon, R.drawable.speaker_mode);
        setViewBackground(counterLabel, R.drawable.button_duration);
        setViewBackground(recordButton, R.drawable.mic);
    }

    /**
     * Inflated with no parent, so the layout params on the XML root are not applied. The title
     * argument is not used. Only the icon is set.
     */
    private View createEmoticonTab(String title, int iconResom) {
        View v = LayoutInflater.from(this).inflate(R.layout.chatemoteicontab, null);
        ImageView view = (ImageView) v.findViewById(R.id.TabImageView);
        setIconResource(view, iconResom);
        return v;
    }

    /**
     * TranslateAnimation with type 0 (ABSOLUTE) and 1 (RELATIVE_TO_SELF). x starts at -(panelwidth
     * - panelsmlHeight) px and ends at 0. For example, 300 and 60 start it at -240. y starts at
     * -(panel height - panelheight) and ends at -m175dp.
     */
    private Animation createSlideAnimation(int paramInt, boolean paramBoolean, int panelwidth, int panelsmlHeight, int panelheight) {
        TranslateAnimation localAnimationSet = new TranslateAnimation(0,
                -(panelwidth - panelsmlHeight), 1, 0.0F, 0, -(profileContactPanel.getHeight() - panelheight),
                0, -getResources().getDimension(R.dimen.m175dp));
        // 350 ms and speeding up, with no start delay.
        localAnimationSet.setDuration(350L);
        localAnimationSet.setInterpolator(new AccelerateInterpolator());
        localAnimationSet.setStartOffset(0L);
        localAnimationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                // Acts only if the panel is still visible when the slide ends. A 0 ms post runs
                // cancelRunnable on a later pass of the handler's queue, after this callback
                // returns.
                if (profileContactPanel.getVisibility() == View.VISIBLE) {
                    unreadCount = 0;
                    timerHandler.postDelayed(cancelRunnable, 0L);
                    recordButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Reached only if a repeat count is set. It resets the recording UI when the panel
                // has been hidden.
                if(profileContactPanel.getVisibility() != View.VISIBLE) {
                    resetRecordingUi();
                }
            }

            @Override
            public void onAnimationStart(Animation animation) {
                if(profileContactPanel.getVisibility() == View.VISIBLE) {
                }

            }
        });
        return localAnimationSet;
    }

}
