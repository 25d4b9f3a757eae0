/*
 * Starts a background read of the device contacts and hands the resulting cursor to the engine as
 * an event. startContactSync uses the engine's clearingData flag as a one-at-a-time guard. When
 * the flag is clear, it sets the flag and starts a new thread that runs readFromTelephony; when it
 * is set, it only raises resyncRequested. readFromTelephony fetches the cursor from user
 * preferences and, when that cursor is non-null, posts it inside a UiEvent through addEngineEvent.
 */
package com.welravo.instavoice.utility;

import android.database.Cursor;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.network.UiEvent;

/**
 * This class provides utility to initiate the process of reading contacts list
 * from android phone instance
 * 
 * 
 */
public class ContactsManager {

  private static ContactsManager instance = null;

  private final String tag = "ContactsManager";

  private ContactsManager() {
  }

  /**
   * This method returns instance of ContactsManager class
   * 
   * @return ContactsManager Instance of ContactsManager class
   */
  public static ContactsManager getInstance() {
    if ( instance == null ) {
      instance = new ContactsManager();
    }
    return instance;
  }

  /**
   * Resets Singleton instance
   */
  public static void resetInstance() {
    instance = null;
  }

  int syncAttempts = 0;


  /**
   * This method starts a thread that reads the contact list from android
   * phone instance, unless a sync is already running
   */
  public synchronized void startContactSync(final boolean timed) {
      if (Engine.debugLog) WelravoApp.getAppHelper().debug("startContactSynchronization() :  SyncContact ");

      // Nothing in this class sets clearingData back to false, so once it is set, later calls here
      // only record a resync request.
      if (!Engine.getInstance().clearingData) {
          if (Engine.debugLog)
              WelravoApp.getAppHelper().info( "startContactSynchronization() : syncRunning flag is false starting thread to read from telephony ");
          Engine.getInstance().clearingData = true;
          Thread t = new Thread(new Runnable() {
              public void run() {
                  if (Engine.debugLog) WelravoApp.getAppHelper().debug("startContactSynchronization() :  readFromTelephony called ");
                  long startTimeT = System.currentTimeMillis();
                  // Runs on the new thread, so the caller returns without waiting for the cursor
                  // query.
                  ContactsManager.this.readFromTelephony(timed);
                  long stopTime = System.currentTimeMillis();
                  // Integer division truncates to whole seconds, so 2500 ms is logged as 2.
                  long readingContactIntoMemory = (stopTime - startTimeT) / 1000;
                  if (Engine.debugLog)
                      Engine.getInstance().getLogger().info("TimeTaken ReadNativeContact : Total Time In syncing contacts is : " + readingContactIntoMemory);
              }
          });
          t.start();

          try {
              // The method is synchronized, so this pause keeps other callers of startContactSync
              // blocked for about 100 ms after the thread starts; an interrupt is only logged.
              Thread.sleep(100);
          } catch (InterruptedException e) {
              WelravoApp.getAppHelper().error("startContactSynchronization() :  exception ");
          }
      } else {
          Engine.getInstance().resyncRequested = true;
          if (Engine.debugLog) WelravoApp.getAppHelper().info("startContactSynchronization() :  sync is already running ");
      }
  }

    public void readFromTelephony(boolean timed) {
        Engine engine = Engine.getInstance();
        if (Engine.debugLog) WelravoApp.getAppHelper().info("readFromTelephony () : Entry");

        if (timed && Engine.debugLog) {
            WelravoApp.getAppHelper().info( "ContactSync startTime at native contact cursor query: time : " + System.currentTimeMillis());
        }

        // resyncRequested is cleared before the query, so a request raised by startContactSync
        // while this read is running stays set afterwards.
        engine.clearingData = true;
        engine.resyncRequested = false;

        Cursor cursor = engine.getUserPrefs().getContactsCursor(WelravoApp.getAppContext(),timed);

        // A null cursor posts no event, so the engine gets nothing to process for this read.
        if (cursor != null) {
            if (Engine.debugLog)
                WelravoApp.getAppHelper().info("readFromTelephony () :  cursor count : " + cursor.getCount());
            UiEvent event = new UiEvent();
            event.cursor = cursor;
            engine.addEngineEvent(1, 46, event);
        }

        if (Engine.debugLog) WelravoApp.getAppHelper().info("readFromTelephony () : Exit");
    }
}
