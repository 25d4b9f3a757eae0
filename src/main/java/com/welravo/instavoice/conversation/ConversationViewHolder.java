/*
 * Binds a chat-list row and turns its taps and long presses into actions on ChatListAdapter. The
 * constructor finds each view and registers the holder as listener. Every event then looks up the
 * conversation at the holder's current adapter position. A long press on a collapsed row stores
 * the last message id and the row position in the adapter and refreshes the whole list; a long
 * press while the action strip shows hides it again. Taps on the strip's buttons hide the receiver
 * or pass the conversation to the adapter, and any other tap opens ConversationActivity.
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
 * Row holder for a conversation tile. The row, its long press and both action buttons share the
 * listeners below. The adapter is always cast to ChatListAdapter, so any other adapter type
 * throws ClassCastException on the first click.
 */
public class ConversationViewHolder extends BaseViewHolder implements View.OnClickListener, View.OnLongClickListener {

    public TextView lastSenderName;
    public TextView lastMessage;
    /**
     * Kept untyped and cast at each use, so the adapter's context and conversations are always
     * read through it.
     */
    private RecyclerView.Adapter adapter;
    public ImageView deliverIcon;
    public ImageView icon;

    /**
     * undoButton, deleteButton and itemView are dereferenced when listeners are set, so the
     * inflated layout must contain withdrawCloseBT and deleteLeaveBlockBT or construction throws
     * NullPointerException.
     */
    public ConversationViewHolder(View itemView, RecyclerView.Adapter adapter) {
        super(itemView);
        this.adapter = adapter;
        nameView = (TextView) itemView.findViewById(R.id.chat_userName);
        timeView = (TextView) itemView.findViewById(R.id.chat_time);
        avatarView = (CircleImageView) itemView.findViewById(R.id.contact_image);
        deliverIcon = (ImageView) itemView.findViewById(R.id.iv_image_deliver);
        lastSenderName = (TextView) itemView.findViewById(R.id.tv_lastsendername_image);
        lastMessage = (TextView) itemView.findViewById(R.id.chat_text_TV);
        countView = (TextView) itemView.findViewById(R.id.number_tv);
        icon = (ImageView) itemView.findViewById(R.id.image_icon);
        undoButton = (Button)itemView.findViewById(R.id.withdrawCloseBT);
        deleteButton = (Button)itemView.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = (RelativeLayout)itemView.findViewById(R.id.blockLeaverRL);
        separatorView = itemView.findViewById(R.id.view_separater);
        undoButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored while getAdapterPosition() is negative.
        if (getAdapterPosition() >= 0) {
            // The bean is fetched at tap time, so a row that moved since binding still acts on the
            // conversation now at its position.
            ConversationBean conversationBean = ((ChatListAdapter) this.adapter).getConversation(getAdapterPosition());
            if (view.getId() == undoButton.getId()) {
                // Undo only records the receiver id as hidden in the shared ChatTilesDataMgr; the
                // list is not refreshed here.
                ChatTilesDataMgr.getInstance().addToHiddenUserIds(conversationBean.receiverId);
            } else if (view.getId() == deleteButton.getId()) {
                ((ChatListAdapter) this.adapter).openConversation(conversationBean);
            } else {
                Intent intent = new Intent(((ChatListAdapter) this.adapter).context, ConversationActivity.class);
                intent.putExtra("IV_USER_ID", conversationBean.receiverId);
                // lastMsgBean must be set, since its count is read directly as the badge count.
                intent.putExtra("BADGE_COUNT",conversationBean.lastMsgBean.count);
                intent.putExtra("selectedTab", 2);
                // The adapter position is mapped to a controller index; for example a tap on
                // position 3 sends getControllerIndex(3) under the first-visible-position key.
                intent.putExtra(AppUtils.FIRST_VISIBLE_POSITION_KEY, ((ChatListAdapter) this.adapter).getControllerIndex(getAdapterPosition()));
                ((ChatListAdapter) this.adapter).context.startActivity(intent);
            }
        }
    }

    @Override
    public boolean onLongClick(View view) {
        if (getAdapterPosition() >= 0) {
            // A visible strip means this row is expanded, so the long press collapses it instead
            // of expanding.
            if (blockLeaverLayout.getVisibility() != View.VISIBLE)  {

                ConversationBean conversationBean = ((ChatListAdapter) this.adapter).getConversation(getAdapterPosition());
                MessageBean msgBean = conversationBean.getLastMsgBean();
                Long messageId = msgBean.messageId;
                Context context = ((ChatListAdapter) this.adapter).context;
                    // Only the delete label depends on receiver type: "g" shows Leave, anything
                    // else shows Block.
                    if ("g".equals(msgBean.receiverType)) {
                        undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                        deleteButton.setText(context.getResources().getText(R.string.leave));
                    }
                    else {
                        undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                        deleteButton.setText(context.getResources().getText(R.string.chats_block));
                    }
                ((ChatListAdapter) this.adapter).setHighlightedId(messageId);
                ((ChatListAdapter) this.adapter).setExpandedPosition(getAdapterPosition());
                ((ChatListAdapter) this.adapter).notifyDataSetChanged();
            }
            else {
                // The row collapses directly, without calling notifyDataSetChanged.
                blockLeaverLayout.setVisibility(View.GONE);
                ((ChatListAdapter) this.adapter).setHighlightedId(null);
            }
        }
        // Returning true consumes the long press so Android does not also deliver a click.
        return true;
    }
}
