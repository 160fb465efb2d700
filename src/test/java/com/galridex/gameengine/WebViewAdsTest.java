/*
 * Launches AppActivity through its launcher intent, so the banner comes from the real onCreate,
 * then drives that same WebViewAds instance through its public methods. Layout checks read the
 * FrameLayout.LayoutParams the banner ends up with. Sizes and positions are given in design units,
 * which each screen rule converts to pixels. Link handling is checked by calling the banner's
 * WebViewClient directly and seeing which activity, if any, was started.
 */
package com.galridex.gameengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.galridex.devilsponge.AppActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The ad banner's jobs, each driven through the banner that AppActivity sets up. */
@RunWith(RobolectricTestRunner.class)
public class WebViewAdsTest {

	private Activity activity;
	private WebViewAds ads;

	/** Opens the app as the launcher does: through the launch intent that the manifest declares. */
	@Before
	public void openFromLauncher() {
		Context context = RuntimeEnvironment.getApplication();
		// Resolving the launch intent proves the manifest names AppActivity as the launcher;
		// without that entry, launch would be null here.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());
		// setup() carries the activity from onCreate through resume, so the banner already exists
		// below.
		activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
		// getInstance returns the banner that onCreate built, so the test and the activity share
		// one object.
		ads = WebViewAds.getInstance();
	}

	@Test
	public void opensWithHiddenBannerOverTheActivity() {
		FrameLayout iconLayout = (FrameLayout) ads.getParent();
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The banner sits in its own full-screen FrameLayout, added straight to the content view.
		assertSame(content, iconLayout.getParent());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, iconLayout.getLayoutParams().width);
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, iconLayout.getLayoutParams().height);
		assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) ads.getLayoutParams()).gravity);
		assertEquals("https://ads.example/ad/money/ad_android.php", shadowOf(ads).getLastLoadedUrl());
		// The page is loaded but stays hidden until show is called.
		assertEquals(View.INVISIBLE, ads.getVisibility());
		assertEquals(Color.TRANSPARENT, shadowOf(ads).getBackgroundColor());

		// Debug mode paints the banner red; a second init adds no second layer.
		ads.init(activity, Gravity.BOTTOM, true);
		assertEquals(Color.RED, shadowOf(ads).getBackgroundColor());
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void showAndHideEachOnlyOnce() {
		ads.show();
		ads.show();
		assertEquals(View.VISIBLE, ads.getVisibility());
		ads.hide();
		ads.hide();
		assertEquals(View.INVISIBLE, ads.getVisibility());
	}

	@Test
	public void phoneRuleScalesByWidthThenShrinks() {
		// Robolectric's default screen is 320 pixels wide.
		ads.setSize(320, 100);
		ads.setPosition(320, 100);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ads.getLayoutParams();
		// 320*320/640 = 160, enlarged by 2*0.892 to 285.44; 100 gives 50, then 89.2.
		assertEquals(285, params.width);
		assertEquals(89, params.height);
		// Centre (320, 100) in 640 units is (160, 50) pixels, less half the size.
		assertEquals(17, params.leftMargin);
		assertEquals(5, params.bottomMargin);
		// Explicit positioning switches gravity from centred to left, so leftMargin counts from
		// the screen's left edge.
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
		// The scale takes the enlarged layout back to the screen ratio: 285.44 × 0.5/0.892 draws
		// 160 pixels wide, which is 320 units at 0.5.
		assertEquals(0.5f / 0.892f, ads.getScaleX(), 1e-6);
		assertEquals(0.5f / 0.892f, ads.getScaleY(), 1e-6);
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletRuleScalesByHeight() {
		// This screen is 720 x 960 pixels: the tablet rule scales by 960/960 and sets no scale.
		ads.setSize(640, 96);
		// The position is the banner's centre, so the margins subtract half of 640 and half of 96.
		ads.setPosition(480, 480);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ads.getLayoutParams();
		// With a factor of 1 the design size passes through unchanged.
		assertEquals(640, params.width);
		assertEquals(96, params.height);
		assertEquals(480 - 320, params.leftMargin);
		assertEquals(480 - 48, params.bottomMargin);
		assertEquals(Gravity.BOTTOM | Gravity.LEFT, params.gravity);
		// No phone-style enlargement happens here, so the scale stays 1.
		assertEquals(1f, ads.getScaleX(), 0);
	}

	@Test
	public void setGravityReAddsTheBanner() {
		// setGravity moves both the layer and the banner to the new edge.
		ads.setGravity(Gravity.TOP);
		FrameLayout iconLayout = (FrameLayout) ads.getParent();
		// One child means the banner was removed before being added again.
		assertEquals(1, iconLayout.getChildCount());
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) ads.getLayoutParams()).gravity);
		assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				((FrameLayout.LayoutParams) iconLayout.getLayoutParams()).gravity);
	}

	@Test
	public void setUrlLoadsThePage() {
		ads.setUrl("https://ads.example/ad/other.php");
		// setUrl loads the new address at once.
		assertEquals("https://ads.example/ad/other.php", shadowOf(ads).getLastLoadedUrl());
	}

	@Test
	public void outsideLinksOpenInTheBrowser() {
		WebViewClient client = shadowOf(ads).getWebViewClient();
		// A page under the banner's own ad address stays in the banner, so no activity starts.
		client.onPageStarted(ads, "https://ads.example/ad/next.php", null);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// Any other address is handed to the browser by an ACTION_VIEW intent carrying that URL.
		client.onPageStarted(ads, "https://shop.example/item", null);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(Uri.parse("https://shop.example/item"), started.getData());
	}
}
