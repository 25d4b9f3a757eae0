/*
 * Binds conversation rows of the voice mail list in a RecyclerView, each row a VoiceMailViewHolder
 * inflated from one layout. bindConversation reads the ConversationBean at a position, its profile
 * and its last message. It sets the avatar, name, relative time, unread styling, delivery icon and
 * buttons, blocking panel and audio bar state. It casts the context to HomeActivity to ask whether
 * audio is playing, and it uses the handler of the VoiceMailFragment given to setActionListener.
 * Every clickable view is tagged with its position for the click listener passed to each holder.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.chat.VoiceMailFragment;
import com.welravo.instavoice.conversation.VoiceMailViewHolder;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.DateTimeUtils;
import com.welravo.instavoice.utility.MemoryUtils;
import com.welravo.instavoice.views.VoiceBarComponent;

import java.io.File;
import java.util.ArrayList;

/**
 * Class that shows the data in the voice mail list, it takes care of showing
 * the blocking panel, icon for delivered and rendering the last message in the
 * list
 */
public class ConversationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference; every element is cast to ConversationBean when bound or fetched.
     */
    private ArrayList<BaseBean> items                = null;
    public Context              context              = null;
    /**
     * Matched against each row's last message id; while null, the blocking panel is hidden on
     * every row.
     */
    private Long                selectedConversationId;
    private FileLogger          logger;
    
    /**
     * Reused across binds; its value matters only during the current bindConversation call.
     */
    private Bitmap              cachedBitmap;
    private int                 highlightPosition    = -1;
    /**
     * Its handler is passed to the audio bar while audio plays, so it must be set before rows are
     * bound in that state.
     */
    VoiceMailFragment actionListener;
    private View.OnClickListener onClickListener;

    public int                  selectedPosition;
    private Drawable            cachedDrawable;



    public ConversationAdapter(Context context, ArrayList<BaseBean> items, View.OnClickListener onClickListener) {
        this.items = items;
        this.context = context;
        this.onClickListener = onClickListener;
        logger = new FileLogger();
        logger.setTag("VoiceMailAdapter");
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public VoiceMailViewHolder createVoiceMailViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_voicemailmsg, parent, false);
        // Also remembered in lastViewHolder.
        lastViewHolder = new VoiceMailViewHolder(view, this, onClickListener);
        return lastViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindConversation((VoiceMailViewHolder) holder, position);
    }

    public void bindConversation(VoiceMailViewHolder holder, final int position) {
        // Every item must be a ConversationBean or this cast throws.
        final ConversationBean row = (ConversationBean) items.get(position);
        ProfileBean profile = row.profileBean;
        MessageBean baseBean = row.getLastMsgBean();
        holder.avatarView.setVisibility(View.VISIBLE);
        // Avatar order: memory cache, then a scaled decode of the local file, then the default
        // single-user icon when there is no path, no file or no decoded image.
        if (!TextUtils.isEmpty(profile.picLocalPath)) {
            String picName = profile.picLocalPath;
            String picUrl = AppUtils.getStorageFolder(picName) + File.separator + picName;
            File f = new File(picUrl);
            if (f != null && f.exists()) {
                try 
                {
                    // An OutOfMemoryError is treated as a cache miss, and the file is decoded
                    // instead.
                    cachedBitmap = MemoryUtils.getFromMemoryCache(profile.picLocalPath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    cachedBitmap = null;
                }
                if (cachedBitmap != null) {
                    holder.avatarView.setImageBitmap(cachedBitmap);
                } else {
                    // Decoded at 100 by 100 pixels; a null result falls back to the default icon.
                    cachedDrawable = MemoryUtils.loadScaledDrawable(picUrl, 100, 100);
                    if (cachedDrawable != null)
                    {
                        holder.avatarView.setImageDrawable(cachedDrawable);
                    }
                    else
                    {
                        holder.avatarView.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.single_user, context));
                    }
                }
            } else {
                holder.avatarView.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.single_user, context));
            }
        } else {
            holder.avatarView.setImageDrawable(MemoryUtils.getIconDrawable(R.drawable.single_user, context));
        }

        // Phone-number names prefer the preformatted number. Otherwise, and for every other name,
        // the display name is passed through normalizePhoneNumber.
        if (profile != null && !TextUtils.isEmpty(profile.dispName) && AppUtils.isValidPhoneNumber(profile.dispName)) {
            if (profile.displayFormattedNumber != null) {
                holder.nameView.setText(profile.displayFormattedNumber);
            } else
                holder.nameView.setText(AppUtils.normalizePhoneNumber(profile.dispName));
        } else {
            holder.nameView.setText(AppUtils.normalizePhoneNumber(profile.dispName));
        }
        
        holder.timeView.setText(DateTimeUtils.getRelativeDateString(context, baseBean.messageDate));
        // A message counts as unread when its read count is zero and its flow is "r" in any letter
        // case; only then are the time and duration bold.
        if (baseBean.messageReadCount == 0 && ("r".equalsIgnoreCase(baseBean.messageFlow))) {
            holder.timeView.setTypeface(null, Typeface.BOLD);
            holder.timeView.setTextColor(ContextCompat.getColor(context,R.color.black));
            holder.durationText.setTypeface(null, Typeface.BOLD);
            holder.durationText.setTextColor(ContextCompat.getColor(context,R.color.dur_txt_color_whitish));
        } else {
            holder.timeView.setTypeface(null, Typeface.NORMAL);
            holder.timeView.setTextColor(ContextCompat.getColor(context,R.color.list_text_color));
            holder.durationText.setTypeface(null, Typeface.NORMAL);
            holder.durationText.setTextColor(ContextCompat.getColor(context,R.color.dur_txt_color_whitish));
        }

        

        // Received rows hide the delivery icon and undo button; sent rows show all three controls.
        if ("r".equalsIgnoreCase(baseBean.messageFlow)) {
            holder.deliverIcon.setVisibility(View.GONE);
            holder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_in_icon);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.undoButton.setVisibility(View.INVISIBLE);
            holder.separatorView.setVisibility(View.INVISIBLE);
        } else {
            holder.deliverIcon.setVisibility(View.VISIBLE);
            // Sent-message icon: state 0 with read count 0 gives a gray single tick, state 0 with
            // a nonzero read count gives a green double tick, and any other state shows a timer.
            if (baseBean.messageState == 0) {
                if (baseBean.messageReadCount == 0) {
                    setIconDrawable(holder.deliverIcon, R.drawable.ic_single_tick_gray);
                } else {
                    setIconDrawable(holder.deliverIcon, R.drawable.ic_double_tick_green);
                }
            } else {
                setIconDrawable(holder.deliverIcon, R.drawable.ic_timer);
            }

            holder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_out_icon);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.undoButton.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.VISIBLE);
        }

        // Both button icons are reset on every bind, whatever the message flow.
        holder.undoButton.setCompoundDrawablesWithIntrinsicBounds(MemoryUtils.getIconDrawable(R.drawable.home_undo_icon,context),
                null, null, null);
        holder.deleteButton.setCompoundDrawablesWithIntrinsicBounds(MemoryUtils.getIconDrawable(R.drawable.home_delete_icon,context),
                null, null, null);

        // here show blocking panel based on different conditions
        if (selectedConversationId != null && selectedConversationId.equals(baseBean.messageId)) {
            holder.blockLeaverLayout.setVisibility(View.VISIBLE);
            
        } else {
            holder.blockLeaverLayout.setVisibility(View.GONE);
        }

        
        // The context must be a HomeActivity or this cast throws.
        HomeActivity homeActivity = ((HomeActivity) context);


        // While audio plays, rows whose message is not playing are reset. The playing row copies
        // its play duration from the playing message so progress survives a rebind. With nothing
        // playing, only the total duration is set.
        if (homeActivity.getAudioController().isPlaying()) {
            if (VoiceBarComponent.isPlayingMessage(baseBean.messageId) == false) {
                holder.audioBar.resetForMessage(actionListener.handler, baseBean);
            } else {
                baseBean.voicePlayDuration = VoiceBarComponent.playingMessage.voicePlayDuration;
                holder.audioBar.setMessage(baseBean, actionListener.handler);
            }
        } else {
            holder.audioBar.setTotalPlayDuration(baseBean.duration);
        }
        // Mode 4 is used for unread messages (read count 0) and mode 3 otherwise.
        int mode = (baseBean.messageReadCount == 0) ? 4 : 3;
        holder.audioBar.bindView(mode, baseBean);

        // Each clickable child carries the row position so the shared click listener can find the
        // conversation; tags are rewritten on every bind.
        holder.avatarView.setTag(position);
        holder.timeView.setTag(position);
        holder.audioBar.setTag(position);
        holder.audioBar.playPauseButton.setTag(position);
        holder.audioBar.transcriptionButton.setTag(position);
        holder.hideTransLayout.setTag(position);
        holder.callIcon.setImageResource(R.drawable.ic_call_grey);
        holder.callIcon.setTag(position);
        
        holder.itemView.setTag(position);
        holder.nameView.setTag(position);
        holder.countView.setTag(position);
        holder.missedCallIcon.setTag(position);
        holder.undoButton.setTag(position);
        holder.deleteButton.setTag(position);
        holder.blockLeaverLayout.setTag(position);
        holder.rowView.setTag(position);
    }

    public void setActionListener(VoiceMailFragment actionListener) {
        this.actionListener = actionListener;
    }

    



    private void setIconDrawable(ImageView view, int resId) {
        Drawable drawable = MemoryUtils.getIconDrawable(resId, context);
        view.setImageDrawable(drawable);
    }
    
    
    /**
     * Only stores the id; rows change after the list is rebound.
     */
    public void setSelectedConversationId(Long selectedConversationId) 
    {
        this.selectedConversationId = selectedConversationId;
    }
    
    /**
     * Swaps the list reference without notifying the RecyclerView.
     */
    public void setItems(ArrayList<BaseBean> items) {
        this.items = items; 
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVoiceMailViewHolder(parent, viewType);
    }
    
    /**
     * Throws if the item at this position is not a ConversationBean.
     */
    public ConversationBean getConversation(int position)
    {
        return (ConversationBean) items.get(position);
    }
    private VoiceMailViewHolder lastViewHolder;
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setHighlightPosition(int highlightPosition) {
        this.highlightPosition = highlightPosition;
    }
    
}
