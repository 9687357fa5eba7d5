package com.belrenor.larvalink;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts a link to KakaoStory through its storylink:// scheme.
 */
public class StoryLink extends KakaoLink {
	StoryLink(Context context) {
		// Same query format as KakaoLink, only under this base.
		super(context, "storylink://posting");
	}

	public static StoryLink getLink(Context context) {
		return new StoryLink(context);
	}

	public void openKakaoLink(Activity activity, String post, String appId, String appVer, String appName,
			String encoding, Map<String, Object> urlInfo) {
		// urlinfo goes as one JSON string, and apiver is "1.0" here.
		openLink(activity, encoding, "post", post, "appid", appId, "appver", appVer, "apiver", "1.0",
				"appname", appName, "urlinfo", new JSONObject(urlInfo).toString());
	}
}
