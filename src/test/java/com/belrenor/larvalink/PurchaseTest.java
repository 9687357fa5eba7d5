/*
 * Each test binds InAppBillingService into Robolectric, so the plugin's bind to the Play Store's
 * billing action receives that service's Binder in-process. InAppInit then starts billing, and the
 * resulting lines in Host.unity() are compared with what the purchase should produce. A paid
 * purchase runs in this order: purchaseCandy, the store's buy intent launched with request code
 * 10001, onActivityResult, OnPurchaseDataSave, then consumption and OnPurchase. Replies arrive off
 * the test's thread, so await polls Host.unity() while idling the main looper. A purchase still
 * owned when the next InAppInit runs is found and consumed by it.
 */
package com.belrenor.larvalink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.InAppBillingService;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** In-app purchase, as Unity asks for it, against the Play Store's billing service. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	/**
	 * The only product the bound store lists; its price is $1.99.
	 */
	static final String SKU = "larvalink_cash_id_2200";
	/**
	 * What the plugin sends in the purchase-data field when there is no purchase: "null" in Base64
	 * with DEFAULT flags, which ends in a newline.
	 */
	static final String NULL64 = Base64.encodeToString("null".getBytes(), Base64.DEFAULT);
	/**
	 * Set by launchWithStore; pay and the consumption check use the same instance.
	 */
	InAppBillingService store;

	/** Installs the Play Store's billing service, which lists SKU, and starts billing as Unity does. */
	BelrenorPlugin launchWithStore() throws Exception {
		// The price map is static and would otherwise keep prices from earlier tests, so
		// InApp_GetPrice answers only from this launch's SKU query.
		BelrenorPlugin.SKU_ITEM_PRICE_MAP.clear();
		GooglePlayGameServiceManager.Instance().gameHelper = null; // Play Games not initialised
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ComponentName name = new ComponentName("com.android.vending", InAppBillingService.class.getName());
		store = Robolectric.setupService(InAppBillingService.class);
		store.addProduct(SKU, "$1.99");
		shadowOf(Host.context().getPackageManager()).addServiceIfNotPresent(name);
		shadowOf(Host.context().getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind.getAction()));
		// Registering the component and its intent filter, and tying the bind intent to the
		// service's binder, makes the plugin's bindService land on this in-process store.
		shadowOf((Application) Host.context()).setComponentNameAndServiceForBindServiceForIntent(bind, name, store.onBind(bind));
		BelrenorPlugin plugin = Host.launch();
		plugin.InAppInit();
		await("Main.OnInAppInit(1)");
		return plugin;
	}

	/** Lets the billing threads and the main looper run until the line reaches Unity. */
	static void await(String line) throws InterruptedException {
		// At most 1000 rounds of 5 ms, about 5 s. It then returns without failing, and the
		// caller's assertEquals reports the missing line.
		for (int i = 0; i < 1000 && !Host.unity().contains(line); i++) {
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Unity buys SKU, the store is paid, and its purchase screen's answer comes back to the plugin. */
	Intent pay(BelrenorPlugin plugin) {
		// Unpaid, the store answers every buy intent with user-cancelled, so no purchase screen is
		// launched.
		store.setPaid(true);
		plugin.purchaseCandy(SKU);
		assertEquals(10001, shadowOf(plugin).getLastIntentSenderRequest().requestCode);
		// The buy intent's PendingIntent appears as a started activity whose intent holds the
		// purchase data and signature. It is passed straight back as the purchase screen's answer.
		Intent answer = shadowOf((Application) Host.context()).getNextStartedActivity();
		plugin.onActivityResult(10001, Activity.RESULT_OK, answer);
		return answer;
	}

	static String order(Intent answer) throws Exception {
		return new JSONObject(answer.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId");
	}

	static String paid(Intent answer) throws Exception {
		// The fields are joined by "!": 0, the SKU, the order id (order.1 for a store's first
		// sale), the purchase data in DEFAULT Base64 and the signature.
		return "Main.OnPurchase(0!" + SKU + "!" + order(answer) + "!"
				+ Base64.encodeToString(answer.getStringExtra("INAPP_PURCHASE_DATA").getBytes(), Base64.DEFAULT)
				+ "!" + answer.getStringExtra("INAPP_DATA_SIGNATURE") + ")";
	}

	@Test
	public void paidPurchaseRoundTrip() throws Exception {
		BelrenorPlugin plugin = launchWithStore();
		assertEquals("$1.99", plugin.InApp_GetPrice(SKU));
		assertNull(plugin.InApp_GetPrice("larvalink_cash_id_5500"));
		Intent answer = pay(plugin);
		// OnPurchase is awaited only after purchaseConsumeFinished; the expected list puts
		// OnPurchaseDataSave before it.
		plugin.purchaseConsumeFinished();
		await(paid(answer));
		assertEquals(Arrays.asList("Main.OnInAppInit(1)", "Main.OnPurchaseDataSave(" + SKU + "!" + order(answer) + ")", paid(answer)),
				Host.unity());
		IInAppBillingService service = IInAppBillingService.Stub.asInterface(store.onBind(null));
		// Consumption is checked on the store itself: after it, getPurchases lists no owned
		// purchase.
		assertTrue(service.getPurchases(3, plugin.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_DATA_LIST").isEmpty());
	}

	@Test
	public void purchaseStillOwnedIsConsumedAtInit() throws Exception {
		// Without purchaseConsumeFinished the purchase stays owned. A second plugin's InAppInit
		// finds it and sends OnPurchase after its own OnInAppInit(1).
		Intent answer = pay(launchWithStore());
		Host.launch().InAppInit();
		await(paid(answer));
		assertEquals(Arrays.asList("Main.OnInAppInit(1)", "Main.OnPurchaseDataSave(" + SKU + "!" + order(answer) + ")",
				"Main.OnInAppInit(1)", paid(answer)), Host.unity());
	}

	@Test
	public void unpaidAnswerAndUnknownSku() throws Exception {
		BelrenorPlugin plugin = launchWithStore();
		plugin.purchaseCandy("no_such_sku");
		// An unknown SKU yields -1 with its name, and an unpaid known SKU yields -1 with a null
		// SKU. Neither launches an IntentSender or an activity.
		plugin.purchaseCandy(SKU);
		assertEquals(Arrays.asList("Main.OnInAppInit(1)", "Main.OnPurchase(-1!no_such_sku!null!" + NULL64 + "!null)",
				"Main.OnPurchase(-1!null!null!" + NULL64 + "!null)"), Host.unity());
		assertNull(shadowOf(plugin).getLastIntentSenderRequest());
		assertNull(shadowOf((Application) Host.context()).getNextStartedActivity());
	}

	@Test
	public void noPlayStore() throws Exception {
		// With no billing service bound, InAppInit reports OnInAppInit(0).
		Host.launch().InAppInit();
		assertEquals(Arrays.asList("Main.OnInAppInit(0)"), Host.unity());
	}
}
