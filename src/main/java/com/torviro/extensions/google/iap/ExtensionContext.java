/*
 * Maps each name ActionScript calls to a new function object on every getFunctions call;
 * ExtensionTest and AirHost look functions up by these three keys. dispose leaves all cleanup to
 * Global.closeBillingService.
 */
package com.torviro.extensions.google.iap;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.torviro.extensions.google.iap.funcs.IsIAPSupportedFREFunction;
import com.torviro.extensions.google.iap.funcs.MakePurchaseFunction;
import com.torviro.extensions.google.iap.funcs.RestoreFREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * ane 的 context：列出 ActionScript 可呼叫的函式，釋放時關閉交易服務。
 */
public class ExtensionContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> functions = new HashMap<String, FREFunction>();
		functions.put("isIAPSupported", new IsIAPSupportedFREFunction());
		functions.put("makePurchase", new MakePurchaseFunction());
		functions.put("restore", new RestoreFREFunction());
		return functions;
	}

	@Override
	public void dispose() {
		Global.closeBillingService();
	}
}
