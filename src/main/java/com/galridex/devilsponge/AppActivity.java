/*
 * Launch activity that, on creation, attaches the ad banner to itself.
 */
package com.galridex.devilsponge;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;

import com.galridex.gameengine.WebViewAds;

/**
 * The app's start. The game engine that runs in this activity is not part of this project; here
 * it only creates the ad banner and sets it going at the bottom of the screen.
 */
public class AppActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Debug builds pass true here, which paints the banner red.
		new WebViewAds(this).init(this, Gravity.BOTTOM, BuildConfig.DEBUG);
	}

}
