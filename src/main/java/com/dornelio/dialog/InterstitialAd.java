/*
 * Shows a full-screen translucent dialog ad drawn from a static advertiser list, at most once per
 * showInterval seconds. showAd opens the dialog when the chosen advertiser is ready and enough
 * time has passed. When nothing is ready and the network is up, it instead asks Command for
 * advertisers, passing the shared list and handler. Message 1 on that handler picks payAdvertiser
 * and starts its image downloads, and message 4098 recycles a stopped dialog's images. onCreate
 * lays out the image that fits the screen orientation, reports the impression and requests the
 * next ad. All state except the views and the per-dialog snapshot is static and shared.
 */
package com.dornelio.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dornelio.R;
import com.dornelio.command.Command;
import com.dornelio.model.Icon;
import com.dornelio.model.PayAdvertiser;
import com.dornelio.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class InterstitialAd extends Dialog implements View.OnClickListener {
	/**
	 * Alpha on a 0 to 255 scale for the backdrop drawable; 180 leaves it about 71% opaque.
	 */
	private static final int BACKGROUND_DRAWABLE_ALPHA = 180;
	/**
	 * Minimum gap between shows, in seconds. showAd multiplies it by 1000 in int arithmetic, so
	 * values above 2147483 wrap around.
	 */
	private static final int DEFAULT_SHOW_INTERVAL = 300;
	
	private static int showInterval = DEFAULT_SHOW_INTERVAL;
	/**
	 * Time in ms of the last show. 0 means not yet set, and the first showAd call replaces it with
	 * a seeded value.
	 */
	private static long timestamp;
	
	/**
	 * Scratch lists reused for each impression report: onCreate adds one entry to each, sends them
	 * and then clears them.
	 */
	private static List<String> fromPackages = new ArrayList<String>();
	private static List<String> toPackages = new ArrayList<String>();
	
	/**
	 * Passed to Command.getInterstitialAd along with handler; message 1 picks payAdvertiser from
	 * it.
	 */
	private static List<PayAdvertiser> payAdvertisers = new ArrayList<PayAdvertiser>();
	/**
	 * Current candidate, set only by message 1. A newer reply may replace it while a dialog is
	 * open, which is why onCreate keeps shownAdvertiser.
	 */
	private static PayAdvertiser payAdvertiser;
	
	private static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Missing images are fetched with a null handler, so nothing calls back;
					// readiness is only rechecked on the next showAd call.
					payAdvertiser = Util.getToBeShownPayAdvertiser(payAdvertisers);
					if (payAdvertiser != null) {
						Icon hImgIcon = payAdvertiser.getAppHImage();
						Icon vImgIcon = payAdvertiser.getAppVImage();
						if (hImgIcon != null && ! hImgIcon.isIconDownload()) {
							hImgIcon.downloadIcon(null);
						}
						if (vImgIcon != null && ! vImgIcon.isIconDownload()) {
							vImgIcon.downloadIcon(null);
						}
					}
					break ;
					
				case 4098:
					// The message carries the advertiser the stopped dialog showed, which a newer
					// reply may already have replaced in payAdvertiser.
					PayAdvertiser stoppedAdvertiser = (PayAdvertiser) msg.obj;
					if (stoppedAdvertiser != null) {
						Icon.recycleIcon(stoppedAdvertiser.getAppHImage());
						Icon.recycleIcon(stoppedAdvertiser.getAppVImage());
					}
					break ;
			}
		}
	};
	
	private PayAdvertiser shownAdvertiser;
	private String appUrl;
	private String appPackageName;
	private long dlgCreateTime;
	
	private RelativeLayout interstitialFullScreen;
	private ImageView interstitialFullScreenImageView;
	private ImageView fullScreenCloseButton;
	private RelativeLayout interstitialDefault;
	private ImageView interstitialDefaultImageView;
	private ImageButton defaultCloseButton;
	
	public static void showAd(Context context) {
		long now = System.currentTimeMillis();
		
		/**
		 * 时间最初设置为上次显示时间：timestamp=0(即1970年1月1日)，
		 * 为避免应用在初始运行一段时间内禁止显示Interstitial，
		 * 这里将timestamp设为比正常情况早(showInterval - 20)s，
		 * 以便于应用运行20s后Interstitial即会显示。
		 */
		if (timestamp == 0) {
			// With the default 300 s this gives now minus 280000 ms, so the interval check below
			// first passes 20000 ms later. The seed is set only once, so a later setShowInterval
			// does not move it.
			timestamp = now - showInterval * 1000 + 20000;
		}
		
		if (isInterstitialReady()) {
			// When an ad is ready but it is too soon, nothing happens and no new ad is requested.
			if (now - timestamp > showInterval * 1000) {
				Context windowContext = context;
				InterstitialAd interstitialAd = new InterstitialAd(windowContext);
				Window window = interstitialAd.getWindow();
				window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
				// Dialog.show() runs onCreate, which reads the static payAdvertiser that was just
				// checked; timestamp moves only after the dialog is shown.
				interstitialAd.show();
				timestamp = now;
			}
		} else {
			if (Util.isNetworkReady(context) && ! isInterstitialReady()) {
				// No fetch is made while an ad is ready, so the list is refreshed from here only
				// when nothing usable is cached, and from onCreate after each show.
				Command.getInterstitialAd(payAdvertisers, handler);
			}
		}
	}
	
	private static boolean isInterstitialReady() {
		boolean result = false;
		// Ready means an advertiser is chosen, Util reports its target app as not installed, and
		// at least one of its two images is downloaded.
		if (payAdvertiser != null && ! Util.isTargetAppInstalled(payAdvertiser.getPackageName())) {
			Icon hImgIcon = payAdvertiser.getAppHImage();
			Icon vImgIcon = payAdvertiser.getAppVImage();
			if (hImgIcon != null && hImgIcon.isIconDownload()) {
				result = true;
			}
			if (vImgIcon != null && vImgIcon.isIconDownload()) {
				result = true;
			}
		}
		return result;
	}
	
	public static void setShowInterval(int showInterval) {
		InterstitialAd.showInterval = showInterval;
	}
	
	public static Handler getHandler() {
		return handler;
	}
	
	public static List<PayAdvertiser> getPayAdvertisers() {
		return payAdvertisers;
	}
	
	public InterstitialAd(Context context) {
		// Translucent theme without a title, so the drawn backdrop lets the screen underneath show
		// through.
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dlgCreateTime = System.currentTimeMillis();
		
		// Snapshot kept for onStop, because the static field can change before this dialog stops.
		shownAdvertiser = payAdvertiser;
		appUrl = payAdvertiser.getAppUrl();
		appPackageName = payAdvertiser.getPackageName();
		
		// Requested before any content view is added, since Android throws if a window feature is
		// requested after content exists.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		fullScreenCloseButton = new ImageView(getContext());
		fullScreenCloseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.close_button));
		fullScreenCloseButton.setOnClickListener(this);
		// Half of this width pads the ad on every side, so the close button aligned top right sits
		// over the image's corner; a 40 px drawable gives 20 px padding.
		int crossWidth = fullScreenCloseButton.getDrawable().getIntrinsicWidth();
		
		RelativeLayout wholeContent = new RelativeLayout(getContext());
		LinearLayout advContent = new LinearLayout(getContext());
		
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		advContent.addView(inflater.inflate(R.layout.interstitial, null));
		interstitialFullScreen = (RelativeLayout) advContent.findViewById(R.id.interstitialFullScreen);
		interstitialFullScreenImageView = (ImageView) advContent.findViewById(R.id.interstitialFullScreenImageView);
		interstitialDefault = (RelativeLayout) advContent.findViewById(R.id.interstitialDefault);
		interstitialDefaultImageView = (ImageView) advContent.findViewById(R.id.interstitialDefaultImageView);
		// Decides which of the two layouts is visible, and the branch below reads that to place
		// the close button.
		handleAdvImageView(payAdvertiser);
		interstitialFullScreenImageView.setOnClickListener(this);
		interstitialDefaultImageView.setOnClickListener(this);
		wholeContent.addView(advContent);
		
		if (interstitialFullScreen.getVisibility() == View.VISIBLE) {
			advContent.setPadding(crossWidth / 2, crossWidth / 2, crossWidth / 2, crossWidth / 2);
			// The RelativeLayout turns these plain params into its own type, so the cast below
			// holds; -1 there is RelativeLayout.TRUE.
			wholeContent.addView(fullScreenCloseButton, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			((RelativeLayout.LayoutParams) fullScreenCloseButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
		} else {
			// Only this branch looks up the default button. Otherwise defaultCloseButton stays
			// null and onClick never matches it.
			defaultCloseButton = (ImageButton) advContent.findViewById(R.id.defaultCloseButton);
			defaultCloseButton.setOnClickListener(this);
		}
		
		addContentView(wholeContent, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		// No extra window dimming, so the only darkening comes from the semi-transparent backdrop.
		getWindow().getAttributes().dimAmount = 0f;
		getWindow().setBackgroundDrawable(generateBackgroundDrawable());
		
		fromPackages.add(getContext().getPackageName());
		toPackages.add(payAdvertiser.getPackageName());
		try {
			// Both exceptions are only printed, so the lists below are cleared whichever way this
			// ends.
			Command.shownAd(fromPackages, toPackages, Command.AdType.INTERSTITIAL);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		fromPackages.clear();
		toPackages.clear();
		
		// Requests the next ad right after each show, so a fresh candidate may be ready by the
		// next interval.
		Command.getInterstitialAd(payAdvertisers, handler);
	}
	
	protected void onStop() {
		super.onStop();
		// Recycling of both images of the shown ad is posted 500 ms after stop, via message 4098
		// on the shared handler, rather than done at once.
		handler.sendMessageDelayed(handler.obtainMessage(4098, shownAdvertiser), 500);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes the dialog and consumes the event.
			dismiss();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View v) {
		if (v == fullScreenCloseButton || v == defaultCloseButton) {
			dismiss();
		} else if (v == interstitialFullScreenImageView || v == interstitialDefaultImageView) {
			// Image taps within 1000 ms of onCreate are ignored and leave the dialog open; later
			// taps send the click event and then dismiss.
			if (System.currentTimeMillis() - dlgCreateTime > 1000) {
				Util.clickAdvEvent(getContext(), appUrl, appPackageName,
						fromPackages, toPackages, Command.AdType.INTERSTITIAL);
				dismiss();
			}
		}
	}
	
	/**
	 * A ShapeDrawable paints with its Paint's default black, so alpha 180 makes this a translucent
	 * dark layer over the screen.
	 */
	private Drawable generateBackgroundDrawable() {
		RectShape rectShape = new RectShape();
		ShapeDrawable rectBgDrawable = new ShapeDrawable(rectShape);
		rectBgDrawable.setAlpha(BACKGROUND_DRAWABLE_ALPHA);
		return rectBgDrawable;
	}
	
	private void handleAdvImageView(PayAdvertiser payAdvertiser) {
		// At most one of these flags becomes true, naming the image that goes into whichever
		// layout is made visible.
		boolean selectVImg = false;
		boolean selectHImg = false;
		Icon hImgIcon = payAdvertiser.getAppHImage();
		Icon vImgIcon = payAdvertiser.getAppVImage();
		
		DisplayMetrics display = getContext().getResources().getDisplayMetrics();
		int height = display.heightPixels;
		int width = display.widthPixels;
		// Portrait prefers the vertical image in the full-screen layout and landscape prefers the
		// horizontal one; if the preferred image is null or not downloaded yet, the other one goes
		// in the default layout. If both are null, renderBitmap throws a NullPointerException.
		if (height > width) {
			if (vImgIcon != null && vImgIcon.isIconDownload()) {
				selectVImg = true;
				interstitialFullScreen.setVisibility(View.VISIBLE);
				interstitialDefault.setVisibility(View.GONE);
			} else {
				selectHImg = true;
				interstitialFullScreen.setVisibility(View.GONE);
				interstitialDefault.setVisibility(View.VISIBLE);
			}
		} else {
			if (hImgIcon != null && hImgIcon.isIconDownload()) {
				selectHImg = true;
				interstitialFullScreen.setVisibility(View.VISIBLE);
				interstitialDefault.setVisibility(View.GONE);
			} else {
				selectVImg = true;
				interstitialFullScreen.setVisibility(View.GONE);
				interstitialDefault.setVisibility(View.VISIBLE);
			}
		}
		
		// For example, on a 480x800 screen with no downloaded vertical image, the default layout
		// is visible and selectVImg is false, so the horizontal image is rendered there.
		if (interstitialFullScreen.getVisibility() == View.GONE) {
			if (selectVImg) {
				vImgIcon.renderBitmap(interstitialDefaultImageView);
			} else {
				hImgIcon.renderBitmap(interstitialDefaultImageView);
			}
		} else {
			if (selectHImg) {
				hImgIcon.renderBitmap(interstitialFullScreenImageView);
			} else {
				vImgIcon.renderBitmap(interstitialFullScreenImageView);
			}
		}
	}
}
