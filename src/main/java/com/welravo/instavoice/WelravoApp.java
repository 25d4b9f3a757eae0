/*
 * Application class that sets up process-wide state in onCreate, exposes the app context and a
 * FileLogger through static getters, lazily builds a single analytics tracker, and reacts to
 * memory pressure. When the UI is hidden, it sends pending events, stops the MQTT service, flushes
 * Mixpanel and marks the app as not ready.
 */
package com.welravo.instavoice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.v7.app.AppCompatDelegate;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.welravo.helper.FileLogger;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.mqtt.MqttServiceController;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.BitmapCache;
import com.welravo.instavoice.utility.MixpanelHelper;
import com.welravo.reachme.core.CallUtils;
import com.welravo.reachme.core.PreferenceStore;

public class WelravoApp extends MultiDexApplication {
	/**
	 * Set in onCreate; the static getters return null before that.
	 */
	private static Context appContext;
	private static FileLogger appHelper = null;
	private Tracker tracker;

	static {
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		/**
		 * Enables vector drawable support for resources on older platforms.
		 */
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static FileLogger getAppHelper() {
		return appHelper;
	}

	/**
	 * synchronized so that concurrent first calls build only one tracker. Any exception is printed
	 * and leaves the field null, so callers may get null back.
	 */
	public synchronized Tracker getTracker() {
		try {
			if (tracker == null) {
				GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
				// Hits are only sent when events are processed
				analytics.setDryRun(!Engine.processEvents);
				tracker = analytics.newTracker("UA-00000000-1");
				tracker.enableExceptionReporting(true);

				// The advertising-ID choice is made only when the tracker is built, so later
				// changes to the setting do not affect it.
				if (Engine.getInstance() != null && Engine.getInstance().getFrontEnd() != null && Engine.getInstance().getFrontEnd().isAdvertisingIdEnabled()) {
					/**
					 * Collect the advertising ID only when it is allowed.
					 */
					tracker.enableAdvertisingIdCollection(true);
				} else {
					tracker.enableAdvertisingIdCollection(false);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tracker;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		System.out.println("WelravoApp onCreate..");
		// The context and logger are assigned before the Engine singleton is first requested.
		appContext = getApplicationContext();
		appHelper = new FileLogger();
		Engine.getInstance();
		
		PreferenceStore.init(this);
        
        CallUtils.detectNatType(this);

	}
	
	@Override
	public void onLowMemory() {	
		super.onLowMemory();
		// Frees cached bitmaps when the system reports low memory.
		BitmapCache.resetCaches();
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN is delivered when all of the app's UI has gone out of view.
		if (level == TRIM_MEMORY_UI_HIDDEN) {
			try {
				if (!Engine.isDestroyed()) {
					Engine engine = Engine.getInstance();

					engine.initFlagN = true;

					if (engine != null && engine.contactSyncHelper != null
							&& engine.contactSyncHelper.pendingEventCount > 0) {
						AppUtils.trackOtherMessageEvents(getApplicationContext());
					}
					MqttServiceController.stopMqttService(getApplicationContext());
					MixpanelHelper.getMixpanel().flush() ;
				}
				// Cleared even when the engine is already destroyed, so the app is marked not
				// ready whenever the UI is hidden.
				Engine.sAppReady = false;
				System.out.println("App in background");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
