package com.welravo.instavoice;

import android.content.Intent;

import com.welravo.instavoice.contacts.Engine;

/**
 * Last step of voicemail set-up (voicemail screen status 6): the greetings are recorded here.
 * Leaving the screen (back or the back button) ends the set-up with status 7, which the splash screen routes home, and
 * opens home.
 */
public class VoicemailRecordingActivity extends VoiceMailGreetingsActivity {

    @Override
    public void cleanUpAndFinish() {
        Engine.getInstance().getFrontEnd().setVoicemailScreenStatus(7);
        startActivity(new Intent(this, HomeActivity.class));
        super.cleanUpAndFinish();
    }
}
