// Stand-in for org.linphone.mediastream.Version (Linphone mediastreamer2 Java version helper).
package org.linphone.mediastream;

import android.os.Build;

public final class Version {

    private Version() {
    }

    public static boolean sdkAboveOrEqual(int value) {
        return Build.VERSION.SDK_INT >= value;
    }
}
