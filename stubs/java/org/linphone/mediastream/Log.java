// Stand-in for org.linphone.mediastream.Log (Linphone mediastreamer2 Java logging helper).
package org.linphone.mediastream;

public final class Log {

    private static final String TAG = "Linphone";

    private Log() {
    }

    /** Joins the objects' texts into one message and logs it at error level. */
    public static void e(Object... objects) {
        StringBuilder sb = new StringBuilder();
        for (Object o : objects) {
            sb.append(o);
        }
        android.util.Log.e(TAG, sb.toString());
    }
}
