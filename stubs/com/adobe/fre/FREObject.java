// Stand-in for the AIR runtime's Java API (com.adobe.fre), which no registry serves: a value that
// crosses between ActionScript and Java.
package com.adobe.fre;

public class FREObject {

	private final Object value;

	private FREObject(Object value) {
		this.value = value;
	}

	public static FREObject newObject(boolean value) throws FREWrongThreadException {
		return new FREObject(value);
	}

	public String getAsString() throws FRETypeMismatchException, FREInvalidObjectException,
			FREWrongThreadException, IllegalStateException {
		if (!(value instanceof String)) {
			throw new FRETypeMismatchException("not a String: " + value);
		}
		return (String) value;
	}

	/** The host's part: an ActionScript String. */
	public static FREObject newObject(String value) {
		return new FREObject(value);
	}

	/** The host's part: reads a Boolean result. */
	public boolean getAsBool() throws FRETypeMismatchException {
		if (!(value instanceof Boolean)) {
			throw new FRETypeMismatchException("not a Boolean: " + value);
		}
		return (Boolean) value;
	}
}
