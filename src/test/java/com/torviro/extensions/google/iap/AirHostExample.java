package com.torviro.extensions.google.iap;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The example: plays the AIR host on input given as -Dkind, -Dproduct, -Dpayload, and, as the
 * store's broadcasts, -DnotificationId and -DsignedData; prints each result and each event.
 * Outside the normal test run: mvn -q test -Dtest=AirHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		AirHost host = new AirHost();
		// Each property falls back to its default when it is not given.
		String kind = System.getProperty("kind", "inapp");
		print("isIAPSupported", host.call("isIAPSupported", kind));
		print("makePurchase", host.call("makePurchase", System.getProperty("product", "gem_100"), kind,
				System.getProperty("payload", "player-1")));
		print("restore", host.call("restore"));
		// This first delivery lets the store answer the three calls before any broadcast is sent.
		host.deliver();
		if (System.getProperty("notificationId") != null) {
			host.application.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY")
					.putExtra("notification_id", System.getProperty("notificationId")));
		}
		if (System.getProperty("signedData") != null) {
			host.application.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
					.putExtra("inapp_signed_data", System.getProperty("signedData")));
		}
		host.deliver();
		// The result is null when no buy page was opened.
		Intent buyPage = shadowOf(host.application).getNextStartedActivity();
		System.out.println("buy page opened: " + buyPage);
		host.close();
	}

	private static void print(String name, FREObject result) throws Exception {
		// A null result prints "null". A non-Boolean result makes getAsBool throw and fails the
		// run.
		System.out.println(name + " returned " + (result == null ? "null" : result.getAsBool()));
	}
}
