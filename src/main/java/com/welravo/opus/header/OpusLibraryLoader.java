/*
 * Loads the kopus native library once, during class initialization, recording success in loaded
 * instead of propagating failure.
 */
package com.welravo.opus.header;

public abstract class OpusLibraryLoader {
    public static boolean loaded = false;

    public OpusLibraryLoader(){
        super();
    }

    static {
        // A subclass is initialized only after this block runs, so the library is loaded before
        // any subclass native method is first called; if loading failed, such a call throws
        // UnsatisfiedLinkError.
        try {
            System.loadLibrary("kopus");
            loaded = true;
        } catch(Exception | UnsatisfiedLinkError ex) {
            loaded = false;
        }
    }
}
