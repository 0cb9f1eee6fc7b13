/*
 * Holds process-wide billing state: one lazily created BillingService, and a queue of status
 * events that wait for the ane context. Logging and the observer's events go through
 * dispatchEvent. It sends at once when Extension.context is set and isInit is true, first draining
 * anything queued; otherwise it appends to cacheQueue. createContext sets isInit, but the queue
 * drains only on the next dispatchEvent call. closeBillingService clears isInit and the service,
 * so later events queue again.
 */
package com.torviro.extensions.google.iap;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Holds the shared billing service and dispatches status events to the ane context.
 */
public class Global {
  private static final String DEBUG_INFO = "debugInfo";
  public static final String PURCHASE_STATE_CHANGE = "purchaseStateChange";
  public static final String PURCHASE_RESPONSE = "purchaseResponse";
  
  public static boolean isInit = false;
    
  /** The service class that handles our in-app purchase processing */
  static private BillingService sService;
  
  public Global() {
  }
  
  
  /**
   * 輸出log訊息，以 debugInfo 事件送出。
   * @param obj 訊息內容。
   */  
  public static void log(Object obj) {		
	  dispatchEvent(DEBUG_INFO, "" + obj);
  }
  
  /**
   * 輸出log訊息，同時寫入 Android log。
   * @param title log的標題。
   * @param obj 訊息內容。
   */  
  public static void log(String title, Object obj) {
    Log.i(title, "" + obj);
	log(title + " : " + obj);
  }
  
  /**
   * Dispatches a status event, or queues it until dispatching is possible.
 * @param code
 * @param level
 */
public static void dispatchEvent(String code, String level){
	  
		  if (canDispatchEvent()) {
			  // Queued events go out before this one, so the runtime receives them in the order
			  // they were raised.
			  dispatchEventQueue();
			  Extension.context.dispatchStatusEventAsync(code, level); 
		  }else {
			  // The queue is created lazily and reset to null after each drain, so a null queue
			  // means nothing is waiting.
			  if (cacheQueue == null) {
				  cacheQueue = new LinkedList<cacheEvent>();
			  }
			  cacheQueue.offer(new cacheEvent(code, level));
		  }
		
	  }
	public static Activity getActivity() {

		if (Extension.context != null) {

			return Extension.context.getActivity();

		} else {

			return null;

		}
	}
	  public static void dispatchEventQueue(){
		  if (cacheQueue != null && canDispatchEvent()) {
			  cacheEvent e;
			  while (true) {
				 e = cacheQueue.poll();
				 if (e != null) {
					e.dispatch(); 
				 }else {
					break;
				 }
			  }
			  // Dropping the emptied queue lets dispatchEvent build a fresh one the next time
			  // dispatching is blocked.
			  cacheQueue = null;
		  }
	  }
	  
	  private static Queue<cacheEvent> cacheQueue = null;  
	  
	  private static class cacheEvent{
		 public String code;
		 public String level;
		 /**
		  * Guards against sending the same cached event twice.
		  */
		 private boolean isDispatched;
		 public cacheEvent(String code, String level) {
			 this.code = code;
			 this.level = level;
			 isDispatched = false;
		 }
		 
		 public void dispatch(){
			 if (isDispatched == false) {
				 isDispatched = true;
				 Extension.context.dispatchStatusEventAsync(code, level);
			}
		
		 }
		 
	  }
	  
	  /**
	   * Both conditions are needed: the context can stay set after closeBillingService has cleared
	   * isInit.
	   */
	  public static boolean canDispatchEvent() {
		  if (Extension.context != null){
			  return isInit;
		  }
		  return false;
	  }
  
  public synchronized static BillingService getBillingService()
	{	
		// On the first call the service gets the current activity, which is null if no context
		// exists yet, and one CashPurchaseObserver is registered with ResponseHandler.
		if (sService == null)
		{	
			sService = new BillingService();

			sService.setContext(getActivity());
			
			ResponseHandler.register(new CashPurchaseObserver(getActivity(), new Handler()));
			
		}
		return sService;
	}
	

	public synchronized static void closeBillingService() {
		isInit = false;
		ResponseHandler.unregister(null);
		if (sService != null) {
			// After unbinding, the reference is cleared so the next getBillingService call builds
			// a new service and registers a new observer.
			sService.unbind();
			sService = null;
		}
	}
  

  

}
