/*
 * Bridges a Unity game to Android services: Unity calls its public methods, and it answers with
 * UnityPlayer.UnitySendMessage calls to the "Main" object. In-app billing runs in stages:
 * InAppInit sets up the IabHelper and queries inventory, purchaseCandy starts a purchase, and
 * purchaseConsumeFinished consumes the purchase that purchaseFinishedListener_ stored in
 * purchaseTemp. During onCreate it reads the device phone number and contacts into fields that
 * getPhoneInfo later sends to Unity. The remaining methods share links, open web pages, drive a
 * web view dialog through static geometry fields, register for push messages and hand calls on to
 * the game-service and ad managers.
 */
package com.belrenor.larvalink;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrenor.larvalink.util.IabHelper;
import com.belrenor.larvalink.util.IabResult;
import com.belrenor.larvalink.util.Inventory;
import com.belrenor.larvalink.util.Purchase;
import com.belrenor.larvalink.util.SkuDetails;
import com.belrenor.larvalink.webview.BelrenorWebViewDialog;
import com.facebook.unity.FBUnityPlayerActivity;
import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the Facebook Unity player activity, so Unity's lifecycle and key handling come from the
 * superclass; the overrides here mostly add steps around the super calls.
 */
public class BelrenorPlugin extends FBUnityPlayerActivity {
	static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";
	// Debug tag, for logging
	static final String TAG = "**larvalink**";
	/**
	 * Passed to launchPurchaseFlow; IabHelper.handleActivityResult matches the returned result
	 * against it, so another request in this activity must not reuse this value.
	 */
	static final int RC_REQUEST = 10001; // arbitrary request code

	/**
	 * The empty last entry ends the list for isSkuItem and the indexed consume loop, which stop at
	 * the first zero-length string; new SKUs must go before it.
	 */
	static final String[] SKU_ITEM_LIST = {
			"larvalink_cash_id_2200", // cash item
			"larvalink_cash_id_5500", // cash item
			"larvalink_cash_id_11000", // cash item
			"larvalink_cash_id_33000", // cash item
			"larvalink_cash_id_55000", // cash item
			"larvalink_cash_id_2200_sale", // cash item sale
			"larvalink_cash_id_5500_sale", // cash item sale
			"larvalink_cash_id_11000_sale", // cash item sale
			"larvalink_cash_id_33000_sale", // cash item sale
			"larvalink_cash_id_55000_sale", // cash item sale
			"" };
	/**
	 * Filled with localized price text by gotInventoryListener_ once the inventory query succeeds,
	 * and read by InApp_GetPrice; it is static, so it is shared by every instance of the activity.
	 */
	final static HashMap<String, String> SKU_ITEM_PRICE_MAP = new HashMap<String, String>();

	static final String GOOGLE_ADMOB_BANNER_ID = "YOUR_ADMOB_BANNER_ID";
	static final String GOOGLE_ADMOB_INTERSTITIAL_ID = "YOUR_ADMOB_INTERSTITIAL_ID";
	static final String GOOGLE_ADMOB_INHOUSE_ID = "YOUR_ADMOB_INHOUSE_ID";

	public static final String GCM_SENDER_ID="YOUR_GCM_SENDER_ID";
	/**
	 * Holds the registration id returned by GCMRegistrar, not the sender id constant above; it
	 * stays null until GCM_Regist runs.
	 */
	public static String gcmSenderID = null;

	private IabHelper helper_ = null;
	private Vibrator vibrator_;
	/**
	 * Set by onMyPhoneNumber; an empty string means the line number was unavailable or had no
	 * usable prefix.
	 */
	private String myPhoneNumber_ = "";
	private String myCountryCode_ = "";
	/**
	 * Each entry has the form normalizedNumber/displayName, built by loadContactsFast or
	 * loadPhoneNumbers and sent one at a time by getPhoneInfo.
	 */
	private ArrayList<String> contacts_ = new ArrayList<String>();

	public BelrenorWebViewDialog _dialog = null;
	public static int _WebViewLeft;
	public static int _WebViewTop;
	public static int _WebViewRight;
	public static int _WebViewBottom;
	public static String _Url;
	/**
	 * Links the purchase callback to the later consume call: purchaseFinishedListener_ sets it,
	 * purchaseConsumeFinished reads it, and consumeFinishedListener_ clears it.
	 */
	private Purchase purchaseTemp = null;

    ///////////////////////////////////////////////////////////////////////
    // webview
    public static boolean isLoadingDialog = false;
    /**
     * Builds and shows the dialog on the UI thread, using the URL and bounds stored by
     * BelrenorWebViewSetting, so that method must run first. Setting isLoadingDialog lets the
     * pause and resume handlers hide and show this dialog.
     */
    public void BelrenorWebViewCreate()
    {
        final Activity a = UnityPlayer.currentActivity;
    	a.runOnUiThread(new Runnable(){
	    	public void run(){
	    		_dialog = new BelrenorWebViewDialog( a, _Url);
	    		_dialog.changeSize(_WebViewLeft, _WebViewTop, _WebViewRight, _WebViewBottom);
	    		_dialog.show();                                
                isLoadingDialog = true;
	        } 
	    });
    }

    /**
     * Only stores the values in static fields; nothing appears until BelrenorWebViewCreate reads
     * them.
     */
    public void BelrenorWebViewSetting(String Url, int left, int top, int right, int bottom)

    {
    	_Url = Url;

    	_WebViewLeft = left;
    	_WebViewTop = top;
    	_WebViewRight = right;
    	_WebViewBottom = bottom;
    }
	
    /**
     * Hides the dialog without destroying it and tells Unity it closed. If no dialog was ever
     * created, it does nothing and Unity gets no message.
     */
    public void BelrenorWebViewCloseFromUnity()
    {
    	final Activity a = UnityPlayer.currentActivity;
    	a.runOnUiThread(new Runnable(){
	    	public void run(){
	    		if( _dialog != null ) {
	    			_dialog.setShow(false);
	    			UnityPlayer.UnitySendMessage("Main", "BelrenorWebViewClose", "");
	    		}
	        } 
	    });
    }
    
    /**
     * Destroys the web view and then dismisses the dialog. Clearing isLoadingDialog first stops
     * the lifecycle handlers from touching the dismissed dialog. This assumes
     * BelrenorWebViewCreate has already run, because _dialog is dereferenced without a check.
     */
    public void BelrenorWebViewClose()
    {
        Log.d(TAG, "BelrenorWebViewClose");
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            public void run() {
                isLoadingDialog = false;
                _dialog._belrenorWebView.destroy();
                _dialog.dismiss();
            }
        });
    }

    /**
     * Steps back in the dialog's history. When goBack returns false, the page is treated as the
     * first one and the dialog is hidden through BelrenorWebViewCloseFromUnity, which also
     * notifies Unity.
     */
    public void BelrenorWebViewGoBack()
    {
        Log.d(TAG, "BelrenorWebViewGoBack");
        final Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            public void run() {
                if (!_dialog.goBack()) {
                    BelrenorWebViewCloseFromUnity();
                }
            }
        });
    }
    
    /**
     * Moves the open dialog to the foreground or background; it is a no-op unless
     * BelrenorWebViewCreate has run and BelrenorWebViewClose has not.
     */
    protected void ShowAllWebViewDialogs(boolean show) {
        if (isLoadingDialog == true) {
            if (show)
                _dialog.goForeGround();
            else
                _dialog.goBackGround();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// The billing key that IabHelper is given here is used by that helper for purchase checks.
    	String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

        super.onCreate(savedInstanceState);
        Log.d(TAG, "started!");
        
        // Must run before onMyContacts, because contact normalization prefixes numbers with
        // myCountryCode_, which this call sets.
        onMyPhoneNumber();
        onMyContacts();
        vibrator_ = (Vibrator)getSystemService(VIBRATOR_SERVICE);
        // The helper is only constructed here; billing is unusable until InAppInit completes
        // startSetup.
        helper_ = new IabHelper(this, base64EncodedPublicKey);
        // The hardware-acceleration window flag exists from API level 11 (Honeycomb), so older
        // devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Nulling the helper after dispose makes onActivityResult pass later results straight to
        // the superclass.
        if (helper_ != null) helper_.dispose();
        helper_ = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        ShowAllWebViewDialogs(false);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the dialog in the background at first; the handler below brings it forward 200 ms
        // later, once the resumed activity has redrawn.
        ShowAllWebViewDialogs(false);
        
        // show the dialogs again after a short delay
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ShowAllWebViewDialogs(true);
            }
        }, 200);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Results go first to the game-service manager, then to the billing helper, and only if
    	// neither claims them to the superclass; the empty branch means the manager already
    	// handled the result.
    	if (GooglePlayGameServiceManager.Instance().onActivityResult(requestCode, resultCode, data)) {
    	}
    	else {
	        if (helper_ == null) {
	            // if not handled by GooglePlayGameServiceManager, and not handled by in-app billing
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	    	else {
	        	if (!helper_.handleActivityResult(requestCode, resultCode, data)) {
	        	    super.onActivityResult(requestCode, resultCode, data);
	        	}
	    	}
    	}
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return super.dispatchKeyEvent(event);
    }
    
    /**
     * Scans SKU_ITEM_LIST linearly until the empty terminator and returns true on an exact,
     * case-sensitive match. A null itemName throws on equals.
     */
    private boolean isSkuItem(String itemName) {
    	int index = 0;
    	while (SKU_ITEM_LIST[index].length() != 0) {
    		if (itemName.equals(SKU_ITEM_LIST[index])) return true;
    		++index;
    	}
    	return false;
    }
    
    public void popupMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
    
    public void popupLongTimeMsg(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Sends the phone number, then each stored contact as its own OnMyContacts message. A final
     * empty string marks the end of the list for the Unity side.
     */
    public void getPhoneInfo(String arg) {
        UnityPlayer.UnitySendMessage("Main", "OnMyPhoneNumber", myPhoneNumber_);
        
        int max = contacts_.size();
        for (int i = 0; i < max; ++i) {
            String info = contacts_.get(i);
            UnityPlayer.UnitySendMessage("Main", "OnMyContacts", info);
        }
        UnityPlayer.UnitySendMessage("Main", "OnMyContacts", "");
    }

    public void vibrate(long duration) {
        vibrator_.vibrate(duration);
    }
    
    /**
     * Builds a link-scheme URL whose query values are each URL-encoded as UTF-8 and sends it as an
     * ACTION_SEND intent; the text argument is not used. If the version lookup fails, appver is
     * sent empty.
     */
    public void gotoKakaoLink(String text) {
        String charset = Charset.forName("UTF-8").name();
        String url="";
        String appVer = "";
        
        try {
        	appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
		}
        
        try {
        url = "kakaolink://sendurl?msg=";
        url += URLEncoder.encode("우주최강 코믹쇼! 라바!! 이제 게임으로 같이 즐겨요~!", charset);
        url += "&url="; 
        url += URLEncoder.encode("https://play.google.com/store/apps/details?id=com.belrenor.larvalink", charset);     
        url += "&appid=";
        url += URLEncoder.encode(getPackageName(), charset);
        url += "&appver=";
        url += URLEncoder.encode(appVer, charset);
        url += "&appname="; 
        url += URLEncoder.encode("라바링크", charset);
        url += "&apiver=";
        url += URLEncoder.encode("2.0", charset);
        url += "&type="; 
        url += URLEncoder.encode("link", charset);
        } catch(UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        // If encoding failed part way, url holds only what was appended so far, and the intent is
        // still started.
        Intent intent = new Intent (android.content.Intent.ACTION_SEND, android.net.Uri.parse(url));
        startActivity(intent);
    }

    /**
     * A launch intent for the package serves as the installed check; without one, the call only
     * logs.
     */
    public void gotoKakao(String text) {
        Intent kakao = getPackageManager().getLaunchIntentForPackage("com.kakao.talk");
        if( kakao == null) {            
        	Log.d(TAG, "kakao not found");
        }
        else {
        	this.gotoKakaoLink(text);
        }
    }

    /**
     * Same URL building as gotoKakaoLink, but with type app and an extra metainfo parameter
     * carrying a JSON description of the install and execute targets.
     */
    public void gotoKakaoApp(String text) {
        String charset = Charset.forName("UTF-8").name();
        String url="";
        String appVer = "";
        String metainfo = "";
        
        try {
        	appVer = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (NameNotFoundException e1) {
			e1.printStackTrace();
        }
        
        JSONObject obj = new JSONObject();
        JSONArray arr = new JSONArray();
        
        try {
        	JSONObject objAndroid = new JSONObject();
        	objAndroid.put("os", "android");
        	arr.put(objAndroid);

        	JSONObject objDeviceType = new JSONObject();
        	objDeviceType.put("devicetype", "phone");
        	arr.put(objDeviceType);

        	JSONObject objMarketInfo = new JSONObject();
        	objMarketInfo.put("installurl", "market://details?id=com.kakao.talk");
        	arr.put(objMarketInfo);

        	JSONObject objExecFile = new JSONObject();
        	objExecFile.put("executeurl", "kakaoLinkTest://starActivity");
        	arr.put(objExecFile);

        	obj.put("metainfo",arr);
        	
        	// Serializes to an object with one key, metainfo, whose value is an array of four
        	// single-key objects; if a JSONException occurs, metainfo stays empty.
        	metainfo = obj.toString();

        } catch (JSONException e1) {
			e1.printStackTrace();
		}
        
        try {
        	url = "kakaolink://sendurl?msg=";
        	url += URLEncoder.encode("Invite you to Larva Link", charset);
        	url += "&url=";
        	url += URLEncoder.encode("http://freebsd.org", charset);
        	url += "&appid=";
        	url += URLEncoder.encode(getPackageName(), charset);
        	url += "&appver=";
        	url += URLEncoder.encode(appVer, charset);
        	url += "&appname=";
        	url += URLEncoder.encode("Larva Link", charset);
        	url += "&apiver=";
        	url += URLEncoder.encode("2.0", charset);
        	url += "&type=";
        	url += URLEncoder.encode("app", charset);
        	url += "&metainfo=";
        	url += URLEncoder.encode(metainfo, charset);
        } catch(UnsupportedEncodingException e){
        	e.printStackTrace();
        }
        Intent intent = new Intent (android.content.Intent.ACTION_SEND, android.net.Uri.parse(url));
        startActivity(intent);
    }
    
    /**
     * Opens the URL in whatever app handles ACTION_VIEW; any nonzero finishFlag then finishes this
     * activity, for example 1 closes the game after the browser starts.
     */
    public void gotoWeb(String url, int finishFlag) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(open);
        if (finishFlag != 0) this.finish();
    }
    
    public void gotoYoutube(String url) {
        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(open);
    }
    
    /**
     * The payload is also the SKU name, so Unity receives it back as the developer payload in
     * later callbacks. An unknown name is reported at once with code -1 and never reaches billing;
     * the helper must already be set up through InAppInit.
     */
    public void purchaseCandy(String payload) {
        String skuItemName = payload;
        if (!isSkuItem(skuItemName)) {
        	CallUnity(-1, skuItemName, "null", "null", "null");
        }
        else {
        	helper_.launchPurchaseFlow(
        		this,
        		skuItemName,
        		RC_REQUEST,
        		purchaseFinishedListener_,
        		payload);
        }
    }
    
    /**
     * Second half of a purchase, called by Unity after it has handled OnPurchaseDataSave. It
     * requires purchaseTemp to have been set by purchaseFinishedListener_ and runs on the UI
     * thread before consuming asynchronously.
     */
    public void purchaseConsumeFinished() {
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {        	
		    	if (isSkuItem(purchaseTemp.getSku())) {
		    		helper_.consumeAsync(purchaseTemp, consumeFinishedListener_);
		    	}
		    	else {
		    		CallUnity(-1,
							purchaseTemp.getDeveloperPayload(),
							"null", "null", "null");
		    	}
            }
    	});
    }

    /**
     * Sends "code!payload!orderId!base64(purchaseData)!signature" to Unity's OnPurchase. Code 0
     * means consumed and -1 means failure; placeholders are the literal text "null", and
     * purchaseData is encoded even then, so the fourth field is never empty.
     */
    void CallUnity(int code, String payload, String orderId, String purchaseData, String signature) {
    	// Base64 keeps the JSON's own characters out of the message, but Base64.DEFAULT inserts
    	// line breaks and a trailing newline, which the receiver has to tolerate.
    	purchaseData = Base64.encodeToString(purchaseData.getBytes(), Base64.DEFAULT);
    	
        String arg = code + "!" + payload
        		+ "!" + orderId
        		+ "!" + purchaseData
        		+ "!" + signature;
        UnityPlayer.UnitySendMessage("Main", "OnPurchase", arg);
    }
    
    boolean verifyDeveloperPayload(Purchase p) {
    	// developer payload verification is skipped; every purchase is accepted
        return true;
    }
    
    // My Phone Number
    void onMyPhoneNumber() {
        // Derives myCountryCode_ from the number's prefix and may rewrite the number: a number
        // starting with 0 loses that 0 and gets the SIM-based country code in front. Any other
        // first digit leaves the number as is with an empty country code.
        CountryCode cc = new CountryCode();
        
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
	    myPhoneNumber_ = tm.getLine1Number();
	    if (myPhoneNumber_ == null) {
		    myPhoneNumber_ = "";
	    }
	    else {
	       if (myPhoneNumber_.length() > 0) {
                if (myPhoneNumber_.charAt(0) == '+') {
                    // format '+' + country code + phone number
                    myCountryCode_ = cc.parseCountryCode(myPhoneNumber_);
                }
                else if (myPhoneNumber_.charAt(0) == '0') {
                    // format '0' + phone number
                    String countryCode = tm.getSimCountryIso();
                    myCountryCode_ = cc.getCountryCode(countryCode);
                    
                    // Example: "01012345678" becomes myCountryCode_ followed by "1012345678".
                    myPhoneNumber_ = myCountryCode_ + myPhoneNumber_.substring(1);
                }
                else {
                    // not support format
                    myCountryCode_ = "";
                }
            }
	    }
    }

    void onMyContacts() {
        loadContactsFast();
    }

    /**
     * Reads every phone row from the contacts provider in one query and stores normalized entries
     * in contacts_. Duplicate numbers and names are kept, so a contact with two numbers yields two
     * entries.
     */
    void loadContactsFast() {
        Cursor phones = getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI, null, null, null, null);

        if (phones != null) {
            if (phones.getCount() > 0) {
               while(phones.moveToNext()) {

                String name=phones.getString(phones.getColumnIndex(CommonDataKinds.GroupMembership.DISPLAY_NAME));
                 String phoneNumber = phones.getString(phones.getColumnIndex(CommonDataKinds.Phone.NUMBER));
                 
                 if (name == null || phoneNumber == null) continue;
                 // Skips rows with an empty name or a number of at most one character; the length
                 // is checked again after dashes are removed.
                 if (name.length() <= 0 || phoneNumber.length() <= 1) continue;

                 // Example: "010-1234-5678" for "Ann" becomes "01012345678", then "1012345678",
                 // then myCountryCode_ + "1012345678/Ann"; a number starting with + keeps its
                 // digits.
                 phoneNumber = phoneNumber.replaceAll("-", "");
                 
                 if (phoneNumber.length() > 1) {
                     if (phoneNumber.charAt(0) == '+') {
                         // format '+' + country code + phone number
                     }
                     else if (phoneNumber.charAt(0) == '0') {
                         // format '0' + phone number
                        phoneNumber = phoneNumber.substring(1);
                        phoneNumber = myCountryCode_ + phoneNumber;
                     }
                     else {
                    	// format ?
                    	phoneNumber = myCountryCode_ + phoneNumber;
                     }
                     
                     phoneNumber += "/" + name;
                     contacts_.add(phoneNumber);
                 }
                }
                phones.close();
            }
            else {
                phones.close();
            }
        }
    }
    
    /**
     * Slower path that queries contacts first and then each contact's numbers through
     * loadPhoneNumbers, producing the same entry format as loadContactsFast.
     */
    void loadContacts() {
        ContentResolver cr = getContentResolver();

        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        String[] contactFields = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.HAS_PHONE_NUMBER};

        Cursor contacts = cr.query(contactUri, contactFields, null, null, null);

        if (contacts != null) {
            if (contacts.getCount() > 0) {
                int numberContactsLoaded = 0;
                // upper bound on the number of contacts loaded
                final int MAX_CONTACT_COUNT = 3000;
               while(contacts.moveToNext()) {
                     int has_phone_number = contacts.getInt(2);
                     
                     if (has_phone_number == 1) {
                    String _id = contacts.getString(0);
                     String contactName = contacts.getString(1);
                    
                    loadPhoneNumbers(_id, contactName);
                    
                    ++numberContactsLoaded;
                    // The counter grows before the test, so the loop breaks only after the 3001st
                    // contact with a phone number has been processed.
                    if (numberContactsLoaded > MAX_CONTACT_COUNT) {
                        break;
                    }
                     }
                }
                contacts.close();
            }
            else {
                contacts.close();
            }
        }
    }
    
    /**
     * Fetches the numbers belonging to one contact id and normalizes them the same way as
     * loadContactsFast; a null or empty id or name returns before any query.
     */
    void loadPhoneNumbers(String id, String name) {
        ContentResolver cr = getContentResolver();

        Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] phoneFields = {ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        String phonesSelection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?";

        if (id == null || name == null) return;
        if (name.length() <= 0 || id.length() <= 0) return;
        
        Cursor phones = cr.query(phoneUri, phoneFields, phonesSelection, new String[]{id}, null);
        
        if (phones != null) {
            if (phones.getCount() > 0) {
                while (phones.moveToNext()) {
                    String phoneNumber = phones.getString(1);
                    
                    if (phoneNumber == null) continue;
                    
                    phoneNumber = phoneNumber.replaceAll("-", "");
                    
                    if (phoneNumber.length() > 1) {
                        if (phoneNumber.charAt(0) == '+') {
                            // format '+' + country code + phone number
                        }
                        else if (phoneNumber.charAt(0) == '0') {
                            // format '0' + phone number
                            phoneNumber = phoneNumber.substring(1);
                            phoneNumber = myCountryCode_ + phoneNumber;
                        }
                        else {
                            // format ?
                            phoneNumber = myCountryCode_ + phoneNumber;
                        }

                        phoneNumber += "/" + name;
                        contacts_.add(phoneNumber);
                    }
                }
                phones.close();
            }
            else {
                phones.close();
            }
        }
    }
    
    /**
     * Starts billing setup and reports its result to Unity's OnInAppInit: "0" on setup or query
     * failure, "1" after the inventory listener finishes. Must run before purchaseCandy.
     */
    public void InAppInit() {
        helper_.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
			    if (!result.isSuccess()) {
			        // Oh noes, there was a problem.
			    	UnityPlayer.UnitySendMessage("Main", "OnInAppInit", "0");
			    }
			    else {
			        // Hooray, IAB is fully set up!
			    	ArrayList<String> additionalSkuList = new ArrayList<String>();
					
			    	// Skips the empty terminator so only real SKUs are requested for details.
			    	for (String skus : SKU_ITEM_LIST) {
			    		if (skus.length() > 0) {
					    	additionalSkuList.add(skus);
			    		}
					}
					
				    helper_.queryInventoryAsync(true, additionalSkuList, gotInventoryListener_);
			    }
			}
		});
    }
    
    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener gotInventoryListener_ = new IabHelper.QueryInventoryFinishedListener() {
        // On success, records each SKU's price, then starts consuming any purchase still owned so
        // it can be bought again. "1" is sent right away, without waiting for those asynchronous
        // consumes to finish.
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
        	if (result.isFailure()) {
                // handle error here
            	UnityPlayer.UnitySendMessage("Main", "OnInAppInit", "0");
        	}
            else {
            	for (String sku : SKU_ITEM_LIST) {
                	if (sku.length() > 0) {
	                    SkuDetails s = inventory.getSkuDetails(sku);
	                    if (s != null) {
		                    String priceText = s.getPrice();
		                    SKU_ITEM_PRICE_MAP.put(sku, priceText);
	                    }
	                    else {
	                        Log.d(TAG, sku + " null");
	                    }
                	}
                }

                // consume items that are still owned
                for (int i = 0; SKU_ITEM_LIST[i].length() != 0; ++i) {
	                // Each owned item is consumed through consumeFinishedListener_, so Unity also
	                // receives an OnPurchase message for it.
	                Purchase purchase = inventory.getPurchase(SKU_ITEM_LIST[i]);
	                if (purchase != null && verifyDeveloperPayload(purchase)) {
	                    helper_.consumeAsync(purchase, consumeFinishedListener_);
	                }
                }
            	
            	UnityPlayer.UnitySendMessage("Main", "OnInAppInit", "1");
            }
        }
    };
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener_ = new IabHelper.OnIabPurchaseFinishedListener() {
        // Failure reports -1 with no payload; success does not consume yet, but stores a copy of
        // the purchase and asks Unity to save payload and order id, and Unity then calls
        // purchaseConsumeFinished.
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
        {
        	if (result.isFailure()) {
                // Handle error
            	CallUnity(-1, "null", "null", "null", "null");
                return;
            }      
        	else if (!verifyDeveloperPayload(purchase)) {
                // verify this purchase's developer payload
            	CallUnity(-1, purchase.getDeveloperPayload(), "null", purchase.getOriginalJson(), purchase.getSignature());
                return;
            }
        	else {
        		// keep this purchase until it is consumed and report payload and order ID to Unity
        		try {
					// The copy is rebuilt from the original JSON and signature. If parsing fails,
					// purchaseTemp keeps its previous value.
					purchaseTemp = new Purchase(purchase.getItemType(), purchase.getOriginalJson(), purchase.getSignature());
				} catch (JSONException e) {
					e.printStackTrace();
				}

        		// Example: payload "larvalink_cash_id_2200" and order id X reach Unity as
        		// "larvalink_cash_id_2200!X".
        		String arg = purchase.getDeveloperPayload() + "!" + purchase.getOrderId();
	        	UnityPlayer.UnitySendMessage("Main", "OnPurchaseDataSave", arg);
            }
        }
    };

    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener consumeFinishedListener_ = new IabHelper.OnConsumeFinishedListener() {
        // Clearing purchaseTemp before reporting means a later purchaseConsumeFinished call needs
        // a new purchase; on success Unity gets code 0 with the order id, on failure -1 without
        // it.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
        	// when all is done(purchase, consume) we are gonna clear purchaseTemp pointer
        	purchaseTemp = null;
        	if (!result.isSuccess()) {
                // handle error
            	CallUnity(-1, 
            			purchase.getDeveloperPayload(),
            			"null", purchase.getOriginalJson(), purchase.getSignature());
            }
        	else {
        		CallUnity(0,
						purchase.getDeveloperPayload(),
						purchase.getOrderId(), purchase.getOriginalJson(), purchase.getSignature());
            }
        }
    };
    
    /**
     * Returns the package's versionName, or "0.0" when the package lookup fails.
     */
    public String GetAppBundleVersion()
    {
        String version = "0.0";
        try {
            PackageInfo i = getApplicationContext().getPackageManager().getPackageInfo(
                    getApplicationContext().getPackageName(), 0);

            version = i.versionName;
        } catch (NameNotFoundException e) {
        }

        return version;
    }
    
    /**
     * Checks three sources in order, and each non-empty one overrides the earlier ones, so the
     * locale country wins. Example: SIM "kr", network "", locale "US" returns "us". If all three
     * are empty, the result is "unkown".
     */
    public String GetCountryCode()
    {
        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        
        String simCountryCode= tm.getSimCountryIso();
        String networkCountryCode= tm.getNetworkCountryIso();
        String languageCountryCode = getResources().getConfiguration().locale.getCountry();
        String countryCode = "unkown";
        
        if (simCountryCode.length() > 0) {
            countryCode = simCountryCode;
        }
        
        if (networkCountryCode.length() > 0) {
            countryCode = networkCountryCode;
        }
        
        if (languageCountryCode.length() > 0) {
            countryCode = languageCountryCode;
        }
        
        return countryCode.toLowerCase();
    }
    
    /**
     * Sends an app link with one metadata map per platform, each holding an install URL and an
     * execute URL; the market URL is also passed as the link URL. Nothing is sent when the link's
     * isAvailableIntent check fails.
     */
    public void KaKaoTalk_SendAppLink(String message, String itunesURL, String marketURL) {
        Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
        metaInfoAndroid.put("os", "android");
        metaInfoAndroid.put("devicetype", "phone");
        metaInfoAndroid.put("installurl", marketURL);
        metaInfoAndroid.put("executeurl", "unityapp://com.cocoaban.larvalink");

        Map<String, String> metaInfoIOS = new Hashtable<String, String>(1);
        metaInfoIOS.put("os", "ios");
        metaInfoIOS.put("devicetype", "phone");
        metaInfoIOS.put("installurl", itunesURL);
        metaInfoIOS.put("executeurl", "com.belrenor.larvalink://starActivity");

        ArrayList<Map<String, String>> arrMetaInfo = new ArrayList<Map<String, String>>();
        arrMetaInfo.add(metaInfoAndroid);
        arrMetaInfo.add(metaInfoIOS); 

        KakaoLink kakaoLink = KakaoLink.getLink(getApplicationContext());
        if (kakaoLink.isAvailableIntent() == false) { 
            Log.d(TAG, "Not installed KaKaoTalk");
        } else {
        kakaoLink.openKakaoAppLink(this,
                marketURL,
                message,
                getPackageName(),
                this.GetAppBundleVersion(),
                "Larva Link",
                "UTF-8",
                arrMetaInfo);
        }
    }
    
    /**
     * Sends a posting link whose info map holds title, description, an image URL array and the
     * type article; it only logs when isAvailableIntent is false.
     */
    public void KakaoStory_SendPostingLink(String name, String caption, String description, String linkURL, String pictureURL) throws NameNotFoundException {
        Map<String, Object> urlInfoAndroid = new Hashtable<String, Object>(1);
        urlInfoAndroid.put("title", caption);
        urlInfoAndroid.put("desc", description);
        urlInfoAndroid.put("imageurl", new String[] { pictureURL });
        urlInfoAndroid.put("type", "article");
        
        StoryLink storyLink = StoryLink.getLink(getApplicationContext());
        if(storyLink.isAvailableIntent() == false) {
            Log.d(TAG, "Not installed KakaoStory!");
        } else {
            storyLink.openKakaoLink(
                            this,
                            linkURL,
                            getPackageName(),
                            this.GetAppBundleVersion(),
                            name,
                            "UTF-8",
                            urlInfoAndroid);
        }
    }
    
    /**
     * Shares the image URI as a PNG stream with an intent restricted to the story app's package,
     * so no chooser appears.
     */
    public void KakaoStory_SendPostingImage(String imageURL) throws NameNotFoundException {
        StoryLink storyLink = StoryLink.getLink(getApplicationContext());
        if(storyLink.isAvailableIntent() == false) {
            Log.d(TAG, "Not installed KakaoStory!");
        } else {
            Intent intent = new Intent(Intent.ACTION_SEND); 
            intent.setType("image/png"); 
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageURL));
            intent.setPackage("com.kakao.story");
            startActivity(intent);
        } 
    }
    
    public boolean KaKaoStory_IsInstalled() {
        StoryLink storyLink = StoryLink.getLink(getApplicationContext());
        
        return storyLink.isAvailableIntent();
    }
    
    /**
     * Returns null until the inventory query has filled the map, and for any SKU not in it.
     */
    public String InApp_GetPrice(String sku) {
    	return SKU_ITEM_PRICE_MAP.get(sku);
    }
    
    /**
     * Parses the string form of the platform SDK level, for example "19" gives 19.
     */
    public int GetOSVersion() {
    	return Integer.parseInt(Build.VERSION.SDK);
    }
    
    /**
     * Treats a package as installed only if it has a launch intent, so installed packages without
     * a launcher activity count as absent.
     */
    public boolean CheckInstalledPackage(String packageName) {
        Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);

        if (intent == null) return false;
        
        return true;
    }
    
	/**
	 * Both checks throw if the device or manifest lacks GCM support. With a stored id, Unity gets
	 * it immediately; otherwise registration starts, and this method sends nothing.
	 */
	public void GCM_Regist() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest was properly set.
		GCMRegistrar.checkManifest(this);
		gcmSenderID =  GCMRegistrar.getRegistrationId(this);

		if(gcmSenderID == null || gcmSenderID.equals("")) {
			GCMRegistrar.register(this, GCM_SENDER_ID);
		}
		else {
			UnityPlayer.UnitySendMessage("Main", "OnRegistPush", gcmSenderID);
		}
	}
	
	/**
	 * Unregisters only after GCM_Regist has stored an id, whether empty or not.
	 */
	public void GCM_Unregist() {
		if (gcmSenderID != null) {
			GCMRegistrar.unregister(this); 
		}
	}

	public String GCM_GetSenderID()
	{
		return gcmSenderID;
	}
	
	public void GooglePlayGameService_Init() {
		GooglePlayGameServiceManager.Instance().Init();
	}
	
	public void GooglePlayGameService_Login() {
		GooglePlayGameServiceManager.Instance().Login();
	}
	
	public void GooglePlayGameService_Logout() {
		GooglePlayGameServiceManager.Instance().Logout();
	}
	
	public void GooglePlayGameService_ShowLeaderboard() {
		GooglePlayGameServiceManager.Instance().ShowLeaderboard();
	}
	
	public void GooglePlayGameService_SetLeaderboardScore(int score) {
		GooglePlayGameServiceManager.Instance().SetLeaderboardScore(score);
	}
	
	public void GooglePlayGameService_ShowAchievements() {
		GooglePlayGameServiceManager.Instance().ShowAchievements();
	}
	
	public void GooglePlayGameService_UnloockAchievement(String achievementKey) {
		GooglePlayGameServiceManager.Instance().UnlockAchievement(achievementKey);
	}
	
	public void GooglePlayGameService_IncrementAchievement(String achievementKey, int numSteps) {
		GooglePlayGameServiceManager.Instance().IncrementAchievement(achievementKey, numSteps);
	}
	
	public boolean GooglePlayGameService_IsLogin() {
		return GooglePlayGameServiceManager.Instance().isSignedIn();
	}
	
	public void Admob_CreateBanner() {
		 GoogleAdmobManager.Instance().CreateBanner(GOOGLE_ADMOB_BANNER_ID, 0, 0);
	}
	
	public void Admob_ShowBanner(boolean show, boolean enableAni) {
		GoogleAdmobManager.Instance().ShowBanner(show, enableAni);
	}
	
	public void Admob_CreateInterstitialAd() {
		GoogleAdmobManager.Instance().CreateInterstitialAd(GOOGLE_ADMOB_INTERSTITIAL_ID);
	}
	
	public void Admob_ShowInterstitialAd() {
		GoogleAdmobManager.Instance().ShowInterstitialAd();
	}
	
	public void Admob_CreateInHouseAd() {
		GoogleAdmobManager.Instance().CreateInHouseAd(GOOGLE_ADMOB_INHOUSE_ID);
	}
	
	public void Admob_ShowInHouseAd() {
		GoogleAdmobManager.Instance().ShowInHouseAd();
	}
	
	/**
	 * Takes a SHA digest of each signing certificate of the package and returns the Base64 of the
	 * last one, or "" if the package or algorithm is missing. Base64.DEFAULT adds a trailing
	 * newline.
	 */
	public String GetHashKey(String packageName) {
		String keyHash = "";
		try {
			PackageInfo info = UnityPlayer.currentActivity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				
				keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
			}
		} catch (NameNotFoundException e) {
			Log.d(TAG, "Error Hashkey not found");
		} catch (NoSuchAlgorithmException e) {
			Log.d(TAG, "Error Hashkey no such algorithm");
		}
		
		return keyHash;
	}
	
	/**
	 * Lets Unity write to the debug log under its own tag.
	 */
	public void Log(String tag, String str) {
		Log.d(tag, str);
	}
}
