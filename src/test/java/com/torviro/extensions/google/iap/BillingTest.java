/*
 * Drives the three ActionScript functions through AirHost against the bound store, then checks
 * their return values, the buy page started and the events that reach the context. deliver must
 * follow each call, since answers come back through the main looper and started services.
 */
package com.torviro.extensions.google.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final AirHost host = new AirHost();

	@After
	public void tearDown() {
		host.close();
	}

	@Test
	public void isIAPSupportedTellsThatBillingIsSupported() throws Exception {
		// The call's result only says the request was sent or queued; support itself is read from
		// the debugInfo line the observer logs.
		assertTrue(host.call("isIAPSupported", "inapp").getAsBool());
		host.deliver();
		assertTrue(host.events("debugInfo").contains("[A]交易觀察CashPurchaseObserver : IAP inapp 支援 = true"));
	}

	@Test
	public void makePurchaseOpensTheBuyPageAndTheAnswerComesBack() throws Exception {
		assertTrue(host.call("makePurchase", "gem_100", "inapp", "player-1").getAsBool());
		host.deliver();

		Intent buyPage = shadowOf(host.application).getNextStartedActivity();
		assertEquals("gem_100", buyPage.getStringExtra("ITEM_ID"));
		assertEquals(1, host.events(Global.PURCHASE_RESPONSE).size());
		JSONObject response = new JSONObject(host.events(Global.PURCHASE_RESPONSE).get(0));
		// The test expects the store bound here to answer a purchase with RESULT_USER_CANCELED and
		// to carry back the product id and payload.
		assertEquals("RESULT_USER_CANCELED", response.getString("responseCode"));
		assertEquals("gem_100", response.getString("productId"));
		assertEquals("player-1", response.getString("developerPayload"));
	}

	@Test
	public void makePurchaseWithNoProductIdSendsNoRequest() {
		// A null product id makes the function return null and send nothing.
		assertNull(host.call("makePurchase", null, "inapp", "player-1"));
		host.deliver();
		assertTrue(host.store.getRequests().isEmpty());
		assertTrue(host.events("debugInfo").contains("開啟交易 : 未設定 purchaseId "));
	}

	@Test
	public void restoreCompletes() throws Exception {
		assertTrue(host.call("restore").getAsBool());
		host.deliver();
		assertTrue(host.events("debugInfo").contains("[A]交易觀察CashPurchaseObserver : completed RestoreTransactions request"));
	}
}
