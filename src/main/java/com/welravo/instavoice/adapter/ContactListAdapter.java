/*
 * Adapts a list of contact beans into rows for a list view and provides an alphabet index for fast
 * scrolling. The constructor resolves colours, the inflater and the shared click listener once.
 * getItemView inflates or recycles a row through a CallHolder. For contact types 0, 1 and 5 it
 * hands the bean to bindBaseBean for the avatar, name and invite state, then fills the
 * suggested-friend line itself. bindBaseBean passes ordinary names on to bindProfileName, and
 * getPositionForSection maps a letter to a row through findSectionPosition, which searches only in
 * type 5 lists.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.BaseBean;
import com.welravo.instavoice.beans.ProfileBean;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.conversation.CallHolder;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AlphabetUtils;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class ContactListAdapter extends SafeBaseAdapter implements
                                                       SectionIndexer {
    private Context context = null;
    private ArrayList<BaseBean> items = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    /**
     * Chooses which bind path getItemView takes and whether findSectionPosition searches at all;
     * it stays -1 until the constructor stores the caller's value.
     */
    private int contactType = -1;
    private String logTag = "ContactListAdapter";
    private View.OnClickListener clickListener = null;
    private HashMap<String, Integer> sectionMap = null;

    int accentColor = 0;
    int textColor = 0;
    int nameColor = 0;

    private int sdkVersion =  android.os.Build.VERSION.SDK_INT;

    LinearLayout.LayoutParams nameLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams phoneLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams emailLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams inviteLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

    LinearLayout.LayoutParams primaryLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams secondaryLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
    LinearLayout.LayoutParams tertiaryLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

    LinearLayout.LayoutParams extraLayout = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);

    private LinearLayout.LayoutParams imageParams;

    public ContactListAdapter(Context ctx, ArrayList<BaseBean> items,
            int contactType, View.OnClickListener listener) {

        this.context = ctx;
        // Colours are resolved once here, so each row bind only applies stored ints: textColor is
        // the default name colour and nameColor marks contacts whose inviteStatus is 1.
        accentColor = ctx.getResources().getColor(R.color.blue2);
        textColor = context.getResources().getColor(R.color.list_main_text);
        nameColor = ResourcesCompat.getColor(ctx.getResources(),R.color.contacts_name_color, null);

        this.items = items;
        this.contactType = contactType;

        this.inflater = LayoutInflater.from(context);

        this.logger = new FileLogger();
        this.logger.setTag(logTag);

        // A null listener is tolerated: clickListener stays null, so rows inflated later get no
        // click handler, and only a debug log records it.
        if (listener != null) {
            this.clickListener = listener;
        } else {
            if (Engine.debugLog) {
                this.logger.logInfo("Listener is null");
            }
        }

        int mWidth = ctx.getResources().getDisplayMetrics().widthPixels;

        double nameSize = mWidth * 0.23;


        imageParams =
                new LinearLayout.LayoutParams((int)context.getResources().getDimension(R.dimen.friends_image_dimensions),
                        (int) context.getResources().getDimension(R.dimen.friends_image_dimensions));

        nameLayout.weight = .85f;
        phoneLayout.weight = .70f;
        emailLayout.weight = .80f;
        inviteLayout.weight = .20f;

        primaryLayout.weight = .63f;
        secondaryLayout.weight = .37f;

        tertiaryLayout.weight = .62f;
        extraLayout.weight = .38f;


    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        // With a null or empty list no row is built, and null is returned instead of a view.
        if (items != null && items.size() > 0) {
            BaseBean bean = items.get(position);

            CallHolder holder = null;
            // Views are looked up only when a row is first inflated, and the holder is kept in the
            // row's tag for reuse on recycling. The listeners are attached here once because they
            // are the same for every position.
            if (convertView == null) {
                holder = new CallHolder();
                convertView =
                        inflater.inflate(R.layout.friends_list, null);

                holder.nameText =
                        (TextView) convertView
                                .findViewById(R.id.friends_list_tv_friend_name);
                holder.phoneEmailText =
                        (TextView) convertView
                                .findViewById(R.id.friends_list_tv_phone_email);

                holder.avatarImage = (ImageView) convertView.findViewById(R.id.friends_list_iv_friend_image);
                holder.phoneNumberText =
                        (TextView) convertView.findViewById(R.id.friends_list_iv_phone_number);
                holder.phoneTypeText =
                        (TextView) convertView.findViewById(R.id.friends_list_iv_phone_number_type);
                holder.friendStatusIcon =
                        (ImageView) convertView.findViewById(R.id.friends_list_iv_insta_frnd_not);
                holder.inviteButton = (Button) convertView.findViewById(R.id.suggested_contact_to_invite);
                holder.itemLayout =
                        (LinearLayout) convertView
                                .findViewById(R.id.friends_list_ll_layout);

                holder.logoImage = (ImageView) convertView.findViewById(R.id.friends_list_iv_logo);
                holder.onInstavoiceText = (TextView)convertView.findViewById(R.id.friends_list_tv_oninstavoice);

                holder.phoneEmailIcon = (ImageView) convertView.findViewById(R.id.friends_list_iv_phone_email);
                // Looked up with the same id as itemLayout, so contentLayout and itemLayout refer
                // to the same view.
                holder.contentLayout = (LinearLayout)convertView.findViewById(R.id.friends_list_ll_layout);
                holder.newJoinedText = (TextView) convertView.findViewById(R.id.friends_list_tv_new_joined);

                holder.friendNameLayout= (LinearLayout)convertView.findViewById(R.id.friends_list_ll_friend_name);
                holder.itemLayout.setOnClickListener(clickListener);
                holder.inviteButton.setOnClickListener(clickListener);

                convertView.setTag(holder);
            } else {
                holder = (CallHolder) convertView.getTag();
            }
            // Refreshed on every bind because a recycled row keeps its old tag, so the tag always
            // matches the position the row now shows.
            holder.itemLayout.setTag(position);
            // Clears any tag an earlier bind left on the avatar of this recycled view.
            holder.avatarImage.setTag(null);



            // Only types 0, 1 and 5 are bound; for any other contactType the row is returned as
            // inflated or as it was last bound.
            switch (contactType) {

                case 0:
                case 1:
                case 5:
                    if (Engine.debugLog) {
                        logger.logDebug("getView() : contactType is Addressbook.  : "
                                + ((ProfileBean) bean).getDispName());
                    }
                    bindBaseBean(bean, holder);
                    ProfileBean pbean = (ProfileBean) bean;
                    // Set after bindBaseBean, so these override the visibility it chose: every
                    // bound row shows the invite button and hides the status icon.
                    convertView.setBackgroundResource(R.color.white);
                    holder.friendStatusIcon.setVisibility(View.GONE);
                    holder.inviteButton.setVisibility(View.VISIBLE);

                    holder.phoneNumberText.setVisibility(View.VISIBLE);
                    holder.phoneTypeText.setVisibility(View.GONE);

                    String phoneNum = "";
                    String phoneType = "";
                    if (pbean != null) {
                        ArrayList<ProfileContactInfo> info = pbean
                                .getContactInfo();
                        if (info != null && info.size() > 0) {
                            // Each non-null entry overwrites the previous one, so the last
                            // non-null entry wins: for entries [A, null, B] the number and subtype
                            // come from B.
                            for (ProfileContactInfo pi : info) {
                                if (pi != null) {
                                    phoneNum = pi.formattedNumber;
                                    phoneType = pi.subType;
                                }
                            }

                        }
                        // Both branches show the suggested-friend text; a type label is set only
                        // when a number was found and that entry also had a subtype.
                        if (!TextUtils.isEmpty(phoneNum)) {
                            holder.phoneNumberText.setText(context
                                    .getString(R.string.suggested_friend));
                            if (!TextUtils.isEmpty(phoneType)) {

                                holder.phoneTypeText.setText(AppUtils
                                        .getPhoneTypeLabel(phoneType));
                            } else {
                                holder.phoneTypeText.setText("");
                            }
                        } else {
                            holder.phoneTypeText.setText("");
                            holder.phoneNumberText.setText(context
                                    .getString(R.string.suggested_friend));
                        }

                        long id = pbean.getContactId();
                        // Contact ids -1 and -2 get both lines blanked, overriding the texts set
                        // just above.
                        if (id == -1L || id == -2) {
                            holder.phoneTypeText.setText("");
                            holder.phoneNumberText.setText("");
                        }
                    }
                    break;
            }
        } else {
            convertView = null;
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public int getPositionForSection(int arg0) {
        // The section index is an index into AppUtils.ALPHABET_LABELS, the same array getSections
        // returns.
        int pos = findSectionPosition(contactType, arg0);
        return pos;
    }

    @Override
    public int getSectionForPosition(int arg0) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // findSectionPosition treats index 0 of these labels as the digits section and every other
        // index as a letter.
        return AppUtils.ALPHABET_LABELS;
    }

    // Helper Functions
    private int findSectionPosition(int contactType, int sectionPosition) {

        // Only type 5 is searched; everything else returns 0. The search starts at the requested
        // section and walks back towards 0, returning the first item whose dispName starts with
        // that section's label and whose ivUserId is 0. So a letter with no matches jumps to the
        // nearest earlier letter that has one; if "C" has none, the first "B" match is returned.
        // If nothing matches at all, the result is 0. Cost is up to sections × count bean checks.
        switch (contactType) {
            case 5:
                int count = getCount();
                int i = 0;
                int key = sectionPosition;
                for ( ; key >= 0; key--) {

                    for (i = 0; i < count; i++) {
                        // The cast assumes every item in a type 5 list is a ProfileBean.
                        ProfileBean pb = (ProfileBean) getItem(i);
                        if (pb != null) {

                            if (pb.dispName != null && pb.dispName.length() > 0
                                    && pb.getIvUserId() == 0) {

                                String firstChar =
                                        pb.dispName.substring(0,
                                                1);
                                // Checking it's the case of 0-9

                                if (key == 0) {
                                    // Section 0 matches any name whose first character is a digit
                                    // from 0 to 9, for example a dispName of "2nd Office".
                                    if ("0123456789".contains(firstChar)) {
                                        return i;
                                    }
                                } else {
                                    // Other sections compare the first character with the label
                                    // through AlphabetUtils.isSameLetter rather than plain string
                                    // equality.
                                    if (AlphabetUtils.isSameLetter(firstChar,
                                            AppUtils.ALPHABET_LABELS[key])) {
                                        return i;
                                    }
                                }

                            }

                        }
                    }
                }

        }
        return 0;
    }

    /**
     * Called only from bindBaseBean when dispName is non-empty and not a phone number, so dispName
     * is not null here. Names over 15 characters are cut to 15 and given "...", so a 20-character
     * name shows as 18 characters; an empty name would fall back to the formatted phoneNumber.
     */
    private void bindProfileName(ProfileBean pBean, CallHolder holder) {

        String name = pBean.dispName;
        if (name.length() > 15) {
            name = name.substring(0, 15) + "...";
        }
        if (!TextUtils.isEmpty(name)) {
            holder.nameText.setText(name);
        } else {
            holder.nameText.setText(AppUtils.formatPhoneNumber(WelravoApp.getAppContext(),
                    pBean.phoneNumber, pBean.phoneNumber, false));
        }
    }

    /**
     * Fills the avatar, name and invite-related views for every bound contact type. The bean must
     * be a ProfileBean because of the cast.
     */
    private void bindBaseBean(BaseBean bean,CallHolder holder){
        String listName = null;
        ProfileBean mProfileBean = (ProfileBean)bean;

        String avatarLocalPath = mProfileBean.picLocalPath;
        String name = mProfileBean.dispName;
        // A bean flagged valid has its number reparsed once and the flag cleared, so later binds
        // of the same bean skip the reparse.
        if (mProfileBean.valid){
            mProfileBean.reparseNumber();
            mProfileBean.valid=false;
        }

        // The stored picture is used only when the path is set and the file exists, resolved under
        // the storage folder AppUtils gives for that path; otherwise the default single-user icon
        // is shown.
        if (!TextUtils.isEmpty(avatarLocalPath) && AppUtils.contactImageExists(avatarLocalPath)){
            String absFilePath = (String)(AppUtils.getStorageFolder(avatarLocalPath)
                    + File.separator+ avatarLocalPath);
            holder.avatarImage.setImageDrawable(BitmapCache.loadDrawableFromPath(absFilePath, context));

        }else{
            holder.avatarImage.setImageDrawable(BitmapCache.getIconDrawable(R.drawable.single_user,context));
        }

        String dispName = null;
        // Spaces are removed only for the phone-number check below, so "555 0100" is tested as
        // "5550100"; any text shown still comes from the untouched dispName.
        if (!TextUtils.isEmpty(mProfileBean.dispName)) {
           dispName = mProfileBean.dispName.trim()
                    .replaceAll(" ", "");
        }
        // Handles an empty name or one that AppUtils accepts as a phone number; a name made of
        // letters goes to bindProfileName instead.
        if (TextUtils.isEmpty(dispName)
                || (!TextUtils.isEmpty(dispName) && AppUtils
                .isValidPhoneNumber(dispName))) {
            // Fallback order: dispName, then the first contact entry's displayName, then that
            // entry's number formatted, then the bean's phoneNumber formatted when the entry's
            // number is null. If none of these gives text, nameText is left unchanged.
            if (!TextUtils.isEmpty(mProfileBean.dispName)) {
                holder.nameText.setText(mProfileBean.dispName);
            } else {
                if (mProfileBean.contactInfo != null
                        && mProfileBean.contactInfo.size() > 0) {
                    listName = mProfileBean.contactInfo.get(0).displayName;
                    if (TextUtils.isEmpty(listName)) {
                        listName = mProfileBean.contactInfo.get(0).formattedNumber;
                        if (listName != null) {
                            listName = AppUtils
                                    .formatPhoneNumber(context,
                                            listName, listName);
                        } else if (mProfileBean.phoneNumber != null) {
                            listName = AppUtils
                                    .formatPhoneNumber(context,
                                            mProfileBean.phoneNumber, mProfileBean.phoneNumber);
                        }
                    }
                }
                if (!TextUtils.isEmpty(listName)) {
                    holder.nameText.setText(listName);
                }
            }
        } else {
            bindProfileName(mProfileBean, holder);
        }

        // Icon, colour and these visibilities are reset before the checks below because the holder
        // may still carry state from another contact.
        holder.friendStatusIcon.setBackgroundResource(0);
        holder.friendStatusIcon.setImageDrawable(null);
        holder.nameText.setTextColor(textColor);
        // Rows with ivUserId 0 and a contactType other than "g" get the invite button and neither
        // the phone/email icon nor the status icon; inviteStatus 1 also switches the name to
        // nameColor.
        if (mProfileBean.getIvUserId() == 0
                && !"g".equals(mProfileBean.contactType)) {
            holder.phoneEmailIcon.setVisibility(View.GONE);
            holder.friendStatusIcon.setVisibility(View.GONE);
            holder.inviteButton.setVisibility(View.VISIBLE);
            if (mProfileBean.inviteStatus == 1) {
                holder.nameText.setTextColor(nameColor);
                 holder.friendStatusIcon.setImageResource(R.drawable.invite);
            }
        }
        holder.contentLayout.setVisibility(View.VISIBLE);



    }
}
