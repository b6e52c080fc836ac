/*
 * Records the microphone from onCreate to onDestroy: setup starts the AudioRecord that AudioUtil
 * picks and opens a timestamped file behind a placeholder WAV header. A worker thread then appends
 * each positive read unless paused, while a main-thread Handler counts the seconds. PAUSE, RESUME
 * and RequestPauseStatus broadcasts set or report the paused flag, and ACTIVITY_VISIILITY with
 * APP_VISIBLE false posts an ongoing notification. The flags are volatile because the worker reads
 * what the main thread writes, and dataSize is read back only after onDestroy joins the worker,
 * when the header is rewritten with the final sizes.
 */
package com.galderex.voicerecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone into a WAV file in MVoiceRecorder from onCreate to onDestroy. RecordActivity
 * follows it only through broadcasts: STARTING, TIMER_TICK, PauseStatusForActivity and STOPPING.
 */
public class RecordingService extends Service {
	private AudioRecord recorder;
	private RandomAccessFile wavFile;
	private String fileName;
	private Thread recordingThread;
	/**
	 * Written on the main thread by the receiver and onDestroy and read in the worker's loop;
	 * volatile makes each change visible there.
	 */
	private volatile boolean isRecording = false, isPaused = false;
	/** Bytes of samples written after the 44-byte header. */
	private int dataSize = 0;
	/**
	 * Only timerTick changes it, so it holds the whole seconds spent unpaused; nothing resets it
	 * within one service instance.
	 */
	private int seconds = 0;
	/**
	 * Built during construction on the main thread, so timerTick runs there as well.
	 */
	private final Handler handler = new Handler();

	@Override
	public IBinder onBind(Intent intent) {
		// No binding: clients drive the service only through broadcasts.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		IntentFilter filter = new IntentFilter();
		filter.addAction("PAUSE");
		filter.addAction("RESUME");
		filter.addAction("RequestPauseStatus");
		filter.addAction("ACTIVITY_VISIILITY");
		registerReceiver(serviceReceiver, filter);
		try {
			File fileDirectory = new File(Environment
					.getExternalStorageDirectory(), File.separatorChar
					+ "MVoiceRecorder");
			fileDirectory.mkdirs();
			recorder = AudioUtil.findAudioRecord();
			recorder.startRecording();
			// Locale.US keeps the digits ASCII; the name has the form REC_yyyyMMdd_HHmmss.wav with
			// the fields filled in.
			fileName = "REC_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
							.format(new Date()) + ".wav";
			wavFile = new RandomAccessFile(new File(fileDirectory, fileName),
					"rw");
			// Written while dataSize is 0, which leaves the file pointer at 44, so every sample
			// lands after the header.
			writeWavHeader();
		} catch (Throwable t) {
			VUtil.trace("Recording failed", " = " + t.toString());
			stopSelf();
			return;
		}
		isRecording = true;
		recordingThread = new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] buffer = new byte[AudioUtil._bufferSize];
				while (isRecording) {
					// Only a positive count is written; zero or a negative error code is skipped.
					int read = recorder.read(buffer, 0, buffer.length);
					// While paused the samples are read and dropped, so the file keeps going
					// on resume.
					if (read > 0 && !isPaused) {
						try {
							wavFile.write(buffer, 0, read);
							// Only the worker changes dataSize, and a failed write does not
							// advance it.
							dataSize += read;
						} catch (IOException e) {
							VUtil.trace("Write failed", " = " + e.toString());
						}
					}
				}
			}
		});
		recordingThread.start();
		// The first tick comes one second after start, and each tick schedules the next.
		handler.postDelayed(timerTick, 1000);
		sendBroadcast(new Intent("STARTING"));
	}

	/** Counts a second of recording unless paused, and reports it. */
	private Runnable timerTick = new Runnable() {
		@Override
		public void run() {
			if (!isPaused) {
				seconds++;
				Intent intent = new Intent("TIMER_TICK");
				intent.putExtra("Seconds", seconds);
				sendBroadcast(intent);
			}
			// Rescheduled even while paused, so only removeCallbacks in onDestroy ends the chain.
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * Rate, channels and bits come from what AudioUtil.findAudioRecord chose. Written once with no
	 * samples, then again with the final sizes when recording stops.
	 */
	private void writeWavHeader() throws IOException {
		// Any channel mask other than stereo counts as one channel, and any encoding other than
		// 8-bit counts as 16 bits.
		int channels = AudioUtil._channels == AudioFormat.CHANNEL_IN_STEREO ? 2
				: 1;
		int bits = AudioUtil._audioFormat == AudioFormat.ENCODING_PCM_8BIT ? 8
				: 16;
		ByteBuffer header = ByteBuffer.allocate(44).order(
				ByteOrder.LITTLE_ENDIAN);
		// The RIFF size is 36 + dataSize, which is the file length minus 8, followed by a 16-byte
		// fmt chunk with format 1 (PCM). For example, mono 16-bit at 8000 Hz gives a byte rate of
		// 8000 × 1 × 16 / 8 = 16000 and a block align of 2, and 8 sample bytes give a RIFF size of
		// 44 and a data size of 8.
		header.put("RIFF".getBytes()).putInt(36 + dataSize)
				.put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
				.putShort((short) channels).putInt(AudioUtil._selectedRATE)
				.putInt(AudioUtil._selectedRATE * channels * bits / 8)
				.putShort((short) (channels * bits / 8))
				.putShort((short) bits).put("data".getBytes())
				.putInt(dataSize);
		// Seeking to 0 overwrites the header in place and leaves the pointer at 44, which the
		// first call relies on for the appends that follow.
		wavFile.seek(0);
		wavFile.write(header.array());
	}

	private void sendPauseStatus() {
		Intent intent = new Intent("PauseStatusForActivity");
		intent.putExtra("IS_PAUSED", isPaused);
		intent.putExtra("SECONDS", seconds);
		sendBroadcast(intent);
	}

	private BroadcastReceiver serviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are compared case-insensitively.
			if (intent.getAction().equalsIgnoreCase("PAUSE")) {
				isPaused = true;
			}
			if (intent.getAction().equalsIgnoreCase("RESUME")) {
				isPaused = false;
			}
			if (intent.getAction().equalsIgnoreCase("ACTIVITY_VISIILITY")) {
				// Without the extra, the default true applies and no notification is posted.
				if (!intent.getBooleanExtra("APP_VISIBLE", true)) {
					showNotification();
				}
			} else {
				// Every other action, PAUSE and RESUME included, is answered with the current
				// pause state and seconds.
				sendPauseStatus();
			}
		}
	};

	/** A tap on notification 1980 brings RecordActivity back, which cancels it. */
	private void showNotification() {
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				new Intent(this, RecordActivity.class), 0);
		// Marked ongoing, so it can't be swiped away while recording continues.
		Notification notification = new Notification.Builder(this)
				.setSmallIcon(R.drawable.notification_icon_green)
				.setContentTitle(getString(R.string.app_name))
				.setContentText("Recording...").setOngoing(true)
				.setContentIntent(pendingIntent).build();
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(
				1980, notification);
	}

	/**
	 * Stops the recorder before joining the thread, so a blocked read returns.
	 */
	@Override
	public void onDestroy() {
		// Ends the seconds count first, so no TIMER_TICK can follow STOPPING.
		handler.removeCallbacks(timerTick);
		((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
				.cancel(1980);
		// Any failure here is ignored so that teardown goes on.
		try {
			unregisterReceiver(serviceReceiver);
		} catch (Throwable t) {
		}
		// This is false when setup failed; then there is no worker to stop and no STOPPING is
		// sent.
		if (isRecording) {
			// Cleared before stop, so the loop ends once the blocked read returns.
			isRecording = false;
			try {
				recorder.stop();
				// The worker is joined before the header is rewritten, so dataSize is final and no
				// append can race the seek to 0.
				recordingThread.join();
				recorder.release();
				writeWavHeader();
				wavFile.close();
			} catch (Throwable t) {
				// A failure skips the remaining steps, but STOPPING is still sent below.
				VUtil.trace("Stop failed", " = " + t.toString());
			}
			Intent intent = new Intent("STOPPING");
			intent.putExtra("FileName", fileName);
			sendBroadcast(intent);
		}
		super.onDestroy();
	}
}
