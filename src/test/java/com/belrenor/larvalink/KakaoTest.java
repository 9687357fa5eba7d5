/*
 * Robolectric tests of the KakaoTalk and KakaoStory links. install registers fake apps whose
 * activities take ACTION_SEND intents of a scheme. sent pops the next started activity and returns
 * its data URI, so each test reads the fields back with getQueryParameter, which decodes them.
 * Without the apps nothing starts, so the sends check availability first.
 */
package com.belrenor.larvalink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class KakaoTest {
	/** Installs an app that launches, and takes ACTION_SEND links of this scheme. */
	static void install(String packageName, String scheme) {
		ShadowPackageManager pm = shadowOf(Host.context().getPackageManager());
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		// The launcher filter gives the package a launch entry, as an installed app has.
		pm.addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, launcher);
		IntentFilter link = new IntentFilter(Intent.ACTION_SEND);
		// CATEGORY_DEFAULT lets the filter match implicit intents started through startActivity.
		link.addCategory(Intent.CATEGORY_DEFAULT);
		link.addDataScheme(scheme);
		pm.addIntentFilterForActivity(main, link);
	}

	@Test
	public void linksCarryTheirFields() throws Exception {
		install("com.kakao.talk", "kakaolink");
		install("com.kakao.story", "storylink");
		Host.phone("kr", "");
		BelrenorPlugin plugin = Host.launch();

		// gotoKakao sends type link and gotoKakaoApp sends type app, both on the kakaolink scheme.
		plugin.gotoKakao("hi");
		Uri link = sent(plugin, "kakaolink");
		assertEquals("link", link.getQueryParameter("type"));
		plugin.gotoKakaoApp("hi");
		assertEquals("app", sent(plugin, "kakaolink").getQueryParameter("type"));

		plugin.KaKaoTalk_SendAppLink("Play with me", "https://apps.example/id1", "market://details?id=x");
		link = sent(plugin, "kakaolink");
		assertEquals("Play with me", link.getQueryParameter("msg"));
		assertEquals("market://details?id=x", link.getQueryParameter("url"));
		// appid, appver and appname come from the app itself, not from the arguments.
		assertEquals("com.belrenor.larvalink", link.getQueryParameter("appid"));
		assertEquals("1.0.0", link.getQueryParameter("appver"));
		assertEquals("Larva Link", link.getQueryParameter("appname"));
		assertEquals("app", link.getQueryParameter("type"));
		JSONObject meta = new JSONObject(link.getQueryParameter("metainfo"));
		// The metainfo entries come in order: the third argument's install URL first, then the
		// second's.
		assertEquals("market://details?id=x", meta.getJSONArray("metainfo").getJSONObject(0).getString("installurl"));
		assertEquals("https://apps.example/id1", meta.getJSONArray("metainfo").getJSONObject(1).getString("installurl"));

		plugin.KakaoStory_SendPostingLink("Larva", "Title", "Desc", "https://larva.example/", "https://larva.example/a.png");
		link = sent(plugin, "storylink");
		// The post value is the fourth argument, the page URL. Title, description and a one-entry
		// image list go in urlinfo with type article.
		assertEquals("https://larva.example/", link.getQueryParameter("post"));
		JSONObject info = new JSONObject(link.getQueryParameter("urlinfo"));
		assertEquals("Title", info.getString("title"));
		assertEquals("Desc", info.getString("desc"));
		assertEquals("https://larva.example/a.png", info.getJSONArray("imageurl").getString(0));
		assertEquals("article", info.getString("type"));

		plugin.KakaoStory_SendPostingImage("content://pics/1.png");
		Intent image = shadowOf(plugin).getNextStartedActivity();
		// A posted image goes as an image/png share aimed at the KakaoStory package, with the
		// content URI as EXTRA_STREAM.
		assertEquals("image/png", image.getType());
		assertEquals("com.kakao.story", image.getPackage());
		assertEquals(Uri.parse("content://pics/1.png"), image.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(plugin.KaKaoStory_IsInstalled());
	}

	@Test
	public void withoutTheAppsNothingStarts() throws Exception {
		Host.phone("kr", "");
		BelrenorPlugin plugin = Host.launch();
		plugin.gotoKakao("hi");
		plugin.KaKaoTalk_SendAppLink("Play with me", "https://apps.example/id1", "market://details?id=x");
		plugin.KakaoStory_SendPostingLink("Larva", "Title", "Desc", "https://larva.example/", "https://larva.example/a.png");
		// None of the three sends started an activity without the apps.
		assertNull(shadowOf(plugin).getNextStartedActivity());
		assertFalse(plugin.KaKaoStory_IsInstalled());
	}

	static Uri sent(BelrenorPlugin plugin, String scheme) {
		Intent intent = shadowOf(plugin).getNextStartedActivity();
		// Fails unless the next started intent is ACTION_SEND with this scheme.
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals(scheme, intent.getData().getScheme());
		return intent.getData();
	}
}
