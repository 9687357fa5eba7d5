/*
 * Checks the offer wall bridge. UnityWrapper initialises and launches the wall, logging the game
 * id, user, scenario and the launching activity. Factory.receiver relays each offer as JSON to the
 * Unity object named by setHandlerName, and the test reads those lines from the Unity log tag. A
 * second check covers the JSON round trip and the null results.
 */
package net.cyvenor.sdk;

import static org.junit.Assert.*;

import com.belrenor.larvalink.BelrenorPlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	static final String JSON = "{\"appId\":\"a1\",\"campaignId\":\"c7\",\"packageName\":\"com.ex.app\","
			+ "\"scenario\":\"lv5\",\"appName\":\"Ex\",\"rewardForUser\":100,\"rewardForMedia\":30,\"status\":1}";

	/**
	 * Messages logged under the tag, in the order Robolectric's ShadowLog recorded them.
	 */
	static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
		return lines;
	}

	@Test
	public void retrievesOffer() {
		// A BelrenorPlugin is set up first; its name appears as "from BelrenorPlugin" in the
		// launch log line.
		Robolectric.buildActivity(BelrenorPlugin.class).setup();
		UnityWrapper.setHandlerName("OfferHandler");
		UnityWrapper.initialize("game-1", true, UnityWrapper.getSdkModeTestValue());
		assertTrue(UnityWrapper.isInitializationFinished());
		UnityWrapper.launchOfferWall("user-9", "lv5");
		assertTrue(log("CyvenorSDK").contains("launchOfferWall game-1 user-9 lv5 from BelrenorPlugin"));

		Offer offer = new Offer("a1", "c7", "com.ex.app", "lv5", "Ex", 100, 30, 1);
		assertTrue(Factory.receiver.retrieve(1, offer));
		assertTrue(Factory.receiver.finalizeOnError(offer));
		assertEquals(Arrays.asList("OfferHandler.ReceiverRetrieve(" + JSON + ")",
				"OfferHandler.ReceiverFinalizeOnError(" + JSON + ")"), log("Unity"));
		// Initialising again in production mode leaves Factory.receiver null.
		UnityWrapper.initialize("game-1", false, UnityWrapper.getSdkModeProductionValue());
		assertNull(Factory.receiver);
	}

	@Test
	public void jsonRoundTripAndNullPaths() throws Exception {
		assertEquals(JSON, UnityWrapper.buildOfferFromJson(JSON).toJSONObject().toString());
		// JSON without its opening brace, or without the status key, gives null rather than an
		// exception.
		assertNull(UnityWrapper.buildOfferFromJson(JSON.substring(1)));
		assertNull(UnityWrapper.buildOfferFromJson(JSON.replace(",\"status\":1", "")));
	}
}
