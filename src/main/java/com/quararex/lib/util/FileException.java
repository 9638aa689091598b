package com.quararex.lib.util;

public class FileException extends Exception {
	private static final long serialVersionUID = 1L;
	private static final String message = FileException.class.getName();

	/**
	 * The message is prefixed with this class's full name, giving "com.quararex.lib.util.FileException
	 * : msg".
	 */
	public FileException(String msg) {
		super(message + " : " + msg);
	}
}
