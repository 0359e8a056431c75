package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * 0 prints the standard symbol and 1 the truncated one.
 */
public enum Pdf417Symbol
{
	PDF417_STANDARD(0),
	PDF417_TRUNCATED(1);
	
	private int mValue;
	
	private Pdf417Symbol(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
