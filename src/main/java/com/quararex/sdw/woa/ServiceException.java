/*
 * An exception that also keeps its message in a package-visible field.
 */
package com.quararex.sdw.woa;

public class ServiceException extends WoaException{

	String message = null;
	
	public ServiceException(String message) {
		super(message);
		this.message = message;
	}

}
