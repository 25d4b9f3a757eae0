// Stand-in for org.linphone.core.Reason (Linphone liblinphone Java API).
package org.linphone.core;

public enum Reason {
    None,
    Declined,
    Unknown
}
