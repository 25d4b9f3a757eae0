/*
 * Lists the chats the user has blocked and lets each one be unblocked after a confirmation dialog.
 * Every onStart asks for the storage permissions under request code 1; once they are granted,
 * showBlockedList pulls the blocked chats from ChatTilesDataMgr and binds them to the RecyclerView
 * through BlockedChatsAdapter, passing the shared unblock listener. Confirming an unblock shows a
 * progress dialog and hands a ConversationBean to the Engine. Later engine messages arrive in
 * handleEvent and either reload the list or dismiss that dialog.
 */
package com.welravo.instavoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.adapter.BlockedChatsAdapter;
import com.welravo.instavoice.beans.BlockedChatsBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionManager;
import com.welravo.instavoice.utility.PermissionUtils;

import java.util.ArrayList;

public class BlockedContactsActivity extends BaseActivity {

    View.OnClickListener unblockClickListener;
    TextView emptyView;
    RecyclerView blockedList;
    ImageView backButton;
    /**
     * Held so the unblock dialog can map the clicked row's position back to its entry; it is
     * replaced on every reload.
     */
    ArrayList<BlockedChatsBean> blockedChats;

    @Override
    protected void onPreCreate(Bundle icicle) {

    }

    @Override
    public void handleEvent(Message message) {
        // A null message is only logged; non-null messages go to the base handler first and then
        // to the codes below.
        if (message == null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().debug("hanleEvent : ENTER: null msg");
        } else {

            super.handleEvent(message);
            switch (message.what) {

                // Reloads the list from ChatTilesDataMgr, but only when write-storage permission
                // is already held.
                case 38:

                    if (PermissionUtils.hasPermissions(BlockedContactsActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                        showBlockedList();
                    }
                    break;

                // Closes the progress dialog opened when an unblock was confirmed.
                case 63:

                    dismissProgressDialog();
                    break;
            }
        }
    }

    @Override
    protected void onCreateContent(Bundle icicle) {

        setContentView(R.layout.blocked_contacts_list);

        emptyView = (TextView) findViewById(R.id.no_blocked_contacts);
        backButton = (ImageView) findViewById(R.id.image_back);
        blockedList = (RecyclerView) findViewById(R.id.rv_blocked_contacts);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void refreshUi() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, so returning to the screen re-checks the permissions; the list
        // itself is shown from the permission callback, not here.
        PermissionManager.requestPermissions(1, this, permissionCallback, PermissionUtils.storagePermissions);
    }

    public void showBlockedList() {

        // A new LayoutManager, listener and adapter are built on every call, so each reload
        // replaces the previous state rather than adding to it.
        blockedChats = ChatTilesDataMgr.getInstance().getBlockedChats();

        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);
        blockedList.setLayoutManager(mLayoutManager);

        setupUnblockListener();

        // A null result hides the list and shows the empty view; a non-null but empty list still
        // takes the adapter branch and leaves the empty view hidden.
        if (null != blockedChats) {
            BlockedChatsAdapter adapter = new BlockedChatsAdapter(this, blockedChats, unblockClickListener);
            blockedList.setAdapter(adapter);
        } else {
            blockedList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setupUnblockListener(){

        unblockClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The adapter is expected to store the row's position as an Integer tag; the cast
                // fails on any other tag, and the position is captured here for use when the user
                // confirms.
                final int position = (Integer) view.getTag();

                switch (view.getId()) {
                    case R.id.rv_blocked_list:

                            AlertDialog.Builder alert = createAlertDialogBuilder();
                            alert.setTitle(getString(R.string.unblock_your_friend));
                            alert.setMessage(getString(R.string.unblock_friend_msg));
                            alert.setPositiveButton(getString(R.string.okay),new AlertDialog.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Reads blockedChats at confirmation time, so the position
                                    // indexes whatever list is current when OK is tapped.
                                    BlockedChatsBean blockedContact = blockedChats.get(position);
                                    ConversationBean  bean = new ConversationBean();
                                    bean.receiverType = blockedContact.getReceiver_type();
                                    bean.receiverId = blockedContact.getReceiver_id();

                                    // Without a network the unblock request is skipped and the
                                    // dialog just closes, with no progress dialog or message.
                                    if (AppUtils.isNetworkAvailable(getApplicationContext())) {
                                        showProgressDialog(getString(R.string.loading));
                                        Engine.getInstance().unblockChat(bean);
                                    }

                                    dialog.dismiss();

                                }
                            });

                            alert.setNegativeButton(getString(R.string.cancel_small),
                                    new AlertDialog.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            // Canceled.
                                            dialog.dismiss();
                                        }
                                    });
                            alert.show();
                        break;

                    default:
                        break;
                }

            }
        };
    }


    /**
     * Only request code 1 is handled in each callback; other codes fall through and do nothing.
     */
    private PermissionManager.PermissionCallback permissionCallback = new PermissionManager.PermissionCallback() {

        @Override
        public void onPermissionsGranted(int requestCode, String perms[]) {
            switch (requestCode) {
                case 1:
                    showBlockedList();

                    return;
            }
        }

        @Override
        public void onRationaleNeeded(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String perms[]) {
            switch (requestCode) {
                case 1:
                    // Both this and onRequestResult re-request the same permissions directly,
                    // without showing an explanation first.
                    requester.requestDirect(BlockedContactsActivity.this, requestCode, perms);
                    return;
            }
        }

        @Override
        public void onRequestResult(PermissionManager.PermissionRequester requester, Activity activity, int requestCode, String perms[], int explicitGrantResults[], PermissionManager.RequestOrigin origin) {
            switch (requestCode) {
                case 1:
                    requester.requestDirect(BlockedContactsActivity.this, requestCode, perms);
                    return;
            }
        }

        @Override
        public void onPermissionsDenied(int requestCode, String[] perms, int[] grantResults) {

            switch (requestCode) {
                // On denial, ensurePermissions gets the starge_and_cntct_nvr_ask text together
                // with the denied permissions, with false as its last argument.
                case 1:
                    //App Details dialog should be started with alert dialog for any permission if you wish
                    AppUtils.ensurePermissions(getResources().getString(R.string.starge_and_cntct_nvr_ask), perms, BlockedContactsActivity.this,false);
                    break;

            }
        }
    };
}
