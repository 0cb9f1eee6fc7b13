package com.torviro.extensions.google.iap;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

/**
 * ane 宣告程序進入點
 * FREExtension 
 * 	 		createContext：產生 FREExtensionContext 的入口。
 *          dispose：釋放時清除 context。
 *          initialize：初始化時呼叫。
 */

public class Extension implements FREExtension {
	//VM will call dispose, and clean up the context 
	public static FREContext context;
	private static String TAG = "InAppExtension";

	@Override
	public FREContext createContext(String extId) {
		Log.d(TAG, "Extension.createContext extId: ");
		// Each call replaces the shared static context that the rest of the package reads.
		context = new ExtensionContext();
		// The runtime takes events from now on; the next dispatch flushes the queued ones first.
		Global.isInit = true;
		return context;
	}
	
	@Override
	public void dispose() {
		Log.d(TAG, "Extension.dispose");
		// Once null, receivers drop broadcasts and events are queued instead of dispatched.
		context = null;

	}

	@Override
	public void initialize() {
		Log.d(TAG, "Extension.initialize");
	}

}
