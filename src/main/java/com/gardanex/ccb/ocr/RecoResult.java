/*
 * Holds the success flag and message shared by every recognition result; the public setters fill
 * them in, and each subclass supplies its recognized fields as JSON through getJson.
 */
package com.gardanex.ccb.ocr;

/**
 * Base of the recognition results: whether recognition succeeded, a message, and the fields as JSON.
 */
public abstract class RecoResult {
	private boolean success;
	private String message;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public abstract String getJson();
}
