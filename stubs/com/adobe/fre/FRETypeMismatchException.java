// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves: thrown when
// a value is not of the type asked for.
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

	public FRETypeMismatchException(String message) {
		super(message);
	}
}
