/*
 * Downloads a batch of images in the background: each map entry gives a file name under the front
 * end's images directory (the key) and the URL to fetch (the value). onPreExecute cancels the task
 * when write-external-storage permission is missing, and doInBackground then skips all work
 * through its isCancelled check. Each successful download stores its path on the front end, chosen
 * by how the file name ends, and the caller's map is emptied once the loop finishes.
 */
package com.welravo.instavoice.service;

import android.content.Context;
import android.os.AsyncTask;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.ConnectionFactory;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ImageDownloadTask extends AsyncTask<HashMap<String, String>, Void, Void> {
    HashSet<String> urlSet = null;
    /**
     * Used only for AppUtils.isNetworkAvailable, which is checked again before every entry.
     */
    Context context = null;

    public ImageDownloadTask(Context context) {
        this(null, context);
    }

    public ImageDownloadTask(HashSet<String> urlSet, Context context) {
        this.urlSet = urlSet;
        this.context = context;
        if (Engine.debugLog)
            Engine.getInstance().getLogger().info("downloadFile() : Async task invoked");
    }

    @Override
    protected Void doInBackground(HashMap<String, String>... map) {
        // After onPreExecute calls cancel(true), isCancelled() is true, so nothing is downloaded
        // or cleared and null is returned.
        if (!isCancelled())
            try {
                if (Engine.debugLog)
                    Engine.getInstance().getLogger().info("downloadFile() : map size " + map[0].size());

                // Only the first varargs map is read; an empty varargs array or a null map throws
                // inside the try and is only logged.
                HashMap<String, String> urlMap = map[0];
                if (urlMap.size() != 0) {
                    HttpResult selection = null;
                    ArrayList<String> al = new ArrayList<String>();
                    Set<Entry<String, String>> set = urlMap.entrySet();
                    Iterator i = set.iterator();
                    // Each entry is tried once; a failed download is not retried and is still
                    // dropped by the clear after the loop.
                    while (i.hasNext()) {
                        Map.Entry entry = (Map.Entry) i.next();
                        String key = (String) entry.getKey();
                        String value = urlMap.get(key);

                        if (Engine.debugLog)
                            Engine.getInstance().getLogger().info("downloadFile() : key " + key + " :value " + value);
                        // Once the network is lost the loop breaks, and the clear that follows
                        // discards the entries not yet reached.
                        if (AppUtils.isNetworkAvailable(this.context)) {
                            File destinationFile = new File(
                                    Engine.getInstance().getFrontEnd().getImagesDir(), key);
                            selection = ConnectionFactory.downloadFile(value,
                                    destinationFile,
                                    false, Engine.getInstance().getLogger(),
                                    new HttpResult(), null);
                            // 1 means the download succeeded
                            if (selection.index == 1) {
                                // Suffix checks pick the front-end setting: a key of
                                // "123carrier_logo.jpg" sets the carrier logo path,
                                // "carrier_logo_home.jpg" fails the first test because it ends in
                                // "_home.jpg" and sets the home logo, and any other name, such as
                                // "promo.jpg", becomes the promo image.
                                if (destinationFile.getAbsolutePath().endsWith("carrier_logo.jpg")) {
                                    Engine.getInstance().getFrontEnd().setCarrierLogoFilePath(destinationFile.getAbsolutePath());
                                } else if (destinationFile.getAbsolutePath().endsWith("carrier_logo_home.jpg")) {
                                    Engine.getInstance().getFrontEnd().setIvHomeLogo(destinationFile.getAbsolutePath());
                                } else {
                                    // Only the promo branch notifies the UI, with event 156 and
                                    // result code 100.
                                    Engine.getInstance().getFrontEnd().setIvPromoImage(destinationFile.getAbsolutePath());

                                    ChatResult chatResult = new ChatResult();
                                    chatResult.resultCode = 100;
                                    Engine.getInstance().sendNotificationToUi(156, chatResult);
                                }
                            }
                        } else {
                            break;
                        }
                    }
                    // Leaves the caller's map empty after a normal run; an exception thrown
                    // earlier in the loop skips this clearing.
                    urlMap.clear();
                }
            } catch (Exception e) {
                if (Engine.debugLog)
                    Engine.getInstance().getLogger().error("Exception in SuggestedContactsAsapter : : " + e.getMessage());
                e.printStackTrace();
            }
        return null;
    }

    /**
     * onPostExecute routes through this method, so overriding it changes the post-download step
     * while the base AsyncTask handling still runs through super.
     */
    protected void onResult(Void voidVal) {
        super.onPostExecute(voidVal);
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String[] requiredPermissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        // The check uses the application context, not the constructor's context; when the
        // permission is missing it is logged and the task is cancelled before doInBackground runs.
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), requiredPermissions))
        {
            AppUtils.logRequiredPermissions(requiredPermissions);
            cancel(true);
        }
    }
}
