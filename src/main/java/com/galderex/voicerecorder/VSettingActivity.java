/*
 * Shows the gallery and keep-screen-on checkboxes and loads their states from VUtil's
 * SharedPreferences-backed settings; each click writes the clicked box's new state back.
 */
package com.galderex.voicerecorder;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;

/**
 * Each change is saved at once. RecordActivity applies both settings when it resumes.
 */
public class VSettingActivity extends Activity implements View.OnClickListener {
	private CheckBox gallerySwitch, keepScreenOnSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		gallerySwitch = (CheckBox) findViewById(R.id.gallerySwitch);
		keepScreenOnSwitch = (CheckBox) findViewById(R.id.keepScreenOnSwitch);
		VUtil.VoiceSettings settings = VUtil.getSettings(this);
		gallerySwitch.setChecked(settings.getGallerySwitch());
		keepScreenOnSwitch.setChecked(settings.getIsKeepScreenOn());
		gallerySwitch.setOnClickListener(this);
		keepScreenOnSwitch.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		VUtil.VoiceSettings settings = VUtil.getSettings(this);
		// An identity comparison picks the clicked box, so each click writes one key.
		if (v == gallerySwitch) {
			settings.setGallerySwitch(gallerySwitch.isChecked());
		}
		if (v == keepScreenOnSwitch) {
			settings.setIsKeepScreenOn(keepScreenOnSwitch.isChecked());
		}
	}
}
