/*
 * Holds the error flag and message shared by the server's JSON replies, which subclasses extend
 * and Gson fills.
 */
package com.dalsanex.Json;

public class JsonRespondFromDalsanex {
	private boolean is_error;
	private String message;

	public boolean isIs_error() {
		return is_error;
	}

	public String getMessage() {
		return message;
	}
}
