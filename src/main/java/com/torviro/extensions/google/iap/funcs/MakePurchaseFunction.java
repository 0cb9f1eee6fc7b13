/*
 * Starts a purchase for a native-extension call. It reads the purchase id, item type and developer
 * payload from the first three arguments and passes them to the shared BillingService's
 * requestPurchase. It then returns that boolean as an FREObject.
 */
package com.torviro.extensions.google.iap.funcs;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREInvalidObjectException;
import com.adobe.fre.FREObject;
import com.adobe.fre.FRETypeMismatchException;
import com.adobe.fre.FREWrongThreadException;
import com.torviro.extensions.google.iap.BillingService;
import com.torviro.extensions.google.iap.Global;

public class MakePurchaseFunction implements FREFunction{

	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		String purchaseId	= null;
		String itemType		= null;
		String developerPayload = null;

		// All three reads share one try block. A failure on one argument leaves it and the later
		// ones null, while earlier values stay set.
		try {

			purchaseId	= args[0].getAsString();
			itemType	= args[1].getAsString();
			developerPayload = args[2].getAsString();

			Global.log("開啟交易", "purchase id : " + purchaseId);

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (FRETypeMismatchException e) {
			e.printStackTrace();
		} catch (FREInvalidObjectException e) {
			e.printStackTrace();
		} catch (FREWrongThreadException e) {
			e.printStackTrace();
		} catch(Exception ex){
			ex.printStackTrace();
		}

		BillingService service = Global.getBillingService();
		FREObject asResult = null;
		boolean result = false;

		// Only a null purchaseId skips the request. A null itemType or developerPayload is still
		// passed through.
		if(purchaseId != null){
			try{
				// If this call or the wrapping throws, asResult stays null, so the caller receives
				// null rather than false.
				result = service.requestPurchase(purchaseId, itemType, developerPayload);
				asResult = FREObject.newObject(result);
			}catch(Exception ex){
				Global.log("開啟交易", "建立交易失敗 " + ex.getMessage());
				ex.printStackTrace();
			}
		}else{
			Global.log("開啟交易", "未設定 purchaseId ");
		}

		// Logs false whenever the request was skipped or threw.
		Global.log("開啟交易", "回傳值" + result);

		return asResult;
	}
}
