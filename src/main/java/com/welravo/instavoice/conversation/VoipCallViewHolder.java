/*
 * Handles taps and long presses on one call row, acting on the conversation at the row's current
 * adapter position. onClick takes the conversation and a context from whichever adapter type it
 * holds, then dispatches on the tapped view. The call icon opens the dialer, the withdraw and
 * delete buttons run adapter-specific actions, and any other view opens ConversationActivity.
 * onLongClick toggles the row's action strip: opening it relabels both buttons and records the
 * selected message id and position in the adapter, while closing it hides the strip and clears the
 * id. Errors in onClick are caught and printed.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welravo.instavoice.BaseActivity;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.adapter.ChatListAdapter;
import com.welravo.instavoice.adapter.MissedCallListAdapter;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Row holder for a VoIP call tile, shared by MissedCallListAdapter and ChatListAdapter.
 * Every action branches on which of the two it was given; with any other adapter, convBean and
 * context stay null.
 */
public class VoipCallViewHolder extends BaseViewHolder implements
        View.OnClickListener, View.OnLongClickListener {
    public TextView missedCallTitle;
    public TextView phoneNumberText;
    public ImageView missedCallIcon;
    public ImageView voipCallIcon;
    public ImageView deliverIcon;
    public RelativeLayout toMsgLayout;


    private RecyclerView.Adapter adapter;
    /**
     * Only onLongClick fills this from the adapter; onClick uses its own local context, and
     * performMessageAction uses its parameter.
     */
    private Context context = null;

    /**
     * nameView, timeView, avatarView, the two buttons, blockLeaverLayout, separatorView and
     * countView are assigned here but declared in BaseViewHolder. One listener serves clicks on
     * the row, the call icon and both buttons, and long presses on the row and the call icon, so
     * every handler branches on the view id.
     */
    public VoipCallViewHolder(View view, RecyclerView.Adapter adapter) {
        super(view);
        this.adapter = adapter;
        nameView = (TextView) view.findViewById(R.id.caller_name);
        timeView = (TextView) view.findViewById(R.id.messgTime);
        avatarView = (CircleImageView) view.findViewById(R.id.contact_image);
        missedCallTitle = (TextView) view.findViewById(R.id.misscalltitle);
        missedCallIcon = (ImageView) view.findViewById(R.id.missedcall_iv_call);
        voipCallIcon = (ImageView) view.findViewById(R.id.voip_call_icon);
        deliverIcon = (ImageView)view.findViewById(R.id.iv_misscall_deliver);
        toMsgLayout = (RelativeLayout) view.findViewById(R.id.to_msg_lyt);
        // Each id given a listener must exist in the row layout; otherwise findViewById returns
        // null and this call throws.
        missedCallIcon.setOnClickListener(this);
        view.setOnClickListener(this);
        undoButton = (Button) view.findViewById(R.id.withdrawCloseBT);
        deleteButton = (Button) view.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = (RelativeLayout) view.findViewById(R.id.withdrawDeleteRL);
        separatorView = view.findViewById(R.id.view_separater);
        missedCallIcon.setOnLongClickListener(this);
        view.setOnLongClickListener(this);
        undoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        countView = (TextView) view.findViewById(R.id.no_of_chat_miscal);
        phoneNumberText = (TextView) view.findViewById(R.id.to_phone_num_tv);
    }

    /**
     * Sends a withdraw or delete request for the conversation's last message. With no network it
     * shows the strength message and returns, and the cast there requires context to be a
     * BaseActivity. With a connection it passes the action, the last message and the "Home" tag to
     * the notification manager.
     */
    private  void performMessageAction(String action, ConversationBean convBean, Context context){
        if(!AppUtils.isNetworkAvailable(context)){
             ((BaseActivity) context).showMessage(AppUtils.getNetworkStrengthMessage(context),
                    49, false,0);
            return;
        }
        MessageBean messageBeanTemp = convBean.getLastMsgBean();
        Engine.getInstance().getNotificationManager().handleMessageAction(action, context, messageBeanTemp, "Home");
    }
    @Override
    public void onClick(View v) {
        // A negative getAdapterPosition() ends the tap before any adapter lookup.
        if (getAdapterPosition() < 0) {
            return;
        }
        // Declared before the try so the finally block can reach it.
        ConversationBean convBean = null;
        try {
            Context context = null;
            if (adapter instanceof MissedCallListAdapter) {
                // Both lookups use the current adapter position, so the conversation matches the
                // row's data now rather than when the row was bound.
                convBean = ((MissedCallListAdapter) adapter).getConversation(getAdapterPosition());
                context = ((MissedCallListAdapter) adapter).context;
            } else if (adapter instanceof ChatListAdapter) {
                convBean = ((ChatListAdapter) adapter).getConversation(getAdapterPosition());
                context = ((ChatListAdapter) adapter).context;
            }


            // Dispatches by id in this order: call icon, withdraw button, delete button, and
            // otherwise the row itself.
            if (v.getId() == missedCallIcon.getId()) {
                // Calling number
                ProfileBean profileBean = convBean.profileBean;
                // The number comes from the profile's nameSuffix, normalized by AppUtils and sent
                // as a tel: URI to ACTION_DIAL, which opens the dialer without placing the call.
                String num = profileBean.nameSuffix;
                num = AppUtils.normalizePhoneNumber(num);
                Intent callIntent = new Intent(Intent.ACTION_DIAL);
                callIntent.setData(Uri.parse("tel:" + num));
                // On a device with no app for ACTION_DIAL, startActivity would throw, so a toast
                // is shown instead.
                if (callIntent.resolveActivity(context.getPackageManager()) != null) {
                    context.startActivity(callIntent);

                } else {
                    Toast.makeText(v.getContext(), context.getResources().getString(R.string.Dail_call_not_support), Toast.LENGTH_SHORT).show();
                }
            }else if (v.getId() == undoButton.getId()) {
                // withdraw button action
                if (adapter instanceof MissedCallListAdapter) {
                    // MissedCallListAdapter withdraws the last message through the notification
                    // manager. ChatListAdapter only hides the receiver id from the chat
                    // tiles.
                    performMessageAction(context.getString(R.string.with_draw),convBean, context);
                } else if (adapter instanceof ChatListAdapter) {
                    ChatTilesDataMgr.getInstance().addToHiddenUserIds(convBean.receiverId);
                }
                } else if (v.getId() == deleteButton.getId()) {
                // delete button action
                if (adapter instanceof MissedCallListAdapter) {
                    // For MissedCallListAdapter this deletes the last message. For
                    // ChatListAdapter the same button, labelled Block or Leave in
                    // onLongClick, opens the conversation.
                    performMessageAction(context.getString(R.string.group_button_delete),convBean, context);
                } else if (adapter instanceof ChatListAdapter) {
                    ((ChatListAdapter) adapter).openConversation(convBean);
                }
            } else {
                // starting ConversationActivity
                Intent i = new Intent(context, ConversationActivity.class);
                // The conversation screen receives the receiver id, and the last message's count
                // as its badge.
                i.putExtra("IV_USER_ID", convBean.receiverId);

                i.putExtra("BADGE_COUNT", convBean.lastMsgBean.count);
                if (adapter instanceof MissedCallListAdapter) {
                    // The tab extra is 1 from the missed-call list and 2 from the chat list. The
                    // position extra carries the header id or the controller index of the tapped
                    // row.
                    i.putExtra("selectedTab", 1);
                    i.putExtra(AppUtils.FIRST_VISIBLE_POSITION_KEY, ((MissedCallListAdapter) adapter).getHeaderId(getAdapterPosition()));
                } else if (adapter instanceof ChatListAdapter) {
                    i.putExtra("selectedTab", 2);
                    i.putExtra(AppUtils.FIRST_VISIBLE_POSITION_KEY,((ChatListAdapter)adapter).getControllerIndex(getAdapterPosition()));
                }
                context.startActivity(i);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {

            convBean = null;

        }

    }
    @Override
    public boolean onLongClick(View v) {
        // A negative position skips the action, yet the method still returns true and consumes the
        // press.
        if(getAdapterPosition()>=0) {
            // If the strip is hidden, this press opens it; if it is visible, this press closes it.
            if (!(blockLeaverLayout.getVisibility() == View.VISIBLE)) {
                MessageBean messageBeanTemp = null;
                if(adapter instanceof MissedCallListAdapter){
                    messageBeanTemp = ((MissedCallListAdapter) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
                }else if (adapter instanceof ChatListAdapter) {
                    messageBeanTemp = ((ChatListAdapter) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
                }
                // Boxed as Long because the adapters' setSelectedId and setHighlightedId are also
                // called with null when the strip closes.
                Long id = messageBeanTemp.messageId;
                if (adapter instanceof MissedCallListAdapter) {
                    MissedCallListAdapter conversationAdapter = (MissedCallListAdapter) adapter;
                    context = conversationAdapter.context;
                    // Missed-call rows get withdraw and delete labels. Chat rows get close and
                    // block, with leave in place of block when receiverType is "g".
                    undoButton.setText(context.getResources().getText(R.string.with_draw));
                    deleteButton.setText(context.getResources().getText(R.string.group_button_delete));
                    conversationAdapter.setSelectedId(id);
                    conversationAdapter.setSelectedPosition(getAdapterPosition());
                    // Redraws all rows so the adapter's new selected id and position can show on
                    // screen.
                    conversationAdapter.notifyDataSetChanged();
                } else if (adapter instanceof ChatListAdapter) {
                    ChatListAdapter conversationAdapter = (ChatListAdapter) adapter;
                    context = conversationAdapter.context;
                    undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                    deleteButton.setText(context.getResources().getText(R.string.chats_block));
                    if("g".equals(messageBeanTemp.receiverType))
                        deleteButton.setText(context.getResources().getText(R.string.leave));
                    conversationAdapter.setHighlightedId(id);
                    conversationAdapter.setExpandedPosition(getAdapterPosition());
                    conversationAdapter.notifyDataSetChanged();
                }
            } else {
                // Closing hides the strip on this row only and clears the adapter's id with null;
                // no notifyDataSetChanged follows here.
                blockLeaverLayout.setVisibility(View.GONE);
                if (adapter instanceof MissedCallListAdapter) {
                    ((MissedCallListAdapter) adapter).setSelectedId(null);
                } else if (adapter instanceof ChatListAdapter) {
                    ((ChatListAdapter) adapter).setHighlightedId(null);
                }
            }
        }
        // Returning true marks the long press as handled, so the view does not also deliver a
        // click for it.
        return true;
    }
}
