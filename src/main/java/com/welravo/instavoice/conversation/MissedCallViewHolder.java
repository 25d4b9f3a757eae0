/*
 * Binds a missed-call row and turns its taps and long presses into actions on whichever list
 * adapter owns it. onClick resolves the conversation and a Context from the adapter, then branches
 * on the tapped view. The call icon dials the caller, the two strip buttons act on the
 * conversation, and any other tap opens ConversationActivity. onLongClick toggles the action
 * strip: it either stores the last message id and row position in the adapter and refreshes the
 * list, or hides the strip and clears that id. startConversation checks the network before handing
 * withdraw or delete to the notification manager, and clearViews blanks the title before the base
 * reset.
 */
package com.welravo.instavoice.conversation;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.adapter.ChatListAdapter;
import com.welravo.instavoice.adapter.MissedCallListAdapter;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Missed-call row holder. It works with MissedCallListAdapter or ChatListAdapter, and each
 * event picks its behaviour by instanceof.
 */
public class MissedCallViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public TextView title;
    public ImageView callIcon;
    public AppCompatImageView missedCallIcon;
    public ImageView deliverIcon;
    public TextView toText;
    public TextView toPhoneNumber;
    public RelativeLayout messageLayout;
    /**
     * Assigned only in onLongClick; onClick declares a local context of the same name.
     */
    private Context context = null;
    private RecyclerView.Adapter adapter;


    /**
     * The call icon gets both listeners, so a long press on it toggles the strip just like a long
     * press on the row.
     */
    public MissedCallViewHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
        nameView = (TextView) itemView.findViewById(R.id.caller_name);
        timeView = (TextView) itemView.findViewById(R.id.messgTime);
        avatarView = (CircleImageView) itemView.findViewById(R.id.contact_image);
        title = (TextView) itemView.findViewById(R.id.misscalltitle);
        callIcon = (ImageView) itemView.findViewById(R.id.missedcall_iv_call);
        missedCallIcon = (AppCompatImageView) itemView.findViewById(R.id.missedcall_iv_misscall);
        deliverIcon = (ImageView) itemView.findViewById(R.id.iv_misscall_deliver);
        callIcon.setOnClickListener(this);
        itemView.setOnClickListener(this);
        undoButton = (Button) itemView.findViewById(R.id.withdrawCloseBT);
        deleteButton = (Button) itemView.findViewById(R.id.deleteLeaveBlockBT);
        // Unlike the chat row, the strip here is the withdrawDeleteRL layout.
        blockLeaverLayout = (RelativeLayout) itemView.findViewById(R.id.withdrawDeleteRL);
        separatorView = itemView.findViewById(R.id.view_separater);
        callIcon.setOnLongClickListener(this);
        itemView.setOnLongClickListener(this);
        undoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        countView = (TextView) itemView.findViewById(R.id.no_of_chat_miscal);
        messageLayout = (RelativeLayout) itemView.findViewById(R.id.to_msg_lyt);
        toText = (TextView) itemView.findViewById(R.id.to_tv);
        toPhoneNumber = (TextView) itemView.findViewById(R.id.to_phone_num_tv);
    }

    /**
     * Withdraw and delete need the network. Offline, an error message is shown and nothing is
     * sent; online, the button label and the conversation's last message go to the notification
     * manager with the source "Home". context must be a BaseActivity, or the cast throws.
     */
    private void startConversation(String titleText, ConversationBean conversationBean, Context context) {
        if (!AppUtils.isNetworkAvailable(context)) {
            String stInternetError = AppUtils.getNetworkStrengthMessage(context);
            // 49 = Gravity.TOP | Gravity.CENTER_HORIZONTAL
            ((BaseActivity)context).showMessage(stInternetError, 49, false, 0);
        } else {
            MessageBean messageBean = conversationBean.getLastMsgBean();
            Engine.getInstance().getNotificationManager().handleMessageAction(titleText, context, messageBean, "Home");
        }
    }
    @Override
    public void onClick(View view) {
          // Any exception in the handler is caught and printed, so a failing tap leaves the UI
          // unchanged.
          try {
              if(getAdapterPosition()>=0) {
               ConversationBean conversationBean = null;
               Context context = null;

                  // The bean and Context stay null if the adapter is neither type; the null
                  // dereference that follows then ends in the catch below.
                  if (this.adapter instanceof MissedCallListAdapter) {
                      conversationBean = ((MissedCallListAdapter) this.adapter).getConversation(getAdapterPosition());
                      context = ((MissedCallListAdapter) this.adapter).context;
                  } else if (this.adapter instanceof ChatListAdapter) {
                      conversationBean = ((ChatListAdapter) this.adapter).getConversation(getAdapterPosition());
                      context = ((ChatListAdapter) this.adapter).context;
                  }

                  // Branches are tested in order: call icon, undo, delete, then any other view,
                  // which includes the row itself.
                  if (view.getId() == callIcon.getId()) {
                      ProfileBean profileBean = conversationBean.profileBean;
                      // Dialling needs CALL_PHONE. Without it, only MissedCallListAdapter requests
                      // the permission; under ChatListAdapter the tap does nothing.
                      String[] callPermissions = new String[]{Manifest.permission.CALL_PHONE};
                      // The permission is checked against the application context, not the row's
                      // activity.
                      if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(), callPermissions)) {
                          Intent intent = new Intent(Intent.ACTION_CALL);
                          // The number comes from profileBean.nameSuffix after
                          // normalizePhoneNumber and is prefixed with the tel: scheme.
                          intent.setData(Uri.parse("tel:" + AppUtils.normalizePhoneNumber(profileBean.nameSuffix)));
                          // resolveActivity returns null when no app handles ACTION_CALL, in which
                          // case a short toast replaces the call.
                          if (intent.resolveActivity(context.getPackageManager()) != null) {
                              context.startActivity(intent);
                          } else {
                              Toast.makeText(view.getContext(), context.getResources().getString(R.string.Dail_call_not_support), Toast.LENGTH_SHORT).show();
                          }
                      } else if (this.adapter instanceof MissedCallListAdapter) {
                          ((MissedCallListAdapter) this.adapter).notifyProfileClicked(profileBean);
                      }
                  } else if (view.getId() == undoButton.getId()) {
                      // The same button does different things per adapter: MissedCallListAdapter
                      // withdraws through startConversation, while ChatListAdapter hides the
                      // receiver.
                      if (this.adapter instanceof MissedCallListAdapter) {
                          // The localized withdraw label is passed as the action title.
                          startConversation(context.getString(R.string.with_draw), conversationBean, context);
                      } else if (this.adapter instanceof ChatListAdapter) {
                          ChatTilesDataMgr.getInstance().addToHiddenUserIds(conversationBean.receiverId);
                      }
                  } else if (view.getId() == deleteButton.getId()) {
                      if (this.adapter instanceof MissedCallListAdapter) {
                          // Delete passes its own localized label the same way.
                          startConversation(context.getString(R.string.group_button_delete), conversationBean, context);
                      } else if (this.adapter instanceof ChatListAdapter) {
                          ((ChatListAdapter) this.adapter).openConversation(conversationBean);
                      }
                  } else {
                      // selectedTab is 1 with a header id under MissedCallListAdapter, and 2 with a
                      // controller index under ChatListAdapter.
                      Intent intent = new Intent(context, ConversationActivity.class);
                      intent.putExtra("IV_USER_ID", conversationBean.receiverId);
                      // lastMsgBean must be set, since its count becomes the badge count.
                      intent.putExtra("BADGE_COUNT", conversationBean.lastMsgBean.count);
                      if (this.adapter instanceof MissedCallListAdapter) {
                          intent.putExtra("selectedTab", 1);
                          intent.putExtra(AppUtils.FIRST_VISIBLE_POSITION_KEY, ((MissedCallListAdapter) this.adapter).getHeaderId(getAdapterPosition()));
                      } else if (this.adapter instanceof ChatListAdapter) {
                          intent.putExtra("selectedTab", 2);
                          intent.putExtra(AppUtils.FIRST_VISIBLE_POSITION_KEY, ((ChatListAdapter) this.adapter).getControllerIndex(getAdapterPosition()));
                      }
                      context.startActivity(intent);
                  }

              }
          }
                 catch (Exception e){
                  // Only the stack trace is logged; the user sees no error.
                  e.printStackTrace();
                 }


    }


    /**
     * Unlike onClick, nothing here is caught: the adapter must be one of the two types, or
     * conversationBean stays null and getLastMsgBean throws.
     */
    @Override
    public boolean onLongClick(View view) {
        ConversationBean conversationBean = null;

        if (getAdapterPosition() >= 0) {
            // A visible strip means the row is expanded, so this long press collapses it.
            if (blockLeaverLayout.getVisibility() != View.VISIBLE) {
                if(this.adapter instanceof  MissedCallListAdapter){
                    conversationBean = ((MissedCallListAdapter) this.adapter).getConversation(getAdapterPosition());
                }
                else if(this.adapter instanceof  ChatListAdapter) {
                    conversationBean = ((ChatListAdapter) this.adapter).getConversation(getAdapterPosition());
                }
                MessageBean msgBean = conversationBean.getLastMsgBean();
                Long messageId = msgBean.messageId;
                if (this.adapter instanceof MissedCallListAdapter) {
                    // Sets the field, not a local, so the holder keeps this adapter's context
                    // after the long press.
                    context = ((MissedCallListAdapter) this.adapter).context;
                        // Missed-call rows always offer withdraw and delete, whatever the receiver
                        // type.
                        undoButton.setText(context.getResources().getText(R.string.with_draw));
                        deleteButton.setText(context.getResources().getText(R.string.group_button_delete));
                    ((MissedCallListAdapter) this.adapter).setSelectedId(messageId);
                    ((MissedCallListAdapter) this.adapter).setSelectedPosition(getAdapterPosition());
                    ((MissedCallListAdapter) this.adapter).notifyDataSetChanged();
                }
                else if(this.adapter instanceof  ChatListAdapter){
                    context = ((ChatListAdapter) this.adapter).context;
                    // Close and Block are set first, and the delete label is then overwritten with
                    // Leave when the receiver type is "g".
                    undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                    deleteButton.setText(context.getResources().getText(R.string.chats_block));
                    if ("g".equals(msgBean.receiverType)) {
                        deleteButton.setText(context.getResources().getText(R.string.leave));
                    }
                    ((ChatListAdapter) this.adapter).setHighlightedId(messageId);
                    ((ChatListAdapter) this.adapter).setExpandedPosition(getAdapterPosition());
                    ((ChatListAdapter) this.adapter).notifyDataSetChanged();
                }
            } else {
                // Collapsing hides the strip at once and clears the stored id without refreshing
                // the list.
                blockLeaverLayout.setVisibility(View.GONE);
                if(this.adapter instanceof MissedCallListAdapter){
                    ((MissedCallListAdapter) this.adapter).setSelectedId((Long) null);
                }
                else if(this.adapter instanceof  ChatListAdapter){
                    ((ChatListAdapter) this.adapter).setHighlightedId((Long) null);
                }

            }
        }
        // Returning true consumes the long press so no click is delivered after it.
        return true;
    }

    @Override
    public void clearViews() {
        // title is null-checked because the layout may lack misscalltitle, leaving findViewById to
        // return null.
        if (title != null) {
            title.setText(null);
        }
        super.clearViews();
    }
}
