package com.welravo.opus.codec;

import com.welravo.opus.header.OpusDecoder;
import com.welravo.opus.header.OpusEncoder;
import com.welravo.opus.header.OpusLibraryLoader;

/**
 * File converters between recorded WAV and the Opus (.iv) files that are sent and downloaded.
 * Reading OpusLibraryLoader.loaded loads the native codec first; without it nothing is
 * converted and no output file is written.
 */
public class OpusConverter {
    private static final int FLAG = 0;
    private static final int COMPLEXITY = 10;
    private static final int CONTENT_TYPE_VOICE = 0;

    /** WAV at inPath to Opus at outPath. */
    public static void convert(String inPath, String outPath) {
        if (OpusLibraryLoader.loaded)
            OpusEncoder.opusEncodee(FLAG, COMPLEXITY, CONTENT_TYPE_VOICE, inPath, outPath);
    }

    /** Opus (.iv) at inPath to WAV at outPath. */
    public static void decode(String inPath, String outPath) {
        if (OpusLibraryLoader.loaded)
            OpusDecoder.opusDecode(FLAG, inPath, outPath, "");
    }

    public static void convertToWav(String inPath, String outPath) {
        decode(inPath, outPath);
    }

    public static void decodeToWav(String inPath, String outPath) {
        decode(inPath, outPath);
    }

    public static void a(String inPath, String outPath) {
        decode(inPath, outPath);
    }
}
