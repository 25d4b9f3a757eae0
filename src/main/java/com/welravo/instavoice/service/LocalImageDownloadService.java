/*
 * Copies a device contact's photo into the app's contact image directory under a given file name.
 * It builds the contact URI from the contactId extra and opens the photo stream from the contacts
 * provider. The stream is wrapped in a 16 KB buffer and handed to ContactTableHelper for saving.
 * It needs both contacts-read and storage-write permission; without them it logs them and stops.
 */
package com.welravo.instavoice.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.ContactTableHelper;
import com.welravo.instavoice.utility.PermissionUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class LocalImageDownloadService extends IntentService {

	public LocalImageDownloadService() {
		super("LocalImageDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			if (intent != null) {
				InputStream in = null;
				BufferedInputStream buf = null;
				// -1 is used when the intent carries no id.
				long contactId = intent.getLongExtra("contactId", -1);
				String fileName = intent.getStringExtra("fileName");
				if (Engine.debugLog)
					Engine
							.getInstance()
							.getLogger()
							.logDebug(
									"LocalImageDownloadService ::invoked for contactId "
											+ contactId);
				try {
					Uri contactURI = Uri.withAppendedPath(
							ContactsContract.Contacts.CONTENT_URI, String
									.valueOf(contactId));
					in = ContactsContract.Contacts.openContactPhotoInputStream(
							getContentResolver(), contactURI);
					// A null stream means the contact has no photo. The return still runs the
					// finally block, where buf is null, so nothing is closed.
					if (in == null)
						return;
					buf = new BufferedInputStream(in,
							16 * 1024);
					String path = Engine.getInstance().getFrontEnd()
							.getContactImagesIvDir()
							+ File.separator + fileName;
					if (buf != null) {
						ContactTableHelper.saveImageToFile(buf, path);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Both streams are closed only when the buffer was created. An IOException
					// from buf.close() skips in.close().
					if (buf != null)
						try {
							buf.close();
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
			}
		} else {
			AppUtils.logRequiredPermissions(new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_EXTERNAL_STORAGE});
			stopSelf();
		}
	}
}
