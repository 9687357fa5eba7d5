/*
 * Connects Unity game code to Google Play Games through one shared instance that builds a
 * GameHelper, forwards activity lifecycle and results to it, and reports init, sign-in and
 * sign-out outcomes back to the Unity object "GooglePlayGameServiceManager" with UnitySendMessage.
 * Init must run first: until it builds the helper on the UI thread, gameHelper is null and Login,
 * Logout, onStart and onStop do nothing. Leaderboard and achievement calls go through GetApiClient
 * and silently do nothing unless the client exists and is connected. Achievement keys from Unity
 * are turned into Play Games IDs through a static map that the constructor fills.
 */
package com.belrenor.larvalink;

import android.content.Intent;
import android.util.Log;

import com.belrenor.larvalink.basegameutils.GameHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class GooglePlayGameServiceManager implements GameHelper.GameHelperListener{

	/**
	 * Bit flags for the API clients the helper should request, combined with OR; CLIENT_ALL is 1 |
	 * 2 | 4 = 7.
	 */
	public static final int CLIENT_GAMES 	= 1;
	public static final int CLIENT_PLUS 	= 2;
	public static final int CLIENT_APPSTATE = 4;
	public static final int CLIENT_ALL		= 7;
	
	private final String LOG_TAG = "GooglePlayGameServiceManager Log";
	
	static final String GPGS_APP_ID 				= "YOUR_GPGS_APP_ID";
	static final String GPGS_LEADERBOARD_BEST_SCORE		= "CgkI8NjVhpADEAIQAw";
	/**
	 * Maps the achievement keys Unity passes in to Play Games achievement IDs; it is static, so
	 * every instance shares it.
	 */
	static final HashMap<String, String> GPGS_ACHIEVEMENTS 	= new HashMap<String, String>();

	/**
	 * Request codes passed to startActivityForResult for the two Play Games screens;
	 * onActivityResult reports both as handled.
	 */
	static final int GPGS_REQUEST_LEADERBOARD 	= 9010;
	static final int GPGS_REQUEST_ACHIEVEMENTS	= 9020;
	
	private static GooglePlayGameServiceManager _instance 	= null;
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static GooglePlayGameServiceManager Instance(){
		if(_instance == null){
			_instance = new GooglePlayGameServiceManager();
		}
		return _instance;
	}

	protected boolean debugLog = true;
	protected GameHelper gameHelper = null;
	/**
	 * Client bitmask handed to GameHelper only when GetGameHelper first builds it, so changing it
	 * afterwards does not affect an existing helper.
	 */
	protected int requestedClients = CLIENT_GAMES;
	
	/**
	 * Each construction puts the same keys again; HashMap.put replaces existing entries, so the
	 * map never holds duplicates.
	 */
	GooglePlayGameServiceManager(){
		GPGS_ACHIEVEMENTS.put("achievement_score_1000000pts", "CgkI8NjVhpADEAIQBg");
		GPGS_ACHIEVEMENTS.put("achievement_score_2000000pts", "CgkI8NjVhpADEAIQBw");
		GPGS_ACHIEVEMENTS.put("achievement_score_3000000pts", "CgkI8NjVhpADEAIQCA");
		GPGS_ACHIEVEMENTS.put("achievement_score_4000000pts", "CgkI8NjVhpADEAIQCQ");
		GPGS_ACHIEVEMENTS.put("achievement_score_5000000pts", "CgkI8NjVhpADEAIQCg");
		GPGS_ACHIEVEMENTS.put("achievement_score_7000000pts", "CgkI8NjVhpADEAIQCw");
		GPGS_ACHIEVEMENTS.put("achievement_score_9000000pts", "CgkI8NjVhpADEAIQDA");
		GPGS_ACHIEVEMENTS.put("achievement_score_10000000pts", "CgkI8NjVhpADEAIQDQ");
		GPGS_ACHIEVEMENTS.put("achievement_make_10_combos", "CgkI8NjVhpADEAIQDg");
		GPGS_ACHIEVEMENTS.put("achievement_make_20_combos", "CgkI8NjVhpADEAIQDw");
		GPGS_ACHIEVEMENTS.put("achievement_make_30_combos", "CgkI8NjVhpADEAIQEA");
		GPGS_ACHIEVEMENTS.put("achievement_make_40_combos", "CgkI8NjVhpADEAIQEQ");
		GPGS_ACHIEVEMENTS.put("achievement_make_50_combos", "CgkI8NjVhpADEAIQEg");
		GPGS_ACHIEVEMENTS.put("achievement_make_70_combos", "CgkI8NjVhpADEAIQEw");
		GPGS_ACHIEVEMENTS.put("achievement_make_90_combos", "CgkI8NjVhpADEAIQFA");
		GPGS_ACHIEVEMENTS.put("achievement_make_100_combos", "CgkI8NjVhpADEAIQFQ");
		GPGS_ACHIEVEMENTS.put("achievement_world_ranking_30000", "CgkI8NjVhpADEAIQFg");
		GPGS_ACHIEVEMENTS.put("achievement_world_ranking_20000", "CgkI8NjVhpADEAIQFw");
		GPGS_ACHIEVEMENTS.put("achievement_world_ranking_10000", "CgkI8NjVhpADEAIQGA");
		GPGS_ACHIEVEMENTS.put("achievement_world_ranking_5000", "CgkI8NjVhpADEAIQGQ");
		GPGS_ACHIEVEMENTS.put("achievement_world_ranking_3000", "CgkI8NjVhpADEAIQGg");
		GPGS_ACHIEVEMENTS.put("achievement_world_ranking_1000", "CgkI8NjVhpADEAIQGw");
		GPGS_ACHIEVEMENTS.put("achievement_world_ranking_500", "CgkI8NjVhpADEAIQHA");
		GPGS_ACHIEVEMENTS.put("achievement_world_ranking_100", "CgkI8NjVhpADEAIQHQ");
		GPGS_ACHIEVEMENTS.put("achievement_link_10_gems", "CgkI8NjVhpADEAIQHg");
		GPGS_ACHIEVEMENTS.put("achievement_link_15_gems", "CgkI8NjVhpADEAIQHw");
		GPGS_ACHIEVEMENTS.put("achievement_link_20_gems", "CgkI8NjVhpADEAIQIA");
		GPGS_ACHIEVEMENTS.put("achievement_link_25_gems", "CgkI8NjVhpADEAIQIQ");
		GPGS_ACHIEVEMENTS.put("achievement_link_30_gems", "CgkI8NjVhpADEAIQIg");
		GPGS_ACHIEVEMENTS.put("achievement_link_36_gems", "CgkI8NjVhpADEAIQIw");
		GPGS_ACHIEVEMENTS.put("achievement_10_fart_bombs", "CgkI8NjVhpADEAIQJQ");
		GPGS_ACHIEVEMENTS.put("achievement_30_fart_bombs", "CgkI8NjVhpADEAIQJg");
		GPGS_ACHIEVEMENTS.put("achievement_50_fart_bombs", "CgkI8NjVhpADEAIQJw");
		GPGS_ACHIEVEMENTS.put("achievement_100_fart_bombs", "CgkI8NjVhpADEAIQKA");
	}
	
	public void SetRequestedClients(int requested_clients){
		requestedClients = requested_clients;
	}
	
	/**
	 * Builds the helper once and reuses it. It is set not to connect on start and to make zero
	 * automatic sign-in attempts, so signing in waits for Login. setup(this) registers this object
	 * as the listener for the onSignIn and onSignout callbacks below.
	 */
	public GameHelper GetGameHelper() {
        if (gameHelper == null) {
            gameHelper = new GameHelper(UnityPlayer.currentActivity, requestedClients);
            gameHelper.createApiClientBuilder();
            gameHelper.setConnectOnStart(false);
            gameHelper.setMaxAutoSignInAttempts(0);
            gameHelper.setup(this);
            gameHelper.enableDebugLog(debugLog);
        }
        return gameHelper;
    }
	
	@Override
	public void onSignInFailed() {
		// "0" is the failure value for OnLogin; on success the same message carries the player ID
		// instead.
		UnityPlayer.UnitySendMessage("GooglePlayGameServiceManager", "OnLogin", "0");		
		Log.d(LOG_TAG, "onSignInFailed");
	}

	@Override
	public void onSignInSucceeded() {
		// Unity tells success from failure by the value: a player ID here, "0" from
		// onSignInFailed.
		UnityPlayer.UnitySendMessage("GooglePlayGameServiceManager", "OnLogin", Games.Players.getCurrentPlayerId(GetApiClient()));		
	}

	@Override
	public void onSignout() {
		// Also called directly by Logout, so Unity receives OnLogout right after signOut is
		// requested.
		UnityPlayer.UnitySendMessage("GooglePlayGameServiceManager", "OnLogout", "1");		
		Log.d(LOG_TAG, "onSignout");
	}
	
	public void onStart() {
		if(gameHelper != null){
			gameHelper.onStart(UnityPlayer.currentActivity);
		}
	}
	
	public void onStop() {
		if(gameHelper != null){
			gameHelper.onStop();
		}
	}
	
	/**
	 * Also claims the leaderboard and achievements request codes so the caller treats them as
	 * handled; the helper is asked only once Init() has created it.
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper is consulted first; requestCode 9010 or 9020 still yields true even when
		// gameHelper is null or did not handle the result.
		return (gameHelper != null && gameHelper.onActivityResult(requestCode, resultCode, data)) || 
			   (requestCode == GooglePlayGameServiceManager.GPGS_REQUEST_LEADERBOARD) || 
			   (requestCode == GooglePlayGameServiceManager.GPGS_REQUEST_ACHIEVEMENTS);
	}
	
	/**
	 * Availability is checked on the UI thread through runOnUiThread. On SUCCESS it requests only
	 * the games client, then builds and starts the helper, and no OnInit message is sent.
	 * Otherwise Unity receives OnInit with the ConnectionResult code as a string.
	 */
	public void Init() {
		
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
				if(result == ConnectionResult.SUCCESS){
					GooglePlayGameServiceManager.this.SetRequestedClients(GooglePlayGameServiceManager.CLIENT_GAMES);
					GooglePlayGameServiceManager.this.GetGameHelper().onStart(UnityPlayer.currentActivity);
				}else{
					UnityPlayer.UnitySendMessage("GooglePlayGameServiceManager", "OnInit", ""+result);
				}
			}
			
		});
	}
	
	public void Login(){
		if(gameHelper != null){
			// With automatic sign-in turned off in GetGameHelper, this call is how sign-in starts.
			gameHelper.beginUserInitiatedSignIn();
		}
	}
	
	public void Logout(){
		if(gameHelper != null){
			gameHelper.signOut();
			onSignout();//manually call logout callback
		}
	}
	
	public void ShowLeaderboard() {
		if(GetApiClient() != null && 
		   GetApiClient().isConnected()){
			// The screen's result comes back through onActivityResult with code 9010.
			UnityPlayer.currentActivity.startActivityForResult(
					Games.Leaderboards.getLeaderboardIntent(
							GetApiClient(),
							GPGS_LEADERBOARD_BEST_SCORE
						   ),
					GooglePlayGameServiceManager.GPGS_REQUEST_LEADERBOARD);
		}
	}
	
	public void SetLeaderboardScore(int score) {
		if(GetApiClient() != null && 
		   GetApiClient().isConnected()){
			// Submits to the single fixed leaderboard ID in GPGS_LEADERBOARD_BEST_SCORE.
			Games.Leaderboards.submitScore(
					GetApiClient(), 
					GPGS_LEADERBOARD_BEST_SCORE,
					score);
		}
		
	}
	
	public void ShowAchievements() {
		if(GetApiClient() != null && 
		   GetApiClient().isConnected()){
			// Comes back through onActivityResult with code 9020.
			UnityPlayer.currentActivity.startActivityForResult(
					Games.Achievements.getAchievementsIntent(
							GetApiClient()
						   ), 
					GooglePlayGameServiceManager.GPGS_REQUEST_ACHIEVEMENTS);
		}
		
	}
	
	public void UnlockAchievement(String achievementKey)
	{
		if(GetApiClient() != null && 
		   GetApiClient().isConnected()){
			// Looks the Unity-side key up in GPGS_ACHIEVEMENTS to get the achievement ID sent to
			// Play Games.
			Games.Achievements.unlock(GetApiClient(),
					GPGS_ACHIEVEMENTS.get(achievementKey));
		}
	}
	
	public void IncrementAchievement(String achievementKey, int numSteps)
	{   
		if(GetApiClient() != null && 
		   GetApiClient().isConnected()){
			// Advances an incremental achievement by numSteps, using the ID looked up from the
			// key.
			Games.Achievements.increment(GetApiClient(),
					GPGS_ACHIEVEMENTS.get(achievementKey), numSteps);
		   
		}
	}
	
	public GoogleApiClient GetApiClient(){
		// gameHelper stays null until Init() succeeds
		if (gameHelper == null) {
			return null;
		}
		return gameHelper.getApiClient();
	}
	
	/**
	 * Returns true only when the client exists, is connected, and the helper also reports being
	 * signed in.
	 */
	public boolean isSignedIn() {
		if (GetApiClient() != null && GetApiClient().isConnected()){
			return gameHelper.isSignedIn();
		}
		return false;
	}
}
