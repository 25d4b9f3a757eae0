/*
 * Builds one list row per contact entry of a profile. Each row shows a formatted number or email,
 * a type label and an app-user icon, with call, talk, invite and add controls. The constructor
 * takes the contact list from the profile, and getItemView reuses a view holder for each row. Most
 * controls share the caller's click listener and carry the row position as their tag, so that one
 * listener can tell which contact was tapped. The add controls get their own listener, which opens
 * the system show-or-create-contact screen with the number or email and a name filled in, then
 * clears ConversationActivity.isActive and dismisses the dialog.
 */
package com.welravo.instavoice.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.AppCompatImageView;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

import java.util.List;

/**
 * Subclasses implement getItemView instead of getView; getCount and getItem read the same contacts
 * list that the rows bind.
 */
public class ConversationCallListAdapter extends SafeBaseAdapter {

    private Context context = null;
    /**
     * Taken once from the profile in the constructor. When it is null, getCount is 0 and a bound
     * row gets only the shared listeners and tags.
     */
    private List<ProfileContactInfo> contacts = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    private int alertColor = 0;
    private int blueColor = 0;
    private String tag = "ConversationCallListAdapter";
    private Activity activity;
    RelativeLayout.LayoutParams layoutParams = null;
    ProfileBean profile;
    Dialog dialog;
    ContentResolver resolver;
    private View.OnClickListener clickListener = null;
    /**
     * Compared case-insensitively with contactId or ivUserId to hide the talk icon on the user's
     * own entry. It must not be null, because getItemView calls equalsIgnoreCase on it.
     */
    private String selfNumber;
    Engine contactConfig;

    /**
     * moreInfo must not be null, since its contact list is read here. clickListener is shared by
     * every row's mobile, talk, call and invite views.
     */
    public ConversationCallListAdapter(Activity activity, Context context, ProfileBean moreInfo, ContentResolver resolver, Dialog dialog, String selfNumber, View.OnClickListener clickListener) {

        this.context = context;
        logger = new FileLogger();
        logger.setTag(tag);
        this.contacts = moreInfo.getContactInfo();
        inflater = LayoutInflater.from(context);
        this.profile = moreInfo;
        this.contactConfig = Engine.getInstance();
        this.resolver = resolver;
        this.activity = activity;
        this.dialog = dialog;
        alertColor = context.getResources().getColor(R.color.alert_noniv);
        blueColor = context.getResources().getColor(R.color.blue2);
        // Each row gets its own LayoutParams of this size, and both branches of the pending
        // check set rightMargin on it before applying it.
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.view_profile_row_ht));
        this.selfNumber = selfNumber;
        this.clickListener = clickListener;
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {


        ContactViewHolder viewHolder = null;

        // A new view is inflated and its child views are cached in a holder stored as the view's
        // tag. A recycled view gets its holder back from that tag.
        if (convertView == null) {

            viewHolder = new ContactViewHolder();
            convertView = inflater.inflate(R.layout.inside_conversation_call_list, null);
            viewHolder.numberText = (TextView) convertView.findViewById(R.id.inside_conversation_call_list_mobilenumber);
            viewHolder.mobileIcon = (TextView) convertView.findViewById(R.id.inside_conversation_call_list_mobile_icon);
            viewHolder.ivIcon = (ImageView) convertView.findViewById(R.id.inside_conversation_call_list_iv_icon);
            viewHolder.mobileLayout = (LinearLayout) convertView.findViewById(R.id.inside_conversation_call_list_mobile_layout);
            viewHolder.callTalkLayout = (LinearLayout) convertView.findViewById(R.id.inside_conversation_call_list_call_talk);
            viewHolder.callButton = (AppCompatImageView) convertView.findViewById(R.id.inside_conversation_call_list_call_talk_call);
            viewHolder.talkIcon = (ImageView) convertView.findViewById(R.id.inside_conversation_call_list_call_talk_talk);
            viewHolder.talkOuter = (LinearLayout) convertView.findViewById(R.id.inside_conversation_call_list_call_talk_talk_outer);
            viewHolder.separator = convertView.findViewById(R.id.inside_conversation_call_list_seperator_non_list);
            viewHolder.inviteLayout = (LinearLayout) convertView.findViewById(R.id.inside_conversation_call_list_ll_invite_conversation);
            viewHolder.inviteButton = (ImageView) convertView.findViewById(R.id.inside_conversation_call_list_invite_conv_btn);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ContactViewHolder) convertView.getTag();

        }

        // Listeners, tags, the talk icon and the separator are reset on every bind because a
        // recycled view still carries the previous row's state. The shared listener reads the
        // Integer position tag to find the contact.
        viewHolder.mobileLayout.setOnClickListener(clickListener);
        viewHolder.talkOuter.setOnClickListener(clickListener);
        viewHolder.talkIcon.setVisibility(View.VISIBLE);
        viewHolder.talkIcon.setImageResource(R.drawable.insta_blue);
        viewHolder.separator.setVisibility(View.VISIBLE);
        viewHolder.mobileLayout.setTag(position);
        viewHolder.talkOuter.setTag(position);
        viewHolder.inviteButton.setOnClickListener(clickListener);
        viewHolder.inviteLayout.setOnClickListener(clickListener);
        viewHolder.callButton.setOnClickListener(clickListener);
        viewHolder.callButton.setTag(position);
        viewHolder.inviteButton.setTag(position);
        viewHolder.inviteLayout.setTag(position);


        // Rows past the end of the list keep only the reset state above.
        if (contacts != null && contacts.size() > position) {
            ProfileContactInfo info = contacts.get(position);


            // contactId holds either a phone number or an email address. The rest of the method
            // tells the two apart with AppUtils.isValidEmail.
            String number = info.contactId;
            String formatted = info.getFormattedNumber();
            String cid = number;
            // When there is no stored formatted number, AppUtils.formatPhoneNumberAs is tried
            // first with the raw id as its default. If that gives an empty result, the platform
            // formatter runs on the normalized number.
            if (formatted == null) {
                formatted = AppUtils.formatPhoneNumberAs(context, number, number);
                if (TextUtils.isEmpty(formatted)) {
                    formatted = PhoneNumberUtils.formatNumber(AppUtils.normalizePhoneNumber(number));
                }
            }
            viewHolder.numberText.setText(formatted);

            // INVISIBLE rather than GONE, so email rows keep the call button's space and the
            // columns stay aligned.
            viewHolder.callButton.setVisibility(AppUtils.isValidEmail(number) ? View.INVISIBLE : View.VISIBLE);
            // Only the last row hides its separator. For example, with 3 contacts, only position 2
            // hides it.
            viewHolder.separator.setVisibility(position == contacts.size() - 1 ? View.INVISIBLE : View.VISIBLE);

            // A non-positive ivUserId gets a grey talk icon, no ivIcon and a visible invite area,
            // and the self check compares contactId. Otherwise the self check compares ivUserId
            // and the invite area is hidden.
            if (info.ivUserId <= 0) {
                viewHolder.ivIcon.setVisibility(View.GONE);
                viewHolder.talkIcon.setImageResource(R.drawable.insta_grey);
                if (selfNumber.equalsIgnoreCase("" + info.contactId))
                    viewHolder.talkIcon.setVisibility(View.GONE);
                viewHolder.inviteLayout.setVisibility(View.VISIBLE);
            } else {
                if (selfNumber.equalsIgnoreCase("" + info.ivUserId))
                    viewHolder.talkIcon.setVisibility(View.GONE);
                viewHolder.ivIcon.setVisibility(View.VISIBLE);
                viewHolder.inviteLayout.setVisibility(View.GONE);
            }

            String type = info.type;
            String subType = info.subType;

            // The type label shows for "tel" entries that have both an id and a subType, and for
            // any email id. In the email case subType goes to getPhoneTypeLabel as it is.
            if (("tel".equalsIgnoreCase(type) && !TextUtils.isEmpty(cid) && !TextUtils.isEmpty(subType)) || AppUtils.isValidEmail(cid)) {
                viewHolder.mobileIcon.setText(AppUtils.getPhoneTypeLabel(subType));
                viewHolder.mobileIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mobileIcon.setVisibility(View.GONE);
            }


            // These two views are looked up on every bind instead of being cached in the holder.
            final ImageView addImage = (ImageView) convertView.findViewById(R.id.inside_conversation_call_list_iv_add_img);
            final LinearLayout addLayout = (LinearLayout) convertView.findViewById(R.id.inside_conversation_call_list_ll_add);

            // A non-pending row shows the add controls, hides the talk icon whatever the checks
            // above chose, and uses the wider add right margin.
            if (!info.pending) {

                addImage.setVisibility(View.VISIBLE);
                addLayout.setVisibility(View.VISIBLE);

                viewHolder.talkIcon.setVisibility(View.GONE);

                RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
                rowParams.rightMargin = (int) context.getResources().getDimension(R.dimen.view_profile_row_margin_rignt_add);
                viewHolder.mobileLayout.setLayoutParams(rowParams);
                viewHolder.callTalkLayout.setVisibility(View.VISIBLE);

                // The listener captures the final position and fetches the contact again with
                // getItem when it is clicked, not when it is bound.
                View.OnClickListener addClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (Engine.debugLog)
                            logger.logDebug("ConversationCallListAdapter::itemClickListenerOnCallDialog() : Enter" + position);

                        ProfileContactInfo contactInfo = (ProfileContactInfo) getItem(position);
                        String number = contactInfo.contactId;
                        // Email ids open a mailto: URI; anything else opens a tel: URI built from
                        // formattedNumber, or from the id when formattedNumber is null.
                        Uri data = (AppUtils.isValidEmail(number) ? Uri.parse(String.format("mailto:%s", number))
                                : Uri.parse(String.format("tel:%s", contactInfo.formattedNumber != null ? contactInfo.formattedNumber : number)));
                        Intent intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT, data);
                        if (AppUtils.isValidEmail(number)) {
                            intent.putExtra(ContactsContract.Intents.Insert.EMAIL, number);
                        } else {
                            // The phone extra is the formatted number with a "+" in front. If
                            // there is no formatted number, or reading it throws, the normalized
                            // id is used instead.
                            String phone = "";
                            try{
                                String formattedPhone = contactInfo.getFormattedNumber();
                                if(formattedPhone != null) {
                                    phone = "+" + formattedPhone;
                                } else {
                                    phone = AppUtils.normalizePhoneNumber(number);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                phone = AppUtils.normalizePhoneNumber(number);
                            }
                            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
                        }
                        // Every "+" is stripped only to test the name. If what remains is digits
                        // only, the name is a number, so an empty NAME extra is sent. For example,
                        // "+15551234" becomes "15551234", which sends an empty name. Any other
                        // non-null name is passed unchanged.
                        String name = profile.dispName;
                        if (name != null && name.startsWith("+")) {
                            name = name.replace("+", "");
                        }
                        if (name != null && !TextUtils.isDigitsOnly(name)) {
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, profile.dispName);
                        } else {
                            intent.putExtra(ContactsContract.Intents.Insert.NAME, "");
                        }

                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        // Nothing happens unless some activity can handle the intent. The request
                        // code is the row position, so the activity result can be matched to the
                        // row.
                        if (intent.resolveActivity(context.getPackageManager()) != null) {
                            activity.startActivityForResult(intent, position);
                            ConversationActivity.isActive = false;
                            if (dialog != null && dialog.isShowing())
                                dialog.dismiss();

                        }

                    }
                };
                addImage.setOnClickListener(addClickListener);
                addLayout.setOnClickListener(addClickListener);
            } else {
                addLayout.setVisibility(View.GONE);
                addImage.setVisibility(View.GONE);
                RelativeLayout.LayoutParams rowParams = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
                rowParams.rightMargin = (int) context.getResources().getDimension(R.dimen.view_profile_row_margin_rignt);
                viewHolder.mobileLayout.setLayoutParams(rowParams);
                viewHolder.callTalkLayout.setVisibility(View.VISIBLE);
            }
        }


        return convertView;
    }


    @Override
    public int getCount() {
        if (contacts != null)
            return contacts.size();
        else
            return 0;
    }

    /**
     * Reads contacts directly, so the adapter must have a non-null list and a position below
     * getCount.
     */
    @Override
    public Object getItem(int position) {
        return contacts.get(position);
    }

    /**
     * The row position doubles as the item id, so ids are not stable when the list changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


}
