/*
 * Receives the three billing broadcasts and relays each one's extras to BillingService by starting
 * it with an explicit intent. onReceive picks a relay method by action string, and any other
 * action is only logged. Each relay first checks Extension.context, which createContext sets and
 * dispose clears, and drops the broadcast when it is null. Otherwise it copies the extras
 * unchanged into a new intent aimed at BillingService. Failures to start the service are caught
 * and logged, so the broadcast is lost instead of crashing the receiver.
 */
package com.torviro.extensions.google.iap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillingReceiver extends BroadcastReceiver
{
	private static final String TAG = "[A]交易接收BillingReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		Global.log(TAG, "onReceive " +  action);
		
		// 依 action 將廣播轉交給 BillingService 處理
		if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			purchaseStateChanged(context, signedData, signature);
		}
		else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action))
		{
			String notifyId = intent.getStringExtra("notification_id");
			Global.log(TAG, "notifyId: " + notifyId);
			notify(context, notifyId);
		}
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			// A missing request_id arrives as -1 and is passed on unchanged.
			long requestId = intent.getLongExtra("request_id", -1L);
            // A missing response_code defaults to the ordinal of RESULT_ERROR, so the service
            // always receives an int index rather than the enum itself.
            int responseCodeIndex = intent.getIntExtra("response_code",
                    Consts.ResponseCode.RESULT_ERROR.ordinal());
			checkResponseCode(context, requestId, responseCodeIndex);
		}
		else
		{
			Global.log(TAG, "unexpected action: " + action);
		}
	}

	private void purchaseStateChanged(Context context, String signedData, String signature)
	{
		Global.log(TAG, "purchaseStateChanged:" + context);
		// Drops the broadcast when no ane context exists, that is before createContext or after
		// dispose; notify and checkResponseCode guard the same way.
		if (Extension.context == null) {
			Log.e(TAG, "Extension context is null");
			return;
		}
		try
		{
			Intent intent = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			// setClass makes the intent explicit, so it reaches only BillingService, while the
			// received action string is kept on the forwarded intent.
			intent.setClass(context, BillingService.class);
			intent.putExtra("inapp_signed_data", signedData);
			intent.putExtra("inapp_signature", signature);
			context.startService(intent);
		}
		catch (Exception e)
		{
			Log.e(TAG, "fail to start service purchaseStateChanged");
			Global.log(TAG, "fail to start service purchaseStateChanged");
			e.getStackTrace();
		}
	}
	private void notify(Context context, String notifyId)
	{
		Global.log(TAG, "notify:" + context);
		if (Extension.context == null) {
			Log.e(TAG, "Extension context is null");
			return;
		}
		try
		{
			// The notification is relayed under this package's own action name rather than
			// IN_APP_NOTIFY, carrying only the notification id.
			Intent intent = new Intent("com.torviro.iap.GET_PURCHASE_INFORMATION");
			intent.setClass(context, BillingService.class);
			intent.putExtra("notification_id", notifyId);
			context.startService(intent);
		}
		catch (Exception e)
		{
			Log.e(TAG, "fail to start service ACTION_GET_PURCHASE_INFORMATION");
			Global.log(TAG, "fail to start service ACTION_GET_PURCHASE_INFORMATION");
			e.getStackTrace();
		}
	}
	private void checkResponseCode(Context context, long requestId, int responseCodeIndex)
	{
		Global.log(TAG, "checkResponseCode:" + context);
		if (Extension.context == null) {
			Log.e(TAG, "Extension context is null");
			return;
		}
		try
		{
			Intent intent = new Intent("com.android.vending.billing.RESPONSE_CODE");
			intent.setClass(context, BillingService.class);
			intent.putExtra("request_id", requestId);
			// The code travels as the int index read in onReceive, not as an enum.
			intent.putExtra("response_code", responseCodeIndex);
			context.startService(intent);
		}
		catch (Exception e)
		{
			Log.e(TAG, "fail to start service checkResponseCode");
			Global.log(TAG, "fail to start service checkResponseCode");
			e.getStackTrace();
		}
	}
}
