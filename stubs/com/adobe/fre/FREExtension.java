// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves: what the runtime
// calls on an extension that it loads.
package com.adobe.fre;

public interface FREExtension {

	FREContext createContext(String extId);

	void dispose();

	void initialize();
}
