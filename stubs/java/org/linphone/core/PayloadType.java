// Stand-in for org.linphone.core.PayloadType (Linphone liblinphone Java API).
package org.linphone.core;

public interface PayloadType {

    String getMime();

    int getRate();
}
