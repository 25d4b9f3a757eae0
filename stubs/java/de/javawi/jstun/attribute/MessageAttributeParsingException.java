// Stand-in for de.javawi.jstun.attribute.MessageAttributeParsingException (jstun STUN library).
package de.javawi.jstun.attribute;

public class MessageAttributeParsingException extends Exception {

    public MessageAttributeParsingException(String message) {
        super(message);
    }
}
