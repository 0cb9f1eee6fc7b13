/*
 * Checks the context the extension creates and how Global's dispatch depends on the context's
 * lifetime: lines logged while no context exists wait and arrive, in order, just before the next
 * event, and after dispose, events queue again instead of reaching the old context. tearDown
 * disposes whatever context Extension holds, then the extension.
 */
package com.torviro.extensions.google.iap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adobe.fre.FREContext;
import com.torviro.extensions.google.iap.funcs.IsIAPSupportedFREFunction;
import com.torviro.extensions.google.iap.funcs.MakePurchaseFunction;
import com.torviro.extensions.google.iap.funcs.RestoreFREFunction;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtensionTest {
	private final Extension extension = new Extension();

	@After
	public void tearDown() {
		if (Extension.context != null) {
			Extension.context.dispose();
		}
		extension.dispose();
	}

	@Test
	public void createContextGivesTheThreeFunctions() {
		extension.initialize();
		FREContext context = extension.createContext("");
		assertEquals(3, context.getFunctions().size());
		assertTrue(context.getFunctions().get("isIAPSupported") instanceof IsIAPSupportedFREFunction);
		assertTrue(context.getFunctions().get("makePurchase") instanceof MakePurchaseFunction);
		assertTrue(context.getFunctions().get("restore") instanceof RestoreFREFunction);
	}

	@Test
	public void aLineLoggedBeforeTheContextReachesItInOrderWithTheNextEvent() {
		// Disposing first leaves no context, so the logged line must wait in Global's queue.
		extension.dispose();
		Global.log("before the context");
		FREContext context = extension.createContext("");
		// Creating the context does not flush the queue; the waiting line arrives only with the
		// next dispatch, just before it.
		assertTrue(context.getEvents().isEmpty());

		Global.dispatchEvent(Global.PURCHASE_RESPONSE, "next");
		List<String[]> events = context.getEvents();
		int size = events.size();
		assertArrayEquals(new String[] { "debugInfo", "before the context" }, events.get(size - 2));
		assertArrayEquals(new String[] { Global.PURCHASE_RESPONSE, "next" }, events.get(size - 1));
	}

	@Test
	public void afterTheContextIsDisposedEventsQueueAgain() {
		FREContext context = extension.createContext("");
		Global.log("dispatched");
		assertEquals(1, context.getEvents().size());

		context.dispose();
		// The count stays at 1 because the line is queued, not sent to the disposed context.
		Global.log("queued");
		assertEquals(1, context.getEvents().size());
	}
}
