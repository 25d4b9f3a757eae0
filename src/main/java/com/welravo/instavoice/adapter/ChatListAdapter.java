/*
 * Binds a RecyclerView of conversations, one row per ConversationBean, each drawn from that
 * conversation's last MessageBean. getItemViewType runs getMessageType to pick one of six row
 * kinds, onCreateViewHolder inflates the matching layout and holder through createHolderForType,
 * and onBindViewHolder hands the row to bindConversation. bindConversation fills the shared name,
 * time, unread badge and swipe actions, then the kind-specific views, then the avatar. The
 * controller set through setController supplies the voice playback handler and row actions, and
 * audio and voicemail rows cast the context to HomeActivity to read its audio controller. The
 * setters for the list and the highlighted id only store values and do not refresh the view
 * themselves.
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

import com.welravo.instavoice.HomeActivity;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ConversationBean;
import com.welravo.instavoice.beans.GroupInfoBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.GroupEventTextFormatter;
import com.welravo.instavoice.conversation.AudioViewHolder;
import com.welravo.instavoice.conversation.BaseViewHolder;
import com.welravo.instavoice.conversation.ConversationViewHolder;
import com.welravo.instavoice.conversation.MissedCallViewHolder;
import com.welravo.instavoice.conversation.VoipCallViewHolder;
import com.welravo.instavoice.conversation.TextViewHolder;
import com.welravo.instavoice.conversation.VoiceMailViewHolder;
import com.welravo.instavoice.views.VoiceBarComponent;

import java.io.File;
import java.util.ArrayList;

/**
 * Adapter for the conversation (chat) list. Displays the latest message summary per conversation
 * across all message types (text, image, audio, missed call, voicemail, VoIP call).
 */


public class ChatListAdapter extends RecyclerView.Adapter{

    /**
     * Used for resources, colours and icon lookups on every bind. Audio and voicemail rows cast it
     * to HomeActivity, so those rows need that activity as the context.
     */
    public Context context = null;

    /**
     * Written only by setSelectedPosition. Nothing shown in this class reads it.
     */
    public int selectedPosition = -1;

    /**
     * Every element must be a ConversationBean, because getItemViewType, bindConversation and
     * getConversation all cast items.get(position) to it. The field must be non-null before
     * getItemCount runs.
     */
    ArrayList<BaseBean> items = null;

    /**
     * Handed only to the audio and voicemail holders in createHolderForType. The position tags set
     * during binding let the listener find the row.
     */
    View.OnClickListener clickListener = null;

    /**
     * Scratch slot for the avatar drawable. It is overwritten on each bind that misses the memory
     * cache, so it holds no state between rows.
     */
    private Drawable cachedDrawable;
    /**
     * Scratch slot for the avatar bitmap taken from the memory cache. It is reset on each bind
     * that finds a picture file, and set to null when the lookup throws OutOfMemoryError.
     */
    private Bitmap cachedBitmap;

    /** Message id whose row shows the close/block/leave actions. */
    private Long highlightedId = null;

    /** Position of the expanded conversation row. */
    private int expandedPosition = -1;

    /**
     * When greater than 0, the "to"/"from" number line is shown on call rows.
     */
    private int showExtras = 0;

    /**
     * Shared emoticon singleton used only for text rows, which write the message text into the
     * view through setEmoticonText.
     */
    private com.welravo.instavoice.utility.EmoticonManager textFormatter;

    /**
     * Constructs a new adapter for the chat list.
     *
     * @param context    the activity context used for resource access
     * @param items      the initial list of conversation beans to display
     * @param clickListener the shared click listener forwarded to the audio and voicemail
     *                      view holders
     */
    public ChatListAdapter(Context context, ArrayList<BaseBean> items,View.OnClickListener clickListener) {
        // Each field is set once here, and showExtras is counted only at construction. A change to
        // the contact count later does not change whether call rows show the to/from line until a
        // new adapter is built.
        super();
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        textFormatter = com.welravo.instavoice.utility.EmoticonManager.getInstance();
        // The count of non-primary contacts gates the to/from line on missed-call and VoIP rows.
        // Zero or less hides it.
        showExtras = com.welravo.instavoice.utility.AppUtils.countNonPrimaryContacts();
    }

    /**
     * Maps a {@link MessageBean} to the corresponding view type
     * based on its content type and message type fields.
     *
     * @param item the last message bean of a conversation
     * @return 1 text, 2 image, 3 audio, 4 missed call, 5 voicemail, 6 VoIP call,
     *         or {@code -1} if the type is unrecognised
     */
    public static int getMessageType(MessageBean item){
        // Example: content type "a" with message type "VSMS" gives 5, while "a" with "celebrity"
        // gives 3. Content type "t" with "MC" gives 1, because the "mc" match is case-sensitive.
        String msgContentType = item.messageContentType;

        // The content type must be non-null here, since equals is called on it. "mc" is matched
        // case-sensitively, while "voip" and "vsms" ignore case. These numbers must stay in step
        // with the switches in createHolderForType and bindConversation. For -1,
        // createHolderForType falls back to a text holder and the bind switch does nothing type-specific.
        if (msgContentType.equals("t")) {
            if ("mc".equals(item.messageType)) {
                return 4;
            } else if("voip".equalsIgnoreCase(item.messageType)) {
                return 6;
            } else {
                return 1;
            }
        } else if(msgContentType.equals("i")) {
            return 2;

        } else if (msgContentType.equals("a")) {
            if ("vsms".equalsIgnoreCase(item.messageType)) {
                return 5;
            } else {
                return 3;
            }
        } else {
            return -1;
        }
    }

    /**
     * Returns the contact name when the second argument is a valid phone number and a
     * contact name is known, otherwise the second argument.
     */
    private String resolveDisplayName(String contactName, String phoneNumber) {
        // The name is returned only when both tests pass. An empty name, or a second argument that
        // is not a valid phone number, gives back the second argument unchanged. At the call sites
        // the second argument is the message's thumbnailUrl and the name is fromPhoneNumberNew.
        return (com.welravo.instavoice.utility.AppUtils.isValidPhoneNumber(phoneNumber)
                && !TextUtils.isEmpty(contactName)) ? contactName : phoneNumber;
    }

    /**
     * Loads a drawable from {@link com.welravo.instavoice.utility.BitmapCache} and sets it on the given view.
     */
    private void loadIconInto(ImageView view, int drawableRes) {
        // Goes through the icon cache, the same way as the direct getIconDrawable calls elsewhere
        // in binding, so repeated binds of one icon resource use the same lookup path.
        view.setImageDrawable(com.welravo.instavoice.utility.BitmapCache.getIconDrawable(drawableRes, context));
    }

    @Override
    public int getItemCount() {
        // Reads the current list reference. After setItems the count follows the new list at once,
        // but RecyclerView is not notified from here.
        return items.size();
    }

    /**
     * Inflates the appropriate view layout based on the message type and returns the
     * corresponding view holder subclass. Each message type (text, image, audio,
     * missed call, voicemail, VoIP call) has its own layout and holder.
     *
     * @param parent   the parent ViewGroup
     * @param viewType one of the values returned by {@link #getMessageType}
     * @return a new view holder instance, or a text holder for an unknown type
     */
    public BaseViewHolder createHolderForType(ViewGroup parent, final int viewType) {
        // Every branch assigns both values, so the returned holder is never null. Each holder
        // receives this adapter.
        BaseViewHolder holder = null;
        View view = null;

        // The cases must match the numbers from getMessageType, because bindConversation later
        // casts the holder to the class chosen here for the same number. An unrecognised -1 gets a
        // TextViewHolder, and binding then skips the type-specific part for it.
        switch (viewType) {
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_textmsg, parent, false);
                holder = new TextViewHolder(view, this);
                break;
            case 2:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_imagemsg, parent, false);
                holder = new ConversationViewHolder(view, this);
                break;
            case 3:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_audiomsg, parent, false);
                holder = new AudioViewHolder(view, this, clickListener);
                break;
            case 4:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_misscallmsg, parent, false);
                holder = new MissedCallViewHolder(view, this);
                break;
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_voicemailmsg, parent, false);
                holder = new VoiceMailViewHolder(view, this, clickListener);
                break;
            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_voip_callmsg_holder, parent, false);
                holder = new VoipCallViewHolder(view, this);
                break;
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_chat_textmsg, parent, false);
                holder = new TextViewHolder(view, this);
                break;
        }
        return holder;
    }

    /**
     * Called by RecyclerView to bind the view at the given position. Delegates to
     * {@link #bindConversation} to populate the holder with conversation data.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolderForType only ever returns BaseViewHolder subclasses.
        bindConversation((BaseViewHolder) holder,position);
    }

    /**
     * Populates shared UI elements (contact name, timestamp, unread badge, swipe actions)
     * common to all conversation types, then the type-specific views of the last message,
     * and finally the avatar.
     *
     * @param holder   the view holder for the conversation row
     * @param position the adapter position
     */
    public void bindConversation(BaseViewHolder holder, int position) {
        // profileBean and messageBean are read without null checks in most of what follows, so
        // each conversation needs both a profile and a last message.
        ConversationBean conversationBean = (ConversationBean) items.get(position);
        ProfileBean profileBean = conversationBean.profileBean;
        MessageBean messageBean = conversationBean.getLastMsgBean();

        // A display name that is a valid phone number is shown in its formatted version when one
        // is stored. Every other case passes dispName through normalizePhoneNumber instead.
        if (profileBean != null && !TextUtils.isEmpty(profileBean.dispName) &&
                (com.welravo.instavoice.utility.AppUtils.isValidPhoneNumber(profileBean.dispName))
                && profileBean.displayFormattedNumber != null) {
            holder.nameView.setText(profileBean.displayFormattedNumber);
        } else {
            holder.nameView.setText(com.welravo.instavoice.utility.AppUtils.normalizePhoneNumber(profileBean.dispName));
        }

        // The message date is turned into a relative date string through DateTimeUtils.
        holder.timeView.setText(com.welravo.instavoice.utility.DateTimeUtils.getRelativeDateString(context,Long.valueOf(messageBean.messageDate)));

        // logic for changing the color of the time text view
        if (0 == messageBean.readCount && "r".equalsIgnoreCase(messageBean.messageFlow)) {
            holder.timeView.setTypeface(null, Typeface.BOLD);
            holder.timeView.setTextColor(context.getResources().getColor(R.color.black));
        } else {
            holder.timeView.setTypeface(null,Typeface.NORMAL);
            holder.timeView.setTextColor(context.getResources().getColor(R.color.list_text_color));
        }

        // logic for showing the number count icon
        if(messageBean.count > 0) {
            holder.countView.setVisibility(View.VISIBLE);
            if (messageBean.count <= 99) {
                holder.countView.setText(""+messageBean.count);
            }else {
                holder.countView.setText("99+");
            }
        } else {
            holder.countView.setVisibility(View.GONE);
        }

        // Rows whose profile contactId is -1 or -2 never show the swipe actions. Every other row
        // starts with close and block visible and may then be changed for groups.
        if(profileBean.contactId != -1 && profileBean.contactId != -2) {
            // show the close, block and leave buttons on swipe
            holder.undoButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.separatorView.setVisibility(View.VISIBLE);

            // The icons and labels are set again on every bind because a recycled holder may still
            // carry the leave icon and text from an earlier group row.
            Drawable closeIcon = com.welravo.instavoice.utility.BitmapCache.getIconDrawable(R.drawable.home_close_icon, context);
            holder.undoButton.setCompoundDrawablesWithIntrinsicBounds(closeIcon,null,null,null);

            Drawable blockIcon = com.welravo.instavoice.utility.BitmapCache.getIconDrawable(R.drawable.home_block_icon, context);
            holder.deleteButton.setCompoundDrawablesWithIntrinsicBounds(blockIcon,null,null,null);

            holder.undoButton.setText(context.getResources().getText(R.string.closeDrawer));
            holder.deleteButton.setText(context.getResources().getText(R.string.chats_block));

            // logic for changing the swiping menu button for Group chat
            if("g".equals(messageBean.receiverType)) {
                GroupInfoBean groupInfoBean = Engine.getInstance().getMediaHelper().getGroupInfo(conversationBean.receiverId);
                String groupMemState = Engine.getInstance().getMediaHelper().getGroupMemberState(conversationBean.receiverId);
                // groupInfoBean is dereferenced without a null check, so a group conversation
                // needs stored group info.
                if(groupInfoBean.editable == false && !TextUtils.isEmpty(groupMemState)) {
                    if("a".equals(groupMemState)) {
                        Drawable leaveIcon = com.welravo.instavoice.utility.BitmapCache.getIconDrawable(R.drawable.home_leave_icon, context);
                        holder.deleteButton.setCompoundDrawablesWithIntrinsicBounds(leaveIcon,null,null,null);
                        holder.deleteButton.setText(context.getResources().getText(R.string.leave));
                    } else {
                        // GROUP Item is not editable nor active => Just either Close/Block
                        holder.deleteButton.setVisibility(View.GONE);
                        holder.separatorView.setVisibility(View.GONE);
                    }
                } else {
                    holder.deleteButton.setVisibility(View.GONE);
                    holder.separatorView.setVisibility(View.GONE);
                }

            }
            // show the swiping buttons only for the highlighted message
            if(highlightedId != null && highlightedId.equals(messageBean.messageId)) {
                holder.blockLeaverLayout.setVisibility(View.VISIBLE);
            } else {
                holder.blockLeaverLayout.setVisibility(View.GONE);
            }
        } else {
            holder.blockLeaverLayout.setVisibility(View.GONE);
        }

        // Uses the same mapping as getItemViewType, so each cast below matches the holder class
        // created for this row's view type.
        switch (getMessageType(messageBean)) {
            case 1: // text
                TextViewHolder textViewHolder = (TextViewHolder)holder;

                // A subtype starting with "loc" marks a location message. It shows the location
                // icon and the location name, and the text is hidden when there is no name.
                if (null != messageBean.messageSubType &&
                        messageBean.messageSubType.startsWith("loc")) {
                    textViewHolder.typeIcon.setImageDrawable(com.welravo.instavoice.utility.BitmapCache.getIconDrawable(R.drawable.location, context));
                    if (!TextUtils.isEmpty(messageBean.locationName)) {
                        textViewHolder.messageText.setVisibility(View.VISIBLE);

                        // Incoming group messages put the sender label before the text and prefix
                        // the text with ": ". The label text is set only when thumbnailUrl is
                        // non-empty.
                        if(!"s".equalsIgnoreCase(messageBean.messageFlow)
                                && "g".equals(messageBean.receiverType) ) {
                            textViewHolder.lastSenderName.setVisibility(View.VISIBLE);
                            textViewHolder.messageText.setText(": "+messageBean.locationName);

                            if(!TextUtils.isEmpty(messageBean.thumbnailUrl)) {
                                String contNameOrPNumGrp = messageBean.thumbnailUrl;
                                textViewHolder.lastSenderName.setText(
                                        resolveDisplayName(messageBean.fromPhoneNumberNew, contNameOrPNumGrp));
                            }
                        }else {
                            textViewHolder.messageText.setText(messageBean.locationName);
                            textViewHolder.lastSenderName.setVisibility(View.GONE);
                        }
                    } else {
                        textViewHolder.messageText.setVisibility(View.GONE);
                    }

                } else {
                    // Starts from the stored content, which the group-event branch may replace
                    // with formatted text.
                    String messageContent = messageBean.messageContent;
                    // A group event posted on this phone is stored as its JSON data; like the chat
                    // screen, the tile turns it into text. Fetched events are stored as text and
                    // come back unchanged.
                    if ("group_event".equals(messageBean.messageSubType)) {
                        messageContent = new GroupEventTextFormatter().getMessageText(messageContent, context, Engine.getInstance().getFrontEnd().getIvUserIdStr());
                    }
                    // Group events never get the sender prefix. For other incoming group messages
                    // the prefix is built from the stored messageContent.
                    if(!"s".equalsIgnoreCase(messageBean.messageFlow)
                            && "g".equals(messageBean.receiverType) && !"group_event".equals(messageBean.messageSubType)) {
                        textViewHolder.lastSenderName.setVisibility(View.VISIBLE);
                        messageContent = ": "+messageBean.messageContent;

                        if(!TextUtils.isEmpty(messageBean.thumbnailUrl)) {
                            String contNameOrPNumGrp = messageBean.thumbnailUrl;
                            String displayName = resolveDisplayName(messageBean.fromPhoneNumberNew, contNameOrPNumGrp);

                            // Sender names longer than 20 characters are cut. Example: a
                            // 25-character name becomes its first 20 characters plus "...", 23
                            // characters in all.
                            if(displayName.length()>20) {
                                displayName = displayName.substring(0,20);
                                textViewHolder.lastSenderName.setText(displayName+"...");

                            } else {
                                textViewHolder.lastSenderName.setText(displayName);
                            }
                        }
                    } else {
                        textViewHolder.lastSenderName.setVisibility(View.GONE);
                    }
                    // Content is capped at 100 characters before emoticon formatting. Null content
                    // skips the cap and is passed on as is.
                    if (null != messageContent && messageContent.length() > 100) {
                        messageContent = messageContent.substring(0, 100);
                    }
                    textFormatter.setEmoticonText(textViewHolder.messageText, messageContent,context,(BaseBean)messageBean);
                    textViewHolder.typeIcon.setImageDrawable(com.welravo.instavoice.utility.BitmapCache.getIconDrawable(R.drawable.chat, context));
                }
                // Delivery icon for sent text that is not a group event. State 0 shows a single
                // grey tick when unread or in a group, and a double green tick otherwise. State
                // 1000 or above hides the icon, and any other state shows the timer. messageFlow
                // must be non-null here, since equalsIgnoreCase is called on it.
                if (messageBean.messageFlow.equalsIgnoreCase("s") && !"group_event".equals(messageBean.messageSubType)) {
                    textViewHolder.deliverIcon.setVisibility(View.VISIBLE);
                    if (messageBean.messageState == 0) {
                        if (0 == messageBean.messageReadCount || messageBean.receiverType.equals("g")) {
                            textViewHolder.deliverIcon.setImageResource(R.drawable.ic_single_tick_gray);
                        } else {
                            textViewHolder.deliverIcon.setImageResource(R.drawable.ic_double_tick_green);
                        }
                    } else if (messageBean.messageState >= 1000) {
                        textViewHolder.deliverIcon.setVisibility(View.GONE);

                    } else {
                        textViewHolder.deliverIcon.setImageResource(R.drawable.ic_timer);
                    }
                } else {
                    textViewHolder.deliverIcon.setVisibility(View.GONE);
                }
                break;

            case 2: // image

                ConversationViewHolder conversationViewHolder = (ConversationViewHolder) holder;

                // A non-blank annotation becomes the row text. An empty or whitespace-only
                // annotation falls back to the generic image label.
                String msg = "";
                if (!TextUtils.isEmpty(messageBean.annotation)
                        && messageBean.annotation.trim().length() != 0) {
                    conversationViewHolder.lastMessage.setVisibility(View.VISIBLE);
                    msg = messageBean.annotation;
                } else {
                    msg = context.getResources().getString(R.string.image_mesg);
                }
                // Incoming group images get the same sender label, 20-character cut and ": "
                // prefix as text rows.
                if(!"s".equalsIgnoreCase(messageBean.messageFlow)
                        && "g".equals(messageBean.receiverType)) {
                    conversationViewHolder.lastSenderName.setVisibility(View.VISIBLE);
                    msg = ": "+msg;
                    if(!TextUtils.isEmpty(messageBean.thumbnailUrl)) {
                        String contNameOrPNumGrp = messageBean.thumbnailUrl;
                        String displayName = resolveDisplayName(messageBean.fromPhoneNumberNew, contNameOrPNumGrp);

                        if(displayName.length()>20) {
                            displayName = displayName.substring(0,20);
                            conversationViewHolder.lastSenderName.setText(displayName+"...");
                        } else {
                            conversationViewHolder.lastSenderName.setText(displayName);
                        }
                    }
                }else {
                    conversationViewHolder.lastSenderName.setVisibility(View.GONE);
                }

                conversationViewHolder.lastMessage.setText(msg);
                // Unlike text rows there is no 1000-or-above case here. Any non-zero state shows
                // the timer.
                if (messageBean.messageFlow.equalsIgnoreCase("s")) {
                    conversationViewHolder.deliverIcon.setVisibility(View.VISIBLE);
                    if (messageBean.messageState == 0) {
                        if (0 == messageBean.messageReadCount || messageBean.receiverType.equals("g")) {
                            loadIconInto(conversationViewHolder.deliverIcon, R.drawable.ic_single_tick_gray);
                        } else {
                            loadIconInto(conversationViewHolder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        loadIconInto(conversationViewHolder.deliverIcon, R.drawable.ic_timer);
                    }
                } else {
                    conversationViewHolder.deliverIcon.setVisibility(View.GONE);
                }

                conversationViewHolder.icon.setImageDrawable(com.welravo.instavoice.utility.BitmapCache.getIconDrawable(R.drawable.image, context));
                break;
            case 3: // audio
                AudioViewHolder audioViewHolder = (AudioViewHolder)holder;

                // display type of the voice bar, by direction, recipient kind and read state
                int type = 0;
                if (messageBean.messageFlow.equalsIgnoreCase("s")) {
                    if ("tel".equals(messageBean.receiverType)) {
                        if (messageBean.messageReadCount == 0) {
                            type = 7;
                        } else {
                            type = 8;
                        }
                    } else {
                        if (messageBean.messageReadCount == 0) {
                            type = 0;
                        } else {
                            type = 9;
                        }
                    }
                } else {
                    if ("tel".equals(messageBean.receiverType)) {
                        if (messageBean.messageReadCount == 0) {
                            type = 7;
                        } else {
                            type = 8;
                        }
                    } else if ("celebrity".equals(messageBean.messageType)) {
                        if (messageBean.messageReadCount == 0) {
                            type = 5;
                        } else {
                            type = 6;
                        }
                    } else {
                        if (messageBean.messageReadCount == 0) {
                            type = 1;
                        } else {
                            type = 2;
                        }
                    }
                }

                // When nothing is playing, the bar shows only the total duration. When another
                // message is playing, the bar is reset for this message with the controller's
                // handler. When this message is the one playing, its progress is copied from the
                // playing message so the bar resumes at the right point. setController must have
                // run before this branch is reached.
                if(!((HomeActivity)context).getAudioController().isPlaying()) {
                    audioViewHolder.voiceBar.setTotalPlayDuration(messageBean.duration);
                } else {
                    if (!VoiceBarComponent.isPlayingMessage(messageBean.messageId)) {
                        audioViewHolder.voiceBar.resetForMessage(controller.handler, messageBean);
                    } else {
                        messageBean.voicePlayDuration = VoiceBarComponent.playingMessage.voicePlayDuration;
                        audioViewHolder.voiceBar.setMessage( messageBean, controller.handler);
                    }
                }

                audioViewHolder.voiceBar.bindView(type, messageBean);

                // Every clickable view of the row is tagged with its adapter position, so handlers
                // using the shared click listener can find the conversation from whichever view
                // was tapped.
                audioViewHolder.rootView.setTag(position);
                audioViewHolder.nameView.setTag(position);
                audioViewHolder.timeView.setTag(position);
                audioViewHolder.avatarView.setTag(position);
                audioViewHolder.voiceBar.setTag(position);
                audioViewHolder.voiceBar.playPauseButton.setTag(position);
                audioViewHolder.countView.setTag(position);
                audioViewHolder.countLayout.setTag(position);
                audioViewHolder.audioIcon.setTag(position);
                audioViewHolder.undoButton.setTag(position);
                audioViewHolder.deleteButton.setTag(position);
                audioViewHolder.blockLeaverLayout.setTag(position);

                // Incoming group audio shows the cut sender name inside the voice bar. Any other
                // audio passes null so a recycled bar drops the old name.
                if(!"s".equalsIgnoreCase(messageBean.messageFlow)
                        && "g".equals(messageBean.receiverType)) {
                    // set name of group member
                    if(!TextUtils.isEmpty(messageBean.thumbnailUrl)) {
                        String contNameOrPNumGrp = messageBean.thumbnailUrl;
                        String displayName = resolveDisplayName(messageBean.fromPhoneNumberNew, contNameOrPNumGrp);

                        if(displayName.length()>20) {
                            displayName = displayName.substring(0,20);
                            displayName = displayName+"...";
                        }
                        audioViewHolder.voiceBar.setGroupMemberNameInAudioBar(displayName);
                    }
                } else {
                    audioViewHolder.voiceBar.setGroupMemberNameInAudioBar(null);
                }


                // Same delivery rule as image rows: state 0 gives ticks, any other state the
                // timer.
                if (messageBean.messageFlow.equalsIgnoreCase("s")) {
                    audioViewHolder.deliverIcon.setVisibility(View.VISIBLE);

                    if (messageBean.messageState == 0) {
                        if (0 == messageBean.messageReadCount || messageBean.receiverType.equals("g")) {
                            loadIconInto(audioViewHolder.deliverIcon, R.drawable.ic_single_tick_gray);
                        } else {
                            loadIconInto(audioViewHolder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        loadIconInto(audioViewHolder.deliverIcon, R.drawable.ic_timer);
                    }
                } else {
                    audioViewHolder.deliverIcon.setVisibility(View.GONE);
                }

                loadIconInto(audioViewHolder.audioIcon, R.drawable.chat_mic);
                break;

            // Call icon hidden. isMissedCall is set to false only for the "ring" subtype, and it
            // later picks the title style and the colour rule of the to/from line.
            case 4: { // missed call
                MissedCallViewHolder missedCallViewHolder = (MissedCallViewHolder) holder;
                missedCallViewHolder.callIcon.setVisibility(View.GONE);
                String msgTitle;

                /*** Sent missed call ***/
                boolean isMissedCall = true;
                // Sent rows: a ring shows the sender ring icon with the message content as title.
                // A missed call shows the outgoing icon and the missed-call text in grey.
                if (messageBean.messageFlow.equalsIgnoreCase("s")) {

                    if (!TextUtils.isEmpty(messageBean.messageSubType)
                            && messageBean.messageSubType.equals("ring")) {
                        isMissedCall = false;

                        loadIconInto(missedCallViewHolder.missedCallIcon, R.drawable.ring_sender_icon_home);
                        msgTitle = messageBean.messageContent;
                        missedCallViewHolder.title.setText(msgTitle);

                    } else {

                        missedCallViewHolder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_out_icon);
                        missedCallViewHolder.title.setText(context.getResources().getString(R.string.missed_call_text));
                        missedCallViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                    }

                } else {
					/*** Received missed call ***/


                    if (!TextUtils.isEmpty(messageBean.messageSubType)
                            && messageBean.messageSubType.equals("ring")) {
                        isMissedCall = false;
                        // show received call ring
                        loadIconInto(missedCallViewHolder.missedCallIcon, R.drawable.ring_receiver_icon_home);

                        // Received ring rows always use the plural string for a quantity of 1.
                        msgTitle = context.getResources().getQuantityString(R.plurals.ring_call_success, 1, Integer.valueOf(1));
                        missedCallViewHolder.title
                                .setText(msgTitle);

                    } else {

                        missedCallViewHolder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_in_icon);
                        msgTitle = context.getResources().getString(R.string.missed_call_text);
                        missedCallViewHolder.title.setText(msgTitle);

                        // A received missed call is drawn in the primary colour while unread, and
                        // in grey after it is read.
                        if (messageBean.messageReadCount == 0) {

                            missedCallViewHolder.title
                                    .setTextColor(ContextCompat
                                            .getColor(context, R.color.PrimaryColor));

                        } else {
                            missedCallViewHolder.title
                                    .setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                        }
                    }
                }

                // The to/from line appears only when showExtras is positive. isMissedCall is
                // passed as the colour flag, so only unread received missed calls colour that
                // line.
                if(showExtras > 0) {
                    missedCallViewHolder.messageLayout.setVisibility(View.VISIBLE);
                    bindNameLabels(missedCallViewHolder.toText,missedCallViewHolder.toPhoneNumber,isMissedCall,messageBean);
                } else {
                    missedCallViewHolder.messageLayout.setVisibility(View.GONE);
                }

                // Ring rows get bold black when unread and received, and otherwise normal grey,
                // which replaces the colour set above. Missed-call rows only have their typeface
                // reset and keep the colour chosen earlier.
                if (!isMissedCall){
                    if (messageBean.messageReadCount == 0
                            && messageBean.messageFlow.equalsIgnoreCase("r")) {

                        missedCallViewHolder.title.setTypeface(null,
                                Typeface.BOLD);
                        missedCallViewHolder.title.setTextColor(ContextCompat.getColor(context, R.color.black));
                    } else {
                        missedCallViewHolder.title
                                .setTypeface(null, Typeface.NORMAL);
                        missedCallViewHolder.title
                                .setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                    }
                } else {
                    missedCallViewHolder.title.setTypeface(null, Typeface.NORMAL);
                }
                // For calls, states 0, 7 and 8 show ticks and any other state shows the timer.
                // Here the single tick depends only on read count, with no group check.
                if (messageBean.messageFlow.equalsIgnoreCase("s")) {
                    missedCallViewHolder.deliverIcon.setVisibility(View.VISIBLE);
                    if (messageBean.messageState == 0
                            || messageBean.messageState == 7
                            || messageBean.messageState == 8) {
                        if (0 == messageBean.messageReadCount) {
                            loadIconInto(missedCallViewHolder.deliverIcon, R.drawable.ic_single_tick_gray);
                        } else {
                            loadIconInto(missedCallViewHolder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        loadIconInto(missedCallViewHolder.deliverIcon, R.drawable.ic_timer);
                    }
                } else {
                    missedCallViewHolder.deliverIcon.setVisibility(View.GONE);
                }

                break;
            }
            case 5: // voicemail
                VoiceMailViewHolder voiceMailViewHolder = (VoiceMailViewHolder) holder;
                // The duration text shows messageBean.duration after formatting by
                // AppUtils.formatDuration. Received rows get the incoming icon and sent rows the
                // outgoing icon.
                voiceMailViewHolder.durationText.setText(com.welravo.instavoice.utility.AppUtils.formatDuration(messageBean.duration));
                voiceMailViewHolder.callIcon.setVisibility(View.GONE);
                if ("r".equalsIgnoreCase(messageBean.messageFlow)) {
                    voiceMailViewHolder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_in_icon);
                } else {
                    voiceMailViewHolder.missedCallIcon.setImageResource(R.drawable.ic_missedcall_out_icon);
                }

                // Unread received voicemail gets bold duration text. Both branches use white, so
                // only the typeface changes with read state.
                if (messageBean.messageReadCount == 0
                        && "r".equalsIgnoreCase(messageBean.messageFlow)) {

                    voiceMailViewHolder.durationText.setTypeface(null,
                            Typeface.BOLD);
                    voiceMailViewHolder.durationText
                            .setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {

                    voiceMailViewHolder.durationText
                            .setTypeface(null, Typeface.NORMAL);
                    voiceMailViewHolder.durationText
                            .setTextColor(ContextCompat.getColor(context, R.color.white));
                }

                // Same playback sync as audio rows. The idle branch also registers this bar with
                // the controller, so the controller must be set before voicemail rows are bound.
                if(!((HomeActivity)context).getAudioController().isPlaying()) {
                    voiceMailViewHolder.audioBar.setTotalPlayDuration(messageBean.duration);
                    controller.setVoiceBar(voiceMailViewHolder.audioBar);
                } else {
                    if (!VoiceBarComponent.isPlayingMessage(messageBean.messageId)) {
                        voiceMailViewHolder.audioBar.resetForMessage(controller.handler, messageBean);
                    } else {
                        messageBean.voicePlayDuration = VoiceBarComponent.playingMessage.voicePlayDuration;
                        voiceMailViewHolder.audioBar.setMessage( messageBean, controller.handler);
                    }
                }
                // Voicemail bar code is 4 while unread and 3 once read.
                if (messageBean.messageReadCount == 0) {
                    type = 4;
                } else {
                    type = 3;
                }
                voiceMailViewHolder.audioBar.bindView(type, messageBean);

                if (messageBean.messageFlow.equalsIgnoreCase("s")) {
                    voiceMailViewHolder.deliverIcon.setVisibility(View.VISIBLE);
                    if (messageBean.messageState == 0) {
                        if (0 == messageBean.messageReadCount || messageBean.receiverType.equals("g")) {
                            loadIconInto(voiceMailViewHolder.deliverIcon, R.drawable.ic_single_tick_gray);
                        } else {
                            loadIconInto(voiceMailViewHolder.deliverIcon, R.drawable.ic_double_tick_green);
                        }
                    } else {
                        loadIconInto(voiceMailViewHolder.deliverIcon, R.drawable.ic_timer);
                    }
                } else {
                    voiceMailViewHolder.deliverIcon.setVisibility(View.GONE);
                }
                //To get the specific position when clicking callAgain & play audio
                voiceMailViewHolder.audioBar.setTag(position);
                voiceMailViewHolder.avatarView.setTag(position);
                voiceMailViewHolder.timeView.setTag(position);
                voiceMailViewHolder.audioBar.setTag(position);
                voiceMailViewHolder.audioBar.playPauseButton.setTag(position);
                voiceMailViewHolder.audioBar.transcriptionButton.setTag(position);
                voiceMailViewHolder.hideTransLayout.setTag(position);
                voiceMailViewHolder.callIcon.setTag(position);
                voiceMailViewHolder.durationText.setTag(position);
                voiceMailViewHolder.nameView.setTag(position);
                voiceMailViewHolder.countView.setTag(position);
                voiceMailViewHolder.missedCallIcon.setTag(position);
                voiceMailViewHolder.undoButton.setTag(position);
                voiceMailViewHolder.deleteButton.setTag(position);
                voiceMailViewHolder.blockLeaverLayout.setTag(position);
                voiceMailViewHolder.rowView.setTag(position);
                break;
            case 6: // VoIP call
                // VoIP rows always reset the time and title styling to normal grey. They show
                // close and block with no separator, which replaces the swipe visibility chosen
                // earlier in this bind, even for groups or the excluded contact ids.
                VoipCallViewHolder voipCallViewHolder = (VoipCallViewHolder)holder;

                voipCallViewHolder.missedCallIcon.setVisibility(View.GONE);

                voipCallViewHolder.timeView.setTypeface(null,Typeface.NORMAL);
                voipCallViewHolder.timeView.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                voipCallViewHolder.missedCallTitle.setTypeface(null,Typeface.NORMAL);
                voipCallViewHolder.missedCallTitle.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));

                voipCallViewHolder.deleteButton.setVisibility(View.VISIBLE);
                voipCallViewHolder.separatorView.setVisibility(View.GONE);
                voipCallViewHolder.undoButton.setVisibility(View.VISIBLE);

                // The called number is written whether or not the to line is shown. showExtras
                // only decides the visibility of its layout.
                voipCallViewHolder.phoneNumberText.setText(messageBean.callToNum);
                if(showExtras > 0) {
                    voipCallViewHolder.toMsgLayout.setVisibility(View.VISIBLE);

                    voipCallViewHolder.phoneNumberText.setText(messageBean.callToNum);

                } else {
                    voipCallViewHolder.toMsgLayout.setVisibility(View.GONE);
                }

                break;
            default:
                break;
        }

        // The avatar is reset on every bind. A stored picture is used when its file exists, first
        // from the memory cache and then as a 100 by 100 scaled load. If both fail, or there is no
        // picture, a default icon is used instead.
        holder.avatarView.setVisibility(View.VISIBLE);
        boolean noPic = true;
        if (!TextUtils.isEmpty(profileBean.picLocalPath)) {
            String fileName = profileBean.picLocalPath;

            // The full path is the storage folder chosen for the file name, joined with the file
            // name.
            final String imgPath = com.welravo.instavoice.utility.AppUtils.getStorageFolder(fileName) + File.separator + fileName;
            File imgFile = new File(imgPath);
            if (null !=imgFile && imgFile.exists()) {
                noPic = false;
                try {
                    // An OutOfMemoryError from the cache lookup is caught and treated as a cache
                    // miss, so the scaled load below is tried next.
                    cachedBitmap = com.welravo.instavoice.utility.BitmapCache.getFromMemoryCache(profileBean.picLocalPath);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    cachedBitmap = null;
                }
                if (null != cachedBitmap) {
                    holder.avatarView.setImageBitmap(cachedBitmap);
                } else {
                    cachedDrawable = com.welravo.instavoice.utility.BitmapCache.loadScaledDrawable(imgPath,
                            100, 100);

                    if (null != cachedDrawable) {
                        holder.avatarView.setImageDrawable(cachedDrawable);
                    } else {
                        noPic = true;
                    }
                }
            }
        }

        // The group or single-user icon is picked by receiverType "g", matched here without regard
        // to case.
        if (noPic) {
            if ("g".equalsIgnoreCase(messageBean.receiverType)) {
                holder.avatarView.setImageDrawable(com.welravo.instavoice.utility.BitmapCache.getIconDrawable(R.drawable.group_user, context));
            } else {
                holder.avatarView.setImageDrawable(com.welravo.instavoice.utility.BitmapCache.getIconDrawable(R.drawable.single_user, context));
            }
        }

        // Tagged last for every row type, so time taps can find the position even for rows whose
        // case sets no tags.
        holder.timeView.setTag(position);
    }

    /**
     * Binds the "to"/"from" label and phone number line of a call row. For received
     * messages the label reads "to" with the called number, in the primary colour when
     * {@code isToLineColorBlue} is set and the message is unread; for sent messages it
     * reads "from" with the sender's number.
     *
     * @param tv_to                 the "to"/"from" label TextView
     * @param tv_from               the phone number TextView
     * @param isToLineColorBlue     if {@code true}, an unread received item uses the primary colour
     * @param messageBean           the message whose addressing fields are displayed
     */
    public void bindNameLabels(TextView tv_to, TextView tv_from, boolean isToLineColorBlue, MessageBean messageBean) {
        // Both colours are set in every branch, because recycled rows would otherwise keep the
        // primary colour from an earlier unread row. Example: a received, unread missed call gives
        // "to" plus callToNum in the primary colour, and a sent call gives "from" plus
        // fromPhoneNumberNew in grey.
        if("r".equalsIgnoreCase(messageBean.messageFlow)) {
            tv_to.setText(context.getResources().getString(R.string.to_with_colon));
            tv_from.setText(messageBean.callToNum);
            if(isToLineColorBlue && messageBean.messageReadCount == 0) {
                tv_to.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
                tv_from.setTextColor(ContextCompat.getColor(context, R.color.PrimaryColor));
            } else {
                tv_to.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
                tv_from.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
            }
        } else {
            tv_to.setText(context.getResources().getString(R.string.from_with_colon));
            tv_from.setText(messageBean.fromPhoneNumberNew);
            tv_to.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
            tv_from.setTextColor(ContextCompat.getColor(context, R.color.black_with_fifty_four_opacity));
        }
    }

    /**
     * Passes the given conversation to the controller's {@code toggleBlock}.
     *
     * @param conversationBean the conversation
     */
    public void openConversation(ConversationBean conversationBean) {
        // There is no null check here, unlike getControllerIndex, so setController must have been
        // called first.
        controller.toggleBlock(conversationBean);
    }

    /** Controller providing the voice playback handler and row actions. */
    com.welravo.instavoice.chat.ChatsFragment controller;

    /**
     * Sets the controller that owns this adapter.
     *
     * @param fragment the controlling {@link com.welravo.instavoice.chat.ChatsFragment}
     */
    public void setController(com.welravo.instavoice.chat.ChatsFragment fragment) {
        // Needed before audio or voicemail rows are bound, since their playback sync reads this
        // controller's handler and the voicemail idle branch calls setVoiceBar.
        this.controller = fragment;
    }

    /**
     * Sets the message id whose row shows the close/block/leave actions.
     *
     * @param id the message id, or {@code null} to clear
     */
    public void setHighlightedId(Long id) {
        // Only stores the id. The action layout changes when the affected rows are next bound.
        highlightedId = id;
    }

    /**
     * Replaces the underlying data list.
     *
     * @param items the new list of conversation beans
     */
    public void setItems(ArrayList<BaseBean> items) {
        // Swaps the reference without notifying RecyclerView, so the caller must trigger a refresh
        // for the rows to change.
        this.items = items;
    }

    /**
     * Returns the view type for the item at the given position, delegating to
     * {@link #getMessageType} with the conversation's last message.
     *
     * @param position the adapter position
     * @return one of the values returned by {@link #getMessageType}
     */
    @Override
    public int getItemViewType(int position) {
        // The last message must be non-null and have a non-null content type, since getMessageType
        // reads it directly.
        ConversationBean conversationBean = (ConversationBean) items.get(position);
        MessageBean msgBean = conversationBean.getLastMsgBean();
        return getMessageType(msgBean);
    }

    /**
     * Creates a new view holder for the given view type, delegating to
     * {@link #createHolderForType} which inflates the appropriate layout.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolderForType(parent, viewType);
    }

    /**
     * Returns the conversation bean at the given position.
     *
     * @param position the adapter position
     * @return the conversation bean at that position
     */
    public ConversationBean getConversation(int position) {
        // Same cast as in binding, so a non-ConversationBean element fails here too.
        ConversationBean conversationBean = (ConversationBean) items.get(position);
        return conversationBean;
    }

    /**
     * Sets the currently selected item position.
     *
     * @param position the adapter position to mark as selected
     */
    public void setSelectedPosition(int position) {
        // Only records the value.
        selectedPosition = position;
    }

    /**
     * Returns the controller's index for the given adapter position.
     *
     * @param position the adapter position
     * @return the controller's index, or {@code -1} if there is no controller
     */
    public int getControllerIndex(int position) {
        // Maps an adapter position through the controller. With no controller it returns -1.
        return controller != null ? controller.resolveRowIndex(position) : -1;
    }

    /**
     * Records the position of the expanded row.
     *
     * @param position the adapter position of the expanded row
     */
    public void setExpandedPosition(int position) {
        // Only records the position.
        expandedPosition = position;
    }

}
