/*
 * Hosts an ad page in a WebView that sits inside a full-screen FrameLayout added on top of the
 * activity's content. init must run first: it records the activity, screen metrics and gravity,
 * loads the ad page, wraps the view, and leaves it invisible; show, hide, setGravity, setPosition
 * and setUrl then post their work to the UI thread through that activity. setSize stores the ad's
 * design size that setPosition later scales to the screen. The last constructed instance is kept
 * statically for getInstance.
 */
package com.galridex.gameengine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewAds extends WebView { 
	private Activity myMainActivity;
	private String myUrl;
	private boolean myLoadedFlag = false;
	private FrameLayout myIconLayout;
	private static WebViewAds _instance = null;
	private static int myflParamsWidth;
	private static int myflParamsHeight;
	private int myGravity;
	private boolean myIsAddedView = false;
	private boolean myDebugMode;

	private int myWidth;
	private int myHeight;
	/**
	 * Filled only in init, from the default display at that moment.
	 */
	private static DisplayMetrics m_displaymetrics = new DisplayMetrics();
	
	public WebViewAds(Context context) {
		super(context);
		_instance = this;
	}
	public static WebViewAds getInstance() {
		return _instance;
	}
	
	// 広告用WebViewクラスの初期化
	// mainActivity: 親アクティビティクラス(ゲーム、Activity)
	// debug: デバッグモード時はtrue(レイアウト確認用)
	@SuppressWarnings("deprecation")
	public void init(Activity mainActivity,int gravity,boolean debug) {
		myMainActivity = mainActivity;
		myDebugMode = debug;
		myMainActivity.getWindowManager().getDefaultDisplay().getMetrics(m_displaymetrics);
		// ゲームビューの中心に広告を表示させる設定
		myflParamsWidth = FrameLayout.LayoutParams.WRAP_CONTENT;
		myflParamsHeight = FrameLayout.LayoutParams.WRAP_CONTENT;
		myGravity = gravity;
		
		// 設定
		getSettings().setJavaScriptEnabled(true);
		loadUrl("https://ads.example/ad/money/ad_android.php");
		// Goes through the override below, which creates the wrapping FrameLayout; it reads
		// myGravity and the wrap-content sizes, so those must be set before this call.
		addView(this);
		if(myDebugMode)setBackgroundColor(Color.RED);
		else setBackgroundColor(Color.TRANSPARENT);
	    setVisibility(WebView.INVISIBLE);
		myLoadedFlag = true;
		// ソフトウェアレイヤーで描画(ハードウェアアクセラレーション無効化)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return false;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// 広告ページ以外へのリンクは外部ブラウザで開く
				if(!url.startsWith("https://ads.example/ad/")){
					// Loading is stopped and the URL is handed to whatever activity handles
					// ACTION_VIEW, so non-ad pages never render in the ad view.
					view.stopLoading();
					final String fUrl = url;
					myMainActivity.runOnUiThread(new Runnable() {
						public void run() {
							Intent i = new Intent(Intent.ACTION_VIEW);  
					        i.setData(Uri.parse(fUrl));  
					        myMainActivity.startActivity(i); 
						 }
					});
				}
			}
		});
		
	}
	@Override
	public void addView(View v){
		// Only the first call with an unparented view does anything; every later call, for any
		// view, is ignored once myIsAddedView is true.
		if(v.getParent() == null && !myIsAddedView){
			myIconLayout = new FrameLayout(myMainActivity);
			FrameLayout.LayoutParams fParams = 
					new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
			fParams.gravity = myGravity;
			myIconLayout.setLayoutParams(fParams);
			FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(myflParamsWidth, myflParamsHeight);
			tParams.gravity = myGravity | Gravity.CENTER_HORIZONTAL;
			
			myIconLayout.addView(v, tParams); 
			myMainActivity.addContentView(myIconLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
			myIsAddedView = true;
		}
	}
	public void setGravity(int g){
		myGravity = g;
		setGravity();
	}
	public void setGravity(){
		myMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				FrameLayout.LayoutParams fParams = 
						new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
				// Unlike addView, the wrapper here also gets CENTER_HORIZONTAL; the view is
				// removed and re-added so the new child parameters take effect.
				fParams.gravity = myGravity | Gravity.CENTER_HORIZONTAL;
				myIconLayout.setLayoutParams(fParams);
				FrameLayout.LayoutParams tParams = new FrameLayout.LayoutParams(myflParamsWidth, myflParamsHeight);
				tParams.gravity = myGravity | Gravity.CENTER_HORIZONTAL;
				myIconLayout.removeView(WebViewAds.this);
				myIconLayout.addView(WebViewAds.this, tParams); 
				myIconLayout.requestLayout();
			}
		});
	}
	public void show() {
		myMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					while(!myLoadedFlag)wait(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (getVisibility() == WebView.INVISIBLE) {
					myIconLayout.requestLayout();
					setVisibility(WebView.VISIBLE);
				}
			}
		});
	}
	public void hide() {
		myMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (getVisibility() == WebView.VISIBLE) {
					setVisibility(WebView.INVISIBLE);
				}
			}
		});
	}
	public void setPosition(final float xPos,final float yPos){
		myMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				float webviewScaleBase = 320.0f;
				float adsScaleBase = 640.0f;
				boolean isTablet = (myMainActivity.getResources().getConfiguration().screenLayout
		                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
				if(!isTablet){
					Log.d("WIDTH",Float.toString(WebViewAds.this.getWidth()));
					// Phones use a 640-pixel-wide design space. Integer math truncates first:
					// myWidth 300 on a 1080-pixel-wide screen gives 300*1080/640 = 506, then the
					// factor 640/320*0.892 = 1.784 enlarges the box to about 903.
					float adsWidth = myWidth*m_displaymetrics.widthPixels/640;
					float adsHeight = myHeight*m_displaymetrics.widthPixels/640;
					adsWidth *= (adsScaleBase/webviewScaleBase)*0.892f;
					adsHeight *= (adsScaleBase/webviewScaleBase)*0.892f;
					FrameLayout.LayoutParams lParams = 
							new FrameLayout.LayoutParams((int)adsWidth,(int)adsHeight);
					// Margins put the ad's centre at (xPos, yPos) measured from the bottom-left;
					// yPos 100 on that screen maps to 168.75 before half the height is subtracted.
					lParams.bottomMargin = (int)(yPos*m_displaymetrics.widthPixels/640 -  adsHeight/2);
					lParams.leftMargin = (int)(xPos*m_displaymetrics.widthPixels/640 -  adsWidth/2);
					lParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
					
					WebViewAds.this.setLayoutParams(lParams);
					// Scaling by 320/640/0.892, about 0.56, undoes the 1.784 enlargement, so the
					// content appears at the 506-pixel size while the layout box stays larger.
					WebViewAds.this.setScaleX(webviewScaleBase/adsScaleBase/0.892f);
					WebViewAds.this.setScaleY(webviewScaleBase/adsScaleBase/0.892f);
					setScrollContainer(false);
				}else{
					Log.d("WIDTH",Float.toString(WebViewAds.this.getWidth()));
					// Large and larger screens use a 960-pixel-tall design space with no extra
					// scaling, e.g. myHeight 250 on a 1920-pixel-tall display gives 500.
					float adsWidth = myWidth*m_displaymetrics.heightPixels/960;
					float adsHeight = myHeight*m_displaymetrics.heightPixels/960;
					FrameLayout.LayoutParams lParams = 
							new FrameLayout.LayoutParams((int)adsWidth,(int)adsHeight);
					lParams.bottomMargin = (int)(yPos*m_displaymetrics.heightPixels/960 -  adsHeight/2);
					lParams.leftMargin = (int)(xPos*m_displaymetrics.heightPixels/960 -  adsWidth/2);
					lParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
					
					WebViewAds.this.setLayoutParams(lParams);
					setScrollContainer(false);
				}
			}
		});
	}
	public void setUrl(String url){
		myUrl = url;
		myMainActivity.runOnUiThread(new Runnable() {
			public void run() {
				// Reads myUrl when the runnable executes, so if setUrl is called twice before it
				// runs both loads use the later URL.
				loadUrl(myUrl);
			}
		});
	}
	
	
	public void setSize(float width,float height){
		// Fractions are truncated; setPosition reads these values, so call this before it.
		myWidth = (int)width;
		myHeight = (int)height;
	}

}
