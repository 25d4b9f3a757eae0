/*
 * Groups Android runtime permissions into named arrays, maps permissions to user-facing group
 * labels, and checks grant state. hasPermissions drives the checks: it first filters each
 * permission through the minimum-SDK table, then tests it with isPermissionGranted. For one
 * manufacturer on API 23 and above, isPermissionGranted also requires the app-op mode to be
 * allowed. getPermissionLabels turns a permission array into a deduplicated list of localized
 * labels, which are read from string resources when the class loads. shouldShowRationale and
 * isAllGranted are standalone helpers for the request flow.
 */
package com.welravo.instavoice.utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.AppOpsManagerCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v4.util.SimpleArrayMap;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.nbv2.R;

import java.util.ArrayList;

public final class PermissionUtils {

    /**
     * Each array is a set of permissions requested together; this one mixes the storage, contacts
     * and phone groups, and shares its storage and contacts entries with
     * storageContactsAudioPermissions.
     */
    public static final String[] storageContactsPhonePermissions = {Manifest.permission
            .READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest
            .permission.WRITE_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest
            .permission.READ_CALL_LOG, Manifest.permission.PROCESS_OUTGOING_CALLS};

    public static final String[] storageContactsAudioPermissions = {Manifest.permission
            .READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest
            .permission.WRITE_CONTACTS, Manifest.permission.RECORD_AUDIO};


    public static final String[] storagePermissions = {Manifest.permission
            .READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public static final String[] contactsPermissions = {Manifest.permission
            .READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
            Manifest.permission.GET_ACCOUNTS};

    public static final String[] locationPermissions = { Manifest.permission
            .ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

    public static final String[] smsPermissions = { Manifest.permission.SEND_SMS,
            Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS };

    public static final String[] phonePermissions = { Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CALL_LOG,
            Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE };

    public static final String[] audioPermissions = { Manifest.permission.RECORD_AUDIO };

    public static final String[] cameraPermissions = { Manifest.permission.CAMERA };

    /**
     * Unlike the group arrays, this list leaves out CALL_PHONE, RECORD_AUDIO and CAMERA, so a
     * check against it does not cover the microphone, camera or call-placing permissions.
     */
    public static final String[] allPermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,//STORAGE
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS,//CONTACTS
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,//LOCATION
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, //TELEPHONE
            Manifest.permission.PROCESS_OUTGOING_CALLS,//CALL
            Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS};

    /**
     * These labels are read when the class is first loaded, so WelravoApp.getAppContext() must
     * already return a usable context before any member here is touched; otherwise class
     * initialisation fails.
     */
    public static final String storageLabel = WelravoApp.getAppContext().getString(R.string.storage);
    public static final String contactsLabel = WelravoApp.getAppContext().getString(R.string.contacts_per);
    public static final String locationLabel = WelravoApp.getAppContext().getString(R.string.location_per);
    public static final String phoneLabel = WelravoApp.getAppContext().getString(R.string.telephone);
    public static final String smsLabel = WelravoApp.getAppContext().getString(R.string.sms);
    public static final String microphoneLabel = WelravoApp.getAppContext().getString(R.string.microphone);
    public static final String cameraLabel = WelravoApp.getAppContext().getString(R.string.camera);


    /**
     * Walks perms in order and adds each group's label the first time any member of that group
     * appears, so the result keeps first-seen order without duplicates. For example,
     * storageContactsAudioPermissions yields storage, contacts, microphone. Permissions not listed
     * in the switch add nothing, and a null element throws NullPointerException from the string
     * switch.
     */
    public static ArrayList<String> getPermissionLabels(String[] perms) {
        ArrayList<String> uLabels = new ArrayList<>();
        for (String perm : perms) {
            switch (perm) {

                case Manifest.permission.READ_EXTERNAL_STORAGE:
                case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                    // contains compares by equals, so two groups whose labels resolve to the same
                    // text would share one entry.
                    if (!uLabels.contains(storageLabel))
                        uLabels.add(storageLabel);
                    break;

                case Manifest.permission.READ_CONTACTS:
                case Manifest.permission.WRITE_CONTACTS:
                case Manifest.permission.GET_ACCOUNTS:
                    if (!uLabels.contains(contactsLabel))
                        uLabels.add(contactsLabel);
                    break;

                case Manifest.permission.ACCESS_FINE_LOCATION:
                case Manifest.permission.ACCESS_COARSE_LOCATION:
                    if (!uLabels.contains(locationLabel))
                        uLabels.add(locationLabel);
                    break;

                case Manifest.permission.READ_PHONE_STATE:
                case Manifest.permission.READ_CALL_LOG:
                case Manifest.permission.PROCESS_OUTGOING_CALLS:
                case Manifest.permission.CALL_PHONE:
                    if (!uLabels.contains(phoneLabel))
                        uLabels.add(phoneLabel);
                    break;

                case Manifest.permission.SEND_SMS:
                case Manifest.permission.READ_SMS:
                case Manifest.permission.RECEIVE_SMS:
                    if (!uLabels.contains(smsLabel))
                        uLabels.add(smsLabel);
                    break;

                case Manifest.permission.RECORD_AUDIO:
                    if (!uLabels.contains(microphoneLabel))
                        uLabels.add(microphoneLabel);
                    break;

                case Manifest.permission.CAMERA:
                    if (!uLabels.contains(cameraLabel))
                        uLabels.add(cameraLabel);
                    break;
            }
        }

        return uLabels;
    }




    /**
     * Checks whether the request permission rationale should be shown for at
     * least one of the requested permissions
     *
     * @return true if the rationale should be shown for at least one of the
     *         requested permissions
     */
    public static boolean shouldShowRationale(Activity activity, String... permissions) {
        // Stops at the first permission that needs a rationale; an empty list returns false.
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isPermissionGranted(Context context, String permission) {
        boolean isGranted;
        // On API 23 and above, when Build.MANUFACTURER matches the listed name ignoring case, the
        // app-op check decides the grant; every other device uses checkSelfPermission alone.
        if (Build.VERSION.SDK_INT >= 23 && "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
            isGranted = isPermissionAllowedByAppOps(context, permission);
        } else {
            isGranted = false;
            // A RuntimeException from checkSelfPermission is swallowed and leaves the result
            // false, so the permission counts as denied.
            try {
                if (PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                    isGranted = true;
                }
            } catch (RuntimeException e) {
            }
        }
        return isGranted;
    }

    private static boolean isPermissionAllowedByAppOps(Context context, String permission) {

        String op = AppOpsManagerCompat.permissionToOp(permission);
        // A permission with no matching app op is treated as granted without calling
        // checkSelfPermission.
        if (op == null) {
            return true;
        }
        // noteOp records an access as well as returning the mode; the result is true only when the
        // mode is allowed and the runtime permission is also granted.
        int mode = AppOpsManagerCompat.noteOp(context, op, android.os.Process.myUid(), context.getPackageName());
        return (mode == AppOpsManagerCompat.MODE_ALLOWED && PermissionChecker.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Check whether all the requested permissions have been granted or not
     *
     * @param permissions string version of all the permissions that needs to be check
     * @return true if all the requested permissions have been granted or false if one or more of the requested permissions were denied by user
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            // Permissions newer than the running SDK are skipped rather than failing the check,
            // and an empty list returns true.
            if (isPermissionAvailableOnSdk(permission) && !isPermissionGranted(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the compatibility of the permission on the basis of sdk level
     *
     * @param permission requested permission
     * @return true if requested <var>permission</var> could be granted false otherwise
     */
    private static boolean isPermissionAvailableOnSdk(String permission) {
        // Looks up the lowest API level at which the permission exists. For example, READ_CALL_LOG
        // maps to JELLY_BEAN (16), so on API 15 this returns false and hasPermissions ignores it.
        // Permissions missing from the table always count as available.
        Integer minSdk = minSdkVersions.get(permission);
        return minSdk == null || Build.VERSION.SDK_INT >= minSdk;
    }

    /**
     * Checks whether all integer values are zero or not
     *
     * @param grants integer array holding values to be check
     * @return true if all the values are zero false otherwise
     */
    public static boolean isAllGranted(int... grants) {
        // An empty result array counts as not granted, unlike hasPermissions, which returns true
        // for no permissions.
        if (grants.length == 0) {
            return false;
        }
        for (int grant : grants) {
            // Any value other than PERMISSION_GRANTED, which is 0, fails the whole set.
            if (grant != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * The initial capacity of 8 matches the eight entries put in the static block below; the table
     * is filled once at class load and only read afterwards.
     */
    private static final SimpleArrayMap<String, Integer> minSdkVersions = new SimpleArrayMap<String, Integer>(8);

    static {
        // Keys are compared as strings, so entries must match the exact permission names passed to
        // hasPermissions; the last two entries map to M (23), so hasPermissions never tests them
        // below API 23.
        minSdkVersions.put("com.android.voicemail.permission.ADD_VOICEMAIL", Build.VERSION_CODES.ICE_CREAM_SANDWICH);

        minSdkVersions.put(Manifest.permission.BODY_SENSORS, Build.VERSION_CODES.KITKAT_WATCH);
        minSdkVersions.put(Manifest.permission.READ_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);
        minSdkVersions.put(Manifest.permission.READ_EXTERNAL_STORAGE, Build.VERSION_CODES.JELLY_BEAN);
        minSdkVersions.put(Manifest.permission.USE_SIP, Build.VERSION_CODES.GINGERBREAD);
        minSdkVersions.put(Manifest.permission.WRITE_CALL_LOG, Build.VERSION_CODES.JELLY_BEAN);

        // system
        minSdkVersions.put(Manifest.permission.SYSTEM_ALERT_WINDOW, Build.VERSION_CODES.M);
        minSdkVersions.put(Manifest.permission.WRITE_SETTINGS, Build.VERSION_CODES.M);
    }

}
