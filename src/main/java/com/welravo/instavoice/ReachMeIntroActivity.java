/*
 * Introduces a feature with an animated image and a single action whose label and target depend on
 * whether voicemail is active. onPreCreate reads that flag, and onCreateContent sets the texts and
 * the button from it. The click listener finishes the screen, first opening PhoneListActivity when
 * voicemail is not active. On large screens the image is resized to the full width and part of the
 * height, and every onStop records true through setReachMeIntro.
 */
package com.welravo.instavoice;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.instavoice.utility.AppUtils;

public class ReachMeIntroActivity extends BaseActivity {


    private ImageView gifImageView = null;

    private TextView introMessage = null;
    private AppCompatImageButton closeButton = null;
    private TextView activeMessage = null;
    private AppCompatButton actionButton = null;
    /**
     * The first element of AppUtils.getVoicemailSupportFlags, read in onPreCreate. Both the texts
     * and the action button branch on it.
     */
    private boolean voicemailActive = false;

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.close_btn: {
                    finish();
                    break;
                }
                case R.id.vm_acti_btn: {
                    // When voicemail is not active, opens the phone list and closes this screen;
                    // otherwise the button only closes it.
                    if (!voicemailActive) {
                        Intent intent = new Intent(ReachMeIntroActivity.this, PhoneListActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        finish();
                    }
                    break;
                }

            }
        }
    };

    /**
     * Returns the display width and the height left after removing 60%, with the int cast
     * truncating the removed part. For a display 1001 px tall, 1001 * 0.6 = 600.6 casts to 600,
     * giving 401.
     */
    private int[] getHalfScreenSize() {


        Display display = this.getWindowManager().getDefaultDisplay();

        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int screenHeight = size.y;
        int height = screenHeight - (int) (screenHeight * 0.6);
        return new int[]{width, height};
    }

    @Override
    protected void onPreCreate(Bundle savedInstanceState) {
        voicemailActive = AppUtils.getVoicemailSupportFlags()[0];
        getHalfScreenSize();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.activity_reach_me_intro);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        closeButton = (AppCompatImageButton) findViewById(R.id.close_btn);
        actionButton = (AppCompatButton) findViewById(R.id.vm_acti_btn);
        gifImageView = (ImageView) findViewById(R.id.gif_mage_view);

        int screenLayout = getResources().getConfiguration().screenLayout;
        // True only for the LARGE size class. The mask keeps just the size bits of screenLayout,
        // so its other flags do not affect the comparison.
        boolean isXlargeTablet = (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) ==
                Configuration.SCREENLAYOUT_SIZE_LARGE;
        if(isXlargeTablet){
            int[] intArray = getHalfScreenSize();
            System.out.println("intArray : "+intArray[0] +" inteArray : "+ intArray[1]);
            gifImageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // Reuses the view's existing layout params, overwrites width and height, then sets
            // them back so the new size takes effect. FIT_XY stretches the image to fill that box.
            ViewGroup.LayoutParams params = gifImageView.getLayoutParams();
            params.width = intArray[0];
            params.height = intArray[1];
            gifImageView.setLayoutParams(params);
        }

        // The drawable is passed to Glide as its resource id, boxed as an Integer.
        Glide.with(this).load(Integer.valueOf(R.drawable.reach_me_intro_v4)).into(gifImageView);
        introMessage = (TextView) findViewById(R.id.reach_me_intro_msg);
        activeMessage = (TextView) findViewById(R.id.vm_mc_active_msg_tv);
        // Html.fromHtml turns the markup in this string resource into styled text.
        introMessage.setText(Html.fromHtml(getResources().getString(R.string.reach_me_into_msg)));
        closeButton.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);


        if (voicemailActive) {
            activeMessage.setText(R.string.vm_activated_reach_me_call);
            actionButton.setText(getString(R.string.voicemail_continue));

        } else {
            activeMessage.setText(R.string.activate_vm_to_reach_me_call);
            actionButton.setText(getString(R.string.acti_instavoice));
        }


    }

    @Override
    protected void refreshUi() {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (gifImageView != null) {
            gifImageView.clearAnimation();
        }
        // Runs on every stop, including when the close or action button finishes the activity.
        Engine.getInstance().getFrontEnd().setReachMeIntro(true);
    }
}
