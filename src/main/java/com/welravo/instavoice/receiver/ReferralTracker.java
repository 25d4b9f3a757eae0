/*
 * Handles install referral broadcasts by passing the intent to the Mixpanel and Google Analytics
 * receivers. It then stores the URL-decoded referrer in the Engine front end and queues an Engine
 * event.
 */
package com.welravo.instavoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.welravo.instavoice.contacts.Engine;
import com.mixpanel.android.mpmetrics.InstallReferrerReceiver;

import java.net.URLDecoder;

import org.json.JSONObject;

public class ReferralTracker extends BroadcastReceiver{
    
    @Override
	public void onReceive(Context context, Intent intent) {
        
        // forward the referral to the analytics receivers
        new InstallReferrerReceiver().onReceive(context, intent);
        new CampaignTrackingReceiver().onReceive(context, intent);
        
        JSONObject app_install_obj = new JSONObject();
        JSONObject app_install_properties = new JSONObject();
        
        try {
            if (intent.hasExtra("referrer")) {
            	
				// Concatenating with an empty string turns a null extra into the text null, so ref
				// is never null here.
				String ref =URLDecoder.decode(""+intent.getStringExtra("referrer"),"utf-8");
                if (ref!=null && ref.length()>0) {
                	if (Engine.getInstance() == null)
						Engine.getInstance(); 
                	// The decoded referrer is saved through setAppSecureKeyRaw before event 154 is
                	// queued.
                	Engine.getInstance().getFrontEnd().setAppSecureKeyRaw(ref);
                    if (Engine.debugLog )
                		Log.e("ReferralTracker", "app_install_obj : : : : : : "+app_install_obj);
					Engine.getInstance().addEngineEvent(1, 154, null);
                }
            }
        }catch (Exception e){
        	// Decoding or Engine failures are swallowed and are logged only when debugLog is on.
        	if (Engine.debugLog )
        		Log.e("ReferralTracker", "Exception : : : : : : "+e.toString());
        }
    }
}
