/*
 * Captures 8 kHz mono 16-bit microphone audio on a background thread and passes each chunk read to
 * IridiumLib.record, but only when the sensor setting is enabled.
 */
package workdata.sensors;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import workdata.IridiumLib;
import workdata.IridiumSettings;

public class IridiumRecord {
	private static boolean mChk = true;
	/**
	 * Volatile because the record thread polls it while other threads set it.
	 */
	private static volatile boolean mWork = true;

	private static int bufferSize;
	private static AudioRecord audioRecord;
	private static short[] data;
	static int FREQUENCY = 8000;

	public static void startAudioThread() {

		if (IridiumSettings.getUseSensor()) {

			try {
				bufferSize = AudioRecord.getMinBufferSize(FREQUENCY, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
				audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, FREQUENCY, AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
			} catch (Exception e) {
				Log.v("iRidium", "AudoiRecord exception");
				return;
			}

			data = new short[bufferSize];

			Thread recordThread = new Thread() {
				@Override
				public void run() {
					audioRecord.startRecording();
					// Clearing mWork ends the loop after the current read, and the recorder is
					// then stopped and released. resumeRecordThread only resets the flag, so it
					// must come before startAudioThread for a new capture to run.
					while (mWork) {
						try {
							int read = audioRecord.read(data, 0, bufferSize);
							if (read > 0) {
								IridiumLib.record(data, read);
							}
						} catch (Exception e) {
							Log.v("iRidium", "Bump exception");
						}
					}
					audioRecord.stop();
					audioRecord.release();
				}
			};

			recordThread.start();
		}
	}

	public static void stopRecordThread() {
		mWork = false;
	}

	public static void resumeRecordThread() {
		mWork = true;
	}
}
