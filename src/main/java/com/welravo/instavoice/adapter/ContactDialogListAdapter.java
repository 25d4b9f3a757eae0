/*
 * Lists the contact entries of one profile, one row each, showing the number or email, a
 * phone-type label and an icon that depends on whether the entry has an IV user id. getItemView
 * inflates a row once, caches its three views in a ContactDialogViewHolder on the row tag, and on
 * every call rewrites all three from the entry at that position.
 */
package com.welravo.instavoice.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.ProfileContactInfo;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

import java.util.ArrayList;

public class ContactDialogListAdapter extends SafeBaseAdapter {

    private Context context = null;
    private ArrayList<ProfileContactInfo> contacts = null;
    private LayoutInflater inflater = null;
    private FileLogger logger = null;
    private String logTag = "ContactDialogListAdapter";

    public ContactDialogListAdapter(Context context, ArrayList<ProfileContactInfo> contacts ) {
        this.context = context;
        this.logger = new FileLogger();
        this.logger.setTag(this.logTag);
        this.contacts = contacts;
        this.inflater = LayoutInflater.from(this.context);


    }


    /**
     * A null list counts as zero rows.
     */
    @Override
    public int getCount() {

        if(this.contacts != null){
            return this.contacts.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {

        return this.contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {

        ContactDialogViewHolder viewHolder;

        // Visibility is set only at inflation; later binds change only text and background.
        if(convertView == null) {
            viewHolder = new ContactDialogViewHolder();
            convertView = this.inflater.inflate(R.layout.contact_dialog_friends_list, null);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.tv_contact_ids);
            viewHolder.typeView = (TextView) convertView.findViewById(R.id.tv_contact_type);
            viewHolder.typeView.setVisibility(View.VISIBLE);
            viewHolder.nameView.setVisibility(View.VISIBLE);
            viewHolder.iconView = (ImageView) convertView.findViewById(R.id.contact_dialog_imageview);
            viewHolder.iconView.setVisibility(View.VISIBLE);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (ContactDialogViewHolder) convertView.getTag();
        }


        ProfileContactInfo cInfo = this.contacts.get(position);

        String phoneType = cInfo.subType;
        String contactId = cInfo.contactId;


        // An entry without a contact id gets blank texts, so a recycled row does not keep the
        // previous entry's values.
        if(!TextUtils.isEmpty(contactId)) {
            String formattedNumber = cInfo.formattedNumber;
            // When no formatted number is stored, it is built from the contact id through
            // formatPhoneNumberAs.
            if(TextUtils.isEmpty(formattedNumber)) {
                formattedNumber = AppUtils.formatPhoneNumberAs(this.context, contactId ,contactId);
            }

            // Emails are shown as stored; anything else shows the formatted number.
            viewHolder.nameView.setText(AppUtils.isValidEmail(contactId) ? contactId : formattedNumber);
            viewHolder.typeView.setText(TextUtils.isEmpty(phoneType) ? "" : AppUtils.getPhoneTypeLabel(phoneType));
        } else {
            viewHolder.nameView.setText("");
            viewHolder.typeView.setText("");
        }

        // User id 0 gets the grey icon, and any other value gets the blue one.
        if(cInfo.getIvUserId() == 0){
            viewHolder.iconView.setBackgroundResource(R.drawable.insta_grey);
        }
        else{
            viewHolder.iconView.setBackgroundResource(R.drawable.insta_blue);
        }



        return convertView;

    }
}
