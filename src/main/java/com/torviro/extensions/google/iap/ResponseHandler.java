/*
 * Keeps one static observer and routes each kind of billing answer to the matching callback on it.
 * Every method is synchronized on the class, so registering and forwarding never interleave. Each
 * forward is skipped when no observer is registered, and only buyPageIntentResponse logs that
 * case.
 */
package com.torviro.extensions.google.iap;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Hands the answers that BillingService receives to the registered observer.
 */
public class ResponseHandler
{
	private static final String TAG = "[A]交易回應ResponseHandler";

	/**
	 * Null until register runs, and null again after unregister.
	 */
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer)
	{
		sPurchaseObserver = observer;
	}

	/** Drops whatever observer is registered. */
	public static synchronized void unregister(PurchaseObserver observer)
	{
		sPurchaseObserver = null;
	}

	public static synchronized void checkBillingSupportedResponse(boolean supported, String type)
	{
		if (sPurchaseObserver != null)
		{
			// The callback runs while the class lock is held.
			sPurchaseObserver.onBillingSupported(supported, type);
		}
	}

	public static synchronized void buyPageIntentResponse(PendingIntent pendingIntent, Intent intent)
	{
		if (sPurchaseObserver == null)
		{
			Global.log(TAG, "UI is not running");
			return;
		}
		sPurchaseObserver.startBuyPageActivity(pendingIntent, intent);
	}

	public static synchronized void purchaseResponse(Consts.PurchaseState purchaseState, String productId, int quantity, long purchaseTime, String developerPayload)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
		}
	}

	/**
	 * The two overloads choose the observer callback by the request's static type.
	 */
	public static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.onRequestPurchaseResponse(request, responseCode);
		}
	}

	public static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
	{
		if (sPurchaseObserver != null)
		{
			sPurchaseObserver.onRestoreTransactionsResponse(request, responseCode);
		}
	}
}
