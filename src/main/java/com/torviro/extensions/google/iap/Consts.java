package com.torviro.extensions.google.iap;

/**
 * The store's numbers for response codes and purchase states; each ordinal is the store's number.
 */
public class Consts {

	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR;

		/** A number out of range is RESULT_ERROR. */
		public static ResponseCode valueOf(int index) {
			return byNumber(values(), index, RESULT_ERROR);
		}
	}

	public enum PurchaseState {
		PURCHASED,
		CANCELED,
		REFUNDED;

		/** A number out of range is CANCELED. */
		public static PurchaseState valueOf(int index) {
			return byNumber(values(), index, CANCELED);
		}
	}

	/**
	 * Shared bounds check: an index below 0 or at or past the length gives the fallback. Example:
	 * ResponseCode.valueOf(9) gives RESULT_ERROR.
	 */
	private static <E> E byNumber(E[] values, int index, E outOfRange) {
		return index >= 0 && index < values.length ? values[index] : outOfRange;
	}
}
