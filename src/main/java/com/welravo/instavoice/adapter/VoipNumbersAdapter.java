/*
 * Shows the user's phone numbers in a RecyclerView, each with its carrier, a status line and a
 * switch for ReachMe. onBindViewHolder picks the switch state and status text from three flags on
 * the entry: whether VoIP is possible, whether VM is enabled and the current VoIP status. Each
 * switch carries its row position as a tag, and its change listener uses that position to find the
 * entry, then either asks the listener to activate VM or, when a session exists, stores the new
 * status and reports it. setContactNumbers only swaps the list; rows change on their next bind.
 */
package com.welravo.instavoice.adapter;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.welravo.instavoice.beans.UserContactsNumbersVoipBean;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.reachme.core.CallUtils;

import java.util.ArrayList;

public class VoipNumbersAdapter extends RecyclerView.Adapter {

    private static final String LOG_TAG = VoipNumbersAdapter.class.getSimpleName();
    private ArrayList<UserContactsNumbersVoipBean> contactNumbers;
    /**
     * Overwritten on every bind, so it holds the entry bound last, not the entry of any given row.
     */
    private UserContactsNumbersVoipBean currentContact;
    private VoipToggleListener listener;

    public VoipNumbersAdapter(ArrayList<UserContactsNumbersVoipBean> contactNumbers, VoipToggleListener listener) {
        super();
        this.contactNumbers = contactNumbers;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // contactNumbers must not be null.
        return contactNumbers.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        currentContact = contactNumbers.get(position);

        // Three outcomes: with VoIP not possible the switch and the always label are hidden; with
        // VM off an unchecked switch shows "not yet activated"; with VM on the switch is checked
        // to match the VoIP status.
        if (currentContact.is_voip_enabled()) {
            if (currentContact.isVmEnabled()) {

                if (currentContact.isVoipStatus()) {

                    ((VoipViewHolder)holder).toggleSwitch.setVisibility(View.VISIBLE);
                    ((VoipViewHolder)holder).alwaysView.setVisibility(View.VISIBLE);
                    ((VoipViewHolder)holder).toggleSwitch.setChecked(true);
                    ((VoipViewHolder)holder).activeInfoView.setText("ReachMe is active");

                } else {

                    ((VoipViewHolder)holder).toggleSwitch.setVisibility(View.VISIBLE);
                    ((VoipViewHolder)holder).alwaysView.setVisibility(View.VISIBLE);
                    ((VoipViewHolder)holder).toggleSwitch.setChecked(false);

                    ((VoipViewHolder)holder).activeInfoView.setText("ReachMe is not active");
                }
            } else {
                ((VoipViewHolder)holder).toggleSwitch.setVisibility(View.VISIBLE);
                ((VoipViewHolder)holder).toggleSwitch.setChecked(false);
                ((VoipViewHolder)holder).activeInfoView.setText("ReachMe not yet activated");
                ((VoipViewHolder)holder).alwaysView.setVisibility(View.VISIBLE);
            }
        } else {
            ((VoipViewHolder)holder).toggleSwitch.setVisibility(View.GONE);
            ((VoipViewHolder)holder).activeInfoView.setText("ReachMe not supported");
            ((VoipViewHolder)holder).alwaysView.setVisibility(View.GONE);
        }



        ((VoipViewHolder)holder).numberView.setText(CallUtils.formatNumber(currentContact.getContactNumber()));
         ((VoipViewHolder)holder).toggleSwitch.setTag(Integer.valueOf(position));

        ((VoipViewHolder)holder).carrierView.setText(currentContact.getCarrier());
    }

    /**
     * Only replaces the field; no observers are notified here.
     */
    public void setContactNumbers(ArrayList<UserContactsNumbersVoipBean> contactNumbers) {
        this.contactNumbers = contactNumbers;
    }

    /**
     * Fired only from user taps on a row's switch: one call when VM must be activated first, one
     * when the VoIP status changed.
     */
    public interface VoipToggleListener {

        void onVoipStatusChanged(int adapterPosition, String contactNumber, boolean enabled);

        void onVmActivationRequested(String contactNumber, int adapterPosition);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.reachme_setting_number_row, parent, false);
        return new VoipViewHolder(v);
    }

    /**
     * An inner class, not static, so its switch listener can reach the adapter's list and
     * listener.
     */
    public class VoipViewHolder extends RecyclerView.ViewHolder {

        private TextView numberView;
        private TextView carrierView;
        private TextView alwaysView;
        private TextView activeInfoView;
        private SwitchCompat toggleSwitch;

        public VoipViewHolder(View itemView) {
            super(itemView);

            numberView = (TextView) itemView.findViewById(R.id.number);
            carrierView = (TextView) itemView.findViewById(R.id.carrier);
            alwaysView = (TextView) itemView.findViewById(R.id.always);
            activeInfoView = (TextView) itemView.findViewById(R.id.active_info);
            toggleSwitch = (SwitchCompat) itemView.findViewById(R.id.toggle);

            // Set once per holder; the row it acts on comes from the switch's tag, which each bind
            // updates, so a recycled holder acts on the row it now shows.
            toggleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Only react to changes made by the user, not to setChecked() during binding
                    if (toggleSwitch.isPressed()) {

                        if (Engine.debugLog) Log.e(LOG_TAG, "onCheckedChanged : " + isChecked + "  " + buttonView + "  " + ((SwitchCompat)buttonView).getTag());

                        // The tag is null only before the holder's first bind.
                        if (((SwitchCompat)buttonView).getTag() != null) {

                            // Indexes the current list with the position stored at the last bind.
                            int adapterPosition = (Integer) buttonView.getTag();

                            UserContactsNumbersVoipBean contact = contactNumbers.get(adapterPosition);

                            if (Engine.debugLog) Log.e(LOG_TAG, " refreshVoipNumberList Adpater ---------> " + contact.getContactNumber() + "  " + contact.is_voip_enabled() + "  " + contact.isVoipStatus() + "  " + contact.isCountryVMSport() + "   " + contact.isPrimary() + "   " + contact.isVmEnabled() + "  " + contact.getCarrier());

                            // With VM off the switch is turned back off before asking for
                            // activation, so the row does not show a state that was never applied.
                            if (!contact.isVmEnabled()) {
                                ((SwitchCompat)buttonView).setChecked(false);
                                listener.onVmActivationRequested(contactNumbers.get(adapterPosition).getContactNumber(), adapterPosition);

                            } else if (Engine.getInstance().getFrontEnd().getActiveSession() != null) {

                                // The entry is updated before the listener is told, so a rebind it
                                // triggers shows the new state; with no active session nothing is
                                // stored or reported.
                                contactNumbers.get(adapterPosition).setVoipStatus(isChecked);

                                listener.onVoipStatusChanged(adapterPosition, contactNumbers.get(adapterPosition).getContactNumber(), isChecked);
                            }
                        }
                    }

                }
            });
        }
    }
}
