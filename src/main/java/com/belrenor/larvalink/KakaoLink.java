package com.belrenor.larvalink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a link to KakaoTalk through its kakaolink:// scheme, as gotoKakaoApp builds it.
 */
public class KakaoLink {
	private final Context context;
	private final String linkBase;

	KakaoLink(Context context, String linkBase) {
		this.context = context;
		this.linkBase = linkBase;
	}

	public static KakaoLink getLink(Context context) {
		return new KakaoLink(context, "kakaolink://sendurl");
	}

	/** Whether an installed app takes the link. */
	public boolean isAvailableIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse(linkBase));
		return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer,
			String appName, String encoding, ArrayList<Map<String, String>> metaInfoArray) {
		JSONArray arr = new JSONArray();
		// Each map becomes one JSON object, in list order. The whole list is wrapped as
		// {"metainfo":[...]} and sent as one encoded value.
		for (Map<String, String> metaInfo : metaInfoArray) {
			arr.put(new JSONObject(metaInfo));
		}
		String metainfo = "";
		try {
			metainfo = new JSONObject().put("metainfo", arr).toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		openLink(activity, encoding, "msg", message, "url", url, "appid", appId, "appver", appVer,
				"appname", appName, "apiver", "2.0", "type", "app", "metainfo", metainfo);
	}

	/** Starts the link with the given names and values, URL-encoded with the encoding. */
	void openLink(Activity activity, String encoding, String... namesAndValues) {
		StringBuilder url = new StringBuilder(linkBase);
		try {
			for (int i = 0; i < namesAndValues.length; i += 2) {
				url.append(i == 0 ? '?' : '&').append(namesAndValues[i]).append('=')
						.append(URLEncoder.encode(namesAndValues[i + 1], encoding));
			}
		} catch (UnsupportedEncodingException e) {
			// If the encoding is unknown, the loop stops and the link built so far is still
			// started.
			e.printStackTrace();
		}
		activity.startActivity(new Intent(Intent.ACTION_SEND, Uri.parse(url.toString())));
	}
}
