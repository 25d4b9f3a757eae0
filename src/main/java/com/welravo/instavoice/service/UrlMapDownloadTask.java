/*
 * Downloads a map of file names to URLs in the background and keeps a persisted list of pending
 * downloads in the front end's download-image data. Each run merges the passed map with the saved
 * list and saves the merge. It then downloads entries while the network stays up and saves back
 * only the entries that did not succeed, so a later run retries them. Keys containing "img_" take
 * the image path with thumbnails and media scanning; other keys are fetched by name unless
 * carrierLogoOnly is set. A request code of -1 raises an engine event after a non-empty run.
 */
package com.welravo.instavoice.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.ConnectionFactory;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.views.ProgressWheel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UrlMapDownloadTask extends AsyncTask<HashMap<String, String>, Void, Void> {
    HashSet<String> urlSet = null;
    Context context = null;
    /**
     * When true, non-"img_" keys are handled as carrier and promo images and the pending list is
     * not written back; doInBackground resets it to false after the loop.
     */
    private boolean carrierLogoOnly = false;
    /**
     * Only -1 is acted on: it triggers engine event 104 after a non-empty run.
     */
    private int requestCode;
    /**
     * Set only by the three-argument constructor and hidden in onResult.
     */
    private ProgressWheel progressWheel = null;
    public UrlMapDownloadTask(int requestCode, Context context) {
        this(requestCode, null, context);
    }

    public UrlMapDownloadTask(int requestCode, Context context, ProgressWheel progressWheel) {
        this(requestCode, null, context);
        this.progressWheel = progressWheel;
    }

    public UrlMapDownloadTask(int requestCode, HashSet<String> urlSet, Context context) {
        this.requestCode = requestCode;
        this.urlSet = urlSet;
        this.context = context;
        if (Engine.debugLog)
            Engine.getInstance().getLogger().info("downloadFile() : Async task invoked");
    }

    /**
     * Rebuilds the pending map from a JSON array of {"filename","filepath"} objects; a null string
     * gives an empty map, and a parse error partway through keeps the entries read before it.
     */
    private HashMap<String, String> loadUrlMap() {
        HashMap<String, String> urlMap = new HashMap<String, String>();

        String jsonStr = Engine.getInstance().getFrontEnd().getDownloadImgData();
        if (Engine.debugLog)
            Engine.getInstance().getLogger().debug("downloadFile :createURLData : json string " + jsonStr);

        if (jsonStr != null) {
            try {
                JSONArray array = new JSONArray(jsonStr);
                if (array != null) {
                    int sz = array.length();
                    for (int i = 0; i < sz; i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String key = obj.get("filename").toString();
                        String val = obj.get("filepath").toString();
                        urlMap.put(key, val);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return urlMap;
    }

    /**
     * Writes the map back in the same {"filename","filepath"} layout that loadUrlMap reads, but
     * stores nothing while carrierLogoOnly is set; an empty map stores "[]", which clears the
     * pending list.
     */
    private void saveUrlMap(HashMap<String, String> map) {
        JSONArray array = new JSONArray();
        if (Engine.debugLog)
            Engine.getInstance().getLogger().debug("downloadFile :persistURLData : urlMap size  " + map.size());

        for (Map.Entry<String, String> entry : map.entrySet()) {
            JSONObject json = new JSONObject();
            try {
                String k = entry.getKey();
                String v = entry.getValue();
                json.put("filename", k);
                json.put("filepath", v);
                if (Engine.debugLog)
                    Engine.getInstance().getLogger().debug("downloadFile :persistURLData : filename " + k + "  filepath " + v);
                array.put(json);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (Engine.debugLog)
            Engine.getInstance().getLogger().debug("downloadFile :persistURLData : json str  " + array.toString());
        if (!carrierLogoOnly)
            Engine.getInstance().getFrontEnd().setDownloadImgData(array.toString());
    }

    @Override
    protected Void doInBackground(HashMap<String, String>... map) {
        HashSet<String> urlSet = this.urlSet;
        try {
            if (Engine.debugLog)
                Engine.getInstance().getLogger().info("downloadFile() : map size " + map[0].size());

            String logoFilePath = null;

            // Captured from the passed map before the merge, under the login id plus
            // "carrier_logo.jpg"; in the carrier branch it is used for every key ending in
            // carrier_logo.jpg, including saved keys with another prefix.
            if (carrierLogoOnly)
                logoFilePath = map[0].get(Engine.getInstance().getFrontEnd().getLoginId() + "carrier_logo.jpg");
            HashMap<String, String> urlMap = map[0];

            // load the saved url map
            HashMap<String, String> savedMap = loadUrlMap();
            // Passed entries override saved ones on the same key, and urlMap becomes the union:
            // saved {a:u1, b:u2} with passed {b:u3} leaves urlMap as {a:u1, b:u3}. urlMap is the
            // caller's own map, so the caller sees the merge.
            savedMap.putAll(urlMap);
            urlMap.putAll(savedMap);

            if (urlMap.size() != 0) {
                if (!carrierLogoOnly)
                    // update with the current url map
                    saveUrlMap(urlMap);
                ArrayList<String> al = new ArrayList<String>();
                Set<Entry<String, String>> set = urlMap.entrySet();
                Iterator i = set.iterator();
                while (i.hasNext()) {
                    boolean success = false;
                    Map.Entry entry = (Map.Entry) i.next();
                    String key = (String) entry.getKey();
                    String value = urlMap.get(key);

                    if (Engine.debugLog)
                        Engine.getInstance().getLogger().info("downloadFile() : key " + key + " :value " + value);

                    // When the network drops the loop breaks; unreached entries are not added to
                    // al, so they stay in urlMap and are saved as pending below.
                    if (AppUtils.isNetworkAvailable(this.context)) {
                        // Substring tests choose the path: "img_42" downloads and then gets a
                        // thumbnail, while "img_42_th" downloads but skips thumbnail creation and
                        // scanning.
                        if(key.contains("img_")){
                            success = ConnectionFactory.downloadImage(value,
                                    key, false);

                            // The key leaves the shared imagesToDownload set whether or not the
                            // download succeeded; a failure with the network now gone empties the
                            // whole set.
                            if(AppUtils.imagesToDownload.contains(key)){
                                AppUtils.imagesToDownload.remove(key);
                            }

                            if(!success && !AppUtils.isNetworkAvailable(this.context)){
                                AppUtils.imagesToDownload.clear();
                            }
                            if(this.context != null && !key.contains("_th") && success) {
                                File destinationFile = new File(
                                        AppUtils.getExternalImageFile(), key);
                                // A missing or zero-length file gets neither a thumbnail nor a
                                // media-scanner broadcast.
                                if(destinationFile.exists() && destinationFile.length() > 0) {
                                    if (Engine.debugLog)
                                        Engine.getInstance().getLogger().info("downloadFile(): Creating thumbnail with the main image");
                                    try{
                                        AppUtils.createThumbnailFile(destinationFile.getAbsolutePath());
                                    }catch(OutOfMemoryError oom){
                                    }
                                    // The scan broadcast lets the system media store index the new
                                    // file.
                                    this.context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(destinationFile)));
                                }
                            }
                            // Event 128 is sent after every "img_" entry, whether or not it
                            // succeeded.
                            Engine.getInstance().sendNotificationToUi(128, null);
                        } else if (carrierLogoOnly) {
                            File destinationFile = new File(
                                    Engine.getInstance().getFrontEnd().getImagesDir(), key);
                            String url = null;

                            // logoFilePath replaces the entry's own URL only for keys ending in
                            // carrier_logo.jpg, and only when the passed map held the
                            // login-specific logo key.
                            if (logoFilePath != null && key.endsWith("carrier_logo.jpg")) {
                                url = logoFilePath;
                            } else {
                                url = value;
                            }
                            HttpResult selection = ConnectionFactory.downloadFile(url,
                                    destinationFile,
                                    false, Engine.getInstance().getLogger(),
                                    new HttpResult(), null);
                            // 1 means the download succeeded
                            if (selection.index == 1) {
                                if (destinationFile.getAbsolutePath().endsWith("carrier_logo.jpg")) {
                                    Engine.getInstance().getFrontEnd().setCarrierLogoFilePath(destinationFile.getAbsolutePath());
                                } else if (destinationFile.getAbsolutePath().endsWith("carrier_logo_home.jpg")) {
                                    Engine.getInstance().getFrontEnd().setIvHomeLogo(destinationFile.getAbsolutePath());
                                } else {
                                    Engine.getInstance().getFrontEnd().setIvPromoImage(destinationFile.getAbsolutePath());

                                    ChatResult chatResult = new ChatResult();
                                    chatResult.resultCode = 100;
                                    Engine.getInstance().sendNotificationToUi(156, chatResult);
                                }

                            }
                        } else {
                            // Other keys go through downloadFileByName, and a success sets both
                            // engine flags.
                            success = ConnectionFactory.downloadFileByName(value, key, false);
                            if (success) {
                                Engine.getInstance().sharedFlagD = true;
                                Engine.getInstance().sharedFlagC = true;
                            }
                        }

                        // Only successful keys are collected and removed after the loop; removing
                        // them inside it would make the entry-set iterator throw
                        // ConcurrentModificationException.
                        if(success)
                            al.add(key);
                    } else {
                        break;
                    }
                }
                for (String str : al) {
                    urlMap.remove(str);
                }
                // What remains, the failed or never-reached entries, becomes the new pending list.
                if (!carrierLogoOnly)
                    // update the url data after downloading
                    saveUrlMap(urlMap);
                carrierLogoOnly = false;
                // Clears the caller's map only after the pending list is saved, so the clear loses
                // nothing.
                urlMap.clear();
                // The event fires only on this path, so an empty merged map or an exception skips
                // it.
                if(requestCode == -1) {
                    Engine.getInstance().addEngineEvent(1, 104, null);
                }
            }

        } catch (Exception e) {
            // Any exception skips the removal, save and event steps, so when carrierLogoOnly is
            // false the pending list keeps the union saved before the loop.
            if (Engine.debugLog)
                Engine.getInstance().getLogger().error("Exception in SuggestedContactsAsapter : : " + e.getMessage());
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Also hides the progress wheel once the background work ends; onPostExecute routes through
     * here.
     */
    protected void onResult(Void voidVal) {
        super.onPostExecute(voidVal);
        if(progressWheel != null)
            AppUtils.setProgressVisible(progressWheel, false);
    }

    @Override
    protected void onPostExecute(Void result) {
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
