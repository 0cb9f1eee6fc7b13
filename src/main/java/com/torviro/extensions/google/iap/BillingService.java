/*
 * Queues, sends and answers in-app billing requests over one bound connection to the store's
 * IMarketBillingService. Each request subclass builds its own Bundle; runRequest sends it at once
 * when mService is set, or queues it and binds, and onServiceConnected drains that queue. A
 * request whose immediate answer carries a REQUEST_ID stays in mSentRequests until a RESPONSE_CODE
 * intent arrives through onStartCommand, which hands every intent to the shared instance from
 * Global so that the connection and both collections live in one object. Answers leave through
 * ResponseHandler's static methods, and setContext must run before any request, since binding and
 * the package name read mContext.
 */
package com.torviro.extensions.google.iap;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IMarketBillingService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Sends billing requests to the store's billing service and handles the intents that
 * BillingReceiver starts it with.
 */
public class BillingService extends Service implements ServiceConnection
{
	private static final String TAG = "[A]交易服務BillingService";

	/**
	 * Set on connection and cleared on disconnection, on unbind or when a call throws
	 * RemoteException; while it is null, the next request queues and may bind.
	 */
	private IMarketBillingService mService;

	/** Requests made before the connection, run once it is made. */
	private final LinkedList<BillingRequest> mPendingRequests = new LinkedList<BillingRequest>();

	/** Requests sent to the store, by the request id that it gave, until their response code comes. */
	private final HashMap<Long, BillingRequest> mSentRequests = new HashMap<Long, BillingRequest>();

	/**
	 * Source of the NONCE carried by each RestoreTransactions and GetPurchaseInformation request.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * Used for binding, unbinding and the package name, so it must be set through setContext
	 * before the first request.
	 */
	private Context mContext;

	/**
	 * Subclasses build the Bundle and override only the answer hooks they need; mRequestId holds
	 * the store's id, or -1 when the answer had none.
	 */
	abstract class BillingRequest
	{
		protected long mRequestId;

		/** Sends the request now, or once the store is connected; false when it can do neither. */
		public boolean runRequest()
		{
			if (mService != null)
			{
				return runIfConnected();
			}
			// One bind serves every request that waits for it.
			if (!mPendingRequests.isEmpty() || bindToMarketBillingService())
			{
				// Queued in call order; runPendingRequests later sends them first in, first out.
				mPendingRequests.add(this);
				return true;
			}
			// The caller gets false when binding fails or throws SecurityException.
			return false;
		}

		protected boolean runIfConnected()
		{
			try
			{
				Bundle response = mService.sendBillingRequest(makeRequestBundle());
				// A missing RESPONSE_CODE reads as 0 from getInt, which Consts maps to RESULT_OK;
				// a number past the enum's end becomes RESULT_ERROR.
				Consts.ResponseCode responseCode = Consts.ResponseCode.valueOf(response.getInt("RESPONSE_CODE"));
				Global.log(TAG, getClass().getSimpleName() + " 回應 " + responseCode);
				mRequestId = response.getLong("REQUEST_ID", -1L);
				// Only answers with an id are tracked, so a later RESPONSE_CODE for, say, id 42
				// finds this request; an answer with no id leaves nothing to match.
				if (mRequestId != -1L)
				{
					mSentRequests.put(mRequestId, this);
				}
				// Runs after the map entry is made, so the request can already be found by its id
				// when its hook runs.
				responseReceived(response, responseCode);
				return true;
			}
			catch (RemoteException e)
			{
				Global.log(TAG, "remote billing service crashed " + e);
				// Clearing the service makes the next runRequest bind again instead of calling a
				// dead binder, and false tells runPendingRequests to rebind.
				mService = null;
				return false;
			}
		}

		/**
		 * Fields that every request carries: the method name, API_VERSION 2 and this app's package
		 * name.
		 */
		protected Bundle makeRequestBundle(String method)
		{
			Bundle request = new Bundle();
			request.putString("BILLING_REQUEST", method);
			request.putInt("API_VERSION", 2);
			request.putString("PACKAGE_NAME", mContext.getPackageName());
			return request;
		}

		protected abstract Bundle makeRequestBundle();

		/** The store's immediate answer. */
		protected void responseReceived(Bundle response, Consts.ResponseCode responseCode)
		{
		}

		/** The store's later answer, by RESPONSE_CODE broadcast. */
		protected void responseCodeReceived(Consts.ResponseCode responseCode)
		{
		}
	}

	/**
	 * With a null type no ITEM_TYPE is sent, and the type is passed on as given together with
	 * whether the answer was RESULT_OK.
	 */
	class CheckBillingSupported extends BillingRequest
	{
		private final String mProductType;

		public CheckBillingSupported(String type)
		{
			mProductType = type;
		}

		@Override
		protected Bundle makeRequestBundle()
		{
			Bundle request = makeRequestBundle("CHECK_BILLING_SUPPORTED");
			if (mProductType != null)
			{
				request.putString("ITEM_TYPE", mProductType);
			}
			return request;
		}

		@Override
		protected void responseReceived(Bundle response, Consts.ResponseCode responseCode)
		{
			ResponseHandler.checkBillingSupportedResponse(responseCode == Consts.ResponseCode.RESULT_OK, mProductType);
		}
	}

	/**
	 * Its fields are public so the observer can tell which product and payload a response belongs
	 * to.
	 */
	public class RequestPurchase extends BillingRequest
	{
		public final String mProductId;
		public final String mProductType;
		public final String mDeveloperPayload;

		public RequestPurchase(String productId, String productType, String developerPayload)
		{
			mProductId = productId;
			mProductType = productType;
			mDeveloperPayload = developerPayload;
		}

		@Override
		protected Bundle makeRequestBundle()
		{
			Bundle request = makeRequestBundle("REQUEST_PURCHASE");
			request.putString("ITEM_ID", mProductId);
			if (mProductType != null)
			{
				request.putString("ITEM_TYPE", mProductType);
			}
			if (mDeveloperPayload != null)
			{
				request.putString("DEVELOPER_PAYLOAD", mDeveloperPayload);
			}
			return request;
		}

		@Override
		protected void responseReceived(Bundle response, Consts.ResponseCode responseCode)
		{
			PendingIntent pendingIntent = response.getParcelable("PURCHASE_INTENT");
			if (pendingIntent == null)
			{
				// Refused at once: the store's code is the purchase's answer.
				ResponseHandler.responseCodeReceived(this, responseCode);
				return;
			}
			// A PURCHASE_INTENT means the user must confirm on the store's buy page; the empty
			// Intent is the fill-in intent for startIntentSender, and the final result arrives
			// later as RESPONSE_CODE.
			ResponseHandler.buyPageIntentResponse(pendingIntent, new Intent());
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Only its later RESPONSE_CODE is passed on; its immediate answer goes to the empty default
	 * hook.
	 */
	public class RestoreTransactions extends BillingRequest
	{
		@Override
		protected Bundle makeRequestBundle()
		{
			Bundle request = makeRequestBundle("RESTORE_TRANSACTIONS");
			request.putLong("NONCE", RANDOM.nextLong());
			return request;
		}

		@Override
		protected void responseCodeReceived(Consts.ResponseCode responseCode)
		{
			ResponseHandler.responseCodeReceived(this, responseCode);
		}
	}

	/**
	 * Overrides no answer hook, so its answers are only logged.
	 */
	class GetPurchaseInformation extends BillingRequest
	{
		private final String[] mNotifyIds;

		public GetPurchaseInformation(String[] notifyIds)
		{
			mNotifyIds = notifyIds;
		}

		@Override
		protected Bundle makeRequestBundle()
		{
			Bundle request = makeRequestBundle("GET_PURCHASE_INFORMATION");
			request.putLong("NONCE", RANDOM.nextLong());
			request.putStringArray("NOTIFY_IDS", mNotifyIds);
			return request;
		}
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Null means nothing can bind to this service; it works only through started intents.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The shared instance holds the store's connection, the sent requests and the observer.
		Global.getBillingService().handleCommand(intent);
		// The system does not restart the service after its process is killed, so handleCommand is
		// reached only with a real intent.
		return START_NOT_STICKY;
	}

	/**
	 * Handles the intents that BillingReceiver starts the service with.
	 */
	private void handleCommand(Intent intent)
	{
		// An action that matches none of the three branches is only logged.
		String action = intent.getAction();
		Global.log(TAG, "handleCommand " + action);
		if ("com.torviro.iap.GET_PURCHASE_INFORMATION".equals(action))
		{
			// The single notification id goes out as a one-element NOTIFY_IDS array.
			new GetPurchaseInformation(new String[] { intent.getStringExtra("notification_id") }).runRequest();
		}
		else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action))
		{
			purchaseStateChanged(intent.getStringExtra("inapp_signed_data"));
		}
		else if ("com.android.vending.billing.RESPONSE_CODE".equals(action))
		{
			// A missing request_id becomes -1, which is never tracked, and a missing response_code
			// becomes RESULT_ERROR's ordinal, so such an intent either logs an unknown id or fails
			// the matched request with RESULT_ERROR.
			checkResponseCode(intent.getLongExtra("request_id", -1L),
					Consts.ResponseCode.valueOf(intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal())));
		}
	}

	/**
	 * The connection itself arrives later in onServiceConnected, so true only means the bind was
	 * accepted.
	 */
	private boolean bindToMarketBillingService()
	{
		try
		{
			Intent intent = new Intent("com.android.vending.billing.MarketBillingService.BIND");
			intent.setPackage("com.android.vending");
			if (mContext.bindService(intent, this, Context.BIND_AUTO_CREATE))
			{
				return true;
			}
			Global.log(TAG, "Could not bind to service.");
		}
		catch (SecurityException e)
		{
			Global.log(TAG, "Security exception: " + e);
		}
		return false;
	}

	/**
	 * False only when the request could be neither sent nor queued; a queued request returns true
	 * before the store has seen it.
	 */
	public boolean checkBillingSupported(String type)
	{
		return new CheckBillingSupported(type).runRequest();
	}

	public boolean requestPurchase(String productId, String type, String developerPayload)
	{
		return new RequestPurchase(productId, type, developerPayload).runRequest();
	}

	public boolean restoreTransactions()
	{
		return new RestoreTransactions().runRequest();
	}

	/**
	 * Gives each order of the store's signed data to the observer. No signature check is made.
	 */
	private void purchaseStateChanged(String signedData)
	{
		if (signedData == null)
		{
			Global.log(TAG, "data is null");
			return;
		}
		// Every order is read before any reaches the observer, so malformed data is dropped whole.
		List<Runnable> changes = new ArrayList<Runnable>();
		try
		{
			// A missing orders key gives null, which the loop treats as zero orders, so no
			// callback runs.
			JSONArray orders = new JSONObject(signedData).optJSONArray("orders");
			for (int i = 0; orders != null && i < orders.length(); i++)
			{
				JSONObject order = orders.getJSONObject(i);
				Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(order.getInt("purchaseState"));
				String productId = order.getString("productId");
				// A missing quantity counts as 1; a missing productId, purchaseTime or
				// purchaseState throws and drops the whole batch.
				int quantity = order.optInt("quantity", 1);
				long purchaseTime = order.getLong("purchaseTime");
				// The null fallback keeps a missing payload as null rather than an empty string.
				String developerPayload = order.optString("developerPayload", null);
				// Each lambda captures its own order's values, so the deferred calls run in order
				// with the right fields.
				changes.add(() -> ResponseHandler.purchaseResponse(purchaseState, productId, quantity, purchaseTime, developerPayload));
			}
		}
		catch (JSONException e)
		{
			Global.log(TAG, "signed data is malformed: " + e.getMessage());
			return;
		}
		for (Runnable change : changes)
		{
			change.run();
		}
	}

	private void checkResponseCode(long requestId, Consts.ResponseCode responseCode)
	{
		// Removing the entry lets each request be answered at most once; a second RESPONSE_CODE
		// with the same id is logged as unknown.
		BillingRequest request = mSentRequests.remove(requestId);
		if (request == null)
		{
			Global.log(TAG, "unknown request id " + requestId + ": " + responseCode);
			return;
		}
		Global.log(TAG, request.getClass().getSimpleName() + ": " + responseCode);
		request.responseCodeReceived(responseCode);
	}

	/**
	 * Stops at the first failure, rebinds and leaves the rest queued for the next
	 * onServiceConnected; the failed request was already polled off the queue and is not queued
	 * again.
	 */
	private void runPendingRequests()
	{
		BillingRequest request;
		while ((request = mPendingRequests.poll()) != null)
		{
			if (!request.runIfConnected())
			{
				bindToMarketBillingService();
				return;
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		Global.log(TAG, "Billing service connected");
		mService = IMarketBillingService.Stub.asInterface(service);
		// Runs only after mService is set, since runIfConnected calls it directly.
		runPendingRequests();
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
		Global.log(TAG, "Billing service disconnected");
		// Later runRequest calls then queue, and bind again if the queue is empty.
		mService = null;
	}

	public void unbind()
	{
		try
		{
			// unbindService throws IllegalArgumentException when this connection is not bound, so
			// a second unbind lands in the catch.
			mContext.unbindService(this);
		}
		catch (IllegalArgumentException e)
		{
			// Not bound.
		}
		// Both request collections keep their entries through unbind.
		mService = null;
	}
}
