/*
 * Turns a list of conversations into RecyclerView rows for missed-call, ring and VoIP call
 * entries. getItemViewType classifies each row's last message with getMessageKind.
 * onCreateViewHolder passes that kind to createHolder, which inflates a matching holder, and
 * onBindViewHolder fills it through bindConversation. The row whose last message id equals
 * selectedId shows its action bar (blockLeaverLayout). Callers change selectedId and the list
 * through setters, which do not refresh the view, so a notify call must follow. Avatars are tried
 * from a memory cache, then a scaled file load, then a generic single-user icon.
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
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.chat.MissedCallFragment;
import com.welravo.instavoice.conversation.BaseViewHolder;
import com.welravo.instavoice.conversation.MissedCallViewHolder;
import com.welravo.instavoice.conversation.VoipCallViewHolder;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.receiver.ProfileListener;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.DateTimeUtils;

import java.io.File;
import java.util.ArrayList;

public class MissedCallListAdapter extends RecyclerView.Adapter {
    /**
     * Used for every string, color and icon lookup while binding.
     */
    public Context context = null;
    private FileLogger logger = null;
    /**
     * Every element must be a ConversationBean, because getItemViewType, bindConversation and
     * getConversation cast it without a check. setItems stores the given list itself, so later
     * changes to that list show up here.
     */
    private ArrayList<BaseBean> items = null;
    /**
     * Message id of the row whose action bar is open; null means no row has it open. It is
     * compared with each row's last message id while binding.
     */
    private Long selectedId = null;
    // Values above 0 show the "To"/"From" label row
    private int viewMode = 0;
    private ProfileListener callbackListener = null;
    /**
     * Scratch fields that each bindConversation call overwrites; they hold whichever avatar was
     * loaded last, not the avatar of any particular row.
     */
    private Bitmap avatarBitmap;
    private Drawable avatarDrawable;

    /**
     * Source of header ids for getHeaderId; it must be set with setHeaderProvider before
     * getHeaderId is called.
     */
    private MissedCallFragment headerProvider;

    // 1 = missed call, 2 = ring, 3 = VoIP call, -1 otherwise
    public static int getMessageKind(MessageBean message) {
        int default_value = -1;
        // "mc" is matched case-sensitively while "voip" ignores case, so "MC" gives -1 but "VOIP"
        // gives 3. The same kind serves as the view type and as the bind switch, so a row's holder
        // class and its bind branch always agree.
        if ("mc".equals(message.messageType)) {
            if ("ring".equals(message.getMessageSubType())) {
                default_value = 2;
            } else {
                default_value = 1;
            }
        } else if ("voip".equalsIgnoreCase(message.messageType)) {
            default_value = 3;
        }
        return default_value;
    }

    public MissedCallListAdapter(Context context, ProfileListener callback, ArrayList<BaseBean> items) {
        this.items = items;
        this.context = context;
        this.callbackListener = callback;
        this.logger = new FileLogger();
        this.logger.setTag("MissedCallAdapter");
        // Computed once here and never updated, so a change in the count only takes effect in a
        // new adapter.
        this.viewMode = AppUtils.countNonPrimaryContacts();
    }


    /**
     * Icons go through BitmapCache.getIconDrawable instead of being loaded from the resource
     * directly.
     */
    private void setIconResource(ImageView imageView, int resid) {
        imageView.setImageDrawable(BitmapCache.getIconDrawable(resid, this.context));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Kinds 1 and 2 share the missed-call layout and holder class and differ only in how
     * bindConversation fills them; kind 3 gets the VoIP layout. Rows are inflated with
     * attachToRoot false because RecyclerView attaches them itself.
     */
    public BaseViewHolder createHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder = null;

        switch (viewType) {
            case 1:
                View missedCallMsgHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_misscallmsg, parent, false);
                holder = (MissedCallViewHolder) new MissedCallViewHolder(missedCallMsgHolder, this);
                break;
            case 2:
                View ringCallMsgHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_misscallmsg, parent, false);
                holder = (MissedCallViewHolder) new MissedCallViewHolder(ringCallMsgHolder, this);
                break;
            case 3:
                View voipCallMsgHolder = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_voip_callmsg_holder, parent, false);
                holder = (VoipCallViewHolder) new VoipCallViewHolder(voipCallMsgHolder, this);
                break;

        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewholder, int position) {
        BaseViewHolder holder = (BaseViewHolder) viewholder;
        // Every row goes through bindConversation, whatever its view type.
        bindConversation(holder, position);
    }

    /**
     * Fills the "To:" or "From:" label row. For flow "r" it shows callToNum and uses the primary
     * color only when missedCallText is true and the read count is 0. Any other flow shows
     * fromPhoneNumberNew in the 54% black. Example: an unread received missed call is highlighted,
     * while an unread received ring (missedCallText false) stays grey.
     */
    public void bindSenderLabels(final TextView sender, final TextView senderName, final boolean missedCallText, MessageBean item) {
        if ("r".equalsIgnoreCase(item.messageFlow)) {
            sender.setText(context.getResources().getString(R.string.to_with_colon));
            senderName.setText(item.callToNum);
            if (missedCallText && item.messageReadCount == 0) {
                sender.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                senderName.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
            } else {
                sender.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                senderName.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
            }
        } else {
            sender.setText(context.getResources().getString(R.string.from_with_colon));
            senderName.setText(item.fromPhoneNumberNew);
            sender.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
            senderName.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
        }
    }

    public void bindConversation(BaseViewHolder misscallholder, int index) {
        ConversationBean conversationBean = (ConversationBean) items.get(index);
        ProfileBean userBean = conversationBean.profileBean;
        MessageBean lastMessage = conversationBean.getLastMsgBean();
        // Set visible on every bind because holders are recycled between rows.
        misscallholder.avatarView.setVisibility(View.VISIBLE);

        String avatarPath;
        // picLocalPath holds a file name; the full path is the folder AppUtils picks for that name
        // joined with it, for example folder F and name a.jpg give F/a.jpg.
        if (!TextUtils.isEmpty(userBean.picLocalPath)) {
            avatarPath = userBean.picLocalPath;
            String folder = AppUtils.getStorageFolder(avatarPath);
            avatarPath = folder + File.separator + avatarPath;

            File f = null;
            f = new File(avatarPath);
            if (f != null && f.exists()) {
                try {
                    // The memory cache is keyed by the bare file name, not the full path. An
                    // OutOfMemoryError is caught here and handled like a cache miss.
                    avatarBitmap = BitmapCache.getFromMemoryCache(userBean.picLocalPath);
                } catch (OutOfMemoryError outOfMemoryError) {
                    outOfMemoryError.printStackTrace();
                    avatarBitmap = null;
                }
                if (avatarBitmap != null) {
                    misscallholder.avatarView.setImageBitmap(avatarBitmap);
                } else {
                    // On a miss the file is decoded scaled to 100 by 100; a null result falls back
                    // to the single-user icon.
                    avatarDrawable = BitmapCache.loadScaledDrawable(avatarPath, 100, 100);
                    if (avatarDrawable != null)
                        misscallholder.avatarView.setImageDrawable(avatarDrawable);
                    else
                        misscallholder.avatarView.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.single_user, context));
                }
            } else {
                misscallholder.avatarView.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.single_user, context));
            }

        } else {
            misscallholder.avatarView.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.single_user, context));
        }

        // A display name that is a valid phone number is shown in its formatted form when one
        // exists; in every other case the name goes through normalizePhoneNumber.
        if (userBean != null && !TextUtils.isEmpty(userBean.dispName) && AppUtils.isValidPhoneNumber(userBean.dispName)
                && userBean.displayFormattedNumber != null) {
            misscallholder.nameView.setText(userBean.displayFormattedNumber);
        } else {
            misscallholder.nameView.setText(AppUtils.normalizePhoneNumber(userBean.dispName));
        }

        misscallholder.timeView.setText(DateTimeUtils.getRelativeDateString(this.context, lastMessage.messageDate));
        // Stays true unless the last message is a ring; bindSenderLabels uses it to decide whether
        // an unread received row gets the primary color.
        boolean missedCallText = true;
        switch (getMessageKind(lastMessage)) {
            case 1:
            case 2:
                MissedCallViewHolder missedCallViewHolder = (MissedCallViewHolder) misscallholder;
                // Unread received calls (read count 0, flow "r") get bold black time and title,
                // and all others normal weight in the list color. Branches below may still change
                // the title color.
                if (lastMessage.messageReadCount == 0 && "r".equalsIgnoreCase(lastMessage.messageFlow)) {
                    missedCallViewHolder.timeView.setTypeface(null, Typeface.BOLD);
                    missedCallViewHolder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                    missedCallViewHolder.title.setTypeface(null, Typeface.BOLD);
                    missedCallViewHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.black));
                } else {
                    missedCallViewHolder.timeView.setTypeface(null, Typeface.NORMAL);
                    missedCallViewHolder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.list_text_color));
                    missedCallViewHolder.title.setTypeface(null, Typeface.NORMAL);
                    missedCallViewHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.list_text_color));
                }

                if ("s".equalsIgnoreCase(lastMessage.messageFlow)) {
                    missedCallViewHolder.deliverIcon.setVisibility(View.VISIBLE);
                    // Any state other than 0, 7 or 8 shows the timer icon. For those three states
                    // a read count of 0 shows a single grey tick and any other count a double
                    // green tick.
                    if (lastMessage.messageState != 0 && lastMessage.messageState != 7 && lastMessage.messageState != 8) {
                        setIconResource(missedCallViewHolder.deliverIcon, R.drawable.ic_timer);
                    } else if (lastMessage.messageReadCount == 0) {
                        setIconResource(missedCallViewHolder.deliverIcon, R.drawable.ic_single_tick_gray);
                    } else {
                        setIconResource(missedCallViewHolder.deliverIcon, R.drawable.ic_double_tick_green);
                    }
                    // A sent ring uses its message content as the title and hides undo and
                    // separator. A sent missed call gets the fixed missed-call text in grey and
                    // keeps undo and separator visible.
                    if (!TextUtils.isEmpty(lastMessage.messageSubType) && lastMessage.messageSubType.equals("ring")) {
                        missedCallViewHolder.missedCallIcon.setImageResource(R.drawable.ring_sender_icon_home);
                        missedCallViewHolder.title.setText(lastMessage.messageContent);
                        missedCallViewHolder.deleteButton.setVisibility(View.VISIBLE);
                        missedCallViewHolder.undoButton.setVisibility(View.INVISIBLE);
                        missedCallViewHolder.separatorView.setVisibility(View.INVISIBLE);
                        missedCallText = false;
                    } else {
                        missedCallViewHolder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_out_icon);
                        missedCallViewHolder.title.setText(context.getResources().getString(R.string.missed_call_text));
                        missedCallViewHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.black_with_fifty_four_opacity));
                        missedCallViewHolder.deleteButton.setVisibility(View.VISIBLE);
                        missedCallViewHolder.separatorView.setVisibility(View.VISIBLE);
                        missedCallViewHolder.undoButton.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Received rows never show the delivery icon, the undo button or the
                    // separator, whatever the subtype.
                    missedCallViewHolder.deliverIcon.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(lastMessage.messageSubType) && lastMessage.messageSubType.equals("ring")) {
                        missedCallViewHolder.missedCallIcon.setImageResource(R.drawable.ring_receiver_icon_home);
                        // 1 serves both as the plural quantity and as the format argument.
                        missedCallViewHolder.title.setText(context.getResources().getQuantityString(R.plurals.ring_call_success, 1, 1));
                        missedCallText = false;
                    } else {
                        missedCallViewHolder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_in_icon);
                        missedCallViewHolder.title.setText(context.getResources().getString(R.string.missed_call_text));
                        // An unread received missed call gets a primary-colored title, replacing
                        // the black set above.
                        if (lastMessage.messageReadCount == 0) {
                            missedCallViewHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.PrimaryColor));
                        } else {
                            missedCallViewHolder.title.setTextColor(ContextCompat.getColor(this.context, R.color.black_with_fifty_four_opacity));
                        }
                    }

                    missedCallViewHolder.deleteButton.setVisibility(View.VISIBLE);
                    missedCallViewHolder.undoButton.setVisibility(View.INVISIBLE);
                    missedCallViewHolder.separatorView.setVisibility(View.INVISIBLE);
                }
                // The label row appears only when the non-primary contact count from construction
                // is above 0.
                if (this.viewMode > 0) {
                    missedCallViewHolder.messageLayout.setVisibility(View.VISIBLE);
                    bindSenderLabels(missedCallViewHolder.toText, missedCallViewHolder.toPhoneNumber, missedCallText, lastMessage);
                } else {
                    missedCallViewHolder.messageLayout.setVisibility(View.GONE);
                }

                // Both button icons are set again on each bind, so a recycled holder always
                // carries them.
                missedCallViewHolder.undoButton.setCompoundDrawablesWithIntrinsicBounds(BitmapCache.getIconDrawable(R.drawable.home_undo_icon, this.context), null, null, null);
                missedCallViewHolder.deleteButton.setCompoundDrawablesWithIntrinsicBounds(BitmapCache.getIconDrawable(R.drawable.home_delete_icon, this.context), null, null, null);
                // Only the row whose last message id equals selectedId opens its bar. equals is
                // used because both values are Long objects and == would compare references.
                if (this.selectedId == null || !this.selectedId.equals(lastMessage.messageId)) {
                    missedCallViewHolder.blockLeaverLayout.setVisibility(View.GONE);
                } else {
                    missedCallViewHolder.blockLeaverLayout.setVisibility(View.VISIBLE);
                }
                break;
            case 3:
                // VoIP rows get no read-state styling. Time and title are always normal weight,
                // undo and separator are gone, and the label row shows only callToNum.
                VoipCallViewHolder voipViewHolder = (VoipCallViewHolder) misscallholder;
                voipViewHolder.timeView.setTypeface(null, Typeface.NORMAL);
                voipViewHolder.timeView.setTextColor(ContextCompat.getColor(this.context, R.color.list_text_color));
                voipViewHolder.missedCallTitle.setTypeface(null, Typeface.NORMAL);
                voipViewHolder.missedCallTitle.setTextColor(ContextCompat.getColor(this.context, R.color.list_text_color));

                voipViewHolder.deleteButton.setVisibility(View.VISIBLE);
                voipViewHolder.separatorView.setVisibility(View.GONE);
                voipViewHolder.undoButton.setVisibility(View.GONE);
                if (this.viewMode > 0) {
                    voipViewHolder.toMsgLayout.setVisibility(View.VISIBLE);
                    voipViewHolder.phoneNumberText.setText(lastMessage.callToNum);
                } else {
                    voipViewHolder.toMsgLayout.setVisibility(View.GONE);
                }

                voipViewHolder.undoButton.setCompoundDrawablesWithIntrinsicBounds(BitmapCache.getIconDrawable(R.drawable.home_undo_icon, this.context), null, null, null);
                voipViewHolder.deleteButton.setCompoundDrawablesWithIntrinsicBounds(BitmapCache.getIconDrawable(R.drawable.home_delete_icon, this.context), null, null, null);
                if (this.selectedId == null || !this.selectedId.equals(lastMessage.messageId)) {
                    voipViewHolder.blockLeaverLayout.setVisibility(View.GONE);
                } else {
                    voipViewHolder.blockLeaverLayout.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * Forwards to the listener's onProfileLoaded and does nothing when no listener was given.
     */
    public void notifyProfileClicked(ProfileBean userBean) {
        if (this.callbackListener != null) {
            this.callbackListener.onProfileLoaded(userBean);
        }
    }
    public void setHeaderProvider(final MissedCallFragment fragment) {
        this.headerProvider = fragment;
    }

    /**
     * Does not refresh the list; the action bar moves only after a notify call.
     */
    public void setSelectedId(Long id) {
        this.selectedId = id;
    }

    /**
     * Does not refresh the list, and getItemCount reads the new list's size straight away.
     */
    public void setItems(ArrayList<BaseBean> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the last message's kind, so createHolder receives 1, 2, 3 or -1.
        ConversationBean conversationBean = (ConversationBean) items.get(position);
        MessageBean lastMessage = conversationBean.getLastMsgBean();
        return getMessageKind(lastMessage);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Header ids come from the fragment's resolvePosition for the same position.
     */
    public int getHeaderId(int position) {
        return headerProvider.resolvePosition(position);
    }

    public ConversationBean getConversation(int index) {
        return (ConversationBean) items.get(index);
    }

    /**
     * -1 until setSelectedPosition stores a position.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }
}
