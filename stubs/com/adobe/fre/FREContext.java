// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves: an extension's
// context. Events go to the host, which here prints them and keeps them where it can read them.
package com.adobe.fre;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class FREContext {

	private Activity activity;
	private final List<String[]> events = new ArrayList<String[]>();

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void dispatchStatusEventAsync(String code, String level) {
		// AIR delivers this event to ActionScript. This stub only prints it and keeps it in
		// events.
		System.out.println("event " + code + ": " + level);
		events.add(new String[] { code, level });
	}

	/** The host's part: hands the app's activity to the context. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** The host's part: the events dispatched so far, each as { code, level }. */
	public List<String[]> getEvents() {
		return events;
	}
}
