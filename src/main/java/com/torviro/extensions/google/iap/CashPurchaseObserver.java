package com.torviro.extensions.google.iap;

import android.app.Activity;
import android.os.Handler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns billing callbacks into JSON status events for the ane context.
 */
public class CashPurchaseObserver extends PurchaseObserver
{
	private static final String TAG = "[A]交易觀察CashPurchaseObserver";
	
	public CashPurchaseObserver(Activity activity, Handler handler)
	{
		super(activity, handler);
	}

	/**
	 * Called with the result of the billing-supported check; only logs it.
	 * 
	 * @param supported
	 *            Will be true if supported and false otherwise
	 * @param type
	 *            The item type that was checked
	 */
	@Override
	public void onBillingSupported(boolean supported, String type)
	{
		Global.log(TAG, "IAP " + type + " 支援 = " + supported);
		// Every type branch is empty, so only the log line has an effect.
		if (type == null || type.equals("inapp"))
		{
		} else if (type.equals("subs"))
		{
		} else
		{
		}

	}

	/**
	 * Called when the state of a purchase changes; forwards it as a
	 * "purchaseStateChange" event.
	 * 
	 * @param itemId
	 *            ID of the item
	 */
	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState, String itemId, int quantity, long purchaseTime, String developerPayload)
	{
	    // If a put throws, the partly filled object is still dispatched.
	    JSONObject jElement = new JSONObject();

	    try {
			  // The state is sent as its enum name via string concatenation, for example
			  // "PURCHASED".
			  jElement.put("purchaseState", "" + purchaseState);
			  jElement.put("productId", itemId);
			  jElement.put("quantity", quantity);
			  jElement.put("purchaseTime", purchaseTime);
			  jElement.put("developerPayload", developerPayload);
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	    
	    // The event is dispatched for every state, not only PURCHASED.
	    Global.dispatchEvent(Global.PURCHASE_STATE_CHANGE, jElement.toString());
		if (purchaseState == Consts.PurchaseState.PURCHASED)
			Global.log(TAG, "交易成功" + itemId);
	}

	/**
	 * Called with the response to a purchase request; forwards it as a
	 * "purchaseResponse" event.
	 * 
	 * @param request
	 *            The original request object
	 * @param responseCode
	 *            The response code for the request
	 */
	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) 
    
	{
	    
	    // The request fields are read without a null check, so request must not be null.
	    JSONObject jElement = new JSONObject();

	    try {
	    	  // The response code goes out as its enum name, for example "RESULT_OK".
	    	  jElement.put("responseCode", "" + responseCode);
	    	  jElement.put("productId", request.mProductId);
	    	  jElement.put("itemType", request.mProductType);
	    	  jElement.put("requestId", request.mRequestId);
	    	  jElement.put("developerPayload", request.mDeveloperPayload);
	    } catch (JSONException e) {
	      e.printStackTrace();
	    }
	    
	    // Dispatch happens before the result is logged, whatever the response code.
	    Global.dispatchEvent(Global.PURCHASE_RESPONSE, jElement.toString());
	    
	    if (responseCode == Consts.ResponseCode.RESULT_OK)
	    {
	      Global.log(TAG, "交易確認 id:" + request.mProductId +
	                ": " + responseCode);
	    }
	    else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED)
	    {
	      Global.log(TAG, "交易取消 id:" + request.mProductId +
	                ": " + responseCode);
	    }
	    else
	    {
	      Global.log(TAG, "交易失敗 id:" + request.mProductId +
	                ": " + responseCode);
	    }
	}


	/**
	 * Called with the response to a restore-transactions request; only logs it.
	 * 
	 * @param request
	 * @param responseCode
	 */
	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode)
	{
		// Only logs the outcome; no event is sent for restore responses.
		if (responseCode == Consts.ResponseCode.RESULT_OK)
		{
          Global.log(TAG, "completed RestoreTransactions request");
		}
		else
		{
		   Global.log(TAG, "RestoreTransactions error: " + responseCode);
		}
	}

}
