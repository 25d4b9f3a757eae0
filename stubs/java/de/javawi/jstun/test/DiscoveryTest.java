// Stand-in for de.javawi.jstun.test.DiscoveryTest (jstun STUN library): the classic NAT type
// discovery of RFC 3489 section 10.1 over UDP, against the STUN server it is given. All tests
// are sent from one local socket. The server must answer Binding Requests with MAPPED-ADDRESS
// and CHANGED-ADDRESS and honour CHANGE-REQUEST.
package de.javawi.jstun.test;

import de.javawi.jstun.attribute.MessageAttributeParsingException;
import de.javawi.jstun.header.MessageHeaderParsingException;
import de.javawi.jstun.util.UtilityException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Arrays;

public class DiscoveryTest {

    private static final int BINDING_REQUEST = 0x0001;
    private static final int BINDING_RESPONSE = 0x0101;
    private static final int BINDING_ERROR_RESPONSE = 0x0111;
    private static final int MAPPED_ADDRESS = 0x0001;
    private static final int CHANGE_REQUEST = 0x0003;
    private static final int CHANGED_ADDRESS = 0x0005;
    private static final int ERROR_CODE = 0x0009;
    private static final int CHANGE_IP = 0x04;
    private static final int CHANGE_PORT = 0x02;

    /** First wait for an answer in ms; it grows up to MAX_TIMEOUT until TOTAL_WAIT has passed. */
    private static final int INITIAL_TIMEOUT = 300;
    private static final int MAX_TIMEOUT = 1600;
    private static final int TOTAL_WAIT = 7900;

    private final InetAddress iaddress;
    private final int port;
    private final String stunServer;
    private final int stunServerPort;
    private final SecureRandom random = new SecureRandom();

    private DatagramSocket socket;
    private DiscoveryInfo di;

    public DiscoveryTest(InetAddress iaddress, int port, String stunServer, int stunServerPort) {
        this.iaddress = iaddress;
        this.port = port;
        this.stunServer = stunServer;
        this.stunServerPort = stunServerPort;
    }

    /** A server's answer: the addresses it reported, or its error. */
    private static final class Response {
        InetSocketAddress mappedAddress;
        InetSocketAddress changedAddress;
        int errorCode;
        String errorReason;
    }

    public DiscoveryInfo test() throws UtilityException, SocketException, UnknownHostException, IOException,
            MessageAttributeParsingException, MessageHeaderParsingException {
        di = new DiscoveryInfo(iaddress);
        InetSocketAddress server = new InetSocketAddress(InetAddress.getByName(stunServer), stunServerPort);
        socket = new DatagramSocket(new InetSocketAddress(iaddress, port));
        try {
            // Test I: plain Binding Request.
            Response r1 = request(server, 0);
            if (r1 == null) {
                di.setBlockedUDP();
                return di;
            }
            if (r1.errorCode != 0) {
                di.setError(r1.errorCode, r1.errorReason);
                return di;
            }
            if (r1.mappedAddress == null || r1.changedAddress == null) {
                di.setError(700, "The server is sending an incomplete response (Mapped Address and Changed Address "
                        + "message attributes are missing). The client should not retry.");
                return di;
            }
            di.setPublicIP(r1.mappedAddress.getAddress());
            boolean natted = !(r1.mappedAddress.getPort() == socket.getLocalPort()
                    && r1.mappedAddress.getAddress().equals(socket.getLocalAddress()));

            // Test II: answer from the other address and port.
            Response r2 = request(server, CHANGE_IP | CHANGE_PORT);
            if (r2 != null && r2.errorCode != 0) {
                di.setError(r2.errorCode, r2.errorReason);
                return di;
            }
            if (!natted) {
                if (r2 != null) {
                    di.setOpenAccess();
                } else {
                    di.setSymmetricUDPFirewall();
                }
                return di;
            }
            if (r2 != null) {
                di.setFullCone();
                return di;
            }

            // Test I again, to the server's other address: a new mapping means a symmetric NAT.
            Response r3 = request(r1.changedAddress, 0);
            if (r3 == null) {
                di.setError(700, "No answer from the changed address " + r1.changedAddress + ".");
                return di;
            }
            if (r3.errorCode != 0) {
                di.setError(r3.errorCode, r3.errorReason);
                return di;
            }
            if (r3.mappedAddress == null) {
                di.setError(700, "The server is sending an incomplete response (Mapped Address message attribute "
                        + "is missing). The client should not retry.");
                return di;
            }
            if (!r3.mappedAddress.equals(r1.mappedAddress)) {
                di.setSymmetric();
                return di;
            }

            // Test III: answer from the other port only.
            Response r4 = request(server, CHANGE_PORT);
            if (r4 != null && r4.errorCode != 0) {
                di.setError(r4.errorCode, r4.errorReason);
            } else if (r4 != null) {
                di.setRestrictedCone();
            } else {
                di.setPortRestrictedCone();
            }
            return di;
        } finally {
            socket.close();
        }
    }

    /**
     * Sends a Binding Request with the given CHANGE-REQUEST flags, resending it until an answer
     * with the same transaction id arrives. Returns null when none arrives in time.
     */
    private Response request(InetSocketAddress server, int changeFlags) throws IOException, UtilityException,
            MessageAttributeParsingException, MessageHeaderParsingException {
        byte[] transactionId = new byte[16];
        random.nextBytes(transactionId);
        byte[] message = new byte[28];
        putShort(message, 0, BINDING_REQUEST);
        putShort(message, 2, 8);
        System.arraycopy(transactionId, 0, message, 4, 16);
        putShort(message, 20, CHANGE_REQUEST);
        putShort(message, 22, 4);
        message[27] = (byte) changeFlags;

        int waited = 0;
        int timeout = INITIAL_TIMEOUT;
        byte[] buffer = new byte[1500];
        while (waited < TOTAL_WAIT) {
            socket.send(new DatagramPacket(message, message.length, server));
            long deadline = System.currentTimeMillis() + timeout;
            while (true) {
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    break;
                }
                socket.setSoTimeout((int) left);
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    socket.receive(packet);
                } catch (SocketTimeoutException e) {
                    break;
                }
                Response response = parse(Arrays.copyOf(packet.getData(), packet.getLength()), transactionId);
                if (response != null) {
                    return response;
                }
            }
            waited += timeout;
            timeout = Math.min(timeout * 2, MAX_TIMEOUT);
        }
        return null;
    }

    /** Parses an answer; null when it belongs to another transaction. */
    private static Response parse(byte[] data, byte[] transactionId) throws UtilityException,
            MessageAttributeParsingException, MessageHeaderParsingException {
        if (data.length < 20) {
            throw new MessageHeaderParsingException("Message too short: " + data.length + " bytes");
        }
        int type = getShort(data, 0);
        int length = getShort(data, 2);
        if (20 + length > data.length) {
            throw new MessageHeaderParsingException("Message length " + length + " exceeds the datagram");
        }
        if (!Arrays.equals(Arrays.copyOfRange(data, 4, 20), transactionId)) {
            return null;
        }
        if (type != BINDING_RESPONSE && type != BINDING_ERROR_RESPONSE) {
            throw new MessageHeaderParsingException("Unexpected message type " + type);
        }
        Response response = new Response();
        int offset = 20;
        int end = 20 + length;
        while (offset + 4 <= end) {
            int attrType = getShort(data, offset);
            int attrLength = getShort(data, offset + 2);
            int valueStart = offset + 4;
            if (valueStart + attrLength > end) {
                throw new MessageAttributeParsingException("Attribute " + attrType + " exceeds the message");
            }
            if (attrType == MAPPED_ADDRESS) {
                response.mappedAddress = parseAddress(data, valueStart, attrLength);
            } else if (attrType == CHANGED_ADDRESS) {
                response.changedAddress = parseAddress(data, valueStart, attrLength);
            } else if (attrType == ERROR_CODE) {
                if (attrLength < 4) {
                    throw new MessageAttributeParsingException("ERROR-CODE too short");
                }
                response.errorCode = (data[valueStart + 2] & 0x07) * 100 + (data[valueStart + 3] & 0xff);
                response.errorReason = new String(data, valueStart + 4, attrLength - 4, StandardCharsets.UTF_8);
            }
            offset = valueStart + ((attrLength + 3) & ~3);
        }
        if (type == BINDING_ERROR_RESPONSE && response.errorCode == 0) {
            throw new MessageAttributeParsingException("Error response without ERROR-CODE");
        }
        return response;
    }

    private static InetSocketAddress parseAddress(byte[] data, int offset, int length)
            throws MessageAttributeParsingException, UtilityException {
        if (length < 8) {
            throw new MessageAttributeParsingException("Address attribute too short");
        }
        int family = data[offset + 1] & 0xff;
        int addressLength = family == 0x01 ? 4 : family == 0x02 ? 16 : -1;
        if (addressLength < 0 || length < 4 + addressLength) {
            throw new MessageAttributeParsingException("Unknown address family " + family);
        }
        try {
            InetAddress address = InetAddress.getByAddress(Arrays.copyOfRange(data, offset + 4, offset + 4 + addressLength));
            return new InetSocketAddress(address, getShort(data, offset + 2));
        } catch (UnknownHostException e) {
            throw new UtilityException("Bad address: " + e.getMessage());
        }
    }

    private static int getShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    private static void putShort(byte[] data, int offset, int value) {
        data[offset] = (byte) (value >> 8);
        data[offset + 1] = (byte) value;
    }
}
