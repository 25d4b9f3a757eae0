/*
 * Shows a list of friends, lets the user tick rows into a selection, filter the rows by display
 * name, and send invitations for the ticked entries. refreshUi loads the list from the settings
 * helper's profile friends when connected, and falls back to the notification manager's friend
 * suggestions when that list is empty. handleEvent reloads suggestions on event 57 and marks
 * invited entries on event 52. friendList, searchResults, searchActive and selectedFriends are
 * shared by the item click listener, the search watcher and filterFriends, and the adapter is fed
 * either friendList or searchResults. onCreateContent must build both listeners before bindViews,
 * because bindViews attaches whatever listener objects exist at that moment.
 */
package com.welravo.instavoice;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.InviteFriendsAdapter;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.views.IndexableListView;

import java.util.ArrayList;

public class InviteFacebookFriendsActivity extends BaseActivity {

	private static boolean initialized = false;
	private static boolean enabled = true;
	private static String INVITE_MODE = "INVITE";
	private static String ANSWER_YES = "YES";

	private ImageView leftArrowView = null;
	private ImageView instaVoiceButton = null;
	private String tag = "InviteFriendActivity";

	private LinearLayout optionsLayoutB = null;
	private LinearLayout leftButtonLayout = null;
	private Button newChatButton = null;
	private TextView emptyView = null;
	private LinearLayout askPermissionLayout = null;
	private Button cancelButton = null;
	private Button inviteButton = null;
	private IndexableListView friendsListView = null;
	/**
	 * Set to true when the invite button is pressed and passed to the adapter on every later
	 * rebuild or updateData; nothing in this class sets it back to false.
	 */
	private boolean inviteInProgress = false;
	private InviteFriendsAdapter friendsAdapter = null;
	private ArrayList<BaseBean> pendingList = null;
	/**
	 * Created empty in bindViews. Row taps add and remove beans, the invite button sends it, and
	 * event 52 and onPause clear it.
	 */
	private ArrayList<BaseBean> selectedFriends = null;
	private int pendingCount = 0;
	private ArrayList<BaseBean> friendList = null;
	private ArrayList<BaseBean> fetchedFriends = null;
	private View.OnClickListener clickListener = null;
	private AdapterView.OnItemClickListener itemClickListener = null;
	private String searchText = "";
	ArrayList<BaseBean> extraFriends = null;
	private RelativeLayout facebookLayout = null;
	private LinearLayout inviteOptionsLayout = null;
	ArrayList<BaseBean> contactList = null;
	private Button facebookButton = null;
	private ImageView searchButton = null;
	private ImageView cancelSearchButton = null;
	private EditText searchEditText = null;
	private TextView titleView = null;
	private LinearLayout searchButtonLayout = null;
	private LinearLayout searchWrapperLayout = null;
	/**
	 * Null when no filter text is applied. It holds the rows currently shown while a non-blank
	 * filter is active, so tapped positions are looked up here instead of in friendList.
	 */
	private ArrayList<BaseBean> searchResults = null;
	/**
	 * Set by the search button and by filterFriends on any match, and cleared by the cancel-search
	 * button and onPause.
	 */
	private boolean searchActive = false;

	private void showKeyboard() {
		InputMethodManager m = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
	}

	/**
	 * Each tap toggles the row's selection. The tag on the row's indicator image records the
	 * state: "grey" means unselected and "green" means selected. The bean is taken from
	 * searchResults when a search is active and has results, otherwise from friendList. For
	 * example, if a filter leaves two rows, tapping position 1 selects searchResults.get(1), not
	 * friendList.get(1).
	 */
	private void initItemClickListener() {

		itemClickListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageView profileView = (ImageView) view
						.findViewById(R.id.invitefrndlist_iv_insta_frnd_not);
				// A hidden indicator is revealed and tagged grey, so the rest of this tap treats
				// the row as unselected and selects it.
				if (profileView.getVisibility() != View.VISIBLE) {
					profileView.setVisibility(View.VISIBLE);
					profileView.setTag("grey");
				}
				TextView tvInstaid = (TextView) view
						.findViewById(R.id.invitefrndlist_tv_insta_id);
				if (tvInstaid.getVisibility() == View.VISIBLE) {
					profileView.setVisibility(View.VISIBLE);
				}
				if (profileView.getVisibility() != View.VISIBLE
						&& tvInstaid.getVisibility() != View.VISIBLE) {
					return;
				}
				// Returns before the tag is read if no list has been loaded yet.
				ArrayList<BaseBean> tempList = friendList;
				if (tempList == null)
					return;
				if (((String) profileView.getTag()).equalsIgnoreCase("grey")) {

					// grey to green: the bean is flagged selected, appended to selectedFriends,
					// and the adapter is refreshed.
					profileView.setTag("green");
					ProfileBean bean = null;
					if (searchActive) {
						if (searchResults != null && searchResults.size() > 0) {
							bean = (ProfileBean) searchResults.get(position);
							bean.setSelected(true);
						} else {
							bean = (ProfileBean) tempList.get(position);
							bean.setSelected(true);
						}
					} else {
						bean = (ProfileBean) tempList.get(position);
						bean.setSelected(true);
					}
					if (selectedFriends != null) {
						selectedFriends.add(bean);
						if (com.welravo.instavoice.contacts.Engine.debugLog)
							WelravoApp.getAppHelper().debug(
									"onItemClick() : item is added ");
					}
					// The adapter is refreshed with the same list it is showing, so row positions
					// keep pointing at the same beans.
					if (searchActive) {
						if (searchResults != null && searchResults.size() > 0) {
							friendsAdapter.updateData(searchResults, -1,
									inviteInProgress);
						} else {
							friendsAdapter.updateData(tempList, -1,
									inviteInProgress);
						}
					} else {
						friendsAdapter.updateData(tempList, -1,
								inviteInProgress);
					}
					friendsAdapter.notifyDataSetChanged();
				} else if (((String) profileView.getTag())
						.equalsIgnoreCase("green")) {
					profileView.setTag("grey");
					ProfileBean bean = null;
					if (searchActive) {
						if (searchResults != null && searchResults.size() > 0) {
							Log.e("_________", "___________ + Position"
									+ position);
							bean = (ProfileBean) searchResults.get(position);
							bean.setSelected(false);

						} else {
							bean = (ProfileBean) tempList.get(position);
							bean.setSelected(false);

						}
					} else {
						bean = (ProfileBean) tempList.get(position);
						bean.setSelected(false);

					}

					// Any exception from the removal is only logged, so the row is still refreshed
					// below. remove drops only the first equal entry.
					try {
						selectedFriends.remove(bean);
						if (com.welravo.instavoice.contacts.Engine.debugLog)
							WelravoApp.getAppHelper().debug(
									"onItemClick() : item is removed ");

					} catch (Exception e) {
						if (com.welravo.instavoice.contacts.Engine.debugLog)
							WelravoApp.getAppHelper().error(
									"onItemClick() : exception in removing");
					}
					// Same list choice as in the select branch, for the same reason.
					if (searchActive) {
						if (searchResults != null && searchResults.size() > 0) {
							friendsAdapter.updateData(searchResults, -1,
									inviteInProgress);
						} else {
							friendsAdapter.updateData(tempList, -1,
									inviteInProgress);
						}
					} else {
						friendsAdapter.updateData(tempList, -1,
								inviteInProgress);
					}
					friendsAdapter.notifyDataSetChanged();
				}

			}
		};
	}
	
	/**
	 * A non-null list, empty included, hides the empty view and the Facebook panel and shows the
	 * list and invite options. A null list leaves visibility unchanged. The adapter is built on
	 * the first call. During a search with results, the filter is re-run on the current field text
	 * so the results come from the new friendList. Otherwise the adapter is pointed back at the
	 * full friendList.
	 */
	private void updateFriendList() {
		if(friendList != null && friendList.size() >= 0) {
			emptyView.setVisibility(View.GONE);
			facebookLayout.setVisibility(View.GONE);
			friendsListView.setVisibility(View.VISIBLE);
			inviteOptionsLayout.setVisibility(View.VISIBLE);
		}
		if (friendsAdapter == null) {
			friendsAdapter = new InviteFriendsAdapter(this,friendList,inviteInProgress);
			friendsListView.setAdapter(friendsAdapter);
			friendsListView.setFastScrollEnabled(true);
		}else if (searchActive && searchResults != null && searchResults.size() > 0) {
			filterFriends(searchEditText.getText().toString());
		}else{
		friendsAdapter.updateData(friendList,0,inviteInProgress);
		friendsAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Every type value falls into the default branch, which only writes a debug log line.
	 */
	private void invokeAnalytics(int type) {

		boolean contactData = (selectedFriends != null)
				& (selectedFriends.size() > 0);

		long value = 0;

		switch (type) {
		default:
			if (com.welravo.instavoice.contacts.Engine.debugLog)
				WelravoApp
						.getAppHelper()
						.debug("invokeAnalytics:: createEvent :: Friend_invitation facebook");
		}

	}

 	/**
 	 * Every edit re-filters using the whole field text. Programmatic setText("") in cancel-search
 	 * and onPause also fires this, which sends filterFriends down its blank-text branch and
 	 * restores the full list.
 	 */
 	private void setupSearchWatcher() {
		searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (Engine.debugLog)
					WelravoApp.getAppHelper().info(
							"onTextChanged() : Enter");
				String filterString = searchEditText.getText()
						.toString();
				filterFriends(filterString);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	/**
	 * Looks up the views and attaches clickListener and itemClickListener by reference, so both
	 * must already exist. It also hides the subtitle, permission layout, search wrapper, cancel
	 * button and Facebook panel until later code shows them.
	 */
	private void bindViews() {

		leftArrowView = (ImageView) findViewById(R.id.invite_frnd_iv_leftarrow);
		leftArrowView.setOnClickListener(clickListener);

		instaVoiceButton = (ImageView) findViewById(R.id.invite_frnd_btn_instavoice_btn);
		instaVoiceButton.setOnClickListener(clickListener);
		instaVoiceButton.setVisibility(View.VISIBLE);


		titleView = (TextView) findViewById(R.id.invite_frnd_tv_invite_frnd_title);
		TextView subTitle = (TextView) findViewById(R.id.invite_frnd_tv_invite_frnd_subtitle);
		subTitle.setVisibility(View.GONE);

		friendsListView = (IndexableListView) findViewById(R.id.invite_frnd_listview);
		friendsListView.setOnItemClickListener(itemClickListener);

		// The click handlers and handleEvent rely on this list existing after view binding.
		selectedFriends = new ArrayList<BaseBean>();

		newChatButton = (Button) findViewById(R.id.invite_frnd_btn_newchat_btn);
		// The "grey" tag and grey background mark the initial state of this button.
		newChatButton.setTag("grey");
		newChatButton.setOnClickListener(clickListener);
		newChatButton.setBackgroundResource(R.drawable.select_all_friends_grey_icon);

		askPermissionLayout = (LinearLayout) findViewById(R.id.invite_frnd_ll_ask_permission);
		askPermissionLayout.setVisibility(View.GONE);

		cancelButton = (Button) findViewById(R.id.invite_frnd_btn_cancel);

		searchButton = (ImageView) findViewById(R.id.invite_frnd_search_btn);
		searchButton.setOnClickListener(clickListener);

		cancelSearchButton = (ImageView) findViewById(R.id.invite_frnd_cancel_search);
		cancelSearchButton.setOnClickListener(clickListener);

		searchButtonLayout = (LinearLayout) findViewById(R.id.invite_frnd_ll_search_btn);
		searchButtonLayout.setOnClickListener(clickListener);

		searchEditText = (EditText) findViewById(R.id.invite_frnd_edittext_search);

		searchWrapperLayout = (LinearLayout) findViewById(R.id.invite_frnd_ll_search_wraper);
		searchWrapperLayout.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		facebookButton = (Button) findViewById(R.id.invite_frnd_btn_fb);
		facebookButton.setOnClickListener(clickListener);

		inviteButton = (Button) findViewById(R.id.invite_frnd_btn_invite);
		inviteButton.setOnClickListener(clickListener);

		emptyView = (TextView) findViewById(R.id.invite_frnd_emptyview);

		leftButtonLayout = (LinearLayout) findViewById(R.id.invite_frnd_ll_left_btn);
		leftButtonLayout.setOnClickListener(clickListener);
		facebookLayout = (RelativeLayout) findViewById(R.id.invite_frnd_rl_facebook);
		facebookLayout.setVisibility(View.GONE);
		inviteOptionsLayout = (LinearLayout) findViewById(R.id.invite_frnd_invite_options);

	}


 
	/**
	 * A single listener handles every header and footer button by switching on the clicked view's
	 * id.
	 */
	private void createClickListener() {
		clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				switch (view.getId()) {
 
				// The back arrow, its surrounding layout and the InstaVoice button below all go to
				// the same navigation target.
				case R.id.invite_frnd_iv_leftarrow:
				case R.id.invite_frnd_ll_left_btn: {
					if (com.welravo.instavoice.contacts.Engine.debugLog)
						WelravoApp.getAppHelper()
								.debug("onClick() : Header Left Button Clicked");
					Engine.getInstance().getNavigator()
							.navigate(InviteFacebookFriendsActivity.this, 7, true, 13);
					break;
				}

				case R.id.invite_frnd_btn_instavoice_btn: {
					if (com.welravo.instavoice.contacts.Engine.debugLog)
						WelravoApp.getAppHelper()
								.debug("onClick() : Header Left Button Clicked");
					Engine.getInstance().getNavigator()
							.navigate(InviteFacebookFriendsActivity.this, 7, true, 13);
					break;
				}

				case R.id.invite_frnd_btn_invite: {
					if (com.welravo.instavoice.contacts.Engine.debugLog)
						WelravoApp.getAppHelper().debug(
								"onClick() : Invite  Button Clicked");

					// With nothing ticked, a message is shown at the top and nothing is sent.
					if (selectedFriends == null || selectedFriends.size() <= 0) {
						String msg = getString(R.string.select_friend);
						showMessage(msg, Gravity.TOP, false,0);
						break;
					}

					// The live selectedFriends list is passed to sendInvitation. A result code of
					// 101 shows the invitation alert, and other results show nothing here.
					inviteInProgress = true;
					ChatResult result = Engine.getInstance().sendInvitation(
							selectedFriends, null);
					invokeAnalytics(1);
					if (result != null) {
						if (result.resultCode == 101)
							showMessage(getString(R.string.invitation_alert));
					}
					break;
				}

				// Swaps the header for the search field, forces the keyboard open, then focuses
				// the field. searchActive becomes true before any text is typed, so taps still
				// resolve against friendList until a filter produces results.
				case R.id.invite_frnd_search_btn:
				case R.id.invite_frnd_ll_search_btn:

					searchButtonLayout.setVisibility(View.GONE);
					titleView.setVisibility(View.GONE);
					leftButtonLayout.setVisibility(View.GONE);
					searchWrapperLayout.setVisibility(View.VISIBLE);
					searchEditText.setFocusable(true);
					searchEditText.setFocusableInTouchMode(true);

					showKeyboard();
					searchEditText.requestFocus();
					searchActive = true;
					break;

				// Restores the header. setText("") fires the watcher, whose filterFriends call
				// with empty text points the adapter back at friendList.
				case R.id.invite_frnd_cancel_search:
					searchButtonLayout.setVisibility(View.VISIBLE);
					titleView.setVisibility(View.VISIBLE);
					leftButtonLayout.setVisibility(View.VISIBLE);
					searchWrapperLayout.setVisibility(View.GONE);
					searchActive = false;
					searchEditText.setText("");
					searchEditText.setFocusable(false);
					searchEditText.setFocusableInTouchMode(false);

					searchResults = null;
					hideKeyboard();
					break;

				// The confirmation dialog cannot be dismissed by cancelling. Its negative button
				// does nothing, and the positive button sets the notification source screen and
				// then navigates away.
				case R.id.invite_frnd_btn_fb: {
 					AlertDialog.Builder builder = createAlertBuilder();
					builder.setTitle(R.string.facebook_confirmation);
					builder.setMessage(R.string.facebook_confirmation_des)
							.setCancelable(false)
							.setNegativeButton(R.string.dialog_negative_button,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int id) {
										}
									})
							.setPositiveButton(
									R.string.dialog_positive_button,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {

											Engine.getInstance()
													.getNotificationManager()
													.setSourceScreen(21);
											Engine.getInstance()
													.getNavigator()
													.navigate(
															InviteFacebookFriendsActivity.this,
															21,
															false,
															2);

										}
									});
					builder.create().show();
					break;

				}

				default:
					break;
				}

			}

		};
	}


	/**
	 * Sets uiType, which onCreateContent later logs.
	 */
	@Override
	public void onPreCreate(Bundle savedInstanceState) {
		uiType = 13;
		
	}

	/**
	 * Event 52 runs only when handleResultCode accepts msg.arg1. Each selected ProfileBean with
	 * contactId > 0 is given invite status 2, marked invited and unselected. The whole selection
	 * is then cleared. For example, with selected contactIds 5, 0 and 9, two beans are updated,
	 * all three leave selectedFriends, and the one with id 0 keeps its selected flag.
	 */
	@Override
	public void handleEvent(Message msg) {
 		if (com.welravo.instavoice.contacts.Engine.debugLog) {
			WelravoApp.getAppHelper().debug("hadleEvent() : Enter");
			WelravoApp.getAppHelper().info(
					"handleEvent() : EventType= " + msg.what);
		}
		switch (msg.what) {
		case 52:
			if (handleResultCode(msg.arg1)) {
				if (selectedFriends != null && selectedFriends.size() > 0) {
					ArrayList<BaseBean> tempList = new ArrayList<BaseBean>();
					try {
						for (BaseBean baseBean : selectedFriends) {
							ProfileBean bean = (ProfileBean) baseBean;
							if (bean.contactId > 0) {
								bean.setInviteStatus(2);
								bean.setIsInvited(1);
								bean.setSelected(false);
								tempList.add(bean);
							}
						}
					} catch (Exception e) {
						if (com.welravo.instavoice.contacts.Engine.debugLog) {
							WelravoApp.getAppHelper().debug(
									" handleEvent() :concurrentModification exceptioin "
											+ e);
						}
					}
					selectedFriends.clear();
				}
				updateFriendList();
			}
			break;

		// Event 57 with arg1 100 replaces friendList with the suggestion items, even when those
		// items are null, and redraws the list.
		case 57:
			if (msg.arg1 == 100) {
				ChatResult result = Engine.getInstance()
						.getNotificationManager().getFriendSuggestions();
				if (result != null) {
					friendList = result.items;
					updateFriendList();
				}
				
			}

			break;

		default:
			break;
		}
	}


	/**
	 * The listeners are created before bindViews so that bindViews attaches real objects. The
	 * search watcher needs searchEditText, which bindViews binds.
	 */
	@Override
	public void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.invite_frnd);

		WelravoApp.getAppHelper().setLogTag(tag);
		pendingCount = 0;
		if (com.welravo.instavoice.contacts.Engine.debugLog)
			WelravoApp.getAppHelper().info(
					"onCreate() : UIType= " + uiType);

		if (com.welravo.instavoice.contacts.Engine.debugLog)
			WelravoApp.getAppHelper().debug("onCreate() : Entry");

		initItemClickListener();

		createClickListener();

		bindViews();
		setupSearchWatcher();

		emptyView.setVisibility(View.GONE);
	}

 	
	/**
	 * When connected, friendList comes from the settings helper. Only when that list is non-null
	 * and empty are suggestions fetched; they are used if the result code is 100 and there is at
	 * least one item, and only that path makes the three buttons clickable. For example, an empty
	 * settings list plus four suggestions gives a four-row list. When offline, the Facebook panel
	 * is shown, but a friendList kept from an earlier refresh makes updateFriendList hide it again
	 * and show the list.
	 */
	@Override
	protected void refreshUi() {
		if (Engine.getInstance().getFrontEnd().isConnected()) {
 
			friendList = Engine.getInstance().getSettingsHelper().getAllProfileFriends();
			if(friendList != null && friendList.size() == 0){
				ChatResult result = Engine.getInstance()
						.getNotificationManager().getFriendSuggestions();
				if (result != null	&& result.resultCode == 100) {
					
					if(result.items != null && result.items.size()>0){
						friendList=result.items;
						newChatButton.setClickable(true);
						cancelButton.setClickable(true);
						inviteButton.setClickable(true); 
					}
				}
			}
		} 

		else {
			if (com.welravo.instavoice.contacts.Engine.debugLog)
				WelravoApp.getAppHelper().info(
						"populateDataList() : not connected : ");
			facebookLayout.setVisibility(View.VISIBLE);

			friendsListView.setVisibility(View.GONE);
			inviteOptionsLayout.setVisibility(View.GONE);
		}
		updateFriendList();
	}

	/**
	 * Matches are case-insensitive substrings of dispName, and entries with an empty name never
	 * match. Non-blank text builds a new searchResults and a new adapter over it, replacing
	 * friendsAdapter, so later updateData calls act on the filtered adapter. With zero matches the
	 * list is shown empty. Returns without changes when friendList is null or empty.
	 */
	protected void filterFriends(String filterText) {
		if (friendList == null || friendList.size() == 0)
			return;
		// Whitespace-only text counts as blank, but non-blank text is matched untrimmed. For
		// example, " jo" matches "Ann Jones" but not "John".
		if (!TextUtils.isEmpty(filterText.trim())) {
			friendsListView.setAdapter(null);
			searchResults = new ArrayList<BaseBean>();
			filterText = filterText.toLowerCase();
			for (BaseBean baseBean : friendList) {
				ProfileBean bean = (ProfileBean) baseBean;
				String name = bean.dispName;
				if (!TextUtils.isEmpty(name)) {
					if (name.toLowerCase().indexOf(filterText) >= 0) {
						searchResults.add(bean);
						// A match turns search mode on even when the call came from
						// updateFriendList.
						searchActive = true;
					}
				}
			}
			if (searchResults != null) {
				friendsAdapter = new InviteFriendsAdapter(this,
						searchResults, inviteInProgress);
				friendsListView.setAdapter(null);
				friendsListView.setAdapter(friendsAdapter);

			}
		} else {
			// Blank text drops the results and points the current adapter back at friendList.
			if (searchResults != null) {
				searchResults.clear();
			}
			searchResults = null;
			if (friendsAdapter != null) {
				friendsAdapter.updateData(friendList,0, inviteInProgress);

				friendsAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * super is not called; back goes to the same target as the header back button.
	 */
	@Override
	public void onBackPressed() {
		if (com.welravo.instavoice.contacts.Engine.debugLog)
			WelravoApp.getAppHelper().debug(
					"onBackPressed() :Back Button Clicked");
		Engine.getInstance().getNavigator()
				.navigate(this, 7, true, 13);

	}

	/**
	 * Leaving the screen resets the search header and empties the selection. The setText("")
	 * triggers the watcher, which restores the full list in the adapter.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		searchActive = false;
		searchEditText.setText("");
		searchButtonLayout.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		leftButtonLayout.setVisibility(View.VISIBLE);
		searchWrapperLayout.setVisibility(View.GONE);
		if (selectedFriends != null) selectedFriends.clear();
		hideKeyboard();
	}

 
}
