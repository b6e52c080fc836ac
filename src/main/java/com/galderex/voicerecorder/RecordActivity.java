/*
 * Drives the recording screen by starting and stopping RecordingService and by exchanging named
 * broadcasts. It sends PAUSE, RESUME and RequestPauseStatus, and listens for TIMER_TICK, STARTING,
 * STOPPING and PauseStatusForActivity. activitiesReceiver is registered in onResume and
 * unregistered in onPause, and passes timer values and saved file names to the updateText and
 * showDialogHandler handlers, which refresh the timer text and show a saved-file dialog. Two
 * LinearLayouts, firstLayer and secondLayer, are swapped to show the stopped or the recording
 * controls. The static flag VUtil.isAppVisible is set while the screen is in front, and the
 * keep-screen-on flag and a .nomedia file follow the user's VUtil settings.
 */
package com.galderex.voicerecorder;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class RecordActivity extends Activity implements View.OnClickListener {
	private Button startBtn, finishBtn, pauseBtn, cancelBtn, moreBtn;
	private ImageView recoderImg;
	private TextView recorderTxt, recordingStatusTxt;
	/**
	 * One explicit intent for RecordingService is created lazily and reused, so startService and
	 * stopService target the same component.
	 */
	private Intent intent = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because the window rejects feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recording_layout);
		initIds();
		loadAd();
	}

	/**
	 * Stays null if loadAd fails, so each later use of it sits in its own try block.
	 */
	AdView adView;

	private void loadAd() {
		try {
			adView = (AdView) findViewById(R.id.adView);
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the background.
			adView.loadAd(adRequest);
		} catch (Throwable t) {

		}
	}

	/**
	 * After asking the service to start, getLock recomputes the keep-screen-on flag and
	 * checkHiddenSettings brings the .nomedia file in line with the gallery setting.
	 */
	private void startRecording() {
		if (intent == null) {
			intent = new Intent(RecordActivity.this, RecordingService.class);
		}
		startService(intent);
		getLock();
		checkHiddenSettings();
	}

	/**
	 * Creates the MVoiceRecorder directory under external storage if it is missing. It then
	 * creates a .nomedia file there when the gallery switch setting is on and deletes it when the
	 * setting is off; by Android's media convention, a .nomedia file keeps a folder's files out of
	 * media listings. The results of mkdirs, createNewFile and delete are not checked, and any
	 * exception, such as missing storage permission, is dropped.
	 */
	private void checkHiddenSettings() {
		try {
			File fileDirectory = new File(Environment
					.getExternalStorageDirectory(), File.separatorChar
					+ "MVoiceRecorder");
			if (!fileDirectory.exists()) {
				fileDirectory.mkdirs();
			}
			VUtil.VoiceSettings settings = VUtil.getSettings(this);
			File nomedia = new File(fileDirectory, ".nomedia");
			if (settings.getGallerySwitch()) {

				if (!nomedia.exists()) {
					nomedia.createNewFile();
				}
			} else {
				if (nomedia.exists()) {
					nomedia.delete();
				}
			}
		} catch (Throwable t) {

		}
	}

	/**
	 * The id must name a LinearLayout or the cast throws. Hidden layers use INVISIBLE, so they
	 * keep their space in the layout instead of collapsing as GONE would.
	 */
	private void setLayerVisibility(int id, boolean visibility) {
		LinearLayout l = (LinearLayout) findViewById(id);
		if (visibility) {
			l.setVisibility(View.VISIBLE);
		} else {
			l.setVisibility(View.INVISIBLE);
		}
	}

	private void stopRecording() {
		if (intent == null) {
			intent = new Intent(RecordActivity.this, RecordingService.class);
		}
		stopService(intent);
		// Runs after stopService, so the keep-screen-on flag is removed once the service is no
		// longer reported as running.
		getLock();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Marks the app visible, registers the receiver for the four actions it handles, restores
		// the recording look if the service is still running, and cancels the notification with id
		// 1980; a failure in any step skips the steps after it inside this block.
		try {
			VUtil.isAppVisible = true;
			IntentFilter filter = new IntentFilter();
			filter.addAction("TIMER_TICK");
			filter.addAction("STARTING");
			filter.addAction("STOPPING");
			filter.addAction("PauseStatusForActivity");
			registerReceiver(activitiesReceiver, filter);
			if (VUtil.isRecordingServiceRunning(this)) {
				VUtil.trace("Its Still Recording", "Still Recording");
				updateRecordingStatus(true);
			}
			((NotificationManager) getApplicationContext().getSystemService(
					NOTIFICATION_SERVICE)).cancel(1980);
		} catch (Throwable t) {

		}
		// Sent after the receiver is registered, so a PauseStatusForActivity reply can reach it
		// and set the Pause or Resume label. It is sent even when registration above failed.
		Intent tmpIntent = new Intent();
		tmpIntent.setAction("RequestPauseStatus");
		sendBroadcast(tmpIntent);
		getLock();
		checkHiddenSettings();
		try {
			adView.resume();
		} catch (Throwable t) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			VUtil.isAppVisible = false;
			// Broadcasts that arrive while the screen is in the background are not delivered; the
			// RequestPauseStatus sent in onResume brings the label back in sync.
			unregisterReceiver(activitiesReceiver);
		} catch (Throwable t) {

		}
		try {
			adView.pause();
		} catch (Throwable t) {
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the visible flag and announces the closed screen through the ACTIVITY_VISIILITY
		// action with APP_VISIBLE set to false.
		VUtil.isAppVisible = false;
		Intent intent = new Intent();
		intent.setAction("ACTIVITY_VISIILITY");
		intent.putExtra("APP_VISIBLE", false);
		sendBroadcast(intent);
		try {
			// onPause has normally unregistered the receiver already, and a second unregister
			// throws IllegalArgumentException, which is caught here.
			unregisterReceiver(activitiesReceiver);
		} catch (Throwable t) {

		}
		super.onDestroy();
		try {
			adView.destroy();
		} catch (Throwable t) {
		}
	}

	@Override
	public void onClick(View v) {
		// The record image and the start button act as a toggle: the running state reported by
		// VUtil decides whether this stops or starts, and the layers are swapped at once rather
		// than waiting for STARTING or STOPPING.
		if (v == recoderImg || v == startBtn) {
			VUtil.trace("Inside Record", "Button hit "
					+ VUtil.isRecordingServiceRunning(this));
			if (VUtil.isRecordingServiceRunning(this)) {
				stopRecording();
				setLayerVisibility(R.id.firstLayer, true);
				setLayerVisibility(R.id.secondLayer, false);

			} else {
				startRecording();
				setLayerVisibility(R.id.firstLayer, false);
				setLayerVisibility(R.id.secondLayer, true);
			}
		}
		// Finish and cancel take the same path here, and both only stop the service.
		if (v == finishBtn) {
			stopRecording();
		}
		// The action is chosen from the button's own label, which activitiesReceiver sets to
		// "Pause" while recording and "Resume" while paused. The label does not change inside this
		// method, so at most one broadcast goes out per click.
		if (v == pauseBtn) {
			if (pauseBtn.getText().toString().equalsIgnoreCase("Pause")) {
				Intent tmpIntent = new Intent();
				tmpIntent.setAction("PAUSE");
				sendBroadcast(tmpIntent);
			}
			if (pauseBtn.getText().toString().equalsIgnoreCase("Resume")) {
				Intent tmpIntent = new Intent();
				tmpIntent.setAction("RESUME");
				sendBroadcast(tmpIntent);
			}
		}
		if (v == cancelBtn) {
			stopRecording();
		}
		if (v == moreBtn) {
			ShowMoreDialog();
		}
	}

	/**
	 * Clears FLAG_KEEP_SCREEN_ON first and adds it back only when the keep-screen-on setting is on
	 * and the service is running. As a result, any call made after recording stops lets the screen
	 * turn off again.
	 */
	private void getLock() {
		try {
			this.getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		} catch (Throwable t) {

		}
		try {
			VUtil.VoiceSettings settings = VUtil.getSettings(this);
			if (settings.getIsKeepScreenOn()) {
				if (VUtil.isRecordingServiceRunning(this)) {
					this.getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				}
			}
		} catch (Throwable t) {

		}
	}

	private void initIds() {
		startBtn = (Button) findViewById(R.id.startRecordingBtn);
		finishBtn = (Button) findViewById(R.id.finishBtn);
		pauseBtn = (Button) findViewById(R.id.pauseBtn);
		cancelBtn = (Button) findViewById(R.id.cancelBtn);
		moreBtn = (Button) findViewById(R.id.moreBtn);
		recoderImg = (ImageView) findViewById(R.id.recorderImageView);
		recorderTxt = (TextView) findViewById(R.id.recoderTimerTxt);
		recordingStatusTxt = (TextView) findViewById(R.id.recordingStatusTxt);
		recoderImg.setOnClickListener(this);
		startBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		pauseBtn.setOnClickListener(this);
		cancelBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
	}

	/**
	 * A green image with secondLayer shown means recording, and a red image with firstLayer shown
	 * means stopped. If any step throws, the catch reapplies the stopped look.
	 */
	private void updateRecordingStatus(boolean started) {

		try {

			if (started) {
				VUtil.trace("Updating Recording Status", " Green ");
				recoderImg.setImageResource(R.drawable.rec_green);
				setLayerVisibility(R.id.firstLayer, false);
				setLayerVisibility(R.id.secondLayer, true);
			} else {
				VUtil.trace("Updating Recording Status", " Red ");
				recoderImg.setImageResource(R.drawable.rec_red);
				setLayerVisibility(R.id.firstLayer, true);
				setLayerVisibility(R.id.secondLayer, false);
			}
		} catch (Throwable t) {
			// Fall back to the stopped look
			try {
				recoderImg.setImageResource(R.drawable.rec_red);
				setLayerVisibility(R.id.firstLayer, true);
				setLayerVisibility(R.id.secondLayer, false);
			} catch (Throwable e) {
			}
		}
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs on
	 * the UI thread, where the dialog can be created.
	 */
	private Handler showDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			final String fName = msg.getData().getString("FileName");
			VUtil.trace("Handler received " + fName);

			/** Instantiate Dialog box */
			final Dialog dialog = new Dialog(RecordActivity.this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.recording_done_dialog);

			TextView fileTxt = (TextView) dialog
					.findViewById(R.id.keyTxt);
			// Combines the file name from the STOPPING broadcast with the external storage path of
			// the MVoiceRecorder folder.
			fileTxt.setText("File \"" + fName + "\" saved at "
					+ Environment.getExternalStorageDirectory()
					+ File.separatorChar + "MVoiceRecorder");

			Button playBtn = (Button) dialog.findViewById(R.id.ppButton);
			Button doneBtn = (Button) dialog.findViewById(R.id.doneButton);
			// Play opens HistoryActivity with the name in the FileToPlay extra and leaves this
			// dialog open behind it.
			playBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getApplicationContext(),
							HistoryActivity.class);
					i.putExtra("FileToPlay", fName);
					startActivity(i);
				}
			});
			doneBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			dialog.show();
		}
	};

	private BroadcastReceiver activitiesReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Actions are compared case-insensitively, and each one is tested separately.
			if (intent.getAction().equalsIgnoreCase("TIMER_TICK")) {
				// A tick without a Seconds extra counts as 0, which updateText shows as "Stopped".
				int seconds = intent.getIntExtra("Seconds", 0);
				Message msgObj = updateText.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("Seconds", seconds);
				msgObj.setData(b);
				updateText.sendMessage(msgObj);
			}

			if (intent.getAction().equalsIgnoreCase("STARTING")) {
				pauseBtn.setText("Pause");
				pauseBtn.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.pause, 0, 0, 0);
				updateRecordingStatus(true);
			}
			// Resets the timer to 0 and queues the saved-file dialog; both go through handlers
			// instead of building the dialog in the receiver.
			if (intent.getAction().equalsIgnoreCase("STOPPING")) {
				updateRecordingStatus(false);
				Message msgObj = updateText.obtainMessage();
				Bundle b = new Bundle();
				b.putInt("Seconds", 0);
				msgObj.setData(b);
				updateText.sendMessage(msgObj);
				String fName = intent.getStringExtra("FileName");
				VUtil.trace("Hey i got " + fName);
				Message fObj = showDialogHandler.obtainMessage();
				Bundle fb = new Bundle();
				fb.putString("FileName", fName);
				fObj.setData(fb);
				showDialogHandler.sendMessage(fObj);
			}
			if (intent.getAction().equalsIgnoreCase(
					"PauseStatusForActivity")) {
				// A paused status carries its elapsed time under the SECONDS key, unlike the
				// Seconds key used by TIMER_TICK, and refreshes the timer. An unpaused status only
				// restores the Pause label and the recording layers and leaves the timer to the
				// next tick.
				boolean isPaused = intent.getBooleanExtra(
						"IS_PAUSED", false);
				VUtil.trace("Activity received Pause status",
						".........." + isPaused);
				if (isPaused) {
					int s = intent.getIntExtra("SECONDS", 0);
					setLayerVisibility(R.id.firstLayer, false);
					setLayerVisibility(R.id.secondLayer, true);
					pauseBtn.setText("Resume");
					pauseBtn.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.resume, 0, 0, 0);
					Message msgObj = updateText.obtainMessage();
					Bundle b = new Bundle();
					b.putInt("Seconds", s);
					msgObj.setData(b);
					updateText.sendMessage(msgObj);
				} else {
					setLayerVisibility(R.id.firstLayer, false);
					setLayerVisibility(R.id.secondLayer, true);
					pauseBtn.setText("Pause");
					pauseBtn.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.pause, 0, 0, 0);
				}
			}
		}
	};

	/** Handler to update text on screen */
	private Handler updateText = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The status text depends only on the count: 0 shows "Stopped" and any other value
			// shows "Recording". A recording paused at 42 seconds therefore still reads
			// "Recording", next to the time that VUtil.getTimeString formats for 42.
			int totalSeconds = msg.getData().getInt("Seconds");
			recorderTxt.setText(VUtil.getTimeString(totalSeconds));

			if (totalSeconds == 0) {
				recordingStatusTxt.setText("Stopped");
			} else {
				recordingStatusTxt.setText("Recording");
			}
		}
	};

	/**
	 * Rows 0 to 3 open HistoryActivity, VSettingActivity, MoreAppActivity and AboutUsActivity, in
	 * the order of appNames. The dialog is dismissed before each start, and a failure is logged
	 * through VUtil.trace instead of being thrown.
	 */
	private void ShowMoreDialog() {

		/** Instantiate Dialog box */
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.more_menu);
		ListView listview = (ListView) dialog.findViewById(R.id.dialogListView);

		String[] appNames = new String[] { "Recordings", "Settings",
				"Get More", "About us" };
		// All four rows share one icon; the three arrays must keep the length and order that the
		// switch below expects.
		int appicons[] = new int[] { R.drawable.more, R.drawable.more,
				R.drawable.more, R.drawable.more };
		String appDesc[] = new String[] { "List of recorded media files.",
				"Application related settings.", "Get more cool applications",
				"Contact us through an email" };
		MyAdapter adapter = new MyAdapter(RecordActivity.this, appicons,
				appNames, appDesc);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Intent i;

				switch (position) {
				case 0:
					try {
						dialog.dismiss();
						i = new Intent(getApplicationContext(),
								HistoryActivity.class);
						startActivity(i);
					} catch (Throwable t) {
						VUtil.trace("issue ", " = " + t.toString());
					}
					break;
				case 1:
					try {
						dialog.dismiss();
						i = new Intent(getApplicationContext(),
								VSettingActivity.class);
						startActivity(i);
					} catch (Throwable t) {
						VUtil.trace("issue ", " = " + t.toString());
					}
					break;
				case 2:
					try {
						dialog.dismiss();
						i = new Intent(getApplicationContext(),
								MoreAppActivity.class);
						startActivity(i);
					} catch (Throwable t) {
						VUtil.trace("issue ", " = " + t.toString());
					}
					break;
				case 3:
					try {
						dialog.dismiss();
						i = new Intent(getApplicationContext(),
								AboutUsActivity.class);
						startActivity(i);
					} catch (Throwable t) {
						VUtil.trace("issue ", " = " + t.toString());
					}
					break;
				}
			}
		});

		dialog.show();

	}

}
