/*
 * Answers a native-extension call that asks whether billing supports a given kind. It passes the
 * first argument's string to the shared BillingService and returns the boolean as an FREObject.
 */
package com.torviro.extensions.google.iap.funcs;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.torviro.extensions.google.iap.BillingService;
import com.torviro.extensions.google.iap.Global;

public class IsIAPSupportedFREFunction implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		String kind = null;
		try{
			kind = args[0].getAsString();
		}catch(Exception ex){
			Global.log("支援判斷","取值失敗" + kind);
			ex.printStackTrace();
		}

		// Stays false when checkBillingSupported throws, so the caller sees false rather than an
		// error.
		boolean result = false;
		BillingService service = Global.getBillingService();

		try{
			result = service.checkBillingSupported(kind);
		}catch(Exception ex){
			Global.log("支援判斷", kind + " checkBillingSupported失敗 " + ex.getMessage());
		}

		// Stays null if wrapping fails, so the call returns null.
		FREObject asResult = null;
		try{
			asResult = FREObject.newObject(result);
		}catch(Exception ex){
			Global.log("支援判斷","判斷失敗" + kind);
			ex.printStackTrace();
		}
        return asResult;
	}
}
