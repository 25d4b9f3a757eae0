/*
 * Resolves a fixed palette of colours and background drawables once, into a process-wide
 * singleton, and hands out a new Style per call built from those cached values. getInstance builds
 * the instance on first use from the caller's application context and returns the same object
 * afterwards. getStyle picks colours by an integer contact type and, through the upcoming flag,
 * fills exactly one of the two background fields. The static trolleyGray is set only when the
 * constructor runs.
 */
package com.welravo.instavoice.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.welravo.instavoice.nbv2.R;

/**
 * Maps a contact type to audio bar colours and backgrounds. All colours and drawables are resolved
 * once, from the application context of the context passed to the first getInstance call.
 */
public class AudioBarStyles {

    /**
     * Created lazily by getInstance; null until the first call.
     */
    private static AudioBarStyles instance = null;
    /**
     * Static so it can be read without an instance, but it holds the resolved colour only after
     * the constructor has run; before that it reads 0.
     */
    public static int trolleyGray = 0;

    /**
     * Always an application context, because getInstance passes c.getApplicationContext() to the
     * constructor.
     */
    private Context context = null;

    /**
     * Resolved colour values, not resource ids; each is looked up once in the constructor.
     */
    private int greenColor = 0;
    private int lightGreenColor = 0;
    private int blueColor = 0;
    private int lightBlueColor = 0;
    private int redColor = 0;
    private int pinkColor = 0;
    private int orangeColor = 0;
    private int buffColor = 0;
    private int manateeColor = 0;
    private int darkGrayColor = 0;
    private int lightGrayColor = 0;

    /**
     * Drawable resource ids, not drawables; callers receive the id and resolve it themselves.
     */
    private int senderBarBg;
    private int receiverBarBg;
    private int voicemailBarBg;
    private int celebBarBg;
    private int nonIvBarBg;

    /**
     * Resolved once and handed out by reference, so every Style with the same convBg points to the
     * same Drawable object and a state change made through one shows wherever it is used.
     */
    private Drawable senderConvBg;
    private Drawable receiverConvBg;
    private Drawable voicemailConvBg;
    private Drawable celebConvBg;
    private Drawable nonIvConvBg;

    /**
     * Holder returned by getStyle; only one of barBgRes and convBg is set per instance, the other
     * keeps its default of 0 or null.
     */
    public static class Style {
        public int waveColor;
        public int progressColor;
        public int textColor;

        public int barBgRes;
        public Drawable convBg;
    }

    /**
     * Only the first call's context is used; a later call with a different context gets the object
     * built from the first one.
     */
    public static AudioBarStyles getInstance(Context c) {
        if (instance == null) {
            instance = new AudioBarStyles(c.getApplicationContext());
        }
        return instance;
    }

    private AudioBarStyles(Context context) {
        this.context = context;
        greenColor = ContextCompat.getColor(this.context, R.color.kelly_green);
        lightGreenColor = ContextCompat.getColor(this.context, R.color.granny_smith_apple);
        blueColor = ContextCompat.getColor(context, R.color.rich_electric_blue);
        lightBlueColor = ContextCompat.getColor(context, R.color.columbia_blue);
        redColor = ContextCompat.getColor(context, R.color.vermilion);
        pinkColor = ContextCompat.getColor(context, R.color.light_salmon_pink);
        orangeColor = ContextCompat.getColor(context, R.color.carrot_orange);
        buffColor = ContextCompat.getColor(context, R.color.buff);
        manateeColor = ContextCompat.getColor(context, R.color.manatee);
        darkGrayColor = ContextCompat.getColor(context, R.color.dark_gray);
        lightGrayColor = ContextCompat.getColor(context, R.color.light_gray);
        trolleyGray = ContextCompat.getColor(context, R.color.trolley_gray);

        senderBarBg = R.drawable.sender_audio_msg_audiobar_bg;
        receiverBarBg = R.drawable.receiver_audio_msg_audiobar_bg;
        voicemailBarBg = R.drawable.voicemail_audio_msg_audiobar_bg;
        celebBarBg = R.drawable.celeb_audio_msg_audiobar_bg;
        nonIvBarBg = R.drawable.non_iv_audio_msg_audiobar_bg;

        senderConvBg = ContextCompat.getDrawable(this.context, R.drawable.sender_conv_audio_msg_audiobar_bg);
        receiverConvBg = ContextCompat.getDrawable(this.context, R.drawable.receiver_conv_audio_msg_audiobar_bg);
        voicemailConvBg = ContextCompat.getDrawable(this.context, R.drawable.voicemail_conv_audio_msg_audiobar_bg);
        celebConvBg = ContextCompat.getDrawable(this.context, R.drawable.celeb_conv_audio_msg_audiobar_bg);
        nonIvConvBg = ContextCompat.getDrawable(this.context, R.drawable.non_iv_conv_audio_msg_audiobar_bg);

    }

    /**
     * Builds a new Style on every call. upcoming true sets convBg and leaves barBgRes at 0; false
     * sets barBgRes and leaves convBg null. Types outside the listed cases fall to default, which
     * matches case 0, so getStyle(42, false) returns the sender bar background with green wave and
     * progress.
     */
    public Style getStyle(int fromContactType, boolean upcoming) {
        Style style = new Style();
        switch (fromContactType) {
            case 0:
                if (upcoming) {
                    style.convBg = senderConvBg;
                } else {
                    style.barBgRes = senderBarBg;
                }
                style.waveColor = greenColor;
                style.progressColor = greenColor;
                style.textColor = lightGreenColor;
                break;
            case 1:
                if (upcoming) {
                    style.convBg = receiverConvBg;
                } else {
                    style.barBgRes = receiverBarBg;
                }
                style.waveColor = blueColor;
                style.progressColor = blueColor;
                style.textColor = lightBlueColor;
                break;
            // Same backgrounds and text colour as case 1, but wave and progress are dark gray.
            case 2:
                if (upcoming) {
                    style.convBg = receiverConvBg;
                } else {
                    style.barBgRes = receiverBarBg;
                }
                style.waveColor = darkGrayColor;
                style.progressColor = darkGrayColor;
                style.textColor = lightBlueColor;
                break;
            case 3:
                if (upcoming) {
                    style.convBg = voicemailConvBg;
                } else {
                    style.barBgRes = voicemailBarBg;
                }
                style.waveColor = darkGrayColor;
                style.progressColor = darkGrayColor;
                style.textColor = pinkColor;
                break;
            case 4:
                if (upcoming) {
                    style.convBg = voicemailConvBg;
                } else {
                    style.barBgRes = voicemailBarBg;
                }
                style.waveColor = redColor;
                style.progressColor = redColor;
                style.textColor = pinkColor;
                break;
            // Cases 5 and 6 give identical styles, with wave, progress and text all orange.
            case 5:
                if (upcoming) {
                    style.convBg = celebConvBg;
                } else {
                    style.barBgRes = celebBarBg;
                }
                style.waveColor = orangeColor;
                style.progressColor = orangeColor;
                style.textColor = orangeColor;
                break;
            case 6:
                if (upcoming) {
                    style.convBg = celebConvBg;
                } else {
                    style.barBgRes = celebBarBg;
                }
                style.waveColor = orangeColor;
                style.progressColor = orangeColor;
                style.textColor = orangeColor;
                break;
            // Falls through, so 7 and 8 share one style.
            case 7:
            case 8:
                if (upcoming) {
                    style.convBg = nonIvConvBg;
                } else {
                    style.barBgRes = nonIvBarBg;
                }
                style.waveColor = manateeColor;
                style.progressColor = manateeColor;
                style.textColor = lightGrayColor;
                break;

            // Same backgrounds and text colour as case 0, with dark gray wave and progress.
            case 9:
                if (upcoming) {
                    style.convBg = senderConvBg;
                } else {
                    style.barBgRes = senderBarBg;
                }
                style.waveColor = darkGrayColor;
                style.progressColor = darkGrayColor;
                style.textColor = lightGreenColor;
                break;
            default:
                if (upcoming) {
                    style.convBg = senderConvBg;
                } else {
                    style.barBgRes = senderBarBg;
                }
                style.waveColor = greenColor;
                style.progressColor = greenColor;
                style.textColor = lightGreenColor;
                break;
        }
        return style;
    }

}
