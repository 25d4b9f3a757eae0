/*
 * Turns carrier records into display names and USSD codes. Network names come from the contact
 * engine's carrier lookup by MCC-MNC, and codes are read by key from the carrier's USSD string
 * through SettingsSupportDao. describeCarrier substitutes a placeholder when no name is known.
 */
package com.welravo.instavoice.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.welravo.instavoice.respbeans.CarrierResp;
import com.welravo.instavoice.utility.SettingsSupportDao;

public class CarrierHelper
{


    public CarrierHelper()
    {

    }

    public String getNetworkName(Context context, String mccmnc)
    {
        CarrierResp carrierResp = Engine.getInstance().getContactEngine().getCarrier(mccmnc);

        // Empty, not null, when no carrier is found; a found carrier can still yield null.
        String networkName = "";
        if (carrierResp != null)
        {
            networkName = carrierResp.getNetwork_name();
            // A carrier named Loop ALL, in any letter case, is reported as empty.
            if (networkName != null && networkName.equalsIgnoreCase("Loop ALL"))
            {
                networkName = "";
            }
        }


        return networkName;


    }

    public String getActivationUssd(CarrierResp carrier)
    {
        Boolean isActivationCodeExists = carrier != null && !TextUtils.isEmpty(carrier.getUssd_string());
        if (isActivationCodeExists)
        {
            // Same lookup as getUssdForCode, with the key acti_all.
            String ussdForActivation = SettingsSupportDao.getJsonValue("acti_all", carrier.getUssd_string());
            return ussdForActivation;
        }

        return null;

    }

    public String getUssdForCode(CarrierResp carrier, String key, Context context, boolean showmsg, String addField)
    {
        // Returns null when there is no carrier or its USSD string is empty.
        Boolean isActivationCodeExists = carrier != null && !TextUtils.isEmpty(carrier.getUssd_string());

        if (isActivationCodeExists)
        {

            return SettingsSupportDao.getJsonValue(key, carrier.getUssd_string());

        }


        return null;

    }

    public String describeCarrier(String networkName)
    {
        // Both null and empty names are replaced; the text chosen depends on whether the front end
        // reports a carrier as selected.
        if (TextUtils.isEmpty(networkName))
        {
            if (Engine.getInstance().getFrontEnd().isCarrierSelected())
            {
                networkName = "Carrier Not in List";
            }
            else
            {
                networkName = "NOT SELECTED";
            }
        }
        return networkName;
    }

}
