package com.galderex.voicerecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class MoreAppActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, because the window
		// rejects feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_apps);
		initId();
		loadAd();
	}

	/**
	 * Set by initId and used there to attach the adapter and the click listener.
	 */
	ListView listview;

	private void initId() {
		listview = (ListView) findViewById(R.id.appList);

		// Index i in appNames, appicons and appDesc describes the same row, and the switch in
		// onItemClick relies on that order: position 6 is "Humming Bird" and opens
		// com.galderex.hummy. Adding or reordering an entry means changing all three arrays and
		// the switch together.
		String[] appNames = new String[] { "Camera-XL", "Remote PC Share",
				"Remote PCS Share(Paid)", "My Art", "Neon Flash Light",
				"Popup", "Humming Bird", "1980 Puzzle", "Call Logger" };
		int appicons[] = new int[] { R.drawable.cameraxl, R.drawable.rps_free,
				R.drawable.rps_paid, R.drawable.myart,
				R.drawable.neonflashlight, R.drawable.popup_icon,
				R.drawable.humming, R.drawable.puzzle, R.drawable.call_logger };
		String appDesc[] = new String[] {
				"Design camera picture before capture, Apply different styles, effect & decorate with cool frames and gadgets",
				"Remotly connect with coumputer using android mobile, Connect with any GUI based operating system.",
				"Remotly connect with coumputer using android mobile, Connect with any GUI based operating system.",
				"Create fancy collage of facebook album pictures, Share with friends / email /MMS etc",
				"Use mobile as a torche, use your device's camera LED / flash as a torch",
				"See preview of important Text messages immediately on screen without unlocking the phone, it's non-widget application.",
				"Use your wings and guide your little flying friend past the cactus weeds who have taken over the sky and leave. Be careful not to fly too close to the cactus or they will poison you and your trail will come to an end.",
				"Its puzzle game which was used to play a lot in 1980 in Asian countries by 80\u2019s kid, in this game needs to arrange blocks in sequence, as block get s their correct position a puzzled picture gets its correct shape.",
				"It\u2019s Automatic Call Recorder which records all calls on phone with your permission. Efficient call recorder for your smart phone. High quality auto call recorder. Using this application call recording becomes easy. Records all call content automatically with your permission and let you listen to it at any time!" };
		MyAdapter adapter = new MyAdapter(MoreAppActivity.this, appicons,
				appNames, appDesc);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every case builds the same kind of ACTION_VIEW intent and differs only in the
				// package id, and a position with no case does nothing. Any failure, such as no
				// installed app being able to open the URI, is caught and ignored, so the tap
				// simply has no effect.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Checked on every tap rather than once, so it follows the current install
					// state of the store package.
					boolean isPlay = isGooglePlayInstalled(MoreAppActivity.this);
					switch (position) {
					case 0:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.camftp"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.camftp"));
							startActivity(intent);
						}
						break;
					case 1:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.remotemouse"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.remotemouse"));
							startActivity(intent);
						}
						break;
					case 2:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.remotemousepaid"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.remotemousepaid"));
							startActivity(intent);
						}
						break;
					case 3:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.facebookart"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.facebookart"));
							startActivity(intent);
						}
						break;
					case 4:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.neon.flashlight"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.neon.flashlight"));
							startActivity(intent);
						}
						break;
					case 5:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.popup"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.popup"));
							startActivity(intent);
						}
						break;
					case 6:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.galderex.hummy"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.galderex.hummy"));
							startActivity(intent);
						}
						break;
					case 7:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.galderex.bpuzzle"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.galderex.bpuzzle"));
							startActivity(intent);
						}
						break;
					case 8:
						if (isPlay) {
							intent.setData(Uri
									.parse("market://details?id=com.galderex.logger"));
							startActivity(intent);
						} else {
							intent.setData(Uri
									.parse("http://play.google.com/store/apps/details?id=com.galderex.logger"));
							startActivity(intent);
						}
						break;
					}
				} catch (Throwable t) {

				}

			}
		});

	}

	/**
	 * Returns true only when the package com.android.vending is installed and its loaded label is
	 * non-null and not exactly "Market". A missing package gives false through
	 * NameNotFoundException. The comparison is case-sensitive, so a label of "market" still counts
	 * as installed.
	 */
	public boolean isGooglePlayInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			PackageInfo info = pm
					.getPackageInfo("com.android.vending",
							PackageManager.GET_ACTIVITIES);
			String label = (String) info.applicationInfo.loadLabel(pm);
			app_installed = (label != null && !label.equals("Market"));
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Any failure here, including a missing adView in the layout, is swallowed and can leave
	 * adView null. The lifecycle methods below handle that case with their own catch blocks.
	 */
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
	 * Assigned only in loadAd and shared with onPause, onResume and onDestroy.
	 */
	AdView adView;

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// A null adView throws here and is caught, so pausing the activity still completes.
			adView.pause();
		} catch (Throwable t) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			adView.resume();
		} catch (Throwable t) {

		}
	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		// The activity is torn down first, and any failure while destroying the ad is ignored so
		// it cannot interrupt teardown.
		super.onDestroy();
		try {
			// Destroy the AdView.
			adView.destroy();
		} catch (Throwable t) {

		}
	}

}
