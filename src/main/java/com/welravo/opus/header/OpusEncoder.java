/*
 * Declares a static native entry point bound to the library OpusLibraryLoader loads.
 */
package com.welravo.opus.header;

public class OpusEncoder  extends OpusLibraryLoader {

    public static native int opusEncodee(int flag, int complexity, int contentType, String inPath, String outPath);

}
