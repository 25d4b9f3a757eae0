package com.welravo.instavoice.utility;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Handler;
import android.util.Log;

import com.welravo.helper.FileLogger;
import com.welravo.instavoice.ConversationActivity;
import com.welravo.instavoice.contacts.Engine;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

/**
 * Records PCM through AudioRecord into a WAV file, holding audio back one chunk to set gain per
 * 10-ms frame. After stop it reports a silence ratio. Call order: setOutputPath, prepare,
 * start, stop. Failures set state to ERROR instead of throwing.
 */
public class ExtAudioRecorder
{   
	private static final int[] sampleRates = {44100, 22050, 11025, 8000};
    private static ExtAudioRecorder instance = null;
    private static FileLogger logger=null;
    private static int timerIntervalMs = 50;
	/**
	 * INITIALIZING : recorder is initializing;
	 * READY : recorder has been initialized, recorder not yet started
	 * RECORDING : recording
	 * ERROR : reconstruction needed
	 * STOPPED: reset needed
	 */
	public enum RecordState{
		INITIALIZING, READY, RECORDING, ERROR, STOPPED
	};
	/**
	 * Static initialisation reads this same field before it is assigned, so it starts as null.
	 * prepare then goes to ERROR until setOutputPath supplies a path.
	 */
	private static String outputPath=getOutputPath();
	private RecordState state;
	
	private AudioRecord audioRecord = null;
	private int         audioSource;		 		// Recording source
	private int         sampleRate; 		 		// Recording sampling rate
	private short       channels;		    		// Number of channels (1=mono, 2=stereo)
	private short       bitsPerSample; 	 		// Bit resolution
	private int         bufferSize; 		 		// Buffer size
	private int         frameSamples;			// Number of samples per frame
	private int         audioFormat;            // Audio format
	private int         maxAmplitude = 0;       // Maximum observed amplitude
	private RandomAccessFile outputFile = null;
	private byte[]      readBuffer;             // Buffer for reading from the audio input source

	double gain = 1;  // gain to apply to signal
	/**
	 * 2^15 = 32768. Peaks are divided by this to normalise them to 0..1.
	 */
	int fullScale = (int) Math.pow(2, 15);  // maximum amplitude for this sample size
	
	// Performance-related variables
	int              blocksPer500ms; // Number of blocks in a 500 ms interval
	private int      bytesWritten;           // Number of bytes written to the output file
	int              frameCount;     // Number of 10-ms segments in a 500 ms interval
	int              framesPerBuffer;// Number of 10-ms segments in a single read from input stream
	int              ringBytes;  // Length in ms of three 500-ms intervals
	int				 loopBytes;		// Length in ms of two 500-ms intervals
	int         	 circularSize;   // Size of the circular buffer
	private int      readPos = 0;         	 // Read head
	private int      writePos = 0;            // Write head
	int              frameBytes;     // Number of bytes in a 10-ms interval
	private byte[]   circularBuffer; // Circular buffer storing most recent three 
                                     // 500-ms intervals of audio
	private boolean  firstPass = true; // True until the first 500-ms interval has been analyzed
	private boolean  thresholdReady = false; // Set when the threshold is to be computed
	                                         // on the next 500-ms interval
	private int      chunkCount = 0;   // Number of readBuffers appended to recordedData
	                                   // (before outputting data to file)
	private int      chunkBytes;       // Number of bytes in a 500 ms period
	private byte[]   recordedData;     // One 500-ms interval of audio collected from
	                                   // readBuffers, does not wrap around
	private float[]  framePeaks; // Array of peak amplitudes of each 10-ms period
	private int[]    zeroCrossings; // Array of number of direction changes in each 10-ms 
                                        // period
	private int      peakIndex = 0; // Keeps track of where we are in the peak array
	private float    runningPeak = 0; // The peak amplitude for the running peak algorithm
	private int      counter = 0;
	float       	 threshold = 0;  // Audio threshold
	float[]     	 spectrum;
	List<Integer> 	 levels;
	int 			 segments[];
	float 			 silenceRatio;

	private AudioRecord.OnRecordPositionUpdateListener positionListener =
		new AudioRecord.OnRecordPositionUpdateListener() {

		/**
		 * 
		 * 
		 * Reads a buffer, writes it to the output file and tracks the peak amplitude.
		 * 
		 */

		public void onPeriodicNotification(AudioRecord recorder) {
			audioRecord.read(readBuffer, 0, readBuffer.length);  // Fill buffer
			try {
				outputFile.write(readBuffer); // Write buffer to file
				bytesWritten += readBuffer.length;
				if (bitsPerSample == 16) {
					for (int i=0; i<(readBuffer.length/2); i++) { // 16bit sample size
						short curSample = toSample(readBuffer[i*2], readBuffer[i*2+1]);
						if (curSample > maxAmplitude) { // Check amplitude
							maxAmplitude = curSample;
						}
					}
				} else { // 8bit sample size
					for (byte sample : readBuffer) {
						if (sample > maxAmplitude) {
							maxAmplitude = sample;
						}
					}
				}

			} catch (IOException e) {
				if (Engine.debugLog) logger.logError("Error occured in updateListener, recording is aborted");  
				stop();
			}
		}
		public void onMarkerReached(AudioRecord recorder) {
			// NOT USED
		}
	};

	private double averageLevel = 0.0;

	Handler handler = new Handler();
	/**
	 * Each run reads one readBuffer and appends it. After blocksPer500ms reads, the chunk goes
	 * into the circular buffer. The first chunk only gets frame peaks. The second also fills the
	 * second half of framePeaks and fixes the threshold, and then the first chunk is written.
	 * After that, each new chunk causes the previous one to be written, so output trails input by
	 * one chunk.
	 */
	Runnable pollTask = new Runnable() {
		public void run() {
			if (state ==  RecordState.RECORDING) { // Only poll if we are recording
				audioRecord.read(readBuffer, 0, readBuffer.length);  // Fill buffer
				appendChunk(); // Append buffer to recordedData
				if (chunkCount == blocksPer500ms) { // Detect if a 500-ms interval has passed
					System.arraycopy(recordedData, 0, circularBuffer, writePos, chunkBytes);
					writePos += chunkBytes;
					writePos %= circularSize;
					if (firstPass) { // Detect if buffers have not yet been filled
						long startTime = System.currentTimeMillis();
						initAmplitudes(); // Get peaks for each of the 10-ms segments
						long estimatedTime = System.currentTimeMillis() - startTime;
						System.out.println("initialization time cost:" + estimatedTime);
						firstPass = false;
						thresholdReady = true;
					} else { // First interval has been analyzed
						if (thresholdReady) { // Threshold not yet computed
							processSecondHalf();
							long startTime = System.currentTimeMillis();
							chooseThreshold(); // Compute threshold
							long estimatedTime = System.currentTimeMillis() - startTime;
							System.out.println("threshold time cost:" + estimatedTime);
							System.out.println("threshold : " + threshold);
						}
						writeNormalized();
					}
					chunkCount = 0;
				}
				// Rescheduling happens only while RECORDING, so a state change or the
				// removeCallbacks in stop ends the loop.
				handler.postDelayed(this, timerIntervalMs); // Poll buffer
			}
		}
	};  

	/**
	 * 
	 * 
	 * Instantiates a new recorder.
	 * In case of errors, no exception is thrown, but the state is set to ERROR
	 * 
	 */

	public ExtAudioRecorder(int audioSource, int sampleRate, int channelConfig, int audioFormat) {

		logger=new FileLogger();
		logger.setTag("ExtAudioRecorder");
		
		try {

			if (audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
				bitsPerSample = 16;
			} else {
				bitsPerSample = 8;
			}

			if (channelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO) {
				channels = 1;
			} else {
				channels = 2;
			}

			this.audioSource = audioSource;
			this.sampleRate = sampleRate;
			this.audioFormat = audioFormat;

			// 120 ms of samples, e.g. 960 at 8000 Hz. bufferSize is twice that read in bytes (3840
			// for 16-bit mono). If the platform minimum is larger, the buffer takes the minimum
			// and frameSamples is recomputed from it.
			frameSamples = (int) ((120*sampleRate*1.0)/1000);  // Read-buffer size in milliseconds
			bufferSize = frameSamples * 2 * bitsPerSample * channels / 8;
			if (bufferSize < AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)) 
			{
				bufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
				frameSamples = bufferSize / (2 * bitsPerSample * channels/8);
				if (Engine.debugLog) logger.logDebug( "Increasing buffer size to " +  Integer.toString(bufferSize));
			}

			audioRecord = new AudioRecord(audioSource, sampleRate, channelConfig, audioFormat, bufferSize);

			if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
				throw new Exception("AudioRecord initialization failed");
			}
			maxAmplitude = 0;
			state = RecordState.INITIALIZING;
		} catch (Exception e) {
			if (e.getMessage() != null) {
				if (Engine.debugLog) logger.logError(e.getMessage()); 
			} else {
				if (Engine.debugLog) logger.logError("Unknown error occured while initializing recording"); 
				
			}
			state = RecordState.ERROR;
		}
	}
	/**
	 * Count number of direction changes in a 10-ms frame
	 * @param index offset of the frame in the circular buffer
	 */
	private int countTransitions(int index) {
		int numTransitions = 0;
		short prev = 0;
		// Counts direction reversals: samples 1, 3, 2, 4 give 2. Equal neighbours keep the current
		// direction, and a zero sample is never used as the baseline for the next comparison.
		boolean increasing = false;
		boolean decreasing = false;
		for (int i = 0; i < frameBytes; i+=2) {
			// Adding circularSize before the % keeps the index in range for frames read near the
			// end of the buffer.
			int lower = circularBuffer[(circularSize+index+i)%circularSize] & 0xFF;
			int upper = (circularBuffer[(circularSize+index+i+1)%circularSize] & 0xFF) << 8;
			short curr = (short) (upper | lower);
			if (prev == 0) {
				prev = curr;
				continue;
			}
			if (prev < curr && decreasing == true) {
				numTransitions++;
			}
			if (prev > curr && increasing == true) {
				numTransitions++;
			}
			if (prev < curr) {
				increasing = true;
				decreasing = false;
			}
			if (prev > curr) {
				increasing = false;
				decreasing = true;
			}
			prev = curr;
		}
		return numTransitions;
	}
	/**
	 * Return a 16-bit audio sample 
	 */
	private short toSample(byte lowByte, byte highByte) {
		int lower = lowByte & 0xFF;
		int upper = highByte << 8;
		return (short) (upper | lower);
	}

	/**
	 * Determine appropriate gain
	 * @param fullScale normalized peak amplitude
	 */
	private void adjustGain(float fullScale) {
		if (fullScale < threshold / 32767) {
			gain = 1;
		}
		// Below 0.4 of full scale, gain grows by 1.122 per frame (about +1 dB) up to 0.4/peak,
		// e.g. 4.0 for a peak of 0.1. Above 0.6 it shrinks by 0.95 per frame down to 0.6/peak.
		if (fullScale < 0.4) {
			if (hasSustainedSound() == false) {
				gain = 1;
				return;
			}
			if (gain < 0.4 / fullScale) {
				gain *= 1.122;
			} else {
				gain = (0.4 / fullScale);
			}
		} else if (fullScale > 0.6) {
			if (gain > 0.6 / fullScale) {
				gain *= 0.95;
			} else {
				gain = 0.6 / fullScale;
			}
		} else {
			gain = 1;
		}
	}
	/**
	 * Determine appropriate gain using stepped adjustment
	 * @param fullScale normalized peak amplitude
	 */
	private void adjustGainStepped(float fullScale) {
		int pattern;
		float scaledThreshold = threshold / 32767;
		
		// Frames whose normalised peak is below threshold / 32767 are left at unity gain.
		if (fullScale < scaledThreshold) {
			gain = 1;
		} else if (fullScale < 0.4) {
			pattern = classifyPattern();
			// Pattern 4 means no run of five or more frames above threshold in the window, so gain
			// returns to unity.
			if (pattern == 4) {
				gain = 1;
			} else if (gain < 0.4 / fullScale) {
				switch (pattern) {
				case 2:
					if (gain > 7) gain *= 0.98;
					else if (gain > 4) gain *= 0.96;
					else if (gain > 2) gain *= 0.92;
					else if (gain > 1.5) gain *= 0.9;
					else gain = 1;
					break;
				case 3:
					if (0.4 / fullScale > 7) gain *= 1.04;
					else gain *= 1;
					break;
				default:
					gain *= 1.122;
					break;
				}
				// This multiply stacks on the case result. Case 2 with gain above 7 nets 0.98 *
				// 1.122 ≈ 1.10 per frame, case 3 with large headroom 1.04 * 1.122 ≈ 1.17, and the
				// default 1.122² ≈ 1.26.
				gain *= 1.122;
			} else {
				gain = (0.4 / fullScale);
			}
		} else if (fullScale > 0.6) {
			if (gain > 0.6 / fullScale) {
				gain *= 0.95;
			} else {
				gain = 0.6 / fullScale;
			}
		} else {
			gain = 1;
		}
	}
	
	/**
	 * Compute threshold
	 * @param maxIndex index of the 500-ms interval to analyze
	 */
	private void computeThreshold(int maxIndex) {
		float maxPower;
		int adjacentStart, adjacentEnd;
		
		for (int i = 0; i < frameCount; i++) {
			if (framePeaks[(frameCount*maxIndex + i)] >= Float.POSITIVE_INFINITY) {
				spectrum[i] = framePeaks[(frameCount*maxIndex+i)] / Float.POSITIVE_INFINITY * (float) Math.log((framePeaks[(frameCount*maxIndex+i)] / Float.POSITIVE_INFINITY));			
			} else {
				spectrum[i] = 0;
			}
		}
		for (int i = 0; i < frameCount; i++) {
			// A frame more than 10 times both neighbours is marked -1 as an isolated spike. The
			// first frame only has to exceed its right neighbour 10 times.
			if (i > 0 && i + 1 < frameCount && (spectrum[i] / spectrum[i-1] > 10) && (spectrum[i] / spectrum[i+1] > 10)) {
				spectrum[i] = -1;
			}
			if (i == 0 && spectrum[i] / spectrum[i+1] > 10) {
				spectrum[i] = -1;
			}
		}
		maxPower = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < frameCount; i++) {
			if (spectrum[i] > maxPower) 
				maxPower = spectrum[i];
		}
		// Runs above half the maximum that last at least five frames (50 ms), or that reach the
		// end, are marked -1. The threshold is then the largest peak among the unmarked frames.
		// Jumping i to adjacentEnd skips only a frame already known to be at or below half.
		for (int i = 0; i < frameCount; i++) {
			if (spectrum[i] > maxPower / 2) {
				adjacentStart = i;
				adjacentEnd = frameCount;
				for (int j = adjacentStart; j < frameCount; j++) {
					if (spectrum[j] <= maxPower / 2) {
						adjacentEnd = j;
						break;
					}
				}
				if (adjacentEnd == frameCount || adjacentEnd - adjacentStart >= 5) {
					for (int j = adjacentStart; j < adjacentEnd; j++) {
						spectrum[j] = -1;
					}
				}
				i = adjacentEnd;
			}
		}
		threshold = Float.NEGATIVE_INFINITY;
        for (int i = 0; i < frameCount; i++) {
        	if (spectrum[i] != -1 && framePeaks[frameCount*maxIndex + i] > threshold) {
        		threshold = framePeaks[frameCount*maxIndex + i];
			}
		}
		if (maxPower < 1) threshold *= 2;
		if (threshold < 245.7525) {
			System.out.println("double threshold");
			threshold *= 2;
		}
	}

	public static ExtAudioRecorder getInstance() {
		if (instance == null) {
			// The arguments are the Android values for the microphone source,
			// CHANNEL_CONFIGURATION_MONO and ENCODING_PCM_16BIT, at 8000 Hz.
			instance = new ExtAudioRecorder(1, sampleRates[3], 2, 2);
		}
		return instance;
	}

	/**
	 * Return output path
	 */
	public static String getOutputPath() {
		return outputPath;
	}
	/**
	 * Write normalized data to output file
	 */
	private void writeNormalized() {
		short curSample;
		try {
			if (Engine.debugLog) logger.logDebug("value of flag"+ConversationActivity.flag);
			for (int k=0; k < frameCount; k++) {
				// thresholdReady is still true only for the chunk written right after
				// chooseThreshold, so that chunk passes at unity gain. The flag is cleared after
				// the loop.
				if (thresholdReady) {
					gain = 1;
				} else {
					float fullScale = updateRunningPeak();
					recordLevel();
					adjustGainStepped(fullScale);
				}
				for (int j=0; j < frameBytes; j+=2) {
					// readPos is a multiple of frameBytes and circularSize is too (23040 / 160 =
					// 144), so j+1 stays inside the buffer without a modulo.
					curSample = (short) ((circularBuffer[readPos+j+1] & 0xFF) << 8 | (circularBuffer[readPos+j] & 0xFF));
					curSample *= gain;
					recordedData[k*frameBytes + j + 1] = (byte) ((curSample >> 8) & 0xFF);
					recordedData[k*frameBytes + j] = (byte) (curSample & 0xFF);
				}
				
				readPos += frameBytes;
				readPos %= circularSize;
			} 
			thresholdReady = false;
			outputFile.write(recordedData); // Write buffer to file
			bytesWritten += recordedData.length;
			if (bitsPerSample == 16) {
				for (int i=0; i<(recordedData.length/2); i++) { // 16bit sample size
					curSample = toSample(recordedData[i*2], recordedData[i*2+1]);
					if (curSample > maxAmplitude) { // Check amplitude
						maxAmplitude = curSample;
					}
				}
			} else { // 8bit sample size
				for (byte sample : recordedData) {
					if (sample > maxAmplitude) {
						maxAmplitude = sample;
					}
				}
			}
		} catch (IOException e) {
			if (Engine.debugLog) logger.logError( "Error occured in updateListener, recording is aborted");  
		}
	}
	/**
	 * Append data to chunk buffer
	 */
	private void appendChunk() {
		System.arraycopy(readBuffer, 0, recordedData, chunkCount * readBuffer.length, readBuffer.length);
		chunkCount++;
	}
	/**
	 * Get peak of recent audio segment
	 */
	private float updateRunningPeak() {
		short curSample;
		// A zero runningPeak seeds the maximum from all 2*frameCount stored peaks. After that,
		// framePeaks is a ring indexed by peakIndex and runningPeak is kept as its maximum. A new
		// peak that is not larger forces a full rescan, because the overwritten slot may have held
		// the old maximum.
		if (runningPeak == 0) {
			for (int j=0; j < frameCount*2; j++) {
				if (framePeaks[j] >= runningPeak) {
					runningPeak = framePeaks[j];
				}
			}
		} else {
			float mostRecentPeak = 0;
			for (int j=0; j < frameBytes; j+=2) {
				// The frame examined lies one chunk ahead of readPos, in audio already buffered
				// but not yet written. readPos - frameBytes + chunkBytes is always positive, so
				// the % never sees a negative operand.
				curSample = (short) ((circularBuffer[(readPos-frameBytes+chunkBytes+j+1)%circularSize] & 0xFF) << 8 | (circularBuffer[(readPos-frameBytes+chunkBytes+j)%circularSize] & 0xFF));
				if (Math.abs(curSample) >= mostRecentPeak) {
					mostRecentPeak = Math.abs(curSample);
				}
			}
			if (mostRecentPeak >= runningPeak) {
				runningPeak = mostRecentPeak;
				framePeaks[peakIndex] = mostRecentPeak;
			} else {
				framePeaks[peakIndex] = mostRecentPeak;
				runningPeak = 0;
				for (int j=0; j < framePeaks.length; j++) {
					if (framePeaks[j] >= runningPeak) {
						runningPeak = framePeaks[j];
					}
				}
			}
			peakIndex++; // Advance to the next peak slot
			peakIndex %= framePeaks.length;
		}
		return runningPeak / fullScale; // Return normalized amplitude
	}
	/**
	 * Initialize max amplitudes of all frames
	 */
	private void initAmplitudes() {
		short curSample;
		for (int i=0; i < frameCount; i++) {
			float localPeak = 0;
			for (int j=0; j < frameBytes; j+=2) { // Iterate over recent frame
				curSample = (short) ((circularBuffer[frameBytes*i + j + 1] & 0xFF) << 8 | (circularBuffer[frameBytes*i + j] & 0xFF));
				if (Math.abs(curSample) > localPeak) { // Check new amplitude
					localPeak = Math.abs(curSample);
				}
			}
			framePeaks[i] = localPeak;
		}
		
		for (int i = 0; i < frameCount; i++) {
			zeroCrossings[i] = countTransitions(frameBytes * i);
		}
	}
	/**
	 * Compute peaks and transition counts of the second 500-ms audio segment
	 */
	private void processSecondHalf() {
		short curSample;
		for (int i = frameCount; i < frameCount * 2; i++) {
			float localPeak = 0;
			for (int j=0; j < frameBytes; j+=2) { // Iterate over recent frame
				curSample = (short) ((circularBuffer[frameBytes*i + j + 1] & 0xFF) << 8 | (circularBuffer[frameBytes*i + j] & 0xFF));
				if (Math.abs(curSample) > localPeak) { // Check new amplitude
					localPeak = Math.abs(curSample);
				}
			}
			framePeaks[i] = localPeak;
		}
		
		for (int i = frameCount; i < frameCount * 2; i++) {
			zeroCrossings[i] = countTransitions(frameBytes * i);
		}	
	}
	/**
	 * Write the buffered audio to the output file and reset the processing state
	 */
	private void finalizeRecording() {
		try {
			short curSample;
			if (Engine.debugLog) logger.logDebug("value of flag"+ConversationActivity.flag);
			analyzeBuffers();
			for (int i=0; i < frameCount; i++) { // Frames left in the circular buffer
				float fullScale = peakFrom(i);
				peakIndex = i; // Used when adjusting automatic gain amount
				adjustGain(fullScale);
				for (int j=0; j < frameBytes; j+=2) { // Iterate over recent frame to adjust gain
					// readPos sits on a chunk boundary after writeNormalized, so one chunk from
					// readPos ends at or before circularSize (2*7680 + 7680 = 23040) and no wrap
					// is needed.
					curSample = (short) ((short) ((circularBuffer[readPos+i*frameBytes+j+1] & 0xFF) << 8 | (circularBuffer[readPos+i*frameBytes+j] & 0xFF)) * gain);
					readBuffer[i%framesPerBuffer*frameBytes + j + 1] = (byte) ((curSample >> 8) & 0xFF);
					readBuffer[i%framesPerBuffer*frameBytes + j] = (byte) (curSample & 0xFF);
				}
				// frameCount is a whole multiple of framesPerBuffer (48 = 4 * 12), so every frame
				// lands in a readBuffer that is written once full. In the second loop,
				// framesPerBuffer*chunkCount frames make up exactly the chunkCount reads still
				// held in recordedData.
				if (i % framesPerBuffer == framesPerBuffer - 1) {
					outputFile.write(readBuffer); // Write buffer to file
					bytesWritten += readBuffer.length;
					if (bitsPerSample == 16) {
						for (int h=0; h<(readBuffer.length/2); h++) { // 16bit sample size
							curSample = toSample(readBuffer[h*2], readBuffer[h*2+1]);
							if (curSample > maxAmplitude) { // Check amplitude
								maxAmplitude = curSample;
							}
						}
					} else { // 8bit sample size
						for (byte sample : readBuffer) {
							if (sample > maxAmplitude) {
								maxAmplitude = sample;
							}
						}
					}
				}
			}
			for (int i=0; i < framesPerBuffer*chunkCount; i++) { // Frames left in the chunk buffer
				float fullScale = peakFrom(frameCount + i);
				peakIndex = frameCount + i;
				adjustGain(fullScale);
				for (int j=0; j < frameBytes; j+=2) { // Iterate over recent frame
					curSample = (short) ((short) ((recordedData[i*frameBytes+j+1] & 0xFF) << 8 | (recordedData[i*frameBytes+j] & 0xFF)) * gain);
					readBuffer[i%framesPerBuffer*frameBytes + j + 1] = (byte) ((curSample >> 8) & 0xFF);
					readBuffer[i%framesPerBuffer*frameBytes + j] = (byte) (curSample & 0xFF);
				}
				if (i % framesPerBuffer == framesPerBuffer - 1) {
					outputFile.write(readBuffer); // Write buffer to file
					bytesWritten += readBuffer.length;
					if (bitsPerSample == 16) {
						for (int h=0; h<(readBuffer.length/2); h++) { // 16bit sample size
							curSample = toSample(readBuffer[h*2], readBuffer[h*2+1]);
							if (curSample > maxAmplitude) { // Check amplitude
								maxAmplitude = curSample;
							}
						}
					} else { // 8bit sample size
						for (byte sample : readBuffer) {
							if (sample > maxAmplitude) {
								maxAmplitude = sample;
							}
						}
					}
				}
			}
			// Restores the first-pass values that pollTask relies on for the next recording.
			readPos = 0;
			writePos = 0;
			firstPass = true;
			thresholdReady = false;
			chunkCount = 0;
			runningPeak = 0;
			peakIndex = 0;
			counter = 0;
		} catch (IOException e) {
			if (Engine.debugLog) logger.logError("Error occured in updateListener, recording is aborted"); 
		}
	}
	/**
	 * Get peak amplitude from frame p up to the last buffered frame
	 */
	private float peakFrom(int p) {
		float localPeak = 0;
		for (int i = p; i < frameCount + chunkCount * framesPerBuffer; i++) { // Iterate over frame
			if (localPeak < framePeaks[i]) { // Check new amplitude
				localPeak = framePeaks[i];
			}
		}
		return localPeak / fullScale; // Return normalized amplitude
	}
	/**
	 * Get max amplitude of each buffered frame and record the signal levels
	 */
	private void analyzeBuffers() {
		short curSample;
		for (int i=0; i < frameCount * 2; i++) { // Initialize peaks
			framePeaks[i] = 0;
		}
		for (int i=0; i < frameCount; i++) {
			float localPeak = 0;
			for (int j=0; j < frameBytes; j+=2) { // Iterate over recent frame
				curSample = (short) ((circularBuffer[readPos + frameBytes*i + j + 1] & 0xFF) << 8 | (circularBuffer[readPos + frameBytes*i + j] & 0xFF));
				if (Math.abs(curSample) > localPeak) { // Check new amplitude
					localPeak = Math.abs(curSample);
				}
			}
			framePeaks[i] = localPeak;
			// levels gets one entry per 10-ms frame: its peak if above threshold, otherwise 0.
			if (framePeaks[i] > threshold) { // Update signal amplitude
				levels.add((int) framePeaks[i]);
			} else {
				levels.add(0);
			}
		}
		// chunkCount is always below blocksPer500ms here, since pollTask resets it on reaching
		// that value. So frameCount + chunkCount*framesPerBuffer is at most 48 + 3*12 = 84, inside
		// the 96 slots of framePeaks.
		for (int i=frameCount; i < frameCount + chunkCount * framesPerBuffer; i++) {
			float localPeak = 0;
			for (int j=0; j < frameBytes; j+=2) { // Iterate over recent frame
				curSample = (short) ((recordedData[(i-frameCount)*frameBytes + j + 1] & 0xFF) << 8 | (recordedData[(i-frameCount)*frameBytes + j] & 0xFF));
				if (Math.abs(curSample) > localPeak) { // Check new amplitude
					localPeak = Math.abs(curSample);
				}
			}
			framePeaks[i] = localPeak;
			if (framePeaks[i] > threshold) { // Update signal amplitude
				levels.add((int) framePeaks[i]);
			} else {
				levels.add(0);
			}
		}
		peakIndex = 0;
	}
	/**
	 * Compute threshold from the first 500-ms segment, or from the second one
	 * if the first contains a silent frame
	 */
	private void chooseThreshold() {
		float minPeak;
		minPeak = Float.POSITIVE_INFINITY;
		for (int i = 0; i < frameCount; i ++) {
			if (framePeaks[i] < minPeak) {
				minPeak = framePeaks[i];
			}
		}
		// A frame with peak 0 holds only zero samples. If the first chunk has one, the threshold
		// is taken from the second chunk's peaks instead.
		if (minPeak == 0) {
			computeThreshold(1);
		} else computeThreshold(0);
	}
	/**
	 * Whether a run of at least five frames above threshold starts at or after peakIndex
	 */
	private boolean hasSustainedSound() {
		int startIndex, endIndex;
		boolean isTransient = false;
		for (int i = peakIndex; i < frameCount + chunkCount * framesPerBuffer; i++) {
			if (framePeaks[i] > threshold) {
				startIndex = i;
				endIndex = frameCount + chunkCount * framesPerBuffer;
				for (int j = startIndex; j < frameCount + chunkCount * framesPerBuffer; j++) {
					if (framePeaks[j] < threshold) {
						endIndex = j;
						break;
					}
				}
				if (endIndex - startIndex >= 5) {
					isTransient = true;
				}
			}
		}
		return isTransient;
	}
	/**
	 * Examine pattern of signal amplitudes to determine type
	 */
	private int classifyPattern() {
		int startIndex, endIndex;
		boolean isTransientFirst = false;
		boolean isTransientSecond = false, isTransientThird = false;
		for (int i = 0; i < frameCount; i++) {
			// The window is 2*frameCount peaks read as a ring starting at peakIndex. The first
			// pass checks its first half, the second pass its second half, and the third the whole
			// window, so a run crossing the midpoint also counts. A run starts on a peak strictly
			// above threshold and ends at the first peak strictly below it, so a peak equal to the
			// threshold extends a run.
			if (framePeaks[(peakIndex+i)%(frameCount*2)] > threshold) {
				startIndex = i;
				endIndex = frameCount;
				for (int j = startIndex; j < frameCount; j++) {
					if (framePeaks[(peakIndex+j)%(frameCount*2)] < threshold) {
						endIndex = j;
						break;
					}
				}
				if (endIndex - startIndex >= 5) {
					isTransientFirst = true;
				}
			}
		}
		for (int i = frameCount; i < frameCount*2; i++) {
			if (framePeaks[(peakIndex+i)%(frameCount*2)] > threshold) {
				startIndex = i;
				endIndex = frameCount*2;
				for (int j = startIndex; j < frameCount*2; j++) {
					if (framePeaks[(peakIndex+j)%(frameCount*2)] < threshold) {
						endIndex = j;
						break;
					}
				}
				if (endIndex - startIndex >= 5) {
					isTransientSecond = true;
				}
			}
		}
		for (int i = 0; i < frameCount*2; i++) {
			if (framePeaks[(peakIndex+i)%(frameCount*2)] > threshold) {
				startIndex = i;
				endIndex = frameCount*2;
				for (int j = startIndex; j < frameCount*2; j++) {
					if (framePeaks[(peakIndex+j)%(frameCount*2)] < threshold) {
						endIndex = j;
						break;
					}
				}
				if (endIndex - startIndex >= 5) {
					isTransientThird = true;
				}
			}
		}
		// 1 means runs in both halves, 2 only in the first, 3 only in the second. 0 means neither
		// half, but a run across the midpoint or a last first-half frame above threshold. 4 means
		// none.
		if (isTransientFirst && isTransientSecond) { // both halves contain sustained signal
			return 1;
		}
		
		else if (isTransientFirst && isTransientSecond == false) { // second half does not contain transient signal
			return 2;
		}
		
		else if (isTransientSecond && isTransientFirst == false) { // first half does not contain transient signal
			return 3;
		}
		
		else if (framePeaks[(peakIndex + frameCount - 1) % (frameCount*2)] > threshold || isTransientThird) {
			return 0;
		}
		else return 4;
	}
	/**
	 * Record maximum signal level
	 */
	private void recordLevel() {
		if (framePeaks[(peakIndex + frameCount - 1) % (frameCount*2)] > threshold) {
			levels.add((int) framePeaks[(peakIndex + frameCount - 1) % (frameCount*2)]);
		} else if (framePeaks[(peakIndex + frameCount - 2) % (frameCount*2)] > threshold) {
			levels.add((int) framePeaks[(peakIndex + frameCount - 1) % (frameCount*2)]);
		} else {
			levels.add(0);
		}
	}

	/** The share of silence in the last recording. */
	public float getProgress() { return getSilenceRatio(); }

	/** Whole seconds of audio written to the output file. */
	public int getRecordedDuration() {
		return bytesWritten / (sampleRate * channels * bitsPerSample / 8);
	}

	/**
	 * 
	 * 
	 * Returns the state of the recorder in a RecordState typed object.
	 * Useful, as no exceptions are thrown.
	 * 
	 * @return recorder state
	 * 
	 */
	public RecordState getState() {
		return state;
	}

	public void setOutputPath(String path)
	{
		try
		{
			// Honoured only in INITIALIZING, before prepare opens the file. The path is static,
			// so it applies to every instance.
			if (state == RecordState.INITIALIZING)
			{
				outputPath=path;
			}
		}
		catch(Exception e)
		{
			if (e.getMessage() != null) {
				Log.e(ExtAudioRecorder.class.getName(), e.getMessage());
			} else {
				if (Engine.debugLog) logger.logError("Unknown error occured while setting output path"); 
			}
			state = RecordState.ERROR;
		}
	}

	public void prepare() {
		try {
			if (state == RecordState.INITIALIZING) {
				if ((audioRecord.getState() == AudioRecord.STATE_INITIALIZED) & (outputPath != null)) 
				{
					outputFile = new RandomAccessFile(outputPath, "rw");
					outputFile.setLength(0);
					// The two zero sizes written below are patched at offsets 4 and 40 by stop.
					// The header is 44 bytes.
					outputFile.writeBytes("RIFF");
					outputFile.writeInt(0); // Final file size not known yet, write 0 
					outputFile.writeBytes("WAVE");
					outputFile.writeBytes("fmt ");
					outputFile.writeInt(Integer.reverseBytes(16)); // Sub-chunk size, 16 for PCM
					outputFile.writeShort(Short.reverseBytes((short) 1)); // AudioFormat, 1 for PCM
					outputFile.writeShort(Short.reverseBytes(channels));// Number of channels, 1 for mono, 2 for stereo
					outputFile.writeInt(Integer.reverseBytes(sampleRate)); // Sample rate
					outputFile.writeInt(Integer.reverseBytes(sampleRate*bitsPerSample*channels/8)); // Byte rate, SampleRate*NumberOfChannels*BitsPerSample/8
					outputFile.writeShort(Short.reverseBytes((short)(channels*bitsPerSample/8))); // Block align, NumberOfChannels*BitsPerSample/8
					outputFile.writeShort(Short.reverseBytes(bitsPerSample)); // Bits per sample
					outputFile.writeBytes("data");
					outputFile.writeInt(0); // Data chunk size not known yet, write 0
					
					// Example: 960 samples at 8000 Hz is 120 ms, already a multiple of 20, so
					// frameSamples stays 960 and readBuffer gets 1920 bytes.
					int timeMs = frameSamples*1000/sampleRate;
					float ratio;
					if (timeMs % 20 != 0) {
						ratio = (timeMs / 20) + 1;
					} else {
						ratio = timeMs / 20;
					}
					timeMs = (int) ratio * 20; // Round read duration up to a multiple of 20 ms
					
					frameSamples = timeMs*sampleRate/1000;
					
					readBuffer = new byte[frameSamples*bitsPerSample/8*channels]; // Local buffer
					// One 10-ms frame in bytes, without the channel count: 16*10*8000/8000 = 160
					// bytes, i.e. 80 samples.
					frameBytes = bitsPerSample*10*sampleRate/8000;
					// blocksPer500ms rounds 500 ms to the nearest whole number of reads. With
					// 120-ms reads, 500/120 = 4.17 gives 4, so a "500-ms" chunk is really 480 ms:
					// 48 frames of 10 ms, 12 frames per read.
					float temp = (500.0f / timeMs);
					if (temp % 1 > 0.5) {
						blocksPer500ms = (500 / timeMs) + 1;
					} else {
						blocksPer500ms = 500 / timeMs;
					}
					loopBytes = blocksPer500ms * timeMs * 2;
					frameCount = blocksPer500ms * timeMs / 10;
					framesPerBuffer = timeMs / 10;
					ringBytes = loopBytes * 3/2;
					// circularSize holds exactly three chunks. At 8000 Hz 16-bit mono it is
					// 1440*16*8000/8000 = 23040 bytes = 3 * 7680. writePos and readPos only move
					// by whole chunks or frames, and both of those divide this size, so no chunk
					// or frame ever straddles the end of the buffer.
					circularSize = ringBytes * bitsPerSample * sampleRate / 8000;
					circularBuffer = new byte[circularSize];
					// appendChunk fills recordedData exactly only when chunkBytes equals
					// blocksPer500ms * readBuffer.length, e.g. 4 * 1920 = 7680 for mono 16-bit at
					// 8000 Hz.
					chunkBytes = blocksPer500ms * timeMs * bitsPerSample * sampleRate / 8000;
					recordedData = new byte[chunkBytes];
					framePeaks = new float[frameCount * 2];
					zeroCrossings = new int[frameCount * 2];
					
					state = RecordState.READY;
					spectrum = new float[frameCount];
					levels = new ArrayList<Integer>();
				} else {
					if (Engine.debugLog) logger.logError("prepare() method called on uninitialized recorder");
					state = RecordState.ERROR;
				}
			} else {
				if (Engine.debugLog) logger.logError("prepare() method called on illegal state");
				release();
				state = RecordState.ERROR;
			}
		} catch(Exception e) {
			if (e.getMessage() != null) {
				if (Engine.debugLog) logger.logError(e.getMessage());
			} else {
				if (Engine.debugLog) logger.logError("Unknown error occured in prepare()");
			}
			state = RecordState.ERROR;
		}
	}


	public void release()
	{
		if (Engine.debugLog) logger.logInfo("release() : enter"); 
		if (state == RecordState.RECORDING)
		{
			stop();
		}
		else
		{
			if  (state == RecordState.READY)
			{
			try
			{
				outputFile.close(); // Close prepared file
			} 
			catch (IOException e) 
			{
				if (Engine.debugLog) logger.logError("I/O exception occured while closing output file");  
			}
			}
		}

		if (audioRecord != null)
		{	
			audioRecord.release();
		}
		
		// Clearing the singleton makes the next getInstance build a new recorder. This object
		// keeps a released AudioRecord.
		instance = null;

	}


	public void reset()
	{
		try
		{
			if (state != RecordState.ERROR)
			{
				release();
				maxAmplitude = 0; // Reset amplitude
				// channels + 1 turns the stored count back into a channel config: 1 gives 2
				// (CHANNEL_CONFIGURATION_MONO), 2 gives 3 (CHANNEL_CONFIGURATION_STEREO).
				audioRecord = new AudioRecord(audioSource, sampleRate, channels + 1, audioFormat, bufferSize);
				state = RecordState.INITIALIZING;

			}
		}
		catch (Exception e)
		{
			if (Engine.debugLog) logger.logError(e.getMessage()); 
			state = RecordState.ERROR;  
		}
	}

	/**
	 * 
	 * 
	 * Starts the recording, and sets the state to RECORDING.
	 * Call after prepare().
	 * 
	 */

	public void start() {
		if (state == RecordState.READY) {
			// bytesWritten counts only audio data, not the 44-byte header, to match the sizes
			// stop patches in.
			bytesWritten = 0;

			audioRecord.startRecording();
			audioRecord.read(readBuffer, 0, readBuffer.length);  // Read data into buffer to prevent buffer overrun

			state = RecordState.RECORDING;
			handler.postDelayed(pollTask, timerIntervalMs);   // Poll buffer

		} else {
			Log.e(ExtAudioRecorder.class.getName(), "start() called on illegal state");
			state = RecordState.ERROR;
		}
	}

	/**
	 * 
	 * 
	 * Stops the recording, and sets the state to STOPPED.
	 * In case of further usage, a reset is needed.
	 * Also finalizes the wave file.
	 * 
	 */

	public void stop() {
		if (state == RecordState.RECORDING) {
			audioRecord.stop();
			handler.removeCallbacks(pollTask);
			finalizeRecording(); // Write entire buffer to file

			try {
				// RandomAccessFile writes big-endian, so reverseBytes produces the little-endian
				// fields WAV uses. The RIFF size is the data plus the 36 header bytes after this
				// field: 16000 data bytes (1 s at 8000 Hz 16-bit mono) give 16036.
				outputFile.seek(4); // Write size to RIFF header
				outputFile.writeInt(Integer.reverseBytes(36+bytesWritten));

				outputFile.seek(40); // Write size to Subchunk2Size field
				outputFile.writeInt(Integer.reverseBytes(bytesWritten));

				outputFile.close();
			} catch(IOException e) {
				Log.e(ExtAudioRecorder.class.getName(), "I/O exception occured while closing output file"); 
				state = RecordState.ERROR;  
			}
			if (state != RecordState.ERROR) state = RecordState.STOPPED;
			// The extra trailing 0 guarantees that every nonzero run ends at a zero, so endIndex
			// is always found. Runs shorter than five frames (50 ms) are cleared.
			segments = new int[levels.size()+1];
			int index = 0;
			for (int i : levels) {
				segments[index] = i;
				index++;
			}
			for (int i = 0; i < segments.length; i++) {
				int startIndex, endIndex;
				if (segments[i] > 0) {
					startIndex = i;
					endIndex = i;
					for (int j = i; j < segments.length; j++) {
						if (segments[j] == 0) {
							endIndex = j;
							break;
						}
					}
					System.out.println("start:"+startIndex);
					System.out.println("end:"+endIndex);
					if (endIndex - startIndex < 5) {
						for (int j = startIndex; j <= endIndex; j++) {
							segments[j] = 0;
						}
					}
					i = endIndex;
				}
			}
			float silence = 0;
			for (int i = 0; i < segments.length; i++) {
				if (segments[i] == 0) silence += 1;
			}
			// The trailing 0 counts in both totals. 99 nonzero frames in one run give 1/100 =
			// 0.01, and an empty levels list gives 1.0.
			silenceRatio = silence / segments.length;
			
		} else {
			Log.e(ExtAudioRecorder.class.getName(), "stop() called on illegal state");
			state = RecordState.ERROR;
		}
	}

	public float getSilenceRatio() {
		return silenceRatio;
	}
}
