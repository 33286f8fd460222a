/*
 * Shows a full-screen interstitial dialog for one app from a fixed priority list, but only when
 * that app is not installed and a minimum interval has passed since the last ad. showAd checks the
 * timer and lets decideAdsToPromote pick the next uninstalled app round-robin into a static index.
 * It then shows a new dialog whose onCreate reads that index to load the poster. Tapping the
 * poster opens the app's store page through SyvanexApps; the close button or Back only dismisses.
 * The timer, index and interval are static and shared by every caller in the process.
 */
package com.syvanex.utility;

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

public class SyvanexAd extends Dialog implements View.OnClickListener {
    /* This is a dialog for interstitials ad pop up
     * The way to use this class :
     * just call  SyvanexAd.showAd(context); in your activity eg: Main_Activity
     * and that's all.
     * 
     */

    private static long timestamp = 0;
    /**
     * Position in mAdsPriorityList of the app last chosen; -1 means none yet, so the first search
     * starts at 0 and a dialog must not be created before a successful choice.
     */
    private static int mCurrentPromoteAppIndex = -1;
    private static int[] mAdsPriorityList = {
        SyvanexApps.KALEIDO,
        SyvanexApps.COLORINGBOOK_S1
    };
    
    private static final int DEFAULT_SHOW_INTERVAL = 60; // in second
    /**
     * Minimum seconds between two shown ads; setShowInterval replaces it for all later calls.
     */
    private static int showInterval = DEFAULT_SHOW_INTERVAL; 
   
	/**
	 * Alpha out of 255 for the black background rectangle, about 71 percent opaque.
	 */
	private static final int BACKGROUND_DRAWABLE_ALPHA = 180;

    private static Handler handler = new Handler () {
        @Override
        public void handleMessage(Message msg) {
            int i = msg.what;
        }
    };


    private long dlgCreateTime;
    private RelativeLayout interstitialFullScreen;
    private ImageView interstitialFullScreenImageView;
    private ImageView fullScreenCloseButton;
    private ImageButton defaultCloseButton;
    private RelativeLayout interstitialDefault;
    private ImageView interstitialDefaultImageView;

    public static boolean showAd(Context context) {
        boolean hasAds = false;
        long now = System.currentTimeMillis();
        // The first call backdates the timestamp so the first ad becomes eligible 20 seconds later
        // instead of a full interval: with the default 60 s the timestamp becomes now minus 40000
        // ms, this call shows nothing, and a call 20 s later passes the 60000 ms test.
        if (timestamp == 0) {
            //optimize first time display
            timestamp = now - showInterval * 1000 + 20000;
        }
        if (now - timestamp > showInterval * 1000) {
            hasAds = decideAdsToPromote(context);
            if (hasAds) {
                SyvanexAd instistialAd = new SyvanexAd(context);
                Window window = instistialAd.getWindow();
                window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                instistialAd.show();
                // The timestamp moves only when an ad is actually shown, so while every promoted
                // app is installed each later call searches again.
                timestamp = now;
            }
        }
        return hasAds;
    }
    
    private static boolean decideAdsToPromote(Context context) {
        SyvanexApps syvanexApps = new SyvanexApps();
        boolean hasAds = false;
        // Visits each position once, starting just after the last choice and wrapping with the
        // modulo: with two entries and index 0 it tries 1, then 0. The first app not installed
        // becomes the new index; if all are installed the index is kept and false is returned.
        for (int i = mCurrentPromoteAppIndex + 1; i <= mCurrentPromoteAppIndex + mAdsPriorityList.length; i++) {
            int index = i % mAdsPriorityList.length;
            int appId = mAdsPriorityList[index];
            String packagename = syvanexApps.getAppPackageName(appId);
            if (!InstalledPackage.isTargetAppInstalled(context, packagename)) {
                hasAds = true;
                mCurrentPromoteAppIndex = index;
                break;
            }
        }
        return hasAds;
    }

    public static void setShowInterval(int showInterval) {
        SyvanexAd.showInterval = showInterval;
    }

    public static Handler getHandler() {
        return handler;
    }

    public SyvanexAd(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded so onClick can ignore poster taps in the first second.
        dlgCreateTime = System.currentTimeMillis();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        fullScreenCloseButton = new ImageView(getContext());
        fullScreenCloseButton.setImageDrawable(getContext().getResources().getDrawable(R.drawable.close_button));
        fullScreenCloseButton.setOnClickListener(this);
        // Half this width becomes padding so the full-screen close button can sit over the
        // content's top-right corner.
        int crossWidth = fullScreenCloseButton.getDrawable().getIntrinsicWidth();
        RelativeLayout wholeContent = new RelativeLayout(getContext());
        LinearLayout advContent = new LinearLayout(getContext());
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        advContent.addView(inflater.inflate(R.layout.interstitial, null));
        interstitialFullScreen = (RelativeLayout) advContent.findViewById(R.id.interstitialFullScreen);;
        interstitialFullScreenImageView = (ImageView) advContent.findViewById(R.id.interstitialFullScreenImageView);
        interstitialDefault = (RelativeLayout) advContent.findViewById(R.id.interstitialDefault);;
        interstitialDefaultImageView = (ImageView) advContent.findViewById(R.id.interstitialDefaultImageView);
        interstitialFullScreenImageView.setOnClickListener(this);
        interstitialDefaultImageView.setOnClickListener(this);
        
        wholeContent.addView(advContent);
        
        // Must follow the findViewById calls, since it writes into those views and reads the index
        // set by decideAdsToPromote.
        handleAdvImageView();

       // handleAdvImageView has just hidden the full-screen layout, so the default layout and its
       // own close button from the inflated layout are used.
       if (interstitialFullScreen.getVisibility() == View.VISIBLE) {
            advContent.setPadding(crossWidth/2, crossWidth/2, crossWidth/2, crossWidth/2);
            wholeContent.addView(fullScreenCloseButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            ((RelativeLayout.LayoutParams)fullScreenCloseButton.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        } else {
            defaultCloseButton = (ImageButton) advContent.findViewById(R.id.defaultCloseButton);
            defaultCloseButton.setOnClickListener(this);
        }

        addContentView(wholeContent, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        // No dimming is applied; the darkening comes only from the translucent black drawable set
        // as the window background.
        getWindow().getAttributes().dimAmount = 0.0f;
        getWindow().setBackgroundDrawable(generateBackgroundDrawable());
    }
    
    @Override
    protected void onStop() {
        super.onStop();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            dismiss();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
    
    @Override
    public void onClick(android.view.View view) {
        if (view == fullScreenCloseButton || view == defaultCloseButton) {
            dismiss();
        } else if (view == interstitialFullScreenImageView || 
                   view == interstitialDefaultImageView) {
            // Taps within 1000 ms of creation are ignored and the dialog stays open, so a touch
            // landing as the dialog appears does not open the store.
            if (System.currentTimeMillis() - dlgCreateTime > 1000) {
            	SyvanexApps syvanexApps = new SyvanexApps();
                syvanexApps.goApplication(getContext(), mAdsPriorityList[mCurrentPromoteAppIndex]);
                dismiss();
            }
        }
    }
    
    private Drawable generateBackgroundDrawable() {
    	RectShape rectShape = new RectShape();
    	ShapeDrawable rectBgDrawable = new ShapeDrawable(rectShape);
        rectBgDrawable.setAlpha(BACKGROUND_DRAWABLE_ALPHA);
        return rectBgDrawable;
    }
    
    private void handleAdvImageView() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        interstitialFullScreen.setVisibility(View.GONE);
        interstitialDefault.setVisibility(View.VISIBLE);
        
        SyvanexApps syvanexApps = new SyvanexApps();
        int resId = syvanexApps.getAppPosterId(mAdsPriorityList[mCurrentPromoteAppIndex]);
        interstitialDefaultImageView.setImageResource(resId);
        interstitialFullScreenImageView.setImageResource(resId);
    }
}
