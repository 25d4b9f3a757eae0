/*
 * Maps audio file names between formats by swapping extensions: compressed recordings end in ".iv"
 * or ".opus", decoded ones in ".wav" or ".pcm". The codec is fixed to "opus", so
 * getExtensionForCodec(getCodecName()) yields ".iv".
 */
package com.welravo.instavoice.utility;

public class AudioFileUtils {

    private static final CharSequence pcmExtension = ".pcm";

    public static String getCodecName() {
        String codec = "opus";

        return codec;
    }

    public static String getExtensionForCodec(String codec) {
        String extension = ".wav";
        if ("opus".equals(codec)) {
            extension = ".iv";
        }
        return extension;
    }

    public static String wavToIvName(String wavFile) {
        String ivName = wavFile.replace(".wav", ".iv");
        return ivName;
    }

    public static String ivOrOpusToWav(String file) {
        // String.replace swaps every occurrence, not only the suffix, so "a.iv" gives "a.wav". A
        // name containing neither ".iv" nor ".opus", such as "b.mp3", comes back unchanged.
        String wavName = (file.endsWith(".iv")) ? file.replace(".iv", ".wav") : file.replace(".opus", ".wav");
        return wavName;
    }

    public static String ivOrOpusToPcm(String file) {
        String pcmName = (file.endsWith(".iv")) ? file.replace(".iv", pcmExtension) : file.replace(".opus", pcmExtension);
        return pcmName;
    }

    public static boolean isCompressedAudioName(String file) {
        boolean isCompressed = file.endsWith(".iv") || file.endsWith(".opus");
        return isCompressed;
    }

    public static String getWavPath(String file) {
        return ivOrOpusToWav(file);
    }

    public static boolean isIvFormat(String file) {
        return isCompressedAudioName(file);
    }
}
