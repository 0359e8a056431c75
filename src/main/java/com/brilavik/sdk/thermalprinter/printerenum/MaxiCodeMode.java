package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * The value is the MaxiCode mode, 2 to 6.
 */
public enum MaxiCodeMode
{
	MAXICODE_MODE_2(2),
	MAXICODE_MODE_3(3),
	MAXICODE_MODE_4(4),
	MAXICODE_MODE_5(5),
	MAXICODE_MODE_6(6);
	
	private int mValue;
	
	private MaxiCodeMode(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
