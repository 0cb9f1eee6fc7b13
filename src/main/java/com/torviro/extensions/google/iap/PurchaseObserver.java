/*
 * Base for the object ResponseHandler forwards billing answers to: subclasses implement the four
 * abstract callbacks, and ResponseHandler uses the two package-private helpers for the buy page
 * and for order updates. Order updates are posted to the handler, so onPurchaseStateChange runs on
 * the handler's thread, while the other callbacks run on whichever thread called ResponseHandler.
 */
package com.torviro.extensions.google.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Handler;

/**
 * Receives the billing callbacks; opens the store's buy page from the activity and posts purchase
 * state changes through the handler.
 */
public abstract class PurchaseObserver
{
	private static final String TAG = "[A]交易觀察PurchaseObserver";

	private final Activity mActivity;
	private final Handler mHandler;

	public PurchaseObserver(Activity activity, Handler handler)
	{
		mActivity = activity;
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported, String type);

	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	/**
	 * Opens the store's buy page for a purchase request.
	 */
	void startBuyPageActivity(PendingIntent pendingIntent, Intent intent)
	{
		try
		{
			// Any exception is logged and not passed on to the caller.
			mActivity.startIntentSender(pendingIntent.getIntentSender(), intent, 0, 0, 0);
		}
		catch (Exception e)
		{
			Global.log(TAG, "開啟購買頁面失敗 " + e);
		}
	}

	void postPurchaseStateChange(final Consts.PurchaseState purchaseState, final String itemId, final int quantity, final long purchaseTime, final String developerPayload)
	{
		// The parameters are final so that the anonymous Runnable can capture them.
		mHandler.post(new Runnable() {
			public void run()
			{
				onPurchaseStateChange(purchaseState, itemId, quantity, purchaseTime, developerPayload);
			}
		});
	}
}
