/*
 * Downloads a greeting audio file into the sent directory and, for .iv files, makes a .wav copy
 * and notifies the UI. The target name comes from the fileName and mediaFormat extras. Any
 * existing copy is deleted before the download, so no earlier file stays under that name. Without
 * write-storage permission it logs the need and stops.
 */
package com.welravo.instavoice.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.contacts.ChatResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.ConnectionFactory;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.instavoice.WelravoApp;
import com.welravo.opus.codec.OpusConverter;

import java.io.File;

public class GreetingDownloadService extends IntentService {
	public GreetingDownloadService() {
		super("GreetingDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			if (intent != null) {
				Bundle data = intent.getExtras();
				String uri = data.getString("uri");
				String fileName = data.getString("fileName");
				String mediaFormat = data.getString("mediaFormat");
				// Example: fileName "hello" with a codec extension of ".iv" gives sentDir/hello.iv
				// here and sentDir/hello.wav for the converted copy below.
				String path = Engine.getInstance().getFrontEnd().getSentDir()
						.getAbsolutePath()
						+ File.separator + fileName + AudioFileUtils.getExtensionForCodec(mediaFormat);

				File file = new File(path);
				AppUtils.deleteFile(path); //delete file if already exists
				HttpResult downloadGreetingResponse = ConnectionFactory
						.downloadFile(uri, file, false, Engine
								.getInstance().getLogger(),
								new HttpResult(), null);

				//create .wav file
				path = Engine.getInstance().getFrontEnd().getSentDir()
						.getAbsolutePath()
						+ File.separator + fileName + ".wav";
				// The UI is notified only when the download reports index 1 and the file ends in
				// .iv. Other formats and failed downloads end without any notification.
				if(downloadGreetingResponse.index == 1 &&
                        file.getAbsolutePath().endsWith(".iv")){
					// Removed first, so an older .wav with the same name is not left in place.
					AppUtils.deleteFile(path); // delete file if already exists
					OpusConverter.convertToWav(file.getAbsolutePath(), path);
					ChatResult response = new ChatResult();
					response.resultCode = 100;
                    Engine.getInstance().sendNotificationToUi(
                            23, response);
				}

			}
		} else {
			AppUtils.logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
			stopSelf();
		}
	}
}
