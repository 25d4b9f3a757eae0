package com.welravo.instavoice;

import android.os.Bundle;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welravo.instavoice.beans.UserSettingsBean;
import com.welravo.instavoice.contacts.Engine;

/**
 * The server's connect page for the channel chosen before this screen opened (21 Facebook, 22
 * Twitter). The server links the account; after each page the settings are fetched again, and
 * once they show the account connected the screen closes.
 */
public class WebViewActivity extends BaseActivity {

    private int channel;

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        channel = Engine.getInstance().getNotificationManager().getPendingChannel();
        WebView page = new WebView(this);
        page.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Engine.getInstance().addEngineEvent(1, 77, null);
            }
        });
        setContentView(page);
        UserSettingsBean settings = getUserSettings();
        if (settings != null) {
            page.loadUrl(channel == 22 ? settings.getTw_connect_url() : settings.getFb_connect_url());
        }
    }

    @Override
    public void handleEvent(Message msg) {
        UserSettingsBean settings = getUserSettings();
        if (msg.what == 77 && settings != null && (channel == 22 ? settings.isTw_connected() : settings.isFb_connected())) {
            finish();
        }
    }
}
