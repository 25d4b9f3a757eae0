/*
 * Drives the call screen from state held in static fields of VoipService (callAccepted, callFrom,
 * callTo, speakerOn, micMuted), so a screen created at any point in the call shows its current
 * state. onCreate builds the views and binds to the service without creating it; the service
 * connection then registers this screen, and only after that can button taps reach the service. An
 * answer request that arrives by intent before the binding completes is kept in answerPending and
 * carried out on connection. Each service callback posts its view work through runOnUiThread, so
 * it can be called from any thread.
 */
package com.welravo.reachme.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.reachme.service.VoipService;
import com.welravo.reachme.voip.VoipManager;

import org.linphone.core.LinphoneCall;

/**
 * Screen of a ReachMe call: answer or decline while it rings, then the call time, speaker, mute
 * and hang up. It binds to the running VoipService, which pushes the status text and dismisses
 * the screen when the call ends. Started by VoipService, by the notifications of CallUtils (the
 * answer action carries the action "com.welravo.instavoice.nbv2.voip.inanswer") and by the call
 * bar of HomeActivity.
 */
public class InComingCallActivity extends Activity implements VoipService.CallUiListener, View.OnClickListener {

    private static final String TAG = InComingCallActivity.class.getSimpleName();
    /**
     * Action of the answer intent; it answers at once when the service is bound, otherwise after
     * binding.
     */
    private static final String ANSWER_ACTION = "com.welravo.instavoice.nbv2.voip.inanswer";

    public View acceptButton;
    public View declineButton;
    public View hangUpButton;
    private ImageView speakerButton;
    private ImageView muteButton;
    private TextView statusText;
    private VoipService voipService;
    /**
     * Result of bindService, so onDestroy unbinds only a binding that was made.
     */
    private boolean serviceBound = false;
    /**
     * Answer requested by intent before the service connected; cleared and carried out in
     * onServiceConnected.
     */
    private boolean answerPending = false;
    /**
     * The screen registered with the service; a newer screen replaces it.
     */
    private static InComingCallActivity registered;

    private ServiceConnection voipConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            voipService = ((VoipService.LocalBinder) service).getService();
            // The screen is registered both as incoming client and as active UI client; onDestroy
            // clears only the incoming client.
            voipService.registerIncomingClient(InComingCallActivity.this);
            voipService.setActiveUiClient(InComingCallActivity.this);
            registered = InComingCallActivity.this;
            // Goes through onClick, so a pending answer follows the same path as a tap, including
            // the already-accepted check.
            if (answerPending) {
                answerPending = false;
                onClick(acceptButton);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With voipService null, onClick ignores every tap until the service connects again.
            voipService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Nothing to show once the call is over or when the service is not running.
        if (VoipService.getInstance() == null || (!VoipService.incomingShown && !VoipService.callAccepted)) {
            finish();
            return;
        }
        // Lets the screen appear over the lock screen, turn the display on and keep it on while
        // the screen is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.reachme_incoming_call_layout);

        TextView callerName = (TextView) findViewById(R.id.caller_name);
        statusText = (TextView) findViewById(R.id.calltime);
        acceptButton = findViewById(R.id.accept_call_btn);
        declineButton = findViewById(R.id.decline_call_btn);
        hangUpButton = findViewById(R.id.hangup_call_btn);
        speakerButton = (ImageView) findViewById(R.id.speaker_status);
        muteButton = (ImageView) findViewById(R.id.mute_status);

        callerName.setText(VoipService.callFrom);
        // Once the call is accepted, the status line is left to the timer text the service sends
        // through setStatusText.
        if (!VoipService.callAccepted)
            statusText.setText(getString(R.string.incoming_reachme_call_to) + VoipService.callTo);

        acceptButton.setOnClickListener(this);
        declineButton.setOnClickListener(this);
        hangUpButton.setOnClickListener(this);
        speakerButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);

        showButtons();
        // Speaker and mute state live in VoipService, so a recreated screen shows them as they
        // are.
        updateAudioIcons(VoipService.speakerOn, VoipService.micMuted);

        answerPending = ANSWER_ACTION.equals(getIntent().getAction());
        // Flag 0 omits BIND_AUTO_CREATE, so this binding does not start the service; onCreate has
        // already finished the screen when no instance exists.
        serviceBound = bindService(new Intent(this, VoipService.class), voipConnection, 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest intent.
        setIntent(intent);
        if (ANSWER_ACTION.equals(intent.getAction())) {
            // If already bound, the call is answered now; otherwise the answer waits for
            // onServiceConnected.
            if (voipService != null)
                onClick(acceptButton);
            else
                answerPending = true;
        }
    }

    /**
     * Ringing shows answer and decline; an answered call shows hang up, speaker and mute.
     */
    private void showButtons() {
        boolean inCall = VoipService.callAccepted;
        acceptButton.setVisibility(inCall ? View.GONE : View.VISIBLE);
        declineButton.setVisibility(inCall ? View.GONE : View.VISIBLE);
        hangUpButton.setVisibility(inCall ? View.VISIBLE : View.GONE);
        speakerButton.setVisibility(inCall ? View.VISIBLE : View.GONE);
        muteButton.setVisibility(inCall ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Taps before the connection or after a disconnect are dropped, not queued; only answer
        // intents are queued.
        if (voipService == null) {
            if (Engine.debugLog)
                Log.e(TAG, "onClick : VoipService not bound");
            return;
        }
        if (v == acceptButton) {
            // A second answer, for instance from both the button and a notification, is skipped,
            // but the buttons still switch to the in-call set.
            if (!VoipService.callAccepted)
                voipService.answerCall();
            showButtons();
        } else if (v == declineButton) {
            voipService.declineCall();
            // Decline and hang up close the screen at once rather than waiting for the service's
            // dismiss.
            finish();
        } else if (v == hangUpButton) {
            voipService.hangUp();
            finish();
        } else if (v == speakerButton) {
            // The static flag is flipped first and then applied to the core, so the icons and any
            // later screen read the same value.
            VoipService.speakerOn = !VoipService.speakerOn;
            VoipManager.getCore().enableSpeaker(VoipService.speakerOn);
            updateAudioIcons(VoipService.speakerOn, VoipService.micMuted);
        } else if (v == muteButton) {
            VoipService.micMuted = !VoipService.micMuted;
            VoipManager.getCore().muteMic(VoipService.micMuted);
            updateAudioIcons(VoipService.speakerOn, VoipService.micMuted);
        }
    }

    public void updateAudioIcons(final boolean speakerOn, final boolean micMuted) {
        // Posted to the UI thread so callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                speakerButton.setSelected(speakerOn);
                muteButton.setSelected(micMuted);
            }
        });
    }

    /**
     * Shows the time the call has already lasted; the service's timer keeps it going.
     */
    public void updateCallTimer(LinphoneCall call) {
        // getDuration gives whole seconds, split into minutes and seconds: 125 gives "02:05";
        // minutes do not wrap into hours, so 3725 gives "62:05".
        int seconds = call.getDuration();
        setStatusText(String.format("%02d:%02d", seconds / 60, seconds % 60));
    }

    @Override
    public void dismiss() {
        // Called by the service when the call ends; finish is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    public void setStatusText(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(text);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            // Clears the service's incoming client only if this screen is still the registered
            // one, so an older screen destroyed after a newer one connected leaves the newer one
            // in place.
            if (voipService != null && registered == this) {
                voipService.registerIncomingClient(null);
                registered = null;
            }
            // Unbinds whenever the bind succeeded, even if the service has since disconnected.
            unbindService(voipConnection);
            serviceBound = false;
        }
        super.onDestroy();
    }
}
