// Stand-in for de.javawi.jstun.header.MessageHeaderParsingException (jstun STUN library).
package de.javawi.jstun.header;

public class MessageHeaderParsingException extends Exception {

    public MessageHeaderParsingException(String message) {
        super(message);
    }
}
