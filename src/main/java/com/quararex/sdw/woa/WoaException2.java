package com.quararex.sdw.woa;

public class WoaException2 extends WoaException {
	
	String message;
	
	public WoaException2(String message)
	{
		super(message);
		this.message = message;
	}

}
