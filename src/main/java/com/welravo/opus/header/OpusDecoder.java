/*
 * Declares a static native entry point bound to the library OpusLibraryLoader loads.
 */
package com.welravo.opus.header;

public class OpusDecoder  extends OpusLibraryLoader {


    public static native int opusDecode(int flag, String inPath, String outPath, String inLoadPkt);
}
