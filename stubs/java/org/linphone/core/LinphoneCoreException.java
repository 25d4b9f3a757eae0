// Stand-in for org.linphone.core.LinphoneCoreException (Linphone liblinphone Java API).
package org.linphone.core;

public class LinphoneCoreException extends Exception {

    public LinphoneCoreException(String message) {
        super(message);
    }
}
