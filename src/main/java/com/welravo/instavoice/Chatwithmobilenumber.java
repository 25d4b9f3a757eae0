/*
 * Lets the user pick a country, type a mobile number on an on-screen keypad, and then either start
 * a chat with that number or invite it by SMS. refreshUi reads the country list from an engine
 * response. The chosen country's ISD code, name and length limits are kept in fields that the
 * number formatter, the dial checks and the invite dialog all read. A start-chat tap validates the
 * number and posts engine event 123. When handleEvent later receives message 123,
 * startConversation builds a profile and conversation and launches the chat screen. The invite
 * path shows a one-row dialog, and phone and SMS permissions are requested through one shared
 * callback keyed by request codes 1 and 2.
 */
package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Layout;
import android.text.Selection;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welravo.instavoice.adapter.CountryListAdapter;
import com.welravo.instavoice.adapter.FriendsListAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.CountryBean;
import com.welravo.instavoice.beans.DialedNumberDetailsBean;
import com.welravo.instavoice.beans.InviteFriendBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.network.UiEvent;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.PhoneNumberWatcher;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

public class Chatwithmobilenumber extends BaseActivity {
	/** start chat button **/
	private ImageButton startChatButton = null;
	/** instavoice button **/
	private ImageView instavoiceButton = null;
	/** onclick listener **/
	private View.OnClickListener clickListener = null;
	/** back arrow image view **/
	private ImageView backArrow = null;
	/** EditText view for number input **/
	private EditText numberInput = null;
	/** arraylist for countries listing **/
	private ArrayList<BaseBean> countries = null;
	/** country ISD code **/
	private String isdCode = "";
	/** coutnry name **/
	private String countryName = "";
	/** Maximum length for the country's phone number **/
	private int maxNumberLength = 0;
	/** Minimum length for the country's phone number **/
	private int minNumberLength = 0;
	/** Country code of the selected country **/
	private String countryCode = null;
	/** Country listing adapter **/
	private CountryListAdapter countryAdapter = null;
	/** List view for countries listing **/
	private IndexableListView countryListView = null;
	/** Dialog for country selection list **/
	private Dialog countryDialog = null;
	/** Flag view image view **/
	private ImageView flagView = null;
	/** Text view for country name **/
	private TextView countryNameView = null;
	/** Text view for country code **/
	private TextView countryCodeView = null;
	/** Array of country options **/
	private String countryOptions[] = null;
	/** On item click listener for country listing **/
	private AdapterView.OnItemClickListener countryItemClickListener = null;
	/** LinearLayout for country drop (car and view) **/
	private LinearLayout countryDropLayout = null;
	/** LinearLayout invite **/
	private LinearLayout inviteLayout = null;

	/** int cursor position **/
	private int cursorPosition = 0;
	/** String digit text **/
	private String digitText = null;
	private DialedNumberDetailsBean dialedDetails = null;

	/**
	 * Built fresh by startConversation, handed to the notification manager, then set back to null
	 * once the chat screen is launched.
	 */
	private ConversationBean conversation = null;
	private ProfileBean dialedProfile = null;
	/**
	 * E.164 form of the last validated number, set by handleDialAction. handleEvent reads it when
	 * message 123 arrives, so it must be set before that event is posted.
	 */
	private String dialedNumber = null;
	private ImageView inviteIcon = null;
	private TextView inviteText = null;
	private LinearLayout backLayout = null;
	/**
	 * Set by showInviteDialog and dropped again by the cancel button and by sendInvitation.
	 */
	private FriendsListAdapter inviteAdapter = null;
	/**
	 * Full international numbers picked in the invite dialog. Only the first entry is ever sent an
	 * SMS.
	 */
	private ArrayList<String> invitees = null;
	/**
	 * Kept as a field so the button handlers built inside showNewUserAlert can dismiss the dialog
	 * that contains them.
	 */
	private AlertDialog confirmDialog = null;
	/**
	 * Display form of dialedNumber, set in handleDialAction. The invite dialog, the new-user alert
	 * and createProfileBean all read it.
	 */
	private String formattedNumber = null;
	/**
	 * The formatter currently attached to numberInput. It is kept so it can be removed before a
	 * replacement is added; otherwise two watchers would both format the same text.
	 */
	private NumberInputWatcher phoneWatcher = null;
	/**
	 * Request code 1 is the phone permission needed before sendInvitation. Request code 2 is the
	 * SMS permission needed before the SMS itself is sent.
	 */
	private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {
		@Override
		public void onPermissionsGranted(int requestCode, String[] perms) {
			// A code 1 grant re-enters sendInvitation, which may then ask for SMS permission under
			// code 2. A code 2 grant sends straight to the first invitee.
			switch (requestCode) {
				case 1:
					sendInvitation();
					break;
				case 2:
					// The list may have been cleared or replaced while the permission dialog was
					// open, so emptiness is checked again here.
					if (null != invitees && invitees.size() > 0)
						Engine.getInstance().getTimeHelper().sendInviteSms(invitees.get(0));
					break;
			}
		}

		@Override
		public void onPermissionsDenied(int requestCode, String[] perms, int[] grantResults) {
			// Both codes react the same way: a permission dialog with an empty title.
			switch (requestCode) {
				case 1:
					AppUtils.showPermissionDialog("", perms, Chatwithmobilenumber.this, true, null);
					break;
				case 2:
					AppUtils.showPermissionDialog("", perms, Chatwithmobilenumber.this, true, null);
					break;
			}
		}

		@Override
		public void onRationaleNeeded(PermissionManager.PermissionRequester requester,
		                              Activity activity, int requestCode, String[] perms) {
			// No rationale is shown for either code; the request is simply made again directly.
			switch (requestCode) {
				case 1:
					requester.requestDirect(activity, requestCode, perms);
					break;
				case 2:
					requester.requestDirect(activity, requestCode, perms);
					break;
			}
		}

		@Override
		public void onRequestResult(PermissionManager.PermissionRequester requester,
		                            Activity activity, int requestCode, String[] perms,
		                            int[] grantResults, PermissionManager.RequestOrigin origin) {
			switch (requestCode) {
			}
		}
	};

	/**
	 * Resets invitees on every call. If the typed digits clean to a non-empty number, that number
	 * is preloaded as "+" plus ISD plus digits and shown as a single row; for example, ISD 91 and
	 * digits 9876543210 give "+919876543210". If the cleaned number is empty, nothing is shown.
	 */
	private void showInviteDialog() {
		invitees = new ArrayList<String>();
		AlertDialog.Builder builder = getAlertDialogBuilder();
		LayoutInflater inflater = (LayoutInflater) Chatwithmobilenumber.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View textEntryView = inflater.inflate(R.layout.dialog_new, null);
		String phone = AppUtils.cleanDigits(numberInput.getText().toString(), isdCode);
		if (!TextUtils.isEmpty(phone)) {
			// The number is already in the list, so "send and continue" works without the user
			// tapping the row first.
			invitees.add("+" + isdCode + phone);
			View titleView = inflater.inflate(R.layout.alert_tittle, null);
			TextView title = (TextView) titleView.findViewById(R.id.custom_alert_tittle_main);
			TextView alerttitleName = (TextView) titleView
					.findViewById(R.id.custom_alert_tittle_sub);
			alerttitleName.setText(R.string.charges_apply);

			ListView lvInviteFrnd = (ListView) textEntryView.findViewById(R.id.lv_invitefrnd);
			title.setText(getResources().getString(R.string.invite_heading_sms, formattedNumber));
			alerttitleName.setText(getResources().getString(R.string.charges_apply_sms));
			InviteFriendBean friendbean = new InviteFriendBean();
			friendbean.friendName = "+" + isdCode + phone;
			friendbean.friendId = "tel";
			friendbean.friendNumber = formattedNumber;
			ArrayList<InviteFriendBean> invitefriendlist = new ArrayList<InviteFriendBean>();
			invitefriendlist.add(friendbean);
			inviteAdapter = new FriendsListAdapter(getApplicationContext(), invitefriendlist);
			lvInviteFrnd.setAdapter(inviteAdapter);
			builder.setView(textEntryView);
			builder.setCustomTitle(titleView);
			builder.setCancelable(true).setPositiveButton(
					getResources().getString(R.string.send_and_continue),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The phone permission is checked first. Without it, request code 1
							// defers sendInvitation until the callback reports a grant.
							if (PermissionUtils.hasPermissions(Chatwithmobilenumber.this, PermissionUtils.phonePermissions)) {
								sendInvitation();
							}else {
								requestPermissions(1, PermissionUtils.phonePermissions);
							}
							// The dialog closes at once, whether the invitation was sent or the
							// permission request is still pending.
							dialog.dismiss();
						}

					});
			builder.setNegativeButton(getResources().getString(R.string.cancel_cross),
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							if (inviteAdapter != null)
								inviteAdapter = null;
							dialog.dismiss();
							if (invitees != null)
								invitees.clear();
						}
					});
			// Stored in countryDialog so that onPause also dismisses this dialog when the screen
			// pauses.
			countryDialog = builder.create();
			countryDialog.show();
			// Each tap toggles the row's icon tag between "grey" and "green" and adds or removes
			// the row's contact text in invitees. The tag must already be a String, because a null
			// tag throws on the cast call.
			lvInviteFrnd.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
					ImageView img = (ImageView) view.findViewById(R.id.dialog_imageview);
					TextView txtEmail = (TextView) view.findViewById(R.id.tv_contact_details);
					if (((String) img.getTag()).equalsIgnoreCase("grey")) {
						img.setTag("green");
						img.setBackgroundResource(R.drawable.tick_green_invite);
						invitees.add(txtEmail.getText().toString());
					} else {
						img.setTag("grey");
						img.setBackgroundResource(R.drawable.tick_grey_invite);
						invitees.remove(txtEmail.getText().toString());
					}

				}
			});
		}
	}

	/**
	 * Sends the invite SMS to the first invitee only, and only when a SIM is ready. The success
	 * toast appears before the SMS permission check. invitees is cleared afterwards, except while
	 * the SMS permission is being asked for: the grant sends from the list. A null or empty list
	 * skips straight to dropping the adapter.
	 */
	private void sendInvitation() {
		if (null != invitees && invitees.size() > 0) {
			if (AppUtils.isSimReady(Chatwithmobilenumber.this)) {
				showToast(getString(R.string.invitation_sent), 81, false, 0);
				if (PermissionUtils.hasPermissions(Chatwithmobilenumber.this
						, PermissionUtils.smsPermissions)) {
					Engine.getInstance().getTimeHelper().sendInviteSms(invitees.get(0));
				} else {
					requestPermissions(2, PermissionUtils.smsPermissions);
					return;
				}
			}else {
				showToast(getString(R.string.sim_not_available), 81, false, 0);
			}
			invitees.clear();
		}
		if (inviteAdapter != null)
			inviteAdapter = null;
	}

	private Button buttonTwo;
	private Button buttonThree;
	private Button buttonFour;
	private Button buttonFive;
	private Button buttonSix;
	private Button buttonSeven;
	private Button buttonEight;
	private Button buttonNine;
	private Button buttonZero;
	private ImageButton clearButton;
	private Button buttonOne;

	/**
	 * This method will extract the ISD code and other country related
	 * information from the engine response and populate the activities
	 * attributes so that they can be used in this activity.
	 */
	private void initializeCountries() {
		// Country data is taken from the notification manager's stored engine response at index 0.
		ChatResult engineresponse = Engine.getInstance().getNotificationManager().getEngineResponse(0);
		if (engineresponse != null) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("initializeCountries() : ");
			}
			ArrayList<BaseBean> arrlist = null;
			if (engineresponse.items != null && engineresponse.items.size() > 0) {
				arrlist = engineresponse.items;
				countries = arrlist;
				// The front end's country code, when present, takes the place of any earlier
				// selection.
				if (!TextUtils.isEmpty(Engine.getInstance().getFrontEnd().getCountryCode())) {
					countryCode = Engine.getInstance().getFrontEnd().getCountryCode();
				}
				if (!TextUtils.isEmpty(countryCode)) {
					CountryBean bean = null;
					// Linear scan with a case-insensitive match, where the first match wins. If
					// nothing matches, isdCode, countryName and the length limits keep their
					// earlier values.
					for (int i = 0; i < arrlist.size(); i++) {
						bean = (CountryBean) arrlist.get(i);
						if (bean != null && countryCode.equalsIgnoreCase(bean.getCountryCode())) {
							countryName = bean.getCountryName();
							isdCode = bean.getCountryISDCode();
							maxNumberLength = bean.getCountryMaxPhoneNumLength();
							minNumberLength = bean.getCountryMinPhoneNumLength();
							break;
						}
						bean = null;
					}
				}
				// The header views and flag are updated only when an ISD code has been found. The
				// flag is looked up from the front end's code, not from the loop's bean.
				if (!TextUtils.isEmpty(isdCode)) {
					countryNameView.setText(countryName);
					countryCodeView.setText(getResources()
							.getString(R.string.sign_up_plus_symbol)
							+ isdCode);
					AppUtils.setImageForName(Engine.getInstance().getFrontEnd().getCountryCode(), flagView);

				}
				// Built from the same list as countries, so a tap position in the dialog indexes
				// countries directly.
				countryAdapter = new CountryListAdapter(Chatwithmobilenumber.this, arrlist, 0);
			}
			countryOptions = new String[] { "Email", "Mobile" };
			// Creates the listener now, but it is bound only if a country list view already
			// exists.
			setupCountryListener();
		}

		else {
			// With no engine response, countries and countryAdapter stay unset, and the country
			// dialog shows an empty list.
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().error("onCreate() : engineResponse is null.");
			}
		}
	}

	/**
	 * Rebuilds the tap listener on every call. A tap applies the chosen country's ISD code, name
	 * and length limits, refreshes the header views, and attaches a new formatter for that ISD
	 * code.
	 */
	private void setupCountryListener() {
		countryItemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (Engine.debugLog) {
					WelravoApp.getAppHelper().info("onItemClick() : Inside ");
				}
				// Position indexes countries directly. This works only because countryAdapter was
				// built from the same list in initializeCountries. Every element must be a
				// CountryBean or the cast throws.
				CountryBean countryBean = (CountryBean) countries.get(position);
				countryDialog.dismiss();
				if (countryBean != null) {

					// The old watcher is removed first, so at most one formatter is attached at a
					// time.
					if (phoneWatcher != null) {
						numberInput.removeTextChangedListener(phoneWatcher);
						phoneWatcher = null;
					}

					countryCode = countryBean.getCountryCode();
					if (isdCode != countryBean.getCountryISDCode()) {
						numberInput.setText("");
					}
					isdCode = countryBean.getCountryISDCode();
					maxNumberLength = countryBean.getCountryMaxPhoneNumLength();
					minNumberLength = countryBean.getCountryMinPhoneNumLength();
					countryName = countryBean.getCountryName();
					// With an empty ISD code, no new watcher is attached and the header views keep
					// their old text.
					if (!TextUtils.isEmpty(isdCode)) {
						try {
							AppUtils.setImageForName(countryCode, flagView);
							countryNameView.setText(countryName);
							countryCodeView.setText(getResources().getString(
									R.string.sign_up_plus_symbol)
									+ isdCode);
							// Both constructor arguments get the ISD code, as in refreshUi.
							phoneWatcher = new NumberInputWatcher(isdCode, isdCode);
							numberInput.addTextChangedListener(phoneWatcher);
						} catch (NumberFormatException e) {
							if (Engine.debugLog) {
								WelravoApp.getAppHelper().error(
										"onItemClick() : caught NumberFormatException");
							}
							e.printStackTrace();
						}
					}
				}
			}
		};

		if (countryListView != null) {
			countryListView.setOnItemClickListener(countryItemClickListener);
		}
	}

	/**
	 * Shown for a number that is possible but not valid for its country. The negative button
	 * clears the field for retyping; the positive button proceeds anyway with the same request
	 * code.
	 */
	private void showNewUserAlert(String phoneNumber, final int requestCode) {
		AlertDialog.Builder builder = getAlertDialogBuilder();
		builder.setTitle(getResources().getString(
				R.string.signup_new_user_alert_title));
		LayoutInflater inflater = (LayoutInflater) this.getApplicationContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(
				R.layout.service_enable_confirmation, null);
		TextView phoneTextView = (TextView) view
				.findViewById(R.id.service_alert_phone_number);
		TextView alertTextView = (TextView) view
				.findViewById(R.id.service_alert_content);
		alertTextView.setText(getResources().getString(
				R.string.signin_error_with_libphonenumer));
		phoneTextView.setText(getResources().getString(
				R.string.settings_aler_phone_number, formattedNumber));

		// Not cancelable, so the user must choose one of the two buttons.
		builder.setView(view)
				.setCancelable(false)
				.setNegativeButton(
						getResources().getString(
								R.string.settings_account_password_save),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								// Empties the field, refocuses it, and places the cursor at the
								// end, which is offset 0 after the clear.
								numberInput.setText("");
								numberInput.requestFocus();
								Selection.setSelection(numberInput
										.getText(), numberInput
										.getText().toString().length());
								confirmDialog.cancel();
								confirmDialog.dismiss();
							}

						})
				.setPositiveButton(R.string.settings_missedcall_alert_confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
												int id) {
								startSignupOrInvite(requestCode);
								confirmDialog.cancel();
								confirmDialog.dismiss();
							}
						});
		confirmDialog = builder.create();
		if (!confirmDialog.isShowing()) {
			confirmDialog.show();
		}
	}

	/**
	 * requestCode 1 starts a chat and 2 opens the invite dialog. An empty field or an empty ISD
	 * code makes a tap do nothing.
	 */
	private void handleDialAction(int requestCode) {
		String numberInp = numberInput.getText().toString();
		if (!TextUtils.isEmpty(numberInp) && !TextUtils.isEmpty(isdCode)) {

			numberInp = AppUtils.stripLeadingZeros(numberInp);
			String mInstatVoiceNumber = "+" + isdCode + numberInp;
			// dialedNumber is built from the ISD code plus digits without a plus sign, while the
			// validity checks below use the "+"-prefixed form.
			dialedNumber = AppUtils.toE164Number(getApplicationContext(), isdCode + numberInp);
			formattedNumber = AppUtils.formatPhoneNumberAs(Chatwithmobilenumber.this,
					dialedNumber, dialedNumber);
			// Three outcomes: a valid number proceeds directly, a possible-but-invalid number asks
			// for confirmation, and anything else only shows a toast.
			if (AppUtils.isValidNumberForCountry(mInstatVoiceNumber)) {
				startSignupOrInvite(requestCode);
			} else {
				if (AppUtils.isPossibleNumber(mInstatVoiceNumber)) {
					showNewUserAlert(dialedNumber, requestCode);
				} else {
					showToast(getResources().getString(R.string.enter_correct_number),
							49, false, 0);
				}

			}
		}

	}

	/**
	 * Code 1 posts engine event 123 with the dialed number; the reply comes back through
	 * handleEvent. Any other code opens the invite dialog.
	 */
	private void startSignupOrInvite(int requestCode) {
		if (requestCode == 1) {
			UiEvent bean = new UiEvent();
			bean.phoneNumber = dialedNumber;
			Engine.getInstance().addEngineEvent(1, 123, bean);
		} else {
			showInviteDialog();
		}
	}

	/**
	 * Inserts at the current cursor position rather than appending, so a cursor placed by the
	 * touch listener decides where the digit goes. For example, cursor 2 in "1234" plus digit 9
	 * gives "12934".
	 */
	private void appendDigit(String num) {
		cursorPosition = numberInput.getSelectionStart();
		digitText = num;
		numberInput.getText().insert(cursorPosition, digitText);

	}

	/**
	 * Nothing happens unless the profile yields both a type and a contact id. When it does, the
	 * activity finishes and then launches either the self-conversation screen or the normal
	 * conversation screen.
	 */
	private void startConversation(String dialedMobileNumber) {
		if (dialedProfile != null)
			dialedProfile = null;
		dialedProfile = new ProfileBean();

		if (conversation != null)
			conversation = null;
		conversation = new ConversationBean();

		// Replaces the bean created just above; only this one is used.
		dialedProfile = createProfileBean(dialedMobileNumber);
		conversation.profileBean = dialedProfile;
		if (!TextUtils.isEmpty(AppUtils.getProfileType(dialedProfile))) {
			conversation.setReceiverType(AppUtils.getProfileType(dialedProfile));

			String receiverId = AppUtils.getProfileContactId(dialedProfile,
					conversation.getReceiverType());
			if (!TextUtils.isEmpty(receiverId)) {

				finish();
				conversation.setReceiverId(receiverId);

				// A dialed number whose user id equals the signed-in user's id takes the
				// self-conversation path.
				if (dialedProfile.getIvUserId() == Engine.getInstance().getFrontEnd().getIvUserId()) {
					// send the conversation bean for a self conversation.

					conversation.setReceiverId(receiverId);
					Engine.getInstance().getNotificationManager().setSelfConversation(conversation);
					Engine.getInstance().getNotificationManager()
							.setUIEventType(3);
					Engine.getInstance().getScreenLauncher()
							.launchScreen(Chatwithmobilenumber.this,
									3, false,
									21);
				} else {

					Engine.getInstance().getNotificationManager()
							.setUIEventType(1);
					Engine.getInstance().getNotificationManager()
							.setConversation(conversation);
					Engine.getInstance()
							.getScreenLauncher()
							.launchScreen(Chatwithmobilenumber.this,
									5, false,
									21);
				}
				conversation = null;
				dialedProfile = null;
			}
		}
	}

	/**
	 * Takes the details the engine fetched for the dialed number. The signed-in user's own number,
	 * or a number that AppUtils.containsContactId accepts, uses the user's own id instead of the
	 * fetched id.
	 */
	private ProfileBean createProfileBean(String number) {
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("createProfileBeanForDialedNumber() : number " + number);
		}
		long ivUserId;
		ProfileBean bean = new ProfileBean();
		DialedNumberDetailsBean dialedBean = Engine.getInstance().getProfileEngine().getDialedNumberDetails();
		boolean isSelfcallwithIVuser = AppUtils.containsContactId(number);
		if (!Engine.getInstance().getFrontEnd().getMobileNumber().equals(number) && !isSelfcallwithIVuser) {
			ivUserId = dialedBean.getMobileIvUserId();
			if (ivUserId > 0)
				bean.setIvUserId(ivUserId);
			else
				bean.setIvUserId(0);
		} else {
			ivUserId = Engine.getInstance().getFrontEnd().getIvUserId();
			if (ivUserId > 0)
				bean.setIvUserId(ivUserId);
			if (isSelfcallwithIVuser) {
				ChatTilesDataMgr.getInstance().markForReload();
			}
		}
		// Falls back to the raw number when the engine has no display name.
		if (!TextUtils.isEmpty(dialedBean.getMobileDisplayName()))
			bean.setDispName(dialedBean.getMobileDisplayName());
		else
			bean.setDispName(number);
		bean.nameSuffix = number;
		bean.displayFormattedNumber = formattedNumber;
		bean.picLocalPath = dialedBean.getProfilePicLocal();
		ProfileContactInfo contactInfo = new ProfileContactInfo();
		contactInfo.setContactId(number);
		contactInfo.setBlocked(false);
		contactInfo.formattedNumber = formattedNumber;
		String type = null;
		// The contact type follows the resolved id: for example, id 0 gives "tel" and id 42 gives
		// "iv".
		if (ivUserId > 0)
			type = "iv";
		else
			type = "tel";
		contactInfo.setType(type);
		ArrayList<ProfileContactInfo> contactsList = new ArrayList<ProfileContactInfo>();
		contactsList.add(contactInfo);
		bean.setContactInfo(contactsList);
		return bean;
	}

	/**
	 * Hides the keyboard in this activity.
	 */
	private void hideKeyboard() {
		InputMethodManager inputmanager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inputmanager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
	}

	/**
	 * One listener serves every view and dispatches on view id. Every view used below must already
	 * be bound by bindViews, or a null view throws when its listener is set.
	 */
	private void setupClickListeners() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {

					case R.id.dialerscreen_startchat:
						handleDialAction(1);
						break;
					case R.id.dialerscreen_ll_back_icon:
					{
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug("onClick() :Header back button clicked");
						}
						// onBackPressed always opens HomeActivity, so all three header views lead
						// there.
						onBackPressed();
					}
					break;
					case R.id.dialerscreen_iv_leftarrow:
					{
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug("onClick() :Header back button clicked");
						}
						onBackPressed();
					}
					break;

					case R.id.dialerscreen_btn_instavoice_btn:
					{
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug("onClick() :Header back button clicked");
						}
						onBackPressed();
					}
					break;
					case R.id.dialerscreen_et_country_name:
					case R.id.dialerscreen_ll_phone_number_drop: {
						if (Engine.debugLog) {
							WelravoApp.getAppHelper().debug("onClick() :country clicked");
						}
						// Each tap builds a new list view and dialog, so the listener has to be
						// bound again for each one.
						countryDialog = new Dialog(Chatwithmobilenumber.this);
						AlertDialog.Builder builder = getAlertDialogBuilder();
						countryListView = new IndexableListView(Chatwithmobilenumber.this);
						builder.setTitle(getResources().getString(
								R.string.login_select_country_tv));
						countryListView.setFastScrollEnabled(true);
						countryListView.setAdapter(countryAdapter);

						builder.setView(countryListView);
						countryDialog = builder.create();
						if (countryDialog != null) {
							countryDialog.show();
						}
						// The listener is attached here because setupCountryListener binds it only
						// when countryListView exists, and that list view is created just above.
						// The earlier call from initializeCountries runs before any list view
						// exists.
						setupCountryListener();
					}
					break;
					case R.id.dialerscreen_one: {
						appendDigit("1");
					}
					break;
					case R.id.dialerscreen_two: {
						appendDigit("2");
					}
					break;
					case R.id.dialerscreen_three: {
						appendDigit("3");
					}
					break;
					case R.id.dialerscreen_four: {
						appendDigit("4");
					}
					break;
					case R.id.dialerscreen_five: {
						appendDigit("5");
					}
					break;
					case R.id.dialerscreen_six: {
						appendDigit("6");
					}
					break;
					case R.id.dialerscreen_seven: {
						appendDigit("7");
					}
					break;
					case R.id.dialerscreen_eight: {
						appendDigit("8");
					}
					break;
					case R.id.dialerscreen_nine: {
						appendDigit("9");
					}
					break;
					case R.id.dialerscreen_zero: {
						appendDigit("0");
					}
					break;
					case R.id.dialerscreen_clearnum: {
						// Sending a DEL key event deletes the character before the cursor, like a
						// hardware backspace, rather than clearing the whole field.
						numberInput.dispatchKeyEvent(new KeyEvent(
								KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					}
					break;
					case R.id.dialerscreen_dialer_et: {
						// The keypad is the intended input, so tapping the field hides the soft
						// keyboard.
						hideKeyboard();

					}
					break;
					case R.id.dialerscreen_invitetext:
					case R.id.dialerscreen_inviteicon: {
						// Same validation as start-chat, but it ends in the invite dialog.
						handleDialAction(2);

					}

					break;
					default:
						break;
				}
			}
		};
		startChatButton.setOnClickListener(clickListener);
		instavoiceButton.setOnClickListener(clickListener);
		backArrow.setOnClickListener(clickListener);
		buttonOne.setOnClickListener(clickListener);
		buttonTwo.setOnClickListener(clickListener);
		buttonThree.setOnClickListener(clickListener);
		buttonFour.setOnClickListener(clickListener);
		buttonFive.setOnClickListener(clickListener);
		buttonSix.setOnClickListener(clickListener);
		buttonSeven.setOnClickListener(clickListener);
		buttonEight.setOnClickListener(clickListener);
		buttonNine.setOnClickListener(clickListener);
		buttonZero.setOnClickListener(clickListener);
		clearButton.setOnClickListener(clickListener);
		numberInput.setOnClickListener(clickListener);
		countryDropLayout.setOnClickListener(clickListener);
		inviteLayout.setOnClickListener(clickListener);
		inviteIcon.setOnClickListener(clickListener);
		inviteText.setOnClickListener(clickListener);
		backLayout.setOnClickListener(clickListener);
		countryNameView.setOnClickListener(clickListener);
	}

	@SuppressLint("NewApi")
	private void bindViews() {

		startChatButton = (ImageButton) findViewById(R.id.dialerscreen_startchat);
		instavoiceButton = (ImageView) findViewById(R.id.dialerscreen_btn_instavoice_btn);
		backArrow = (ImageView) findViewById(R.id.dialerscreen_iv_leftarrow);
		buttonOne = (Button) findViewById(R.id.dialerscreen_one);
		buttonTwo = (Button) findViewById(R.id.dialerscreen_two);
		buttonThree = (Button) findViewById(R.id.dialerscreen_three);
		buttonFour = (Button) findViewById(R.id.dialerscreen_four);
		buttonFive = (Button) findViewById(R.id.dialerscreen_five);
		buttonSix = (Button) findViewById(R.id.dialerscreen_six);
		buttonSeven = (Button) findViewById(R.id.dialerscreen_seven);
		buttonEight = (Button) findViewById(R.id.dialerscreen_eight);
		buttonNine = (Button) findViewById(R.id.dialerscreen_nine);
		buttonZero = (Button) findViewById(R.id.dialerscreen_zero);
		clearButton = (ImageButton) findViewById(R.id.dialerscreen_clearnum);
		numberInput = (EditText) findViewById(R.id.dialerscreen_dialer_et);
		flagView = (ImageView) findViewById(R.id.dialerscreen_iv_flag);
		countryNameView = (TextView) findViewById(R.id.dialerscreen_et_country_name);
		countryCodeView = (TextView) findViewById(R.id.dialerscreen_tv_diler_countrycode);
		countryDropLayout = (LinearLayout) findViewById(R.id.dialerscreen_ll_phone_number_drop);
		inviteLayout = (LinearLayout) findViewById(R.id.dialerscreen_invitetoiv);
		inviteIcon = (ImageView) findViewById(R.id.dialerscreen_inviteicon);
		inviteText = (TextView) findViewById(R.id.dialerscreen_invitetext);
		backLayout = (LinearLayout) findViewById(R.id.dialerscreen_ll_back_icon);
		View.OnTouchListener onTouch = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						final EditText textView = ((EditText) v);
						Layout layout = textView.getLayout();
						float x = event.getX() + numberInput.getScrollX();
						int offset = layout.getOffsetForHorizontal(0, x);
						// With offset 3 and the touch inside the text, the cursor goes to 2; past
						// the end of the line it goes to 3. An offset of 0 leaves the selection as
						// it was.
						if (offset > 0) {
							if (x > layout.getLineMax(0))
								numberInput.setSelection(offset); // touch was at the end of the text
							else
								numberInput.setSelection(offset - 1);
						}
						break;
				}

				return true;
			}
		};
		numberInput.setOnTouchListener(onTouch);
	}

	/**
	 * The origin becomes the request code that permissionCallback switches on.
	 */
	public void requestPermissions(int origin, String... permissions) {
		PermissionManager.requestPermissions(origin, Chatwithmobilenumber.this, permissionCallback,
				permissions);
	}

	@Override
	public void onPreCreate(Bundle savedInstanceState) {
		uiType = 4;
	}

	@Override
	public void handleEvent(Message msg) {
		super.handleEvent(msg);
		if (Engine.debugLog) {
			WelravoApp.getAppHelper().debug("handleEvent() ChatwithMobileNumber : ENTER");
		}
		if (msg == null) {
			if (Engine.debugLog) {
				WelravoApp.getAppHelper().debug("handleEvent() : message is null.");
			}
		} else {

			switch (msg.what) {
				// This is the same code that startSignupOrInvite posts, so dialedNumber still
				// holds the number that was dialed.
				case 123:
					if (Engine.debugLog) {
						WelravoApp.getAppHelper().debug(
								"handleEvent() ChatwithMobileNumber : GET_DIALED_MOBILENUMBER_DETAILS");
					}

					startConversation(dialedNumber);
					break;
			}
		}
	}

	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.dialerscreen);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setupToolbar(getString(R.string.chat_with_mobile), false);
		WelravoApp.getAppHelper().setScreenName("Chatwithmobilenumber");
		bindViews();

		setupClickListeners();
		setScreenTitle(getResources().getString(R.string.chat_with_mobile));
	}

	@Override
	protected void refreshUi() {
		// Runs after onCreateContent has bound the views that initializeCountries writes to.
		initializeCountries();
		hideKeyboard();
		// Created after initializeCountries so that it gets the ISD code found there. An empty
		// code is passed when no country matched.
		numberInput.removeTextChangedListener(phoneWatcher);
		phoneWatcher = new NumberInputWatcher(isdCode, isdCode);
		numberInput.addTextChangedListener(phoneWatcher);
		Engine.getInstance().contactSyncHelper.trackScreen(getResources().getString(R.string.chat_with_mobile));
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, HomeActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home item goes through navigateHome and is then still passed to super.
		switch (item.getItemId()) {
			case android.R.id.home:
				navigateHome();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The country or invite dialog is dismissed when the screen pauses.
		if (countryDialog != null && countryDialog.isShowing()) {
			countryDialog.dismiss();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pending invitees are dropped once the screen is hidden. The permission dialog only
		// pauses it, so a permission result arriving afterwards still finds them.
		if (invitees != null && invitees.size() > 0)
			invitees.clear();
	}

	/**
	 * Watches the number input and toggles the clear button's visibility
	 * depending on whether the field is empty.
	 */
	public class NumberInputWatcher extends PhoneNumberWatcher {

		/**
		 * The same ISD code is passed for both constructor arguments.
		 */
		public NumberInputWatcher(String isdCode, String countryCode) {
			super(isdCode, countryCode);
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			super.beforeTextChanged(s, start, count, after);
			// Text that is empty before a change is about to receive its first character, so the
			// clear button is shown.
			if (s.length() == 0) {
				clearButton.setVisibility(View.VISIBLE);
			}

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			super.onTextChanged(s, start, before, count);
			// When a change leaves the field empty, such as deleting the last digit, the clear
			// button is hidden.
			if (s.length() == 0) {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	}
}
