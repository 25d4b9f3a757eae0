/*
 * Binds a voicemail row whose audio bar, icons, labels, count and action buttons forward taps to a
 * listener supplied by its creator, while long presses are handled here. A long press on a
 * collapsed row reads the last message of the conversation at the current position and labels the
 * two strip buttons for the adapter in use. It then stores that message id and the position in the
 * adapter and refreshes the list. A long press while the strip is visible clears the stored id and
 * hides the strip without a refresh. clearViews adds nothing to the base reset.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.ConversationAdapter;
import com.welravo.instavoice.adapter.ChatListAdapter;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.views.VoiceBarComponent;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Provide references to the views for each data item
 * Complex data items may need more than one view per item, and
 * you provide access to all the views for a data item in a view holder
 */
public class VoiceMailViewHolder extends BaseViewHolder implements View.OnLongClickListener {


    /**
     * The audio bar supplies the play/pause and transcription buttons and the duration text used
     * below.
     */
    public VoiceBarComponent audioBar;
    /**
     * Same view as itemView, kept under its own name.
     */
    public View rowView;

    public RelativeLayout hideTransLayout;
    public TextView durationText;
    public AppCompatImageView callIcon;
    public ImageView deliverIcon;
    public AppCompatImageView missedCallIcon;
    public boolean selected = false;
    private Context context = null;
    private RecyclerView.Adapter adapter;
    int unreadCount = 0;

    /**
     * One listener serves every tappable child, so it receives the tapped view and must tell the
     * targets apart by that view.
     */
    public VoiceMailViewHolder(View itemView, RecyclerView.Adapter adapter, View.OnClickListener onClickListener) {
        super(itemView);
        this.adapter = adapter;
        this.rowView = itemView;
        nameView = (TextView) itemView.findViewById(R.id.voicemail_userName);
        timeView = (TextView) itemView.findViewById(R.id.messgTime);
        avatarView = (CircleImageView) itemView.findViewById(R.id.contact_image);
        audioBar = (VoiceBarComponent) itemView.findViewById(R.id.audiobar);
        hideTransLayout = (RelativeLayout) itemView.findViewById(R.id.show_hide_home_trans_btn_lyt);
        // durationText is read from audioBar, so audioBar must already be found and non-null.
        durationText = audioBar.durationText;
        callIcon = (AppCompatImageView) itemView.findViewById(R.id.voicemail_iv_call);
        missedCallIcon = (AppCompatImageView) itemView.findViewById(R.id.voicemail_missedcall_iv_misscall);
        deliverIcon = (ImageView) itemView.findViewById(R.id.iv_voicemail_deliver);
        undoButton = (Button) itemView.findViewById(R.id.withdrawCloseBT);
        deleteButton = (Button) itemView.findViewById(R.id.deleteLeaveBlockBT);
        blockLeaverLayout = (RelativeLayout) itemView.findViewById(R.id.withdrawDeleteRL);
        separatorView = itemView.findViewById(R.id.view_separater);
        audioBar.setOnClickListener(onClickListener);
        // playPauseButton, hideTransLayout and transcriptionButton are null-checked before receiving the click
        // listener.
        if (audioBar.playPauseButton != null) {
            audioBar.playPauseButton.setOnClickListener(onClickListener);
        }
        if (hideTransLayout != null) {
            hideTransLayout.setOnClickListener(onClickListener);
        }
        if (audioBar.transcriptionButton != null) {
            audioBar.transcriptionButton.setOnClickListener(onClickListener);
        }
        // Unlike the three checked views, these are dereferenced directly, so the layout must
        // provide each of them.
        missedCallIcon.setOnClickListener(onClickListener);
        callIcon.setOnClickListener(onClickListener);
        nameView.setOnClickListener(onClickListener);
        timeView.setOnClickListener(onClickListener);
        avatarView.setOnClickListener(onClickListener);
        undoButton.setOnClickListener(onClickListener);
        deleteButton.setOnClickListener(onClickListener);
        itemView.setOnClickListener(onClickListener);
        // countView must be found before its listeners are set below.
        countView = (TextView) itemView.findViewById(R.id.no_of_chat_voicemail);
        countView.setOnClickListener(onClickListener);
        // Long presses go to this holder from the same children as taps, except hideTransLayout,
        // transcriptionButton and the two strip buttons.
        missedCallIcon.setOnLongClickListener(this);
        audioBar.setOnLongClickListener(this);
        // playPauseButton is used here without a check, so this layout is expected to provide it.
        audioBar.playPauseButton.setOnLongClickListener(this);
        callIcon.setOnLongClickListener(this);
        nameView.setOnLongClickListener(this);
        timeView.setOnLongClickListener(this);
        avatarView.setOnLongClickListener(this);
        countView.setOnLongClickListener(this);
        itemView.setOnLongClickListener(this);

    }

    @Override
    public boolean onLongClick(View view) {
        ConversationBean conversationBean = null;

        if (getAdapterPosition() >= 0) {
            // A visible strip means the row is expanded, so the long press collapses it instead.
            if (blockLeaverLayout.getVisibility() != View.VISIBLE) {
                // Works with ConversationAdapter or ChatListAdapter. The last message's id
                // becomes the selection.
                if (this.adapter instanceof ConversationAdapter) {
                    conversationBean = ((ConversationAdapter) this.adapter).getConversation(getAdapterPosition());
                } else if (this.adapter instanceof ChatListAdapter) {
                    conversationBean = ((ChatListAdapter) this.adapter).getConversation(getAdapterPosition());
                }
                // If the adapter is neither type, conversationBean stays null and this call
                // throws; nothing here catches it.
                MessageBean msgBean = conversationBean.getLastMsgBean();
                // The id is a Long so the same setters can later take null to clear the selection.
                Long messageId = msgBean.messageId;
                if (this.adapter instanceof ConversationAdapter) {
                    Context context = ((ConversationAdapter) this.adapter).context;
                    // ConversationAdapter rows always offer withdraw and delete, with no check on
                    // receiver type.
                    undoButton.setText(context.getResources().getText(R.string.with_draw));
                    deleteButton.setText(context.getResources().getText(R.string.group_button_delete));
                    ((ConversationAdapter) this.adapter).setSelectedConversationId(messageId);
                    ((ConversationAdapter) this.adapter).setHighlightPosition(getAdapterPosition());
                    ((ConversationAdapter) this.adapter).notifyDataSetChanged();
                } else if (this.adapter instanceof ChatListAdapter) {
                    Context context = ((ChatListAdapter) this.adapter).context;

                    // ChatListAdapter rows offer close, plus Leave for groups ("g") or Block
                    // otherwise.
                    if ("g".equals(msgBean.receiverType)) {
                        undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                        deleteButton.setText(context.getResources().getText(R.string.leave));
                    } else {
                        undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                        deleteButton.setText(context.getResources().getText(R.string.chats_block));
                    }
                    ((ChatListAdapter) this.adapter).setHighlightedId(messageId);
                    ((ChatListAdapter) this.adapter).setExpandedPosition(getAdapterPosition());
                    ((ChatListAdapter) this.adapter).notifyDataSetChanged();
                }
            } else {
                // Collapsing clears the selection first, then hides the strip; the list is not
                // refreshed, so only this row changes at once.
                if (this.adapter instanceof ConversationAdapter) {
                    ((ConversationAdapter) this.adapter).setSelectedConversationId((Long) null);
                } else if (this.adapter instanceof ChatListAdapter) {
                    ((ChatListAdapter) this.adapter).setHighlightedId((Long) null);
                }
                blockLeaverLayout.setVisibility(View.GONE);
            }

        }
        // Returning true consumes the long press so no click follows.
        return true;
    }


    @Override
    public void clearViews() {
        // Defers entirely to the base reset; none of this holder's own views are cleared here.
        super.clearViews();
    }

}
