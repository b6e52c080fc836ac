/*
 * Stand-in for the Google Mobile Ads SDK's AdView, which no registry reached here serves. It is an
 * empty View that a layout can hold and shows no ad; loadAd, pause, resume and destroy do nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes no room, as there is no ad to show. */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), 0);
	}

	/**
	 * Unlike the SDK, never throws when ad size or unit ID is unset.
	 */
	public void loadAd(AdRequest adRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
