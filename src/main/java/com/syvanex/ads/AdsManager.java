/*
 * Coordinates two banner ad views, an ad dock view and the app view. Each setter stores its view
 * in a fixed slot of mViewOrder. hideAds marks the ads hidden and notifies the AdsManagerListener.
 * showAds later raises the dock and both ad views and requests a new AdMob ad. Clicks arrive
 * through the AdMob listener (leaving the app) and the Mobclix click listener, and both paths end
 * in hideAds. mAdsFreeBonus and mIsAdsHidden are shared by these paths and decide whether a
 * showAds call shows anything.
 */
package com.syvanex.ads;

import android.util.Log;
import android.view.View;

import com.flurry.android.FlurryAgent;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.mobclix.android.sdk.MobclixMMABannerXLAdView;

public class AdsManager
{
	private AdView mAdmobAdsView;
	private MobclixAdsListener mMobclixListener;
	private AdmobAdsListener mAdmobListener;
	private MobclixMMABannerXLAdView mMobclixAdsView;
	private View mAlwaysForgroundView;
	private View mAdsDockView;
	private View mAppView;
	private boolean mIsAdsHidden;
	/**
	 * Number of showAds calls to skip. showAds decrements it before testing, so from 0 the first
	 * call after hiding already shows. The value 1 set on an AdMob click makes the next call land
	 * on 0 and be skipped.
	 */
	private int mAdsFreeBonus = 0;
	/**
	 * Slots are fixed: 0 is the AdMob view, 1 the Mobclix view, 2 the dock view and 3 the app
	 * view. switchAds swaps only slots 0 and 1.
	 */
	private View[] mViewOrder = new View[4];
	
	private AdsManagerListener mAdsListener;
	
	public interface AdsManagerListener
	{
		public void onAdsShow();
		/** On the Ads content are clicked*/
		public void onAdsClick();
	}
	private String TAG = "AdsManager";
	
	public void setAdmobAdsView(AdView views)
	{
		mAdmobAdsView = views;
		mAdmobListener = new AdmobAdsListener();
		mAdmobAdsView.setAdListener(mAdmobListener);
		mViewOrder[0] = mAdmobAdsView;
	}
	public void setMobclixView(MobclixMMABannerXLAdView view)
	{
		mMobclixAdsView = view;
		mViewOrder[1] = mMobclixAdsView;
		if(mMobclixAdsView != null)
		{
			mMobclixListener = new MobclixAdsListener();
			mMobclixAdsView.addMobclixAdViewListener(mMobclixListener.mListener);
			mMobclixListener.setAdsClickListener(new MobclixAdsListener.OnClickListener() 
			{
				
				@Override
				public void onAdsClick() 
				{
					AdsDbgLog(TAG,"Mobclix click");
					// Ignored while already hidden, so repeated clicks don't keep swapping the two
					// ad views.
					if(!mIsAdsHidden)
					{
						// The swap changes which ad view showAds raises last, and so which one
						// ends on top the next time ads are shown.
						switchAds();
						hideAds();
						FlurryAgent.onEvent("Moclix Ads Click Number", null);
					}
				}
			});
			
			// dummy click listener on the ads view, so clicks are handled through this class
			mMobclixAdsView.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					
				}
			});
		}
	}
	public void setAppView(View views)
	{
		mAppView = views;
		mViewOrder[3] = mAppView;
	}
	public void setAdsDockView(View view)
	{
		mAdsDockView = view;
		mViewOrder[2] = mAdsDockView;
	}
	
	
	public void setForgroundView(View view)
	{
		mAlwaysForgroundView = view;
	}
	private void onAdsClick()
	{
		// Unlike a Mobclix click, an AdMob click earns one skipped showAds call. With bonus 1, the
		// next showAds makes it 0 and returns false; the call after that makes it -1 and shows.
		mAdsFreeBonus = 1;
		hideAds();
	}
	public void hideAds()
	{
		AdsDbgLog(TAG,"hide Ads");
		
		mIsAdsHidden = true;
		
		// The listener's onAdsClick serves as the hide notification; showAds reports through
		// onAdsShow instead.
		if(mAdsListener != null)
			mAdsListener.onAdsClick();
	}
	/**
	 * Show the ads, if there is ads to show
	 * @return true if there is ads to show, otherwise return false
	 */
	public boolean showAds()
	{
		Log.i(TAG,"showAds");
		
		mAdsFreeBonus--;
		
		// Both conditions are needed. Before any hideAds, mIsAdsHidden is false and the call
		// returns false however negative the counter gets.
		if(mAdsFreeBonus < 0 && mIsAdsHidden)
		{
			AdsDbgLog(TAG,"show ads");
			//bring the dock view and the ad views to the front
			if(mViewOrder[2] != null)
			{
				mViewOrder[2].bringToFront();
				mViewOrder[2].requestLayout();
			}
			
			if(mViewOrder[1] != null)
			{
				mViewOrder[1].bringToFront();
			}
			
			// Slot 0 is raised last, so it ends above slot 1 and the dock.
			if(mViewOrder[0] != null)
			{
				mViewOrder[0].bringToFront();
				mViewOrder[0].requestLayout();
			}
			
			mIsAdsHidden = false;
			// Requires setAdmobAdsView to have been called, since this is dereferenced on every
			// successful show.
			mAdmobAdsView.loadAd(new AdRequest());
			if(mAdsListener != null)
				mAdsListener.onAdsShow();
			return true;
		}
		return false;
	}
	public void switchAds()
	{
		AdsDbgLog(TAG,"switch Ads");
		//swap the first two ad views
		View v = mViewOrder[0];
		View v2 = mViewOrder[1];
	
		mViewOrder[0] = v2;
		mViewOrder[1] = v;
	}
	
	public void setAdsListener(AdsManagerListener listener)
	{
		mAdsListener = listener;
	}
	/** Listen to admob AdView.*/
	public class AdmobAdsListener implements AdListener
	{
		public boolean mHasNewAds = false;
	    @Override
	    public void onDismissScreen(Ad arg0) {
	      Log.d(TAG, "onDismissScreen");
	    }
	    @Override
	    public void onLeaveApplication(Ad arg0) {
	      Log.d(TAG, "onLeaveApplication");
	      onAdsClick();
	    }
	    @Override
	    public void onPresentScreen(Ad arg0) {
	      Log.d(TAG, "onPresentScreen");
	    }
	    @Override
	    public void onReceiveAd(Ad view) {
	    	mHasNewAds = true;
	      Log.d(TAG, "Did Receive Ad");
	    }
	    @Override
	    public void onFailedToReceiveAd(Ad view, AdRequest.ErrorCode errorCode) {
			Log.d(TAG, "failed to receive ad (" + errorCode + ")");
		}
	}
	private void MyDbgLog(String tag,String msg)
	{
	}
	private void AdsDbgLog(String tag,String msg)
	{
	}
}
