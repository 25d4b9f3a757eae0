/*
 * Holds a transcript and its language code in public fields, both null until set.
 */
package com.welravo.instavoice.beans;

public class SpeechResponse {
    public String transcript;
    public String languageCode;
}
