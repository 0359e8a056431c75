package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Maps the standard font to code 0 and the option font to code 1.
 */
public enum RegisteredFont
{
	FONT_STANDARD(0),
	FONT_OPTION(1);
	
	private int mValue;
	
	private RegisteredFont(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
