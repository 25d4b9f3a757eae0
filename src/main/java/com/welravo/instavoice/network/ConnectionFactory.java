/*
 * Downloads remote files into local folders chosen from an audio bean, a UI event or a plain name.
 * downloadAudio, downloadForEvent, downloadFileByName and downloadImage each build the target File
 * and hand it to downloadFile. downloadFile opens a GET through openConnection, copies the body,
 * inflating gzip, and maps each outcome to an HttpResult index. Most failures after the request
 * starts go through deleteQuietly, which removes the partial file and, for image downloads, drops
 * the name from AppUtils.imagesToDownload. All state lives in parameters and the returned result;
 * the class keeps no fields.
 */
package com.welravo.instavoice.network;

import android.text.TextUtils;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.beans.AudioBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.constants.HttpConstants;
import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.contacts.AppConfig;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.zip.GZIPInputStream;

/**
 * Static helpers that fetch a remote file into local storage. Results in HttpResult.index are 1
 * for done, -1000 for bad input, -1001 for timeout and -1003 for other failures. Index 1 is also
 * returned when the server has no file, so it does not prove a file was written.
 */
public class ConnectionFactory {
    /**
     * Downloads one audio message into the recording, received or sent folder. The chosen File is
     * stored in event.file before the transfer, so event.file is set even when the download fails;
     * event must not be null, as it is read without a check.
     */
    public static HttpResult downloadAudio(AudioBean event, boolean
            inBackGround) {
        FileLogger mLogger = Engine.getInstance().getLogger();
        HttpResult retVal = new HttpResult();
        String sourcefileURI = null;
        File internalFolderFile = null;
        File outputFile = null;
        String fileName = null;

        sourcefileURI  = event.msgUrl;
        // Naming rule: annotations get "aud_<msgId>.wav", opus sources get "<msgId>.iv" and all
        // others get "<msgId>.wav". For example, msgId 42 from an opus source gives "42.iv".
        if (event.isAnnotation())
            fileName = "aud_" + event.msgId + ".wav";
        else if ("opus".equals(event.msgSource))
            fileName = event.msgId + ".iv";
        else
            fileName = event.msgId + ".wav";

        if (Engine.debugLog)
            Engine.getInstance().getLogger().logInfo("downloadFile: filepath name is : " + sourcefileURI
                    + "  File Name is : " + fileName);
        // Rejects names that would leave the target folder, such as a msgId holding a path
        // separator; nothing is written and the index is -1000.
        if (!isPlainFileName(fileName)) {
            if (Engine.debugLog)
                mLogger.logError("downloadFile: invalid file name " + fileName);
            retVal.index = -1000;
            return retVal;
        }
        // Annotations go to the recording folder. A message flow of "r" goes to the received
        // folder, and any other flow, null included, goes to the sent folder.
        if (event.annotation) {
            outputFile = new File(AppUtils.getRecordingDir(), "/" + fileName);
        } else if ("r".equals(event.msgFlow)) {
            internalFolderFile = Engine.getInstance().getFrontEnd().getReceivedDir();
            outputFile = new File(internalFolderFile, fileName);
        } else {
            internalFolderFile = Engine.getInstance().getFrontEnd().getSentDir();
            outputFile = new File(internalFolderFile, fileName);
        }
        event.file = outputFile;

        retVal = downloadFile(sourcefileURI, outputFile, inBackGround, mLogger, retVal,null);
        return retVal;
    }


    /**
     * Downloads event.filePath into a file named event.fileName, with retEventType picking the
     * folder. A null event, an empty URL or an unsafe name returns -1000 before any folder is
     * looked up.
     */
    public static HttpResult downloadForEvent(UiEvent event,
                                              int retEventType, boolean inBackGround) {
        Engine engine = Engine.getInstance();

        FileLogger mLogger = engine.getLogger();
        HttpResult retVal = new HttpResult();
        String sourcefileURI = null;
        File internalFolderFile = null;
        File outputFile = null;
        String fileName = null;
        if (event == null) {
            if (Engine.debugLog)
                mLogger.logError("downloadFile: event object is null");
            retVal.index = -1000;
            return retVal;
        }
        sourcefileURI = event.filePath;
        fileName = event.fileName;

        if (Engine.debugLog)
            mLogger.logInfo("downloadFile: filepath name is : " + sourcefileURI
                    + "  File Name is : " + fileName);

        if (TextUtils.isEmpty(sourcefileURI)) {
            if (Engine.debugLog)
                mLogger.logError("downloadFile: filepath is null");
            retVal.index = -1000;
            return retVal;
        }
        if (!isPlainFileName(fileName)) {
            if (Engine.debugLog)
                mLogger.logError("downloadFile: invalid file name " + fileName);
            retVal.index = -1000;
            return retVal;
        }
        // 6: message download, 103: download into the storage folder
        if (retEventType == 6) {
            // The cast assumes a type-6 event carries a MessageBean in baseBean, and a null bean
            // is rejected with -1000. The local path is stored on the bean before downloading, so
            // it is set even if the transfer fails.
            MessageBean messageBean = (MessageBean) event.baseBean;
            if (null != messageBean) {
                if ("r".equals(messageBean.getMessageFlow())) {
                    internalFolderFile = engine.getFrontEnd().getReceivedDir();
                    outputFile = new File(internalFolderFile, fileName);
                } else {
                    internalFolderFile = engine.getFrontEnd().getSentDir();
                    outputFile = new File(internalFolderFile, fileName);
                }
                messageBean.setMessageLocalPath(outputFile.getAbsolutePath());
            } else {
                if (Engine.debugLog)
                    mLogger.logError("downloadFile: message bean is null");
                retVal.index = -1000;
                return retVal;
            }
        } else if (retEventType == 103)
            outputFile = new
                    File(AppUtils.getStorageFolder(fileName),
                    fileName);
        else {
            // Any type other than 6 or 103 saves into the front end's images folder.
            internalFolderFile = engine.getFrontEnd().getImagesDir();
            outputFile = new File(internalFolderFile,fileName);
        }
        if (Engine.debugLog)
            mLogger.logInfo("downloadFile: filepath name is SD: " + outputFile.getAbsolutePath()
                    + "  File Name is : " + fileName);

        retVal = downloadFile(sourcefileURI, outputFile, inBackGround, mLogger, retVal,null);

        return retVal;
    }

    /**
     * Fetches uri into outputFile and writes the outcome into the given retVal, which is returned
     * rather than replaced. When thumbFileName is not null, most failures remove it from
     * AppUtils.imagesToDownload.
     */
    public static HttpResult downloadFile(String uri, File outputFile,
                                          boolean inBackground, FileLogger mLogger, HttpResult retVal, String thumbFileName) {
        InputStream is = null;
        String sourcefileURI = uri;
        long startTime = 0;

        // The start time is recorded only in debug mode, and it is read only by the debug timing
        // log in the finally block.
        if (Engine.debugLog) {
            startTime = System.currentTimeMillis();
        }


        if (Engine.debugLog)
            mLogger.logInfo("downloadFile: sourcefileURI: " + sourcefileURI + "  outputFile : " + outputFile);


        // An existing file is kept only when its name starts with "fb" or "iv"; any other existing
        // file is fetched again and overwritten. This reuse returns 1 before the URI is checked,
        // so an empty URI still succeeds in that case.
        if (outputFile.exists()) {
            String fileName = outputFile.getName();
            if (fileName.startsWith(
                    "fb") || fileName.startsWith("iv")) {
                retVal.index = 1;
                if(Engine.debugLog)  mLogger.logInfo("downloadFile: sourcefileURI: " + sourcefileURI + "  outputFile exist : " + outputFile.getAbsolutePath());
                return retVal;
            }
        }

        if (TextUtils.isEmpty(sourcefileURI)) {
            if (Engine.debugLog)
                mLogger.logError("downloadFile: filepath is null");
            retVal.index = -1000;
            return retVal;
        }
        HttpURLConnection conn = null;
        try {

            // The URI is decoded and then only spaces are re-encoded. For example, "a%20b+c"
            // decodes to "a b c" and is sent as "a%20b%20c"; other decoded characters stay as they
            // are.
            sourcefileURI = URLDecoder.decode(sourcefileURI, HttpConstants.charsetName);
            if (sourcefileURI.contains(" ")) {
                String noSpaceInSourcefileURI = sourcefileURI.replace(" ", "%20");
                sourcefileURI = noSpaceInSourcefileURI;
            }

            // openConnection only configures the request; getResponseCode below sends it and
            // waits, under the 30-second limits set there.
            conn = openConnection(sourcefileURI, "GET");

            int resCode = conn.getResponseCode();
            if (Engine.debugLog)
                mLogger.logInfo("downloadFile: response code " + resCode);

            // Only a 200 response writes a file. A 404 is thrown as FileNotFoundException, so the
            // catch below deletes the target and reports 1. Any other code skips the write and
            // also reports 1.
            if (resCode == 200) {
                // The media_format header can change the saved name. A pcm body bound for .iv or
                // .opus is saved under the .wav name from ivOrOpusToWav, and an opus body under
                // the name from wavToIvName. Callers that stored the path beforehand, such as
                // event.file or the message's local path, still hold the name chosen before this
                // change.
                String mediaFmt = conn.getHeaderField("media_format");
                String outputFilePath = outputFile.getAbsolutePath();

                if ("opus".equals(mediaFmt) &&
                        outputFilePath.endsWith(".wav")) {
                    AudioFileUtils.wavToIvName(outputFilePath);
                } else if ("pcm".equals(mediaFmt) &&
                        (outputFilePath.endsWith(".iv") ||
                                outputFilePath.endsWith(".opus"))) {
                    outputFile = new File(AudioFileUtils.ivOrOpusToWav(outputFilePath));
                }
                if ("opus".equals(mediaFmt))
                    outputFile =
                            new File(AudioFileUtils.wavToIvName(outputFile.getAbsolutePath()));

                // open the input stream into byte buffer.
                InputStream responseStream;
                try {
                    // Getting the body stream can fail on its own. A FileNotFoundException here
                    // counts as done (1) and any other failure gives -1003; none of these paths
                    // delete outputFile.
                    responseStream = conn.getInputStream();
                } catch (IllegalStateException se) {
                    retVal.index = -1003;
                    mLogger.logMessage("downloadFile : IllegalStateException"
                            + se);
                    return retVal;
                } catch (FileNotFoundException fe) {
                    // file not found on server
                    retVal.index = 1;
                    mLogger.logMessage("downloadFile :FileNotFoundException "
                            + fe);
                    return retVal;

                } catch (Exception ie) {
                    retVal.index = -1003;
                    mLogger.logMessage("downloadFile :IOException" + ie);
                    return retVal;
                }

                // create file to save the inputstream to.
                FileOutputStream fis = null;
                try {
                    // Opening the target for writing fails when its folder is missing or not
                    // writable, which returns -1003.
                    fis = new FileOutputStream(
                            outputFile);

                } catch (FileNotFoundException fe) {
                    retVal.index = -1003;
                    mLogger.logMessage("downloadFile : write error FileNotFoundException "
                            + fe);
                    return retVal;
                }

                BufferedInputStream bis = null;
                // Write the byte stream into the local file.
                try {
                    // Matches the "Accept-Encoding: gzip" request made in openConnection; a
                    // compressed body is inflated before it is saved.
                    if ("gzip".equals(
                            conn.getContentEncoding())) {
                        bis = new BufferedInputStream(
                                new GZIPInputStream(responseStream), 16384);
                    } else {
                        bis = new BufferedInputStream(responseStream, 16384);
                    }

                    // The body is copied in 16 KB chunks until read returns -1 at the end of the
                    // stream.
                    byte[] buffer = new byte[16384];
                    int len;
                    while ((len = bis.read(buffer)) > 0) {
                        fis.write(buffer, 0, len);
                    }
                    fis.close();

                    // An empty body leaves a zero-length file, which is deleted and reported as 1.
                    if (outputFile.length() == 0) {
                        outputFile.delete();
                        if(Engine.debugLog) Engine.getInstance().getLogger().logMessage("downloadFile : zero byte file downloaded");
                        retVal.index = 1;
                        return retVal;
                    }
                } catch (IOException e) {
                    // A read or write error during the copy closes the output, removes the partial
                    // file and the thumbnail name, and returns -1003.
                    retVal.index = -1003;
                    try {
                        fis.close();
                    } catch (IOException ce) {
                        mLogger.logMessage("downloadFile : close error " + ce);
                    }
                    deleteQuietly(thumbFileName, outputFile);
                    mLogger.logMessage("downloadFile : IOException" + e);
                    return retVal;
                }
            } else if (resCode == 404) {
                throw new FileNotFoundException("File not found");
            }
            // Reached after a file was written, or after a response other than 200 or 404.
            retVal.index = 1;

        } catch (ProtocolException e) {
            // A ProtocolException, such as one from setting the request method, deletes the target
            // and gives -1003.
            mLogger.logMessage("httpPost : ClientProtocolException"
                    + e + " sourcefileURI " + sourcefileURI);
            deleteQuietly(thumbFileName, outputFile);
            retVal.index = -1003;
            return retVal;


        } catch (SocketTimeoutException e) {
            // A connect or read timeout, each limited to 30 seconds, gives the separate code
            // -1001, so callers can tell it apart from other failures.
            retVal.index = -1001;

            mLogger.logMessage("httpPost : ConnectTimeoutException"
                    + e + " sourcefileURI " + sourcefileURI);
            deleteQuietly(thumbFileName, outputFile);
            return retVal;

        }
        catch (FileNotFoundException | MalformedURLException e) {
            // A 404 or a malformed URL counts as done (1) but still deletes the target, including
            // a file that existed before the call.
            retVal.index = 1;
            deleteQuietly(thumbFileName, outputFile);
            mLogger.logMessage("downloadFile :IOException " + e + " sourcefileURI " + sourcefileURI);
            return retVal;
        } catch (Exception ie) {
            // Any other exception, such as the IllegalArgumentException URLDecoder throws for a
            // bad % escape, gives -1003.
            retVal.index = -1003;
            mLogger.logMessage("httpPost : Network Exception" + ie + " sourcefileURI " + sourcefileURI);
            deleteQuietly(thumbFileName, outputFile);
            return retVal;
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
                mLogger
                        .logMessage("httpPost : SocketTimeoutException : " + e);
            }

            // The connection is released on every path, including the early returns inside the
            // try.
            if (conn != null)
                    conn.disconnect();

            if(Engine.debugLog) {
                mLogger.logInfo("downloadFile : EXIT : download time taken for File name : " + sourcefileURI + " is : " +
                        (System.currentTimeMillis() - startTime) + " ms");
            }
        }


        return retVal;
    }

    /**
     * Configures a connection without connecting: GET for "GET", and POST for any other methodType
     * value.
     */
    public static HttpURLConnection openConnection(String url, String methodType) throws IOException {
        HttpURLConnection conn;
        URL urlObj = new URL(url);
        conn = (HttpURLConnection) urlObj.openConnection();

        // Allow Inputs
        conn.setDoInput(true);

        // Allow Outputs
        if ("GET".equals(methodType)) {
            conn.setDoOutput(false);
            // Set the desired HTTP method.
            conn.setRequestMethod("GET");
            conn.setRequestProperty("Content-Type", HttpConstants.formContentType);
            conn.setRequestProperty("Accept-Encoding", "gzip");

        } else {
            // Every non-GET value becomes POST with output enabled, caching off and a JSON Accept
            // header.
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            // Set the desired HTTP method.
            conn.setRequestMethod("POST");

        }

        conn.setRequestProperty(HttpConstants.acceptCharsetHeader, HttpConstants.charsetName);

        conn.setRequestProperty("Connection", "Keep-Alive");
        // Both limits are 30 000 ms. Exceeding either raises SocketTimeoutException, which
        // downloadFile maps to -1001.
        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        return conn;
    }


    /**
     * True only for a single path segment. "a.wav" passes, while "../a.wav" and "dir/a.wav" fail
     * because File.getName returns just "a.wav"; null, "", "." and ".." fail outright.
     */
    private static boolean isPlainFileName(String name) {
        return name != null && !name.isEmpty() && !".".equals(name) && !"..".equals(name)
                && name.equals(new File(name).getName());
    }

    /**
     * Removes a partial or unwanted target and takes the image name off the pending list; a null
     * thumbFileName leaves the list untouched.
     */
    private static void deleteQuietly(String thumbFileName, File outputFile) {
        if (outputFile != null && outputFile.exists()) {
            outputFile.delete();
        }
        if (thumbFileName != null && AppUtils.imagesToDownload.contains(thumbFileName))
            AppUtils.imagesToDownload.remove(thumbFileName);
    }

    /**
     * Saves into the storage folder for filename. The result is true for index 1, which also
     * covers a missing remote file or an empty body.
     */
    public static boolean downloadFileByName(String audioURL,
                                             String filename, boolean isInBackGround) {
        if (!isPlainFileName(filename))
            return false;
        HttpResult sRegisterAckReturned = new HttpResult();
        sRegisterAckReturned = downloadFile(audioURL, new File(AppUtils.getStorageFolder(filename), filename), isInBackGround, Engine.getInstance().getLogger(), sRegisterAckReturned,null);
        return 1 == sRegisterAckReturned.index;
    }

    /**
     * Names containing "_th" are thumbnails and all others are main images. A value that already
     * contains the thumbnail folder name or "InstaVoice Images" is used as a full path; anything
     * else must be a plain name and goes into the matching external folder. outputFileParam must
     * not be null.
     */
    public static boolean downloadImage(String sourcefileURI, String outputFileParam,
                                        boolean inBackground) {
        File outputFile = null;
        HttpResult retVal = new HttpResult();

        if (Engine.debugLog)
            Engine.getInstance().getLogger().logInfo("downloadConv_ImgFile: ENTRY");

        if (outputFileParam.contains("_th")) {
            if (Engine.debugLog)
                Engine.getInstance().getLogger().
                        logInfo("downloadConv_ImgFile: Downloading thumbnail " + outputFileParam);
            Engine.getInstance().getFrontEnd();

            if (!outputFileParam.contains(AppConfig.THUMB_DIR_NAME)) {
                if (!isPlainFileName(outputFileParam))
                    return false;
                outputFile = new File(AppUtils.getExternalThumbnailFile(), outputFileParam);
            } else {
                outputFile = new File(outputFileParam);
            }

        } else {
            if (Engine.debugLog) {
                Engine.getInstance().getLogger().
                        logInfo("downloadConv_ImgFile: Downloading main image " + outputFileParam);
            }
            Engine.getInstance().getFrontEnd();
            if (!outputFileParam.contains("InstaVoice Images")) {
                if (!isPlainFileName(outputFileParam))
                    return false;
                outputFile = new File(AppUtils.getExternalImageFile(), outputFileParam);
            } else {
                outputFile = new File(outputFileParam);
            }

        }

        // An existing file returns true without a request. Otherwise outputFileParam is passed as
        // thumbFileName, so a failed download takes it off AppUtils.imagesToDownload.
        if (!outputFile.exists()) {
            retVal = downloadFile(sourcefileURI, outputFile, inBackground, Engine.getInstance().getLogger(), retVal,outputFileParam);
            return 1 == retVal.index;
        }
        return true;

    }

}
