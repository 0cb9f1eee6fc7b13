/*
 * Asks the shared BillingService to restore transactions and returns its boolean as an FREObject.
 * The arguments are ignored.
 */
package com.torviro.extensions.google.iap.funcs;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.adobe.fre.FREWrongThreadException;
import com.torviro.extensions.google.iap.BillingService;
import com.torviro.extensions.google.iap.Global;

public class RestoreFREFunction implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		BillingService service = Global.getBillingService();

		// No try block here, so an exception from restoreTransactions propagates to the caller.
		boolean result = service.restoreTransactions();

		// Returned as null if wrapping throws FREWrongThreadException.
		FREObject asResult = null;
		try {
			asResult = FREObject.newObject(result);
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		}
		return asResult;
	}
}
