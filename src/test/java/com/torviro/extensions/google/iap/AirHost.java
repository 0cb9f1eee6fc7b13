package com.torviro.extensions.google.iap;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREObject;
import com.android.vending.billing.MarketBillingService;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the AIR runtime's host under Robolectric: builds an activity, binds the store's stand-in
 * in place of the store's billing service, starts the extension and its context, calls its
 * functions by name, and runs each service that is started as Android would.
 */
class AirHost {
	final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	final Application application = activity.getApplication();
	final MarketBillingService store = new MarketBillingService(application);
	final Extension extension = new Extension();
	final FREContext context;
	private int startId = 0;

	AirHost() {
		// Binds to this component are served by store, so requests reach it through the normal
		// bind path.
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName("com.android.vending", "com.android.vending.billing.MarketBillingService"), store);
		extension.initialize();
		context = extension.createContext("");
		// The activity must be set before any buy page can be opened from the context.
		context.setActivity(activity);
	}

	/** Calls a function of the context by name, with an ActionScript String for each argument. */
	FREObject call(String name, String... args) {
		FREObject[] objects = new FREObject[args.length];
		for (int i = 0; i < args.length; i++) {
			// A null argument stays null rather than becoming an FREObject.
			objects[i] = args[i] == null ? null : FREObject.newObject(args[i]);
		}
		return context.getFunctions().get(name).call(context, objects);
	}

	/** The next intent started for BillingService; Robolectric records the binds to the store with them. */
	Intent nextStartedService() {
		Intent intent;
		do {
			intent = shadowOf(application).getNextStartedService();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** Idles the main looper, then runs each started service, until nothing is left to run. */
	void deliver() {
		// Idling first lets pending connections and posted work run before the started services
		// are read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = nextStartedService()) != null) {
			// Each intent gets a new BillingService. onStartCommand forwards to the shared
			// instance, so state survives across them.
			Robolectric.buildService(BillingService.class, intent).create().startCommand(0, ++startId);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The levels of the events of one code that the context received. */
	List<String> events(String code) {
		List<String> levels = new ArrayList<String>();
		for (String[] event : context.getEvents()) {
			// Each event is { code, level }.
			if (event[0].equals(code)) {
				levels.add(event[1]);
			}
		}
		return levels;
	}

	void close() {
		context.dispose();
		extension.dispose();
	}
}
