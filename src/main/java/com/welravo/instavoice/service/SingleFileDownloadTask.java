/*
 * Downloads one image URL in the background into a fixed temporary file name under the images
 * directory. On success it passes that file, the URL and the current user id to
 * ProfileUtil.saveProfileImage. onPreExecute cancels the task when write-external-storage
 * permission is missing.
 */
package com.welravo.instavoice.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.network.ConnectionFactory;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.utility.ProfileUtil;

import java.io.File;

/*This class is used to download a single file. Used for profile pics*/

public class SingleFileDownloadTask extends AsyncTask<Void, Void, HttpResult> {
    String url = null;

    public SingleFileDownloadTask(String url) {
        this.url = url;
    }

    @Override
    protected HttpResult doInBackground(Void... params) {
        HttpResult selection = null;
        // Returns null without any network call when the task was cancelled or the URL is null or
        // empty.
        if (!isCancelled() && !TextUtils.isEmpty(url)) {
            AppConfig cnf = Engine.getInstance().getFrontEnd();
            File dest = new File(cnf.getImagesDir(), AppUtils.tempPictureFileName);

            selection = ConnectionFactory.downloadFile(url,
                    dest, false, WelravoApp.getAppHelper(),
                    new HttpResult(), null);
            // 1 means the download succeeded
            if(selection != null && selection.index == 1){
                ProfileUtil.saveProfileImage(dest.getAbsolutePath(),url,cnf.getIvUserId());
            }
        }
        return selection;
    }

    /**
     * Overriding this changes what runs after the download; it receives the same HttpResult, which
     * may be null.
     */
    protected void onResult(HttpResult result) {
        super.onPostExecute(result);
    }

    @Override
    protected void onPostExecute(HttpResult result) {
        onResult(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        String[] requiredPermissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (!PermissionUtils.hasPermissions(WelravoApp.getAppContext(), requiredPermissions))
        {
            AppUtils.logRequiredPermissions(requiredPermissions);
            cancel(true);
        }
    }
}
