// Stand-in for de.javawi.jstun.test.DiscoveryInfo (jstun STUN library): the outcome of a
// DiscoveryTest.
package de.javawi.jstun.test;

import java.net.InetAddress;

/**
 * Keeps the outcome of a DiscoveryTest: the package-private setters mark one result, and the
 * getters report false once an error is set. jstun's DiscoveryInfo also has public getters for
 * errors, blocked UDP, symmetric NAT, symmetric UDP firewall and the public IP; this stub shows
 * those only through toString.
 */
public class DiscoveryInfo {

    private final InetAddress testIP;
    private boolean error;
    private int errorResponseCode;
    private String errorReason;
    private boolean openAccess;
    private boolean blockedUDP;
    private boolean fullCone;
    private boolean restrictedCone;
    private boolean portRestrictedCone;
    private boolean symmetric;
    private boolean symmetricUDPFirewall;
    private InetAddress publicIP;

    DiscoveryInfo(InetAddress testIP) {
        this.testIP = testIP;
    }

    void setError(int responseCode, String reason) {
        error = true;
        errorResponseCode = responseCode;
        errorReason = reason;
    }

    void setOpenAccess() {
        openAccess = true;
    }

    void setBlockedUDP() {
        blockedUDP = true;
    }

    void setFullCone() {
        fullCone = true;
    }

    void setRestrictedCone() {
        restrictedCone = true;
    }

    void setPortRestrictedCone() {
        portRestrictedCone = true;
    }

    void setSymmetric() {
        symmetric = true;
    }

    void setSymmetricUDPFirewall() {
        symmetricUDPFirewall = true;
    }

    void setPublicIP(InetAddress publicIP) {
        this.publicIP = publicIP;
    }

    public boolean isOpenAccess() {
        return !error && openAccess;
    }

    public boolean isFullCone() {
        return !error && fullCone;
    }

    public boolean isRestrictedCone() {
        return !error && restrictedCone;
    }

    public boolean isPortRestrictedCone() {
        return !error && portRestrictedCone;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Local IP address: ").append(testIP == null ? "any" : testIP.getHostAddress()).append('\n');
        if (error) {
            sb.append(errorReason).append(" - Responsecode: ").append(errorResponseCode);
            return sb.toString();
        }
        sb.append("Result: ");
        if (openAccess) sb.append("Open access to the Internet.\n");
        if (blockedUDP) sb.append("Firewall blocks UDP.\n");
        if (fullCone) sb.append("Full Cone NAT handles connections.\n");
        if (restrictedCone) sb.append("Restricted Cone NAT handles connections.\n");
        if (portRestrictedCone) sb.append("Port restricted Cone NAT handles connections.\n");
        if (symmetric) sb.append("Symmetric Cone NAT handles connections.\n");
        if (symmetricUDPFirewall) sb.append("Symmetric UDP Firewall handles connections.\n");
        sb.append("Public IP address: ").append(publicIP == null ? "unknown" : publicIP.getHostAddress());
        return sb.toString();
    }
}
