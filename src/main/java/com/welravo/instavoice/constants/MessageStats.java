package com.welravo.instavoice.constants;

/**
 * Usage counters of one app session, reported to analytics and cleared by reset() once sent.
 * The session starts when the object is made and again at each reset.
 */
public class MessageStats {

	// messages sent, by kind
	public int textMsgCount;
	public int audioMsgCount;
	public int imageMsgCount;
	public int notesCount;
	public int vbCount;
	public String lastNotesDate;
	public String lastVbDate;
	public String lastMessageSentTime;

	// messages received
	public int voiceMailReceivedCount;
	public int missedCallsReceivedCount;
	public String lastVoiceMailReceivedTime;
	public String lastMissedCallReceivedTime;

	// actions
	public int vsmsReadCount;
	public int playCount;
	public int replayCount;
	public int usageCount;
	public int searchClickCount;
	public int speakerClickCount;
	public int speakerToggleCount;
	public int handsFreeMode;
	public int userProfileClickCount;
	public int callDialogCount;
	public int transcriptionRequestCount;
	public int transcriptionCount;
	public int voiceToTextCount;

	public String screenVisitedSequence = "";
	public int pendingEventCount;
	public long sessionStartTime = System.currentTimeMillis();

	/**
	 * Adds the screen to the visited sequence; each visit is an event still to be reported.
	 */
	public void trackScreen(String screenName) {
		if (screenVisitedSequence.length() > 0)
			screenVisitedSequence += ", ";
		screenVisitedSequence += screenName;
		pendingEventCount++;
	}

	public void logScreen(String screenName) {
		trackScreen(screenName);
	}

	public void recordScreen(String screenName) {
		trackScreen(screenName);
	}

	public void onScreenChanged(String screenName) {
		trackScreen(screenName);
	}

	public void setCurrentScreen(String screenName) {
		trackScreen(screenName);
	}

	public void reset() {
		textMsgCount = audioMsgCount = imageMsgCount = notesCount = vbCount = 0;
		lastNotesDate = lastVbDate = lastMessageSentTime = null;
		voiceMailReceivedCount = missedCallsReceivedCount = 0;
		lastVoiceMailReceivedTime = lastMissedCallReceivedTime = null;
		vsmsReadCount = playCount = replayCount = usageCount = 0;
		searchClickCount = speakerClickCount = speakerToggleCount = handsFreeMode = 0;
		userProfileClickCount = callDialogCount = 0;
		transcriptionRequestCount = transcriptionCount = voiceToTextCount = 0;
		screenVisitedSequence = "";
		pendingEventCount = 0;
		sessionStartTime = System.currentTimeMillis();
	}
}
