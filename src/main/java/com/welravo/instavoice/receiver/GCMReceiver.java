/*
 * Supplies the GCM library with the intent service class name read from a string resource,
 * touching the Engine singleton first.
 */
package com.welravo.instavoice.receiver;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.nbv2.R;

public class GCMReceiver extends GCMBroadcastReceiver {
	private final String tag = "GCMReceiver";
	private FileLogger logger = null;
	private Engine engine;

	@Override
	protected String getGCMIntentServiceClassName(Context context) {

		String className = "";
		try {
			if (null == logger) {
				logger = new FileLogger();
				logger.setTag(tag);
			}
			// Engine.getInstance() is called a second time when the first result is null or not
			// initialized.
			engine = Engine.getInstance();
			if (engine == null || !engine.isInitialized()) {
				if (Engine.debugLog)
					logger.logInfo("Initialising engine");
				engine = Engine.getInstance();
			}
			className = context.getString(R.string.gcm_service_class);
		} catch (Exception e) {
			logger.logMessage("GCMReceiver : getGCMIntentServiceClassName() : Exception is : "
					+ e);
			// Any exception is logged and an empty class name is returned instead.
			className = "";
		}

		return className;
	}
}
