/*
 * Feeds store intents straight to BillingReceiver.onReceive inside an AirHost, calls deliver so
 * the services it starts run, and checks what reaches the context or the store. The tests cover
 * order parsing into PURCHASE_STATE_CHANGE events, dropping a whole batch when any order is bad, a
 * RESPONSE_CODE with no code, IN_APP_NOTIFY leading to a GET_PURCHASE_INFORMATION request, and
 * that nothing starts once the context is closed. Each test builds its own host, which tearDown
 * closes.
 */
package com.torviro.extensions.google.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingReceiverTest {
	private final AirHost host = new AirHost();

	@After
	public void tearDown() {
		host.close();
	}

	private void receive(Intent intent) {
		new BillingReceiver().onReceive(host.application, intent);
	}

	private Intent purchaseStateChanged(String signedData) {
		return new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", signedData).putExtra("inapp_signature", "");
	}

	@Test
	public void eachOrderGivesAPurchaseStateChange() throws Exception {
		// The first order omits quantity, so it should default to 1, and its state 0 maps to
		// PURCHASED; the second has state 2, REFUNDED, and quantity 3.
		receive(purchaseStateChanged("{\"nonce\":1,\"orders\":["
				+ "{\"notificationId\":\"n1\",\"orderId\":\"o1\",\"productId\":\"gem_100\",\"purchaseTime\":1,"
				+ "\"purchaseState\":0,\"developerPayload\":\"player-1\"},"
				+ "{\"notificationId\":\"n2\",\"orderId\":\"o2\",\"productId\":\"gem_500\",\"purchaseTime\":2,"
				+ "\"purchaseState\":2,\"quantity\":3,\"developerPayload\":\"player-2\"}]}"));
		host.deliver();

		List<String> events = host.events(Global.PURCHASE_STATE_CHANGE);
		assertEquals(2, events.size());
		JSONObject first = new JSONObject(events.get(0));
		JSONObject second = new JSONObject(events.get(1));
		assertEquals("gem_100", first.getString("productId"));
		assertEquals("PURCHASED", first.getString("purchaseState"));
		assertEquals("player-1", first.getString("developerPayload"));
		assertEquals(1, first.getInt("quantity"));
		assertEquals("gem_500", second.getString("productId"));
		assertEquals("REFUNDED", second.getString("purchaseState"));
		assertEquals("player-2", second.getString("developerPayload"));
		assertEquals(3, second.getInt("quantity"));
	}

	@Test
	public void malformedSignedDataIsDropped() {
		// The second order lacks purchaseState, so getInt throws and the valid first order is
		// dropped with it.
		receive(purchaseStateChanged("{\"orders\":[{\"productId\":\"gem_100\",\"purchaseTime\":1,\"purchaseState\":0},"
				+ "{\"productId\":\"gem_500\"}]}"));
		host.deliver();
		assertTrue(host.events(Global.PURCHASE_STATE_CHANGE).isEmpty());
	}

	@Test
	public void aResponseCodeWithNoCodeReachesThePurchaseAsAnError() throws Exception {
		host.call("makePurchase", "gem_100", "inapp", "player-1");
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, the first intent started for BillingService carries the purchase's request
		// id, which the test echoes back with no response_code.
		Intent storeAnswer = host.nextStartedService();

		receive(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.putExtra("request_id", storeAnswer.getLongExtra("request_id", -1L)));
		host.deliver();

		assertEquals(1, host.events(Global.PURCHASE_RESPONSE).size());
		// With no response_code extra, handleCommand falls back to RESULT_ERROR's ordinal.
		assertEquals("RESULT_ERROR", new JSONObject(host.events(Global.PURCHASE_RESPONSE).get(0)).getString("responseCode"));
	}

	@Test
	public void inAppNotifyAsksForThePurchaseInformation() {
		receive(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n-7"));
		host.deliver();

		List<Bundle> requests = host.store.getRequests();
		// Only the last request the store recorded is checked.
		Bundle request = requests.get(requests.size() - 1);
		assertEquals("GET_PURCHASE_INFORMATION", request.getString("BILLING_REQUEST"));
		assertArrayEquals(new String[] { "n-7" }, request.getStringArray("NOTIFY_IDS"));
		assertTrue(request.containsKey("NONCE"));
	}

	@Test
	public void withNoContextNothingIsStarted() {
		// Closing first disposes the context, after which none of the three actions may start a
		// service.
		host.close();
		receive(purchaseStateChanged("{\"orders\":[]}"));
		receive(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n-7"));
		receive(new Intent("com.android.vending.billing.RESPONSE_CODE").putExtra("request_id", 1L));
		assertNull(shadowOf(host.application).getNextStartedService());
	}
}
