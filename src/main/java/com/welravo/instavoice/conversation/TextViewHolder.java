/*
 * Binds the views of one text conversation row and handles its taps and long presses itself. A tap
 * on the row opens ConversationActivity for the conversation's receiver. The action bar's undo
 * button adds the receiver to ChatTilesDataMgr's hidden ids, and its delete button hands the
 * conversation to the adapter's openConversation. A long press toggles the action bar, and the
 * views are blanked once at construction.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.adapter.ChatListAdapter;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.contacts.ChatTilesDataMgr;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holder for text rows that handles its own clicks and long presses; adapter must be a
 * ChatListAdapter.
 */
public class TextViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public TextView messageText;
    /**
     * Cast to ChatListAdapter on each event to read the conversation at this position, the context
     * and the controller index.
     */
    private RecyclerView.Adapter adapter;
    public ImageView deliverIcon;
    public TextView lastSenderName;
    public ImageView typeIcon;

    public TextViewHolder(View view, RecyclerView.Adapter adapter) {
        super(view);
        this.adapter = adapter;
        this.nameView = (TextView) view.findViewById(R.id.chat_userName);
        this.timeView = (TextView) view.findViewById(R.id.chat_time);
        this.avatarView = (CircleImageView) view.findViewById(R.id.contact_image);
        this.messageText = (TextView) view.findViewById(R.id.chat_text);
        this.countView = (TextView) view.findViewById(R.id.number_tv);
        this.deliverIcon = (ImageView) view.findViewById(R.id.iv_text_deliver);
        this.lastSenderName = (TextView) view.findViewById(R.id.tv_lastsendername_text);
        this.typeIcon = (ImageView) view.findViewById(R.id.text_icon);
        this.undoButton = (Button) view.findViewById(R.id.withdrawCloseBT);
        this.deleteButton = (Button) view.findViewById(R.id.deleteLeaveBlockBT);
        this.blockLeaverLayout = (RelativeLayout) view.findViewById(R.id.blockLeaverRL);
        this.separatorView = view.findViewById(R.id.view_separater);
        // Only the two buttons and the row get listeners. The other child views have none of their
        // own, so a tap on them is handled by the row.
        undoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        view.setOnClickListener(this);
        view.setOnLongClickListener(this);
        // Runs the override, so a fresh holder starts with messageText blank as well.
        clearViews();
    }

    @Override
    public void onClick(View v) {
        // Ignored unless getAdapterPosition() is 0 or more.
        if (getAdapterPosition() >= 0) {
            // The conversation is looked up at event time, so it matches the current position
            // rather than the one at bind.
            ConversationBean conversationBean = ((ChatListAdapter) adapter).getConversation(getAdapterPosition());
            // Buttons are told apart by view id; any other id, the row's own included, counts as a
            // row tap.
            if (v.getId() == undoButton.getId()) {
                ChatTilesDataMgr.getInstance().addToHiddenUserIds(conversationBean.receiverId);
            } else if (v.getId() == deleteButton.getId()) {
                ((ChatListAdapter) adapter).openConversation(conversationBean);
            } else {
                // The extras carry the receiver id, the last message's count as BADGE_COUNT, a
                // selectedTab of 2, and the adapter's controller index for this position under
                // FIRST_VISIBLE_POSITION_KEY.
                Intent conversationActivity = new Intent(((ChatListAdapter) adapter).context, ConversationActivity.class);
                conversationActivity.putExtra("IV_USER_ID", ((ConversationBean) conversationBean).receiverId);
                conversationActivity.putExtra("BADGE_COUNT", ((ConversationBean) conversationBean).lastMsgBean.count);
                conversationActivity.putExtra("selectedTab", 2);
                conversationActivity.putExtra(AppUtils.FIRST_VISIBLE_POSITION_KEY, ((ChatListAdapter) adapter).getControllerIndex(getAdapterPosition()));
                ((ChatListAdapter) adapter).context.startActivity(conversationActivity);
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A closed bar gets its labels, leave for groups ("g") and block otherwise. The message id
        // and position are then recorded and the list rebound. An open bar is hidden here and the
        // highlighted id cleared.
        if (getAdapterPosition() >= 0) {
            if (blockLeaverLayout.getVisibility() != View.VISIBLE) {
                MessageBean msg = ((ChatListAdapter) adapter).getConversation(getAdapterPosition()).getLastMsgBean();
                Long messageId = msg.messageId;
                Context context = ((ChatListAdapter) adapter).context;
                if ("g".equals(msg.receiverType)) {
                    this.undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                    this.deleteButton.setText(context.getResources().getText(R.string.leave));
                } else {
                    this.undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                    this.deleteButton.setText(context.getResources().getText(R.string.chats_block));
                }
                ((ChatListAdapter) adapter).setHighlightedId(messageId);
                ((ChatListAdapter) adapter).setExpandedPosition(getAdapterPosition());
                ((ChatListAdapter) adapter).notifyDataSetChanged();
            } else {
                blockLeaverLayout.setVisibility(View.GONE);
                ((ChatListAdapter) adapter).setHighlightedId((Long) null);
            }
        }
        // Returned even when the position is -1, so a long press never also fires onClick.
        return true;
    }

    @Override
    public void clearViews() {
        super.clearViews();
        if (this.messageText != null) {
            this.messageText.setText(null);
        }
    }
}
