/*
 * Shows the about screen without a title bar and makes itself the listener of its one email
 * button, whose tap builds a mailto intent from the contact_email string.
 */
package com.galderex.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class AboutUsActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before setContentView, since window features can't be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_us);
		findViewById(R.id.emailBtn).setOnClickListener(this);
	}

	/**
	 * Opens the mail app with the contact address; with no mail app the tap does nothing.
	 */
	@Override
	public void onClick(View v) {
		try {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"
					+ getString(R.string.contact_email)));
			startActivity(intent);
		} catch (Throwable t) {
			VUtil.trace("issue ", " = " + t.toString());
		}
	}
}
