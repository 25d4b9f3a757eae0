// Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver (Google Analytics for
// Android): takes the install referrer; as no hits are sent, it is not passed on.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
