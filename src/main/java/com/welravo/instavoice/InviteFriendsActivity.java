/*
 * Lists three invite channels (SMS, email, and a share option) in a RecyclerView. Tapping SMS or
 * email records the channel through the notification manager and navigates to an invite screen.
 * Tapping the share option checks the network and then opens a system share chooser with a text
 * invitation. refreshUi rebuilds the list on every call and resets sending, so the chooser can be
 * opened once per refresh.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

import com.welravo.instavoice.adapter.ImageTextAdapter;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.RecyclerTouchListener;

public class InviteFriendsActivity extends BaseActivity {

	private RecyclerView friendsRecycler;
	/**
	 * Blocks repeat launches of the share chooser. It is reset only in refreshUi.
	 */
	public boolean sending = false;
	private ImageTextAdapter inviteAdapter;

	@Override
	protected void onPreCreate(Bundle savedInstanceState) {
	}

	@Override
	protected void onCreateContent(Bundle savedInstanceState) {
		setContentView(R.layout.invite_friend_layout);
		this.setScreenTitle(getResources().getString(
				R.string.invite_friends));
	}

	/**
	 * Runs on every refreshUi and installs a fresh adapter each time. The touch listener is added
	 * only on the first call, because RecyclerView keeps every listener added, and a second one
	 * would handle each tap twice.
	 */
	private void setupList() {
		toolbar = (Toolbar) this.findViewById(R.id.toolbar);
		this.setToolbarTitle(getString(R.string.invite_friends), false);
		this.friendsRecycler = (RecyclerView) this
				.findViewById(R.id.invite_frnd_listview);

		this.friendsRecycler.setLayoutManager(new LinearLayoutManager(this));
		// The names and icons are parallel arrays. Their index order must match positions 0, 1 and
		// 2 in the tap switch below.
		String[] inviteName = {
				getResources().getString(R.string.invite_via_sms),
				getResources().getString(R.string.invite_via_email),
				getResources().getString(R.string.invite_via_app) };
		int[] inviteImage = { R.drawable.invite_sms_icon,
				R.drawable.invite_email_icon, R.drawable.invite_app_icon };

		boolean firstSetup = this.inviteAdapter == null;
		this.inviteAdapter = new ImageTextAdapter(this, inviteName, inviteImage);
		this.friendsRecycler.setAdapter(inviteAdapter);
		if (firstSetup)
		this.friendsRecycler.addOnItemTouchListener(new RecyclerTouchListener(
				this, new RecyclerTouchListener.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						switch (position) {
						// SMS and email go to the same navigation target and differ only in the
						// channel string passed to trackInvite.
						case 0:
							Engine.getInstance().getNotificationManager()
									.trackInvite("tel");
							Engine.getInstance().getNavigator()
									.navigate(InviteFriendsActivity.this, 18, false, 2);

							break;
						case 1:
							Engine.getInstance().getNotificationManager()
									.trackInvite("e");
							Engine.getInstance().getNavigator()
									.navigate(InviteFriendsActivity.this, 18, false, 2);
							break;
						case 2:
							boolean isConnected = AppUtils
									.isNetworkAvailable(getApplicationContext());
							// With no network, a message is shown and the chooser is not opened.
							if (!isConnected) {
								String msg = AppUtils.getNetworkStrengthMessage(
										getApplicationContext());
								showMessage(msg, Gravity.TOP | Gravity.CENTER_HORIZONTAL, false,0);
								break;
							}
							// Once set, further taps do nothing until refreshUi runs again.
							if (sending == false) {
								Intent textMessageIntent = new Intent(
										Intent.ACTION_SEND);
								textMessageIntent.setType("text/plain");
								String body = getString(R.string.sms_message_phone);
								// sending is set before startActivity, so a second tap arriving
								// before the chooser appears is ignored.
								sending = true;

								textMessageIntent.putExtra(Intent.EXTRA_TEXT,
										body);
								textMessageIntent
										.putExtra("ScreenIndex",
												getString(R.string.invite_friends));
								startActivity(Intent
										.createChooser(
												textMessageIntent,
												getResources()
														.getString(
																R.string.send_invite)));
							}
							break;

						default:
							break;
						}
					}
				}));
	}

	@Override
	protected void refreshUi() {
		setupList();
		// Reset after setupList so the share option can be used again once the screen is
		// refreshed.
		sending = false;
		Engine.getInstance().contactSyncHelper.trackScreen("InviteFriends");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishScreen();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button finishes the screen, and the item is still passed to super, whose result
		// is returned.
		switch (item.getItemId()) {
		case android.R.id.home:
			finishScreen();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
}
