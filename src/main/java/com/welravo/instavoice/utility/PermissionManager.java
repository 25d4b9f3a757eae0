/*
 * Coordinates Android runtime permission requests through static state shared by every caller.
 * requestPermissions reports success at once, asks the callback for a rationale, re-reports the
 * current state if a request is still pending, or launches the system dialog. handleResult must be
 * fed the activity's permission result; it routes that result to the callback as granted,
 * rationale or denied. The callback receives the PermissionRequester, which lets it either request
 * directly or report the current grant state.
 */
package com.welravo.instavoice.utility;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;

import java.util.HashMap;

public final class PermissionManager {

    /**
     * Only the latest callback is kept: each requestPermissions call replaces it, and handleResult
     * and the requester report to whichever was set last.
     */
    private static PermissionCallback callback;
    /**
     * Set to true when a system permission dialog is launched, and cleared by every result path.
     * While it is true, requestPermissions reports the current state with origin PENDING instead
     * of asking again.
     */
    private static boolean pending;
    private static final DefaultPermissionRequester defaultRequester;
    static {
        defaultRequester = new DefaultPermissionRequester();
    }

    /**
     * Pairs each permission with a result. When results are missing or their length differs from
     * perms, they are recomputed from what is currently granted. Returns null for null perms, and
     * a permission named twice collapses to one entry.
     */
    public static HashMap<String, Integer> grantResults(Activity context, @Nullable String[] perms, @Nullable int[] grantResults) {
        HashMap<String, Integer> map = null;
        if (perms != null) {
            if(grantResults==null || grantResults.length!=perms.length) {
                grantResults = new int[perms.length];
                for (int i = 0; i < grantResults.length; i ++) {
                    grantResults[i] = PermissionUtils.hasPermissions((Context) context, new String[]{perms[i]}) ? PackageManager.PERMISSION_GRANTED :PackageManager.PERMISSION_DENIED;
                }
            }

            map = new HashMap<>(perms.length);
            for (int i = 0; i < perms.length; i ++) {
                try {
                    map.put(perms[i], grantResults[i]);
                } catch (ArrayIndexOutOfBoundsException e) {
                    // Ignore
                }

            }
        }

        return map;
    }

    /**
     * A null context or null perms returns before the stored callback is replaced.
     */
    public static synchronized void requestPermissions(int requestCode, Activity context, PermissionCallback callback, String... perms) {
        if (context == null || perms == null) return;

        PermissionManager.callback = callback;
        // Below API 23 permissions are granted at install time, so success is reported without
        // asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (PermissionManager.callback != null) PermissionManager.callback.onPermissionsGranted(requestCode, perms);
            PermissionManager.pending = false;

        } else {
            if (PermissionManager.pending) {
                HashMap<String, Integer> grantResults = grantResults(context, perms, null);
                // The array is sized by the map, so duplicate names shrink it: for perms {A, A}
                // the map has one entry and results has length 1.
                int[] results = new int[grantResults.size()];
                for (int i = 0; i < results.length; i ++) {
                    results[i] = grantResults.get(perms[i]);
                }

                if (PermissionManager.callback != null)
                    PermissionManager.callback.onRequestResult(defaultRequester, context, requestCode, perms, results, RequestOrigin.PENDING);
            } else if (PermissionUtils.hasPermissions((Context) context, perms)) {
                if (PermissionManager.callback != null) PermissionManager.callback.onPermissionsGranted(requestCode, perms);
                PermissionManager.pending = false;

            } else if (PermissionUtils.shouldShowRationale(context, perms)) {
                if (PermissionManager.callback != null) PermissionManager.callback.onRationaleNeeded(defaultRequester, context, requestCode, perms);
                PermissionManager.pending = false;

            } else {
                // Launching the dialog marks the request as pending until handleResult or another
                // branch clears the flag.
                ActivityCompat.requestPermissions(context, perms, requestCode);
                PermissionManager.pending = true;

            }
        }
    }

    /**
     * A result counts as granted if every entry is granted or the permissions are now held.
     * Otherwise, if a rationale can still be shown, the raw results go to onRequestResult with
     * origin USER; if not, the callback receives a denial.
     */
    public static void handleResult(Activity context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PermissionUtils.isAllGranted(grantResults) || PermissionUtils.hasPermissions((Context) context, permissions)) {
            PermissionManager.pending = false;
            if (callback != null) callback.onPermissionsGranted(requestCode, permissions);
        } else if (PermissionUtils.shouldShowRationale(context, permissions)) {
            PermissionManager.pending = false;
            if (callback != null) callback.onRequestResult(defaultRequester, context, requestCode, permissions, grantResults, RequestOrigin.USER);
        } else {
            PermissionManager.pending = false;
            if (callback != null)
                callback.onPermissionsDenied(requestCode, permissions, grantResults);
        }
    }

    /**
     * Handed to the callback so it can continue a request after it has shown a rationale or
     * inspected the results.
     */
    public interface PermissionRequester {
        void requestDirect(Activity context, int requestCode, String... perms);
        void showRationale(Activity context, int requestCode, String... perms);
    }

    private static final class DefaultPermissionRequester implements PermissionRequester {
        @Override
        public void requestDirect(Activity context, int requestCode, String... perms) {
            ActivityCompat.requestPermissions(context, perms, requestCode);
            // Marks the request as pending, as requestPermissions does when it launches the dialog
            // itself.
            PermissionManager.pending = true;
        }

        @Override
        public void showRationale(Activity context, int requestCode, String... perms) {
            // Shows nothing itself: it reads the current grant state of perms and reports it to
            // the callback with origin USER.
            HashMap<String, Integer> grantResults = grantResults(context, perms, null);
            int[] results = new int[grantResults.size()];
            for (int i = 0; i < results.length; i ++) {
                results[i] = grantResults.get(perms[i]);
            }

            if (PermissionManager.callback != null)
                PermissionManager.callback.onRequestResult(defaultRequester, context, requestCode, perms, results, RequestOrigin.USER);
            PermissionManager.pending = false;
        }
    }

    public interface PermissionCallback {
        void onPermissionsGranted(int requestCode, String[] perms);
        void onPermissionsDenied(int requestCode, String[] perms, int[] grantResults);

        void onRationaleNeeded(PermissionRequester requester, Activity context, int requestCode, String[] perms);

        void onRequestResult(PermissionRequester requester, Activity context, int requestCode, String[] perms, int[] grantResults, RequestOrigin origin);
    }

    /**
     * USER means the results came from a dialog answer or the requester; PENDING means a request
     * was already in flight, so the state was read directly.
     */
    public enum RequestOrigin {
        USER,
        PENDING
    }
}
