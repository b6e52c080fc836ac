package com.galderex.voicerecorder;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * Helpers shared by the screens and RecordingService.
 */
public class VUtil {
	/** True while RecordActivity is in the foreground. */
	public static boolean isAppVisible = false;

	public static void trace(String tag, String msg) {
		// BuildConfig.DEBUG is false in release builds, so trace logs nothing there.
		if (BuildConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void trace(String msg) {
		trace("VoiceRecorder", msg);
	}

	/**
	 * Formats seconds as "HH:MM:SS", two digits each: 3725 gives "01:02:05".
	 */
	public static String getTimeString(int seconds) {
		// Hours are not capped: 360000 gives "100:00:00". Negative input gives negative fields; -5
		// gives "00:00:-5".
		return String.format("%02d:%02d:%02d", seconds / 3600,
				seconds % 3600 / 60, seconds % 60);
	}

	public static VoiceSettings getSettings(Context context) {
		// Every instance reads the same private "VoiceSettings" file, so a value set through one
		// is seen by all.
		return new VoiceSettings(context.getSharedPreferences("VoiceSettings",
				Context.MODE_PRIVATE));
	}

	/**
	 * Asks the system rather than keeping a flag, so the answer changes as soon as startService
	 * or stopService returns.
	 */
	public static boolean isRecordingServiceRunning(Context context) {
		ActivityManager manager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (RecordingService.class.getName().equals(
					service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The settings screen's choices, kept in SharedPreferences. Both are off until set.
	 */
	public static class VoiceSettings {
		private final SharedPreferences preferences;

		private VoiceSettings(SharedPreferences preferences) {
			this.preferences = preferences;
		}

		public boolean getGallerySwitch() {
			return preferences.getBoolean("GallerySwitch", false);
		}

		public boolean getIsKeepScreenOn() {
			return preferences.getBoolean("IsKeepScreenOn", false);
		}

		public void setGallerySwitch(boolean on) {
			// commit writes before it returns, so a screen resuming right after reads the new
			// value.
			preferences.edit().putBoolean("GallerySwitch", on).commit();
		}

		public void setIsKeepScreenOn(boolean on) {
			preferences.edit().putBoolean("IsKeepScreenOn", on).commit();
		}
	}
}
