/*
 * Robolectric tests of HistoryActivity that first write real files into MVoiceRecorder on the
 * shadow external storage. They check the row texts and the empty view, then play a tapped
 * recording or the one named in FileToPlay inside a dialog, and finally work the four-row
 * long-press menu. The player checks switch the shadow player to asserting on invalid states
 * before release, so release must happen through a valid call sequence.
 */
package com.galderex.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
	private File folder;

	@Before
	public void setUp() {
		folder = new File(Environment.getExternalStorageDirectory(), "MVoiceRecorder");
		// Every data source reports a 5000 ms duration with no preparation delay, so playback can
		// start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
	}

	/**
	 * The content is all zero bytes; only the length matters, because it feeds the size shown in
	 * the row.
	 */
	private File recording(String name, int bytes) throws Exception {
		folder.mkdirs();
		File file = new File(folder, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[bytes]);
		}
		return file;
	}

	private static String line(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Runs what is queued on the main looper without moving the clock.
	 */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsRecordingsWithSizeDateAndTimeButNotNomedia() throws Exception {
		// 1536 bytes is 1536 / 1024 = 1.5 KB, and a fixed modified time pins the second line to
		// day-month-year order and the third line to 12-hour time, with 14:07 shown as 02:07 PM.
		recording("REC_1.wav", 1536).setLastModified(
				new GregorianCalendar(2026, Calendar.MARCH, 5, 14, 7).getTimeInMillis());
		recording("REC_2.wav", 2048);
		recording(".nomedia", 0);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		idle();
		ListView list = (ListView) history.findViewById(R.id.appList);
		// The .nomedia file is left out, so only the two recordings appear.
		assertEquals(2, list.getChildCount());
		View row = list.getChildAt(0);
		assertEquals("REC_1.wav", line(row, R.id.firstLine));
		assertEquals("1.5 KB  05-03-2026", line(row, R.id.secondLine));
		assertEquals("02:07 PM", line(row, R.id.thirdLine));
		assertEquals("REC_2.wav", line(list.getChildAt(1), R.id.firstLine));
		// The empty view is hidden once the list has rows.
		assertEquals(View.GONE, history.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void showsTheEmptyViewWithoutRecordings() {
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		// No recording is written here, so the adapter count is 0 and the empty view is shown.
		assertEquals(0, ((ListView) history.findViewById(R.id.appList)).getAdapter().getCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.emptyView).getVisibility());
	}

	@Test
	public void playsATappedRecordingWithPauseAndDone() throws Exception {
		File file = recording("REC_1.wav", 100);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		((ListView) history.findViewById(R.id.appList)).performItemClick(null, 0, 0);
		Dialog player = ShadowDialog.getLatestDialog();
		assertTrue(player.isShowing());
		// The player is loaded from the file's absolute path.
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()),
				shadowOf(history.mediaPlayer).getDataSource());
		assertTrue(history.mediaPlayer.isPlaying());
		assertEquals("Pause", history.ppButton.getText().toString());

		history.ppButton.performClick();
		// Lets a second of timed main-looper work run before the paused state is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(history.mediaPlayer.isPlaying());
		assertEquals("Play", history.ppButton.getText().toString());
		history.ppButton.performClick();
		assertTrue(history.mediaPlayer.isPlaying());

		// From here on, any call the player's state doesn't allow fails the test; END is the state
		// reached after release.
		shadowOf(history.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		history.doneButton.performClick();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(history.mediaPlayer).getState());
		assertFalse(player.isShowing());
		// Advancing two more seconds runs any delayed work left over from playback against the
		// released player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void opensThePlayerForTheFileToPlay() throws Exception {
		File file = recording("REC_3.wav", 100);
		// The extra carries only the file name, not a path.
		Intent intent = new Intent().putExtra("FileToPlay", "REC_3.wav");
		ActivityController<HistoryActivity> controller = Robolectric.buildActivity(HistoryActivity.class, intent).setup();
		HistoryActivity history = controller.get();
		// The test expects the player to be up after 300 ms of main-looper time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(DataSource.toDataSource(file.getAbsolutePath()),
				shadowOf(history.mediaPlayer).getDataSource());
		assertTrue(history.mediaPlayer.isPlaying());

		shadowOf(history.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		// Tearing the activity down must release the player.
		controller.pause().stop().destroy();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(history.mediaPlayer).getState());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	@Test
	public void longPressShowsLocationDeletesAfterYesAndShares() throws Exception {
		File keep = recording("REC_1.wav", 100);
		File gone = recording("REC_2.wav", 100);
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		ListView list = (ListView) history.findViewById(R.id.appList);

		// The choices used are 1 (show the path as a toast), 3 (share) and 2 (delete after
		// confirming).
		chooseFromLongPressMenu(list, 0, 1);
		assertEquals(keep.getAbsolutePath(), ShadowToast.getTextOfLatestToast());

		chooseFromLongPressMenu(list, 0, 3);
		Intent share = shadowOf(history).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared stream is the file URI of the row's recording.
		assertEquals(Uri.fromFile(keep), share.getParcelableExtra(Intent.EXTRA_STREAM));

		chooseFromLongPressMenu(list, 1, 2);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("File : REC_2.wav", ((TextView) ask.findViewById(R.id.fileNameTxt)).getText().toString());
		// Answering No keeps the file.
		ask.findViewById(R.id.noButton).performClick();
		assertTrue(gone.exists());
		chooseFromLongPressMenu(list, 1, 2);
		ShadowDialog.getLatestDialog().findViewById(R.id.yesButton).performClick();
		assertFalse(gone.exists());
		// After Yes, the list shrinks to one row and the other recording stays.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(keep.exists());
	}

	private void chooseFromLongPressMenu(ListView list, int row, int choice) {
		// Calls the listener directly with a null view and an id equal to the row.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogListView);
		assertEquals(4, menu.getAdapter().getCount());
		menu.performItemClick(null, choice, choice);
		// Lets the chosen action's queued work run.
		idle();
	}
}
