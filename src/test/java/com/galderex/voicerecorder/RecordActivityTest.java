/*
 * Tests RecordActivity and the screens opened from its More menu, with RecordingService driven by
 * hand. Under Robolectric, startService and stopService only record their intents, so the helpers
 * build and destroy the service through a ServiceController and fake ActivityManager's
 * running-service list, which VUtil.isRecordingServiceRunning reads. Samples reach the service
 * through Mic, and wavData reads the finished file back and checks its header before returning the
 * samples.
 */
package com.galderex.voicerecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
	/**
	 * Installed as the AudioRecord source in setUp, before the activity is built.
	 */
	private final Mic mic = new Mic();
	private ActivityController<RecordActivity> controller;
	private RecordActivity activity;
	private ServiceController<RecordingService> service;

	@Before
	public void setUp() {
		ShadowAudioRecord.setSource(mic);
		controller = Robolectric.buildActivity(RecordActivity.class).setup();
		activity = controller.get();
	}

	@After
	public void tearDown() {
		// Destroys the service only if a test left it running as far as the faked list shows, so a
		// test that already called finish doesn't destroy it twice.
		if (service != null && VUtil.isRecordingServiceRunning(activity)) {
			service.destroy();
		}
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * VUtil.isRecordingServiceRunning matches entries by class name, so one entry for
	 * RecordingService counts as running.
	 */
	private void setRunningServices(boolean running) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(activity, RecordingService.class);
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(running ? Arrays.asList(info)
						: Collections.<ActivityManager.RunningServiceInfo> emptyList());
	}

	/** Start, and the system's part of startService. */
	private void startRecording() {
		click(R.id.startRecordingBtn);
		Intent intent = shadowOf(activity).getNextStartedService();
		assertEquals(RecordingService.class.getName(), intent.getComponent().getClassName());
		// Marked running before the service is created, as the system would report it while
		// onCreate runs.
		setRunningServices(true);
		// create runs onCreate, which starts recording and sends STARTING; startCommand passes
		// flags 0 and start id 1.
		service = Robolectric.buildService(RecordingService.class, intent).create().startCommand(0, 1);
		// Delivers the service's broadcasts to the activity.
		idle();
	}

	/** Finish, with the system's part of stopService. */
	private void finish() {
		// The list shows no service before the tap, as it would once stopService has returned.
		setRunningServices(false);
		click(R.id.finishBtn);
		// This proves stopService was called; the destruction the system would do follows by hand.
		assertNotNull(shadowOf(activity).getNextStoppedService());
		// onDestroy rewrites the header with the final sizes and sends STOPPING.
		service.destroy();
		idle();
	}

	/**
	 * For example, 8 sample bytes make a 52-byte file whose RIFF size must be 44 and whose data
	 * size must be 8.
	 */
	private byte[] wavData(String name) throws Exception {
		byte[] wav = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
				"MVoiceRecorder/" + name).toPath());
		ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
		assertEquals("RIFF", new String(wav, 0, 4));
		assertEquals(wav.length - 8, header.getInt(4));
		assertEquals("WAVEfmt ", new String(wav, 8, 8));
		assertEquals(1, header.getShort(22));
		assertEquals(AudioUtil._selectedRATE, header.getInt(24));
		// Requires the recorder chosen under Robolectric to be 16-bit.
		assertEquals(16, header.getShort(34));
		assertEquals(wav.length - 44, header.getInt(40));
		return Arrays.copyOfRange(wav, 44, wav.length);
	}

	@Test
	public void launcherOpensRecordScreenStopped() {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(activity.getPackageName());
		assertEquals(RecordActivity.class.getName(), activity.getPackageManager()
				.resolveActivity(main, 0).activityInfo.name);
		assertEquals("Start", text(R.id.startRecordingBtn));
		assertEquals("More", text(R.id.moreBtn));
		assertEquals("00:00:00", text(R.id.recoderTimerTxt));
		assertEquals("Stopped", text(R.id.recordingStatusTxt));
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.secondLayer).getVisibility());
	}

	@Test
	public void recordsTheMicrophoneIntoAWavAndOffersToPlayIt() throws Exception {
		startRecording();
		ImageView image = (ImageView) activity.findViewById(R.id.recorderImageView);
		// While recording, the image is rec_green and the second layer shows.
		assertEquals(R.drawable.rec_green, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.secondLayer).getVisibility());
		byte[] samples = { 1, 2, 3, 4, -5, -6, 7, 8 };
		// feed returns only after the worker took the chunk and began its next read, so the bytes
		// are in the file before time advances.
		mic.feed(samples);
		// Two seconds of clock give two ticks, hence 00:00:02.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("00:00:02", text(R.id.recoderTimerTxt));
		assertEquals("Recording", text(R.id.recordingStatusTxt));

		finish();
		assertEquals("00:00:00", text(R.id.recoderTimerTxt));
		assertEquals("Stopped", text(R.id.recordingStatusTxt));
		String[] names = new File(Environment.getExternalStorageDirectory(), "MVoiceRecorder").list();
		assertEquals(1, names.length);
		// The recording is the only file in the folder, named REC_ followed by 8 digits, an
		// underscore and 6 digits.
		assertTrue(names[0], names[0].matches("REC_\\d{8}_\\d{6}\\.wav"));
		// The file's samples equal the fed bytes exactly, so reads that returned nothing added
		// nothing.
		assertArrayEquals(samples, wavData(names[0]));

		Dialog saved = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) saved.findViewById(R.id.keyTxt)).getText().toString()
				.contains(names[0]));
		// The saved dialog's play button opens HistoryActivity with the file name in FileToPlay.
		saved.findViewById(R.id.ppButton).performClick();
		Intent play = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(names[0], play.getStringExtra("FileToPlay"));
	}

	@Test
	public void pauseHoldsTheTimerAndDropsSamplesUntilResume() throws Exception {
		startRecording();
		// Recorded, and one second counted.
		mic.feed(new byte[] { 1, 2 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		click(R.id.pauseBtn);
		assertEquals("Resume", text(R.id.pauseBtn));
		// Read while paused and dropped, and the three seconds that follow add nothing to the
		// timer.
		mic.feed(new byte[] { 3, 4 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals("00:00:01", text(R.id.recoderTimerTxt));

		click(R.id.pauseBtn);
		assertEquals("Pause", text(R.id.pauseBtn));
		// After resume, these bytes are kept and one more second is counted, so the file holds 1,
		// 2, 5, 6.
		mic.feed(new byte[] { 5, 6 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("00:00:02", text(R.id.recoderTimerTxt));
		finish();
		String name = new File(Environment.getExternalStorageDirectory(), "MVoiceRecorder").list()[0];
		assertArrayEquals(new byte[] { 1, 2, 5, 6 }, wavData(name));
	}

	@Test
	public void recordingOutlivesItsScreenWithNotification1980() {
		startRecording();
		// The only path to notification 1980 in the service is an ACTIVITY_VISIILITY broadcast
		// with APP_VISIBLE false, so tearing the screen down must send one.
		controller.pause().stop().destroy();
		idle();
		NotificationManager manager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(1980);
		assertNotNull(notification);
		Intent back = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(RecordActivity.class.getName(), back.getComponent().getClassName());

		// The new screen, built from the notification's intent, cancels it and shows the second
		// layer, because the faked list still reports the service as running.
		RecordActivity again = Robolectric.buildActivity(RecordActivity.class, back).setup().get();
		assertNull(shadowOf(manager).getNotification(1980));
		assertEquals(View.VISIBLE, again.findViewById(R.id.secondLayer).getVisibility());
	}

	/** Taps a row of the More menu and builds the screen that it starts. */
	private <T extends Activity> T openFromMoreMenu(int position, Class<T> screen) {
		click(R.id.moreBtn);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
		// More menu positions: 1 is settings, 2 is more apps and 3 is about.
		menu.performItemClick(null, position, position);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		// Builds the started screen from that intent, as the system would.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	private boolean screenKeptOn() {
		return (activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
	}

	@Test
	public void settingsHideRecordingsAndKeepTheScreenOnWhileRecording() {
		File nomedia = new File(Environment.getExternalStorageDirectory(), "MVoiceRecorder/.nomedia");
		VSettingActivity settings = openFromMoreMenu(1, VSettingActivity.class);
		CheckBox gallery = (CheckBox) settings.findViewById(R.id.gallerySwitch);
		CheckBox keepScreenOn = (CheckBox) settings.findViewById(R.id.keepScreenOnSwitch);
		// With fresh preferences both switches start off.
		assertFalse(gallery.isChecked() || keepScreenOn.isChecked());
		gallery.performClick();
		keepScreenOn.performClick();
		// Resuming makes RecordActivity reapply the settings; with the gallery switch on, a
		// .nomedia file appears in the folder.
		controller.pause().resume();
		assertTrue(nomedia.exists());

		startRecording();
		controller.pause().resume();
		// Keep-screen-on takes effect only while recording: the flag is set during recording and
		// cleared after finish.
		assertTrue(screenKeptOn());
		finish();
		assertFalse(screenKeptOn());

		settings = openFromMoreMenu(1, VSettingActivity.class);
		gallery = (CheckBox) settings.findViewById(R.id.gallerySwitch);
		// Reopened settings show the saved states, and turning the gallery switch off removes
		// .nomedia on the next resume.
		assertTrue(gallery.isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.keepScreenOnSwitch)).isChecked());
		gallery.performClick();
		controller.pause().resume();
		assertFalse(nomedia.exists());
	}

	@Test
	public void moreAppsOpenTheStoreAppOrElseTheWebPage() {
		MoreAppActivity more = openFromMoreMenu(2, MoreAppActivity.class);
		ListView apps = (ListView) more.findViewById(R.id.appList);
		assertEquals(9, apps.getAdapter().getCount());
		// Without a store app installed, a row opens the store's web page.
		apps.performItemClick(null, 8, 8);
		assertEquals("http://play.google.com/store/apps/details?id=com.galderex.logger",
				shadowOf(more).getNextStartedActivity().getDataString());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		// applicationInfo is filled in so the shadow package manager treats the store app as
		// installed.
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		shadowOf(more.getPackageManager()).installPackage(store);
		// With the store app present, a row opens a market URI instead.
		apps.performItemClick(null, 0, 0);
		Intent view = shadowOf(more).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.camftp", view.getDataString());
	}

	@Test
	public void aboutUsSendsAnEmail() {
		AboutUsActivity about = openFromMoreMenu(3, AboutUsActivity.class);
		about.findViewById(R.id.emailBtn).performClick();
		Intent email = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, email.getAction());
		// The data is mailto followed by the contact_email string.
		assertEquals("mailto:" + about.getString(R.string.contact_email), email.getDataString());
	}
}
