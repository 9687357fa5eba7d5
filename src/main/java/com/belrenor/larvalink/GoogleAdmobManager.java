/*
 * Wraps one banner and two interstitial ads for a Unity game and reports their state back to the
 * Unity object named GoogleAdmobManager with "1" or "0" arguments. Every public method posts its
 * work to the UI thread of Unity's current activity, so the three ad fields are only touched
 * there. A Create call must come before the matching Show call, which otherwise does nothing. The
 * banner loads hidden until ShowBanner(true), and each interstitial starts loading its next ad as
 * soon as the current one closes.
 */
package com.belrenor.larvalink;

import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.player.UnityPlayer;

public class GoogleAdmobManager
{
	private final String LOG_TAG = "GoogleAdmobManager Log";
	
	/** GOOGLE ADMOB **/
	
	private InterstitialAd interstitialAd = null;				// 전면 광고 : 기본
	private InterstitialAd inhouseAd = null; 				// 전면 광고 : 자사 홍보용
	private AdView adView = null;														// 배너 광고
	
	/** SINGLETON **/
	
	private static GoogleAdmobManager _instance = null;
	/**
	 * Builds the shared instance on the first call. The constructor is public, so any object
	 * constructed separately holds its own ad fields.
	 */
	public static GoogleAdmobManager Instance()
	{
		if(_instance == null)
			_instance = new GoogleAdmobManager();
		
		return _instance;
	}
	
	/** CONSTRUCTOR **/
	public GoogleAdmobManager()
	{
	}
	
	/** CREATE BANNER AD MOB **/
	public void CreateBanner(final String googleAdmobID,final int x,final int y)
	{
		// runOnUiThread runs the Runnable at once when the caller is already on the UI thread. So
		// the nested DestroyBanner call finishes before the new container is added.
		UnityPlayer.currentActivity.runOnUiThread( new Runnable() {
			public void run()
			{
				// A banner made before is destroyed with its container first.
				DestroyBanner();
				
				/** BANNER VIEW_GROUP - RELATIVE LAYOUT **/
				RelativeLayout layout = new RelativeLayout(UnityPlayer.currentActivity);
				layout.setPadding(0, 0, 0, 0);
				layout.setGravity(Gravity.BOTTOM);
				// A full-screen RelativeLayout is laid over Unity's content to host the banner. x
				// and y are applied as the banner's left and top margins.
				UnityPlayer.currentActivity.addContentView(layout,new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT));
				
				/** BANNER AD **/
				adView = new AdView(UnityPlayer.currentActivity);
				adView.setAdSize(AdSize.BANNER);
				adView.setAdUnitId(googleAdmobID);
				
				/** LAYOUT PARAM **/
				RelativeLayout.LayoutParams adViewLayoutParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				adViewLayoutParam.setMargins(x, y, 0, 0);
				
				layout.addView(adView,adViewLayoutParam);
				
				/** AD REQUEST **/
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
				
				// The banner starts hidden. A load only reports OnLoadBanner, and the banner
				// appears only after ShowBanner(true).
				adView.setVisibility(View.GONE);
				
				adView.setAdListener( new AdListener()
				{
					@Override
					public void onAdLoaded(){
						UnitySendMessage("OnLoadBanner","1");
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						UnitySendMessage("OnLoadBanner","0");
						Log.d(LOG_TAG,"adView onAdFailedToLoad : " + errorCode);
					}
				});
				
			}
		});
	}
	
	/** DESTROY BANNER **/
	
	public void DestroyBanner()
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// The banner view is released and the RelativeLayout container added in
				// CreateBanner leaves the activity.
				if(adView != null)
				{
					// adView's parent is the RelativeLayout from CreateBanner. Removing that
					// layout from its own parent also removes the full-screen overlay.
					View layout = (View) adView.getParent();
					((ViewGroup) layout.getParent()).removeView(layout);
					adView.removeAllViews();
					adView.destroy();
					// Clearing the field turns ShowBanner into a no-op until the next
					// CreateBanner.
					adView = null;
				}
			}
		});
	}
	
	/** CREATE INTERSTICIAL AD **/
	public void CreateInterstitialAd(final String googleAdmobID)
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Each call replaces the field with a new ad and request. The listener reads the
				// field when it runs, so a close reloads whichever ad the field holds at that
				// moment.
				interstitialAd = new InterstitialAd(UnityPlayer.currentActivity);
				
				interstitialAd.setAdUnitId(googleAdmobID);
				
				/** AD REQUEST **/
				AdRequest adRequest = new AdRequest.Builder().build();
				interstitialAd.loadAd(adRequest);
				
				interstitialAd.setAdListener(new AdListener()
				{
					@Override
					public void onAdLoaded(){
						UnitySendMessage("OnLoadInterstitialAd","1");
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						UnitySendMessage("OnLoadInterstitialAd","0");
						Log.d(LOG_TAG,"interstitialAd onAdFailedToLoad : " + errorCode);
					}
					
					@Override
					public void onAdOpened(){
						UnitySendMessage("OnOpenedAd","1");	
					}

					@Override
					public void onAdClosed()
					{
						// Loads the next ad right after the close, so a later ShowInterstitialAd
						// can find one ready. Unity receives OnClosedAd after the reload has
						// started.
						AdRequest adRequest = new AdRequest.Builder().build();
						interstitialAd.loadAd(adRequest);
					
						UnitySendMessage("OnClosedAd","1");	
					}
				});
			}
		});
	}
	
	/** CREATE INHOUSE AD : 자체 광고 **/
	
	public void CreateInHouseAd(final String googleAdmobID)
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Same flow as CreateInterstitialAd, but it reports through OnLoadInHouseAd,
				// OnOpenedInHouseAd and OnClosedInHouseAd.
				inhouseAd = new InterstitialAd(UnityPlayer.currentActivity);
				
				inhouseAd.setAdUnitId(googleAdmobID);
				
				/** AD REQUEST **/
				AdRequest adRequest = new AdRequest.Builder().build();
				inhouseAd.loadAd(adRequest);
				
				inhouseAd.setAdListener(new AdListener()
				{
					@Override
					public void onAdLoaded(){
						UnitySendMessage("OnLoadInHouseAd","1");
					}
					
					@Override
					public void onAdFailedToLoad(int errorCode)
					{
						UnitySendMessage("OnLoadInHouseAd","0");
						Log.d(LOG_TAG,"inhouseAd onAdFailedToLoad : " + errorCode);
					}
					
					@Override
					public void onAdOpened(){
						UnitySendMessage("OnOpenedInHouseAd","1");	
					}
					
					@Override
					public void onAdClosed()
					{
						AdRequest adRequest = new AdRequest.Builder().build();
						inhouseAd.loadAd(adRequest);
					
						UnitySendMessage("OnClosedInHouseAd","1");	
					}
				});
			}
		});
	}
	
	/** SHOW BANNER **/
	
	public void ShowBanner(final boolean show,final boolean enableAni)
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Without a banner nothing happens, and no OnShowBanner message is sent.
				if(adView == null) return;
				
				if(show)
				{
					adView.setVisibility(View.VISIBLE);
					adView.bringToFront();
					
					if(enableAni)
					{
						/** INIT ANIMATION **/
						
						Animation ani = new TranslateAnimation(Animation.RELATIVE_TO_SELF,0.0f,Animation.RELATIVE_TO_SELF,
											0.0f,Animation.RELATIVE_TO_SELF,1,Animation.RELATIVE_TO_SELF,0);

						// Slides the banner up from one banner height below its place (y goes from
						// 1 to 0 in self-relative units) over 1000 ms. A 50-pixel banner starts 50
						// px lower and rises into place.
						ani.setFillEnabled(true);
						ani.setDuration(1000); 
						adView.setAnimation(ani);
						adView.startAnimation(ani);
					}
		
					UnitySendMessage("OnShowBanner","1");	
				}
				else
				{
					adView.setVisibility(View.GONE);
					
					UnitySendMessage("OnShowBanner","0");	
				}
				
			}
		});
	}
	
	/** SHOW INTERSTITIAL AD IF LOADED **/
	
	public void ShowInterstitialAd()
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				// Shows the ad only if one is loaded. Otherwise the call ends silently with no
				// Unity message.
				if (interstitialAd != null && interstitialAd.isLoaded())
					interstitialAd.show();
			}
		});
	}
	
	/** SHOW INHOUSE AD **/
	
	public void ShowInHouseAd()
	{
		UnityPlayer.currentActivity.runOnUiThread( new Runnable()
		{
			public void run()
			{
				if (inhouseAd != null && inhouseAd.isLoaded())
					inhouseAd.show();
					
			}
		});
	}
	
	/** UNTIY CALL **/
	
	void UnitySendMessage(String funcName,String arg)
	{
		// Every callback targets the Unity GameObject named "GoogleAdmobManager", with "1" or "0"
		// as the argument.
		UnityPlayer.UnitySendMessage("GoogleAdmobManager", funcName, arg);
	}
}
