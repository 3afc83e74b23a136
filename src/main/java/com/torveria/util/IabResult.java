/*
 * Pairs a response code with a message; success means exactly code 0, so every other value,
 * whether a positive service code or a negative helper code, counts as failure.
 */
package com.torveria.util;

/**
 * Outcome of an in-app billing operation: a billing response code (0 is success) or one of
 * IabHelper's own negative codes, with a message for the player or the log.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public boolean isSuccess() {
		return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	public boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public String toString() {
		return "IabResult: " + mMessage + " (response: " + mResponse + ")";
	}
}
