package com.welravo.helper;

import android.os.Environment;
import android.util.Log;

import com.welravo.instavoice.contacts.Engine;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

/**
 * This class writes log messages to log files. Use the openLogFile() method to
 * initialize the log file then use any of the log methods to make entries.
 */
public class FileLogger {
	/**
	 * Shared by every instance, so all FileLogger objects write to the one file chosen by
	 * openLogFile().
	 */
	private static File logFile = null;
	private static String fileName = null;
	private static boolean fileReady = false;
	private String tag;
	/**
	 * Levels used below are 0 verbose, 1 debug, 2 info, 3 warning and 4 error. The default of 1
	 * drops only verbose entries.
	 */
	private static int logLevel = 1;
	private static SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	/**
	 * Set the Log Level. All Log entries with a level number lower than this
	 * will not be written.
	 * 
	 * @param level
	 *            The level specifies the level of logging messages to log.
	 */
	public static void setLogLevel(int level) {
		logLevel = level;
	}

	/**
	 * Rename the existing file to "&lt;fileName&gt;_backup" and create a new
	 * log file.
	 * 
	 * @return true if the new log file was created.
	 */
	private static synchronized boolean rotateFile() {
		boolean ret = false;
		// Only one backup is kept. An existing backup is deleted first so the current file can be
		// renamed onto its name.
		String backupFileName = fileName + "_backup";
		File backupFile = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "welravo" + File.separator + "instavoice",
				backupFileName);
		if (backupFile != null) {
			if (backupFile.exists()) {
				backupFile.delete();
			}
			logFile.renameTo(backupFile);
			logFile = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "welravo" + File.separator
					+ "instavoice", fileName);
			try {
				logFile.createNewFile();
				ret = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Open the log file.
	 * 
	 * @return Returns TRUE if setup and file opening were successful
	 */
	public static synchronized boolean openLogFile(String filename) {
		boolean ready = false;
		// Reopening drops the previous file first, so a failed reopen leaves nothing to log to.
		if (fileReady) {
			if (logFile != null) {
				logFile = null;
				fileName = null;
			}
			fileReady = false;
		}

		if (filename != null) {
			fileName = filename;
			// check media access 1st
			if (Environment.getExternalStorageState().equalsIgnoreCase(
					Environment.MEDIA_MOUNTED)) {
				// new File object
				logFile = new File(Environment.getExternalStorageDirectory()
						+ File.separator + "welravo" + File.separator
						+ "instavoice", fileName);
				if (logFile != null) {
					// An existing file is kept and appended to. It is rotated only once it holds
					// 104857600 bytes (100 × 1024 × 1024).
					if (!logFile.exists()) {
						try {
							logFile.createNewFile();
						} catch (IOException e) {
							logFile = null;
							e.printStackTrace();
							return ready;
						}
					} else {
						// Rotate the log file once it reaches 100 MB in size
						if (logFile.length() >= 104857600L) {
							if (rotateFile()) {
							}
						}
					}
					// Done opening
					fileReady = true;
					ready = true;
				}

			}
		}
		return ready;
	}

	/**
	 * This creates the logger with the tag provided. It is generally the source
	 * of the log entry.
	 * 
	 * @param tag
	 *            The tag to associate with all log entries
	 */
	public FileLogger(String tag) {
		super();
		this.tag = tag;
	}

	public FileLogger() {
		super();
	}

	private void writeEntry(String entry) {
		synchronized (FileLogger.class) {
		// Nothing reaches the file unless Engine.debugLog is set, even though callers have
		// already sent the entry to logcat.
		if (Engine.debugLog && logFile != null) {
			// Line layout is "[yyyy-MM-dd HH:mm:ss] [thread id]  tag  entry".
			entry = "[" + timestampFormat.format(System.currentTimeMillis())
					+ "] " + "[" + Thread.currentThread().getId() + "]  " + tag
					+ "  " + entry;

			// Size is checked before every write, not only when the file is opened.
			if (logFile.length() >= 104857600L) {
				if (rotateFile()) {
				}
			}
			// The file is opened in append mode and closed for each entry, so every line is handed
			// to the file before the call returns.
			BufferedWriter buf = null;
			try {
				// use buffering
				buf = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(logFile, true)), 16384);
				if(buf != null){
					buf.append(entry);
					buf.newLine();
					buf.flush();// TODO: this is unecessarily performance
								// heavy!
				}
			} catch (Exception ex) {

				ex.printStackTrace();
			} finally {
				if (buf != null) {
					try {
						buf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		}

	}

	/**
	 * Set the tag associated with all log entries.
	 * 
	 * @param tag
	 *            Set the tag of the logger
	 */
	public void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * Logs an INFO message to DDMS and the file
	 * 
	 * @param entry
	 *            The entry to log
	 */
	public void logInfo(String entry) {
		// Calls made before a successful openLogFile() are dropped. A null entry skips logcat but
		// is still written as "null".
		if (logFile != null && logLevel <= 2) {
			if (entry != null)
				Log.i(tag, entry);
			writeEntry("[INFO] " + entry);
		}
	}

	/**
	 * Logs a DEBUG message to DDMS and the file
	 * 
	 * @param entry
	 *            entry to log
	 */
	public void logDebug(String entry) {
		if (logFile != null && logLevel <= 1) {
			if (entry != null)
				Log.d(tag, entry);
			writeEntry("[DEBUG] " + entry);
		}
	}

	/**
	 * Logs a Message to DDMS and the file
	 * 
	 * @param entry
	 *            string to log
	 */
	public void logMessage(String entry) {
		// Written whatever the log level is, and sent to logcat at error priority.
		if (logFile != null) {
			if (entry != null)
				Log.e(tag, entry);
			writeEntry(entry);
		}
	}

	/**
	 * Logs an error to DDMS and the file
	 * 
	 * @param entry
	 *            entry to log
	 */
	public void logError(String entry) {
		if (logFile != null && logLevel <= 4) {
			if (entry != null)
				Log.e(tag, entry);
			writeEntry("[ERROR] " + entry);
		}
	}

	/**
	 * Logs a warning to DDMS and the file
	 * 
	 * @param entry
	 *            entry to log
	 */
	public void logWarning(String entry) {
		if (logFile != null && logLevel <= 3) {
			if (entry != null)
				Log.w(tag, entry);
			writeEntry("[WARNING] " + entry);
		}
	}

	/**
	 * Logs a verbose message to DDMS and the file
	 * 
	 * @param entry
	 *            entry to log
	 */
	public void logVerbose(String entry) {
		if (logFile != null && logLevel <= 0) {
			if (entry != null)
				Log.v(tag, entry);
			writeEntry("[VERBOSE] " + entry);
		}
	}

	// The same log methods under the shorter names callers use.
	public void debug(String entry) { logDebug(entry); }
	public void d(String entry) { logDebug(entry); }
	public void info(String entry) { logInfo(entry); }
	public void c(String entry) { logInfo(entry); }
	public void warn(String entry) { logWarning(entry); }
	public void error(String entry) { logError(entry); }
	public void f(String entry) { logError(entry); }
	public void logException(String entry) { logError(entry); }
	public void e(String entry) { logMessage(entry); }
	public void log(String entry) { logMessage(entry); }
	public void writeLog(String entry) { writeEntry(entry); }
	public void logTag(String tag) { setTag(tag); }
	public void setLogTag(String tag) { setTag(tag); }

	/**
	 * Records the screen the user is on.
	 */
	public void setCurrentScreen(String screen) { logInfo("screen : " + screen); }
	public void setScreenName(String screen) { setCurrentScreen(screen); }

}
