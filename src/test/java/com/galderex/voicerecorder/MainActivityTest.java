/*
 * Tests MainActivity's live drawing of the microphone level, with Robolectric's AudioRecord
 * reading from Mic, which fills every short with 16384. Start must turn the pixel at (5, 100)
 * green while (5, 300) stays black, and Stop must let recordTask finish with the recorder
 * released.
 */
package com.galderex.voicerecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.media.AudioRecord;
import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Polls up to 1000 times with 10 ms sleeps, about 10 s, running main-looper tasks between
	 * checks, because the drawing is driven from another thread; the final assert fails if the
	 * condition never held.
	 */
	private static void idleUntil(java.util.function.BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private static boolean isGreen(int pixel) {
		// Green with no red or blue, and a green channel above 128.
		return Color.red(pixel) == 0 && Color.blue(pixel) == 0 && Color.green(pixel) > 0x80;
	}

	@Test
	public void startDrawsTheMicrophoneInGreenAndStopEndsTheLoop() throws Exception {
		Mic mic = new Mic();
		AtomicReference<AudioRecord> recorder = new AtomicReference<AudioRecord>();
		// Captures the AudioRecord the activity creates, so its state can be checked after Stop.
		ShadowAudioRecord.setSourceProvider(record -> {
			recorder.set(record);
			return mic;
		});
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Before Start the bitmap is untouched, so the pixel is 0, which is fully transparent.
		assertEquals(0, main.bitmap.getPixel(5, 100));
		main.startStopButton.performClick();
		assertEquals("Stop", main.startStopButton.getText().toString());
		idleUntil(() -> isGreen(main.bitmap.getPixel(5, 100)));
		// Mic gives 16384, half of full scale: the line runs from 10 down to 240.
		assertEquals(Color.BLACK, main.bitmap.getPixel(5, 300));

		main.startStopButton.performClick();
		assertEquals("Start", main.startStopButton.getText().toString());
		idleUntil(() -> main.recordTask.getStatus() == AsyncTask.Status.FINISHED);
		// Release leaves an AudioRecord in STATE_UNINITIALIZED.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder.get().getState());
	}
}
