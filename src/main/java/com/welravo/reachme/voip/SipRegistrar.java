/*
 * Registers the app with a SIP server through a Linphone core. registerFromStoredCredentials
 * copies stored credentials into static fields and passes them to clearAndUpdateCreds. That method
 * checks the address, then disables and removes any existing proxy configs and auth entries.
 * updateCreds then adds a new auth entry, a default proxy config with custom headers, and a
 * STUN-enabled NAT policy. The public methods synchronize on the instance, so they serialize only
 * calls made through the same object.
 */
package com.welravo.reachme.voip;

import android.content.Context;
import android.util.Log;

import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;
import com.welravo.reachme.core.PreferenceStore;
import com.welravo.reachme.service.VoipService;

import org.linphone.core.LinphoneAddress;
import org.linphone.core.LinphoneAuthInfo;
import org.linphone.core.LinphoneCore;
import org.linphone.core.LinphoneCoreException;
import org.linphone.core.LinphoneCoreFactory;
import org.linphone.core.LinphoneNatPolicy;
import org.linphone.core.LinphoneProxyConfig;

public class SipRegistrar {

    private static final String LOG_TAG = SipRegistrar.class.getSimpleName();
    private LinphoneCore core;
    private Context context;
    /**
     * These static fields are shared by every instance and hold the values last read by
     * registerFromStoredCredentials; the parameters of the same names in the other methods hide
     * them.
     */
    public static String password;
    public static String username;
    public static String phone;
    public static String hostname;


    SipRegistrar(Context c) {
        context = c;
        // The core is fetched once here, so this instance keeps using that reference for every
        // later call.
        core = VoipManager.getCore();
    }

    public static SipRegistrar create(Context c){
        return new SipRegistrar(c);
    }

    private LinphoneNatPolicy getOrCreateNatPolicy() {
        LinphoneNatPolicy nat=null;
        LinphoneNatPolicy lnp= core.getNatPolicy();
        // An existing policy is reused and edited in place; a new one is created only when the
        // core has none.
        nat=(lnp==null)?core.createNatPolicy():lnp;
        return nat;
    }

    /**
     * A null display name is passed on. A malformed address makes clearAndUpdateCreds throw before
     * anything is removed; the trace is printed and the previous registration stays untouched.
     */
    public synchronized void registerFromStoredCredentials(){
        phone = PreferenceStore.getPhoneNo();
        username = PreferenceStore.getUserId();
        hostname = PreferenceStore.getIp();
        password = PreferenceStore.getUserToken();

        if (Engine.debugLog)
            Log.e(LOG_TAG, "Kphone : " + phone + " Kusername : " + username + "  Khostname : " + hostname + "  Kpassword : <hidden>");

        try {
            clearAndUpdateCreds( username, password, hostname, null, phone);
        } catch (LinphoneCoreException e) {
            e.printStackTrace();
        }

    }

    public synchronized void updateCreds(String username, String password, String hostname,
                            String displayName, String phone) {
        //eg: sip:username@hostname

        String sipAddress = "sip:" + username + "@" + hostname;
        LinphoneCoreFactory lcFactory = LinphoneCoreFactory.instance();
        if(Engine.debugLog)
            Log.e(LOG_TAG, "KuserName "+ displayName);
        if(Engine.debugLog)
            Log.e(LOG_TAG, "Kpassword <hidden>");
        if(Engine.debugLog)
            Log.e(LOG_TAG, "Khostname " + hostname);
        if(Engine.debugLog)
            Log.e(LOG_TAG, "Kphone " + phone);
        if(Engine.debugLog)
            Log.e(LOG_TAG, "SipAddress " + username);

        // These ports are read from and written to VoipManager.getCurrentCore() rather than the
        // core field. In Linphone, -1 asks for a random UDP port and 0 turns TCP and TLS off, so
        // signaling runs over UDP only.
        LinphoneCore.Transports transports = VoipManager.getCurrentCore().getSignalingTransportPorts();
        transports.udp = -1;
        transports.tcp = 0;
        transports.tls = 0;
        VoipManager.getCurrentCore().setSignalingTransportPorts(transports);
        try {
            LinphoneAddress address = lcFactory.createLinphoneAddress(sipAddress);
            // The user and domain come from the parsed address, so the auth entry matches what the
            // proxy config will register as.
            String prefix = address.getUserName();
            String domain = address.getDomain();

            //Create auth info
            if (password != null) {
                // No auth entry is added when password is null, and none carries a realm.
                LinphoneAuthInfo authInfo = lcFactory.createAuthInfo(prefix, password, null, domain);
                core.addAuthInfo(authInfo);
            }

            //Create proxy config
            LinphoneProxyConfig proxyConfig = core.createProxyConfig(sipAddress, domain, null, true);
            // The registration expires after 600 seconds unless it is refreshed.
            proxyConfig.setExpires(600);

            // The stored status is compared case-insensitively: "true" sends the nonsymmetric
            // string, "false" the symmetric one, and the unknown string is sent for a value equal
            // to it or for null. Any other non-null value sends no rtpStatus header.
            if (PreferenceStore.getRtpStatus(context) != null) {
                if (PreferenceStore.getRtpStatus(context).equalsIgnoreCase("true")) {
                    if (Engine.debugLog) {
                        Log.e(LOG_TAG, "<--------------------------updateCreds Going to non symmetric------------------------->");
                    }
                    proxyConfig.setCustomHeader("rtpStatus", context.getResources().getString(R.string.nonsymmetric));
                } else if (PreferenceStore.getRtpStatus(context).equalsIgnoreCase("false")) {
                    if (Engine.debugLog) {
                        Log.e(LOG_TAG, "<--------------------------updateCreds Going to symmetric------------------------->");
                    }
                    proxyConfig.setCustomHeader("rtpStatus", context.getResources().getString(R.string.symmetric));
                } else if (PreferenceStore.getRtpStatus(context).equalsIgnoreCase(context.getResources().getString(R.string.unknown))) {
                    if (Engine.debugLog) {
                        Log.e(LOG_TAG, "<--------------------------updateCreds Going to unknown------------------------->");
                    }
                    proxyConfig.setCustomHeader("rtpStatus", context.getResources().getString(R.string.unknown));
                }
            } else {
                if (Engine.debugLog) {
                    Log.e(LOG_TAG, "<--------------------------updateCreds Going to unknown in else------------------------->");
                }
                proxyConfig.setCustomHeader("rtpStatus", context.getResources().getString(R.string.unknown));
            }

            proxyConfig.setCustomHeader("deviceId", VoipService.getVoipDeviceId());

            // Making it the default is what lets disableRegistration and clearAndUpdateCreds find
            // it later.
            core.addProxyConfig(proxyConfig);
            core.setDefaultProxyConfig(proxyConfig);

            // The STUN server is the same stored IP that registerFromStoredCredentials uses as the
            // SIP host.
            String stunServerPrivateIP = PreferenceStore.getIp();
            if (Engine.debugLog) {
                Log.e(LOG_TAG, "Stun Prvate IP " + stunServerPrivateIP);
            }
            // STUN is turned on whether or not the IP is null or empty.
            LinphoneNatPolicy linphoneNatPolicy=getOrCreateNatPolicy();
            linphoneNatPolicy.setStunServer(stunServerPrivateIP);
            linphoneNatPolicy.enableStun(true);
            if (stunServerPrivateIP != null && !stunServerPrivateIP.isEmpty()) {
                linphoneNatPolicy.enableStun(true);
            }
            core.setNatPolicy(linphoneNatPolicy);
            if (Engine.debugLog) {
                Log.e(LOG_TAG, "Stun Stun Stun---------------------------" + core.getNatPolicy().getStunServer() + "  --------------  " + core.getStunServer());
            }

        } catch (LinphoneCoreException e) {

            // Only parse or create failures land here, and they are just logged. By then the
            // transport ports are already changed, and an auth entry may already be added.
            if (Engine.debugLog) {
                Log.e("Registration", "Registration Failed");
            }
        }

    }


    /**
     * Disables registration of the default proxy config and refreshes the registrations.
     */
    public synchronized void disableRegistration() {
        // The edit and done calls bracket the change, and refreshRegisters sends it so the server
        // sees the unregister. The config itself stays in the core.
        if (core.getDefaultProxyConfig()!=null) {
            core.getDefaultProxyConfig().edit();
            core.getDefaultProxyConfig().enableRegister(false);
            core.getDefaultProxyConfig().done();
            core.refreshRegisters();
        }
    }

    /**
     * If a default proxy config exists, clears all the existing entries for proxyConfigs and authInfo
     * before updating the new credentials.
     *
     * @throws LinphoneCoreException
     */
    public synchronized void clearAndUpdateCreds(String username, String password, String hostname,
                                    String displayName, String phone) throws LinphoneCoreException {
        // A malformed username or hostname throws here, before anything is removed.
        LinphoneCoreFactory.instance().createLinphoneAddress("sip:" + username + "@" + hostname);
        // Entries are removed only when a default proxy exists, so auth entries left without a
        // default proxy survive. Registration is disabled first so that the config unregisters
        // before it is removed.
        if(core.getDefaultProxyConfig()!=null) {
            core.getDefaultProxyConfig().edit();
            core.getDefaultProxyConfig().enableRegister(false);
            core.getDefaultProxyConfig().done();
            for (LinphoneAuthInfo info : core.getAuthInfosList())
                core.removeAuthInfo(info);
            for (LinphoneProxyConfig cfg : core.getProxyConfigList())
                core.removeProxyConfig(cfg);
        }
        // Runs only after the address check above has passed, so a bad address never leaves the
        // core cleared with nothing added.
        updateCreds(username, password, hostname, displayName, phone);
    }
}
