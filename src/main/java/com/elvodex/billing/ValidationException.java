package com.elvodex.billing;

/**
 * Thrown when obfuscated data was not written by AESObfuscator, or was altered since.
 */
public class ValidationException extends Exception {
	private static final long serialVersionUID = 1L;

	public ValidationException(String message) {
		super(message);
	}
}
