/*
 * Uploads one log file to the server as a gzip-compressed multipart POST and reports the outcome
 * as an HttpResult whose index is 1 on success or a negative code on failure. uploadLogFile
 * resolves the upload URL against the configured server base and opens a POST connection through
 * createConnection. It then writes a single form-data part holding the compressed file bytes and
 * reads the whole response body into the result label. The close helpers release the file stream,
 * reader and connection in the finally block. When the reset flag parses as true, a local reset
 * broadcast follows the attempt whether it succeeded or failed.
 */
package com.welravo.reachme.service;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.constants.HttpConstants;
import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.GzipUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;

public class LogFileUploader {

    public static int BUFFER_SIZE = 32 * 1024;
    HttpURLConnection connection = null;
    protected String uploadUrl = null;

    /**
     * Only the exact string "GET" gets a bodiless request with form content type and gzip
     * accepted; any other method string becomes a POST with output enabled, caches off and JSON
     * accepted. Both kinds share the charset, keep-alive and 30-second connect and read timeouts,
     * and nothing is sent until the caller writes or asks for the response.
     */
    public static HttpURLConnection createConnection(String urlString,
                                                     String method) throws IOException {
        HttpURLConnection connection = null;
        URL url = null;
        url = new URL(urlString);
        connection = (HttpURLConnection) url.openConnection();
        connection.setDoInput(true);
        if ("GET".equals(method)) {
            connection.setDoOutput(false);
            connection.setRequestMethod("GET");
            connection.setRequestProperty("Content-Type",
                    HttpConstants.formContentType);
            connection.setRequestProperty("Accept-Encoding", "gzip");
        } else {
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Accept", "application/json");
            connection.setRequestMethod("POST");
        }

        connection.setRequestProperty(HttpConstants.acceptCharsetHeader,
                HttpConstants.charsetName);
        connection.setRequestProperty("Connection", "Keep-Alive");
        connection
                .setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        return connection;
    }

    /**
     * The broadcast is in-process only, so just receivers registered with LocalBroadcastManager
     * for this action receive it.
     */
    private void sendLogResetBroadcast() {
        Intent intent = new Intent();
        intent.setAction("com.welravo.instavoice.nbv2.voip.log.reset.receiver");
        LocalBroadcastManager
                .getInstance(WelravoApp.getAppContext())
                .sendBroadcast(intent);
    }



    /**
     * Returns true only for a non-null reader that closed without an IOException; failures are
     * printed and swallowed, so cleanup code can call it unconditionally.
     */
    public static boolean closeReader(BufferedReader reader) {
        boolean status = false;
        if (reader != null) {
            try {
                reader.close();
                status = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Same contract as closeReader: null is a no-op returning false, and close failures are
     * swallowed.
     */
    public static boolean closeStream(FileInputStream in) {
        boolean status = false;
        if (in != null) {
            try {
                in.close();
                status = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return status;
    }

    /**
     * Returns false only for a null connection; otherwise it disconnects and returns true.
     */
    public static boolean closeConnection(HttpURLConnection connection) {
        boolean status = false;
        if (connection != null) {
            connection.disconnect();
            status = true;
        }
        return status;
    }

    /**
     * Returns null for an empty path or storedId, before the try, so no reset broadcast is sent
     * then. Result index values: 1 with the response body; -1003 for a non-200 reply,
     * ProtocolException or unexpected exceptions; -1002 for a bad URL or general I/O errors; -1001
     * for timeouts; -1004 for a missing file; -1005 when memory runs out.
     */
    public HttpResult uploadLogFile(String filePath, String storedId,
                                        String isReset) {
        HttpResult selection = null;
        BufferedReader reader = null;
        HttpURLConnection connection = null;
        if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(storedId))
            return null;
        // For "/sdcard/logs/app.log" the last separator is at 12, giving "app.log"; for "/app.log"
        // the index is 0, so the whole path, slash included, stays as the file name.
        int index = filePath.lastIndexOf(File.separator);
        String fileName = filePath;
        if (index > 0) {
            fileName = filePath.substring(index + 1, filePath.length());
        }

        int retryCount = 0;
        // The condition ++retryCount < 1 fails after the first pass, so the body runs once.
        do {
            FileInputStream in = null;
            DataOutputStream out = null;
            selection = new HttpResult();
            try {
                String urlString = new URL(new URL(AppConfig.getIVServerUrl()),
                        "/project/rest/upload/").toString();
                if(Engine.debugLog) {
                    Log.e("SendLogFile", "Uploading Urls : " + urlString);
                }
                connection = createConnection(urlString, "POST");
                connection.setRequestProperty("user_data_zipped", "n");
                connection.setRequestProperty("user_data", storedId);
                connection.setRequestProperty("multi_part_zipped", "y");
                // The boundary in this header must match the boundary strings written into the
                // body below, or the server cannot split the part.
                connection.setRequestProperty("Content-Type",
                        "multipart/form-data;boundary=*****");
                String attachmentName = "content";
                String attachmentFileName = fileName;
                String crlf = "\r\n";
                String twoHyphens = "--";
                String boundary = "*****";
                out = new DataOutputStream(connection.getOutputStream());
                out.writeBytes(twoHyphens + boundary + crlf);
                out.writeBytes("Content-Disposition: form-data; name=\""
                        + attachmentName + "\";filename=\""
                        + attachmentFileName + "\"" + crlf);
                out.writeBytes(crlf);
                in = new FileInputStream(new File(filePath));
                // The whole file is compressed in memory, so a large file can raise
                // OutOfMemoryError. A null result returns index 1 with label "{}" without reading
                // any response.
                byte[] gzipCompress = GzipUtils.gzipCompress(in);
                if (gzipCompress != null) {
                    out.write(gzipCompress, 0, gzipCompress.length);
                } else {
                    selection.index = 1;
                    selection.label = "{}";
                    return selection;
                }
                out.writeBytes(crlf);
                // The boundary followed by two trailing hyphens closes the multipart body.
                out.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                out.flush();
                out.close();
                closeStream(in);
                // Asking for the response code completes the request and blocks for up to the
                // 30-second read timeout.
                int responseCode = connection.getResponseCode();
                if(Engine.debugLog) {
                    Log.e("SendLogFile", "Response Code ----> " + responseCode);
                }
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    selection.index = -1003;
                    return selection;
                }
                InputStreamReader is = new InputStreamReader(connection.getInputStream(),
                        HttpConstants.charsetName);
                reader = new BufferedReader(is, 16384);
                StringBuilder builder = new StringBuilder(16384);
                // Lines are appended without separators, so the label has no newlines.
                for (String line = reader.readLine(); line != null; line = reader
                        .readLine()
                ) {
                    builder.append(line);
                }
                reader.close();
                reader = null;
                selection.index = 1;
                selection.label = builder.toString();
                return selection;
            } catch (MalformedURLException mue) {
                selection.index = -1002;
                return selection;
            } catch (ProtocolException pe) {
                selection.index = -1003;
                return selection;
            } catch (SocketTimeoutException ste) {
                selection.index = -1001;
                return selection;
            } catch (IOException ioe) {
                selection.index = -1001;
                if (ioe instanceof FileNotFoundException) {
                    selection.index = -1004;
                } else {
                    selection.index = -1002;
                }
            } catch (OutOfMemoryError ome) {
                selection.index = -1005;
            }catch(Exception e) {
                selection.index =  -1003;
            }finally {
                closeStream(in);
                closeReader(reader);
                closeConnection(connection);
                if (Boolean.parseBoolean(isReset)) {
                    sendLogResetBroadcast();
                }
            }
        } while (++retryCount < 1);

        // Reached only when a catch block set an index without returning.
        return selection;
    }
}
