// Stand-in for the store's billing service (protocol version 2), a billing service that is not
// rebuilt: nothing is ever paid. Billing is supported; a purchase gets a request id and a buy page,
// then a RESPONSE_CODE broadcast of RESULT_USER_CANCELED; every other request gets a request id, then
// a RESPONSE_CODE broadcast of RESULT_OK, with no orders. It keeps the requests it was sent.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class MarketBillingService extends IMarketBillingService.Stub {

	private static final int RESULT_OK = 0;
	private static final int RESULT_USER_CANCELED = 1;

	private final Context context;
	private final List<Bundle> requests = new ArrayList<Bundle>();
	private long lastRequestId = 0;

	public MarketBillingService(Context context) {
		this.context = context;
	}

	public List<Bundle> getRequests() {
		return requests;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		requests.add(request);
		String kind = request.getString("BILLING_REQUEST");
		Bundle response = new Bundle();
		response.putInt("RESPONSE_CODE", RESULT_OK);
		if ("CHECK_BILLING_SUPPORTED".equals(kind)) {
			return response;
		}
		long requestId = ++lastRequestId;
		response.putLong("REQUEST_ID", requestId);
		int answer = RESULT_OK;
		if ("REQUEST_PURCHASE".equals(kind)) {
			Intent buyPage = new Intent("com.android.vending.billing.BUY_PAGE")
					.putExtra("ITEM_ID", request.getString("ITEM_ID"));
			response.putParcelable("PURCHASE_INTENT",
					PendingIntent.getActivity(context, (int) requestId, buyPage, PendingIntent.FLAG_IMMUTABLE));
			answer = RESULT_USER_CANCELED;
		}
		context.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE")
				.setPackage(context.getPackageName())
				.putExtra("request_id", requestId)
				.putExtra("response_code", answer));
		return response;
	}
}
