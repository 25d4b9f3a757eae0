/*
 * A JsonRequest for a server command; it adds nothing beyond the cmd parameter.
 */
package com.welravo.reachme.request;

public class CommandRequest extends JsonRequest{

    public CommandRequest(String aCmdName) {
        super(aCmdName);
    }
}
