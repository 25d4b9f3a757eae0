// Stand-in for org.linphone.core.LinphoneAddress (Linphone liblinphone Java API): a SIP URI
// of the form sip:user@domain[:port][;params], optionally written as "Display" <sip:...>.
package org.linphone.core;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LinphoneAddress {

    private static final Pattern SIP_URI =
            Pattern.compile("^(sips?):(?:([^@\\s:;<>]+)@)?([^@\\s:;<>]+)(?::(\\d+))?(;[^\\s<>]*)?$");

    private final String scheme;
    private final String userName;
    private final String domain;
    private final int port;

    private LinphoneAddress(String scheme, String userName, String domain, int port) {
        this.scheme = scheme;
        this.userName = userName;
        this.domain = domain;
        this.port = port;
    }

    static LinphoneAddress parse(String address) throws LinphoneCoreException {
        String uri = address == null ? "" : address.trim();
        int lt = uri.indexOf('<');
        if (lt >= 0 && uri.endsWith(">")) {
            uri = uri.substring(lt + 1, uri.length() - 1);
        }
        Matcher m = SIP_URI.matcher(uri);
        if (!m.matches()) {
            throw new LinphoneCoreException("Cannot create address from [" + address + "]");
        }
        int port = m.group(4) == null ? 0 : Integer.parseInt(m.group(4));
        return new LinphoneAddress(m.group(1), m.group(2), m.group(3), port);
    }

    public String getUserName() {
        return userName;
    }

    public String getDomain() {
        return domain;
    }

    @Override
    public String toString() {
        // Only the scheme, user, domain and port come back, because parse discards a display name
        // and any ";params". liblinphone's address keeps both in its string form.
        return scheme + ":" + (userName == null ? "" : userName + "@") + domain + (port > 0 ? ":" + port : "");
    }
}
