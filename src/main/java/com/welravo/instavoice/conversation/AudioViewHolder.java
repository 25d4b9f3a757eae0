/*
 * Binds the views of one audio conversation row and routes its taps and long presses. Every tap
 * target, including the root view and, when present, the voice bar's play/pause and transcription
 * buttons, goes to the clickListener supplied by the adapter. Long presses come back to
 * onLongClick. It toggles the row's action bar and, on opening, records the highlighted id and
 * expanded position on the adapter.
 */
package com.welravo.instavoice.conversation;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.instavoice.adapter.ChatListAdapter;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.views.VoiceBarComponent;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holder for audio rows; parentAdapter must be a ChatListAdapter, because the long press
 * casts to it.
 */
public class AudioViewHolder extends BaseViewHolder implements View.OnLongClickListener {
    public LinearLayout countLayout;
    public ImageView deliverIcon;
    public ImageView audioIcon;
    public VoiceBarComponent voiceBar;
    public View rootView;
    /**
     * Used to read the conversation at this holder's position and the adapter's context.
     */
    private RecyclerView.Adapter parentAdapter;

    /**
     * The layout must contain every id looked up here. Only the two voice bar buttons are
     * null-checked before their listeners are set.
     */
    public AudioViewHolder(View view, RecyclerView.Adapter adapter, View.OnClickListener clickListener) {
        super(view);
        this.rootView = view;
        this.parentAdapter = adapter;
        this.nameView = (TextView) view.findViewById(R.id.chat_audio_userName);
        this.timeView = (TextView) view.findViewById(R.id.messgTime);
        this.avatarView = (CircleImageView) view.findViewById(R.id.contact_image);
        this.countView = (TextView) view.findViewById(R.id.no_of_chat_audio);
        this.countLayout = (LinearLayout)view.findViewById(R.id.no_of_chat_audioLL);
        this.deliverIcon = (ImageView) view.findViewById(R.id.iv_audio_deliver);
        this.audioIcon = (ImageView) view.findViewById(R.id.audio_iconIV);
        this.voiceBar = (VoiceBarComponent) view.findViewById(R.id.audiobar);
        this.undoButton = (Button) view.findViewById(R.id.withdrawCloseBT);
        this.deleteButton = (Button) view.findViewById(R.id.deleteLeaveBlockBT);
        this.blockLeaverLayout = (RelativeLayout) view.findViewById(R.id.blockLeaverRL);
        this.separatorView = view.findViewById(R.id.view_separater);
        // Several views get both a click and a long-click listener. Since onLongClick returns
        // true, a long press on them does not also produce a click.
        undoButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        countLayout.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
        timeView.setOnClickListener(clickListener);
        if (voiceBar.playPauseButton != null) {
            voiceBar.playPauseButton.setOnClickListener(clickListener);
        }
        if (voiceBar.transcriptionButton != null)
            voiceBar.transcriptionButton.setOnClickListener(clickListener);
        avatarView.setOnClickListener(clickListener);
        countView.setOnClickListener(clickListener);
        audioIcon.setOnClickListener(clickListener);
        rootView.setOnClickListener(clickListener);
        countLayout.setOnLongClickListener(this);
        nameView.setOnLongClickListener(this);
        timeView.setOnLongClickListener(this);
        avatarView.setOnLongClickListener(this);
        countView.setOnLongClickListener(this);
        audioIcon.setOnLongClickListener(this);
        rootView.setOnLongClickListener(this);
    }

    @Override
    public boolean onLongClick(View v) {
        // Ignored unless getAdapterPosition() is 0 or more.
        if (getAdapterPosition() >= 0) {
            // A closed bar gets its button labels, then the row's last message id and position are
            // recorded on the adapter and the whole list is rebound with notifyDataSetChanged.
            if (blockLeaverLayout.getVisibility() != View.VISIBLE) {
                MessageBean msg = ((ChatListAdapter) parentAdapter).getConversation(getAdapterPosition()).getLastMsgBean();
                Long messageId = msg.messageId;
                Context context = ((ChatListAdapter) parentAdapter).context;
                if ("g".equals(msg.receiverType)) {
                    // Undo reads closeDrawer in both cases; only the delete label differs, leave
                    // for groups ("g") and block otherwise.
                    this.undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                    this.deleteButton.setText(context.getResources().getText(R.string.leave));
                } else {
                    this.undoButton.setText(context.getResources().getText(R.string.closeDrawer));
                    this.deleteButton.setText(context.getResources().getText(R.string.chats_block));
                }
                ((ChatListAdapter) parentAdapter).setHighlightedId(messageId);
                ((ChatListAdapter) parentAdapter).setExpandedPosition(getAdapterPosition());
                ((ChatListAdapter) parentAdapter).notifyDataSetChanged();
            } else {
                // Closing hides the bar directly and clears the highlighted id without notifying
                // the adapter, so no other row is rebound.
                blockLeaverLayout.setVisibility(View.GONE);
                ((ChatListAdapter) parentAdapter).setHighlightedId((Long) null);
            }
        }
        // Returned even when the position is -1, so the long press is consumed either way.
        return true;
    }
}
