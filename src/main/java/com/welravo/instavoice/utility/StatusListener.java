package com.welravo.instavoice.utility;

/**
 * A interface to used to callback when some work is done
 */
public interface StatusListener {
   /**
    * Called when the work finishes, with an input string and a flag for the outcome.
    */
   void onStatusChanged(String input,boolean statusFlag);
}
