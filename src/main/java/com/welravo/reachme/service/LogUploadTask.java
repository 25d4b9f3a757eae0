/*
 * Uploads the call log file on an AsyncTask. params[0] is JSON object text and params[1] a phone
 * number. The background step reads the file at logFilePath, parses params[0], and hands the path,
 * the JSON string and the phone number to LogFileUploader. doInBackground and onPostExecute only
 * delegate to runInBackground and onLogTaskFinished.
 */
package com.welravo.reachme.service;

import android.os.AsyncTask;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.contacts.Engine;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class LogUploadTask extends AsyncTask<String, Void, Void> {

    /**
     * Computed when the class loads, so the application context must already exist at that point.
     */
    public static String logFilePath = WelravoApp.getAppContext().getFilesDir().getAbsolutePath() + "/linphone1.log";

    private static final String logTag = LogUploadTask.class.getSimpleName();

    /**
     * Lines are re-joined with "\n", so "\r\n" endings become "\n" and the result ends with a
     * newline. Closing the reader also closes the stream.
     */
    public static String readStream(InputStream is) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = in.readLine()) != null) {
            sb.append(line).append("\n");
        }
        in.close();
        return sb.toString();
    }

    public static String readFile(String filePath) throws IOException {
        File file = new File(filePath);
        FileInputStream inputStream = new FileInputStream(file);
        String fileContent = readStream(inputStream);

        inputStream.close();
        return fileContent;
    }

    private void uploadLog(String filePath, String callId, String fromPhone) {
        String logRawData = null;
        JSONObject callLogJson = null;
        try {
            logRawData = readFile(logFilePath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The call id parameter is parsed as JSON object text; on a JSONException, callLogJson
            // stays null.
            callLogJson = new JSONObject(callId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogFileUploader lFileUploader = new LogFileUploader();
        lFileUploader.uploadLogFile(filePath, callLogJson.toString(), fromPhone);
    }

    /**
     * params must hold at least two elements: the JSON text, then the phone number.
     */
    protected Void runInBackground(String... params) {

        if (Engine.debugLog)
            Log.e(logTag, "doInBackground : " + params[0]);

        uploadLog(logFilePath, params[0], params[1]);
        return null;
    }

    protected void onLogTaskFinished(Void result) {
        super.onPostExecute(result);
        if (Engine.debugLog)
            Log.e(logTag, " onPostExecute ");
    }

    @Override
    protected Void doInBackground(String... params) {
        return runInBackground(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onLogTaskFinished(result);
    }

}
