// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves: thrown when
// a call came from a thread other than the runtime's.
package com.adobe.fre;

public class FREWrongThreadException extends Exception {

	public FREWrongThreadException(String message) {
		super(message);
	}
}
