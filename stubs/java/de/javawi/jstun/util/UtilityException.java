// Stand-in for de.javawi.jstun.util.UtilityException (jstun STUN library).
package de.javawi.jstun.util;

public class UtilityException extends Exception {

    public UtilityException(String message) {
        super(message);
    }
}
