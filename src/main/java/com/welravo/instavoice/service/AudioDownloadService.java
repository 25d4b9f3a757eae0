/*
 * Downloads or locates a voice message's audio file and reports the result to the engine.
 * onStartCommand runs on the main thread and turns each intent's extras into an AudioBean on a
 * shared stack. onHandleIntent then runs on the worker thread: it pops the newest bean, resolves a
 * file path through a local lookup or a download, and converts compressed audio to a .wav copy. It
 * then posts a response event. Without write-storage permission the request is dropped and the
 * service stops.
 */
package com.welravo.instavoice.service;

import android.Manifest;
import android.app.IntentService;
import android.content.Intent;

import com.welravo.instavoice.WelravoApp;
import com.welravo.instavoice.beans.AudioBean;
import com.welravo.instavoice.beans.MessageBean;
import com.welravo.instavoice.constants.HttpResult;
import com.welravo.instavoice.contacts.Engine;
import com.welravo.instavoice.contacts.NetworkResponse;
import com.welravo.instavoice.network.ConnectionFactory;
import com.welravo.instavoice.utility.AppUtils;
import com.welravo.instavoice.utility.AudioFileUtils;
import com.welravo.instavoice.utility.MessageUtils;
import com.welravo.instavoice.utility.PermissionUtils;
import com.welravo.opus.codec.OpusConverter;

import java.io.File;
import java.util.Stack;

public class AudioDownloadService extends IntentService {

	/**
	 * Shared between onStartCommand and onHandleIntent, and Stack is a synchronized Vector. Each
	 * handled intent pops one bean, which is the most recently added one and not necessarily the
	 * bean built from that intent.
	 */
	private Stack<AudioBean> audioQueue = new Stack<AudioBean>();

	public AudioDownloadService() {
		super("AudioDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (Engine.debugLog) {
			Engine.getInstance().getLogger().logDebug("downloadFile  audio url ");
		}

		if (PermissionUtils.hasPermissions(WelravoApp.getAppContext(),
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
			AudioBean audioBean = null;
			try {
				audioBean = audioQueue.pop();
				String path;

				HttpResult selection = null;
				// Annotated audio is always downloaded into the recording directory as aud_ plus
				// the message id plus the codec extension. Other audio first looks for a local
				// copy.
				if (audioBean.isAnnotation()) {
					path = AppUtils.getRecordingDir() + "/aud_" + audioBean.getMsgId() + AudioFileUtils.getExtensionForCodec(audioBean.msgSource);
					selection = ConnectionFactory
							.downloadAudio(audioBean, true);
				}

				else {
					path = MessageUtils.findLocalAudioPath(audioBean.msgId, audioBean.msgFlow, audioBean.msgSource);

				}
				// A local path found for ordinary audio counts as success (index 1) without any
				// download. For annotations the download result is kept, and the file is pointed
				// at the recording path.
				if (path != null) {
					if (!audioBean.isAnnotation()) {
						selection = new HttpResult();
						selection.index = 1;
					}
					audioBean.file = new File(path);
				} else {
					// Only reached when no local copy exists, so the download alone decides the
					// result.
					selection = ConnectionFactory
							.downloadAudio(audioBean, true);
				}

				NetworkResponse nrOut = new NetworkResponse();
				// Index 1 marks success. A null result or any other index gives result code
				// -10000.
				if (selection != null && 1 == selection.index) {
					MessageBean msgBean = new MessageBean();
					msgBean.setMessageId(audioBean.getMsgId());
					msgBean.setMessageFlow(audioBean.getMsgFlow());

					String filePath = audioBean.file.getAbsolutePath();
					// compressed audio is played from a decoded .wav copy
					if(AudioFileUtils.isCompressedAudioName(filePath)){
						String wavFile = AudioFileUtils.ivOrOpusToWav(filePath);
						if(!AppUtils.fileExistsAt(wavFile)){
							OpusConverter.convertToWav(filePath, wavFile);
						}
						// A compressed file is replaced by the .wav name from ivOrOpusToWav.
						// Conversion runs only when that .wav is missing, so later requests reuse
						// the same copy.
						filePath = wavFile;
					}
					msgBean.setMessageLocalPath(filePath);
					msgBean.setMessageType(audioBean.getMsgType());
					msgBean.isPinned = audioBean.isAnnotation();
					nrOut.resultCode = 100;
					nrOut.autoDownload = audioBean.isAutoDownLoad();
					nrOut.bean = msgBean;
				} else {
					nrOut.resultCode = -10000;
				}

				// Annotation requests drop the message id from the shared contact id list and
				// notify the UI, whether or not the download succeeded.
				if(audioBean.isAnnotation()){

					if (AppUtils.contactIdList.contains(audioBean.getMsgId()))
						AppUtils.contactIdList.remove(Long.valueOf(audioBean.getMsgId()));
                    Engine.getInstance().sendNotificationToUi(128, null);
				}

                // Auto-download requests never post the response event, on success or on failure.
                if (!audioBean.isAutoDownLoad()){
                    Engine.getInstance().addEngineEvent(2, 6, nrOut);
                }
			} catch (Exception e) {
				e.printStackTrace();
				if (audioBean != null && !audioBean.isAutoDownLoad()) {
					NetworkResponse failOut = new NetworkResponse();
					failOut.resultCode = -10000;
					Engine.getInstance().addEngineEvent(2, 6, failOut);
				}
			}
		} else {
			AppUtils.logRequiredPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
			stopSelf();
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		boolean autoDownLoad = intent.getBooleanExtra("auto", false);
		boolean annotation = intent.getBooleanExtra("annotation", false);
		AudioBean audioBean = new AudioBean(
				intent.getLongExtra("msgId", 0),
				intent.getStringExtra("msgUrl"),
				intent.getStringExtra("msgFlow"), autoDownLoad,
				intent.getStringExtra("mediaFormat"),
				annotation,intent.getStringExtra("msgType"));
		// Stack.add and push both append at the top, so either branch makes this bean the next one
		// popped.
		if (autoDownLoad)
			audioQueue.add(audioBean);
		else
			audioQueue.push(audioBean);
		return super.onStartCommand(intent, flags, startId);
	}
}
