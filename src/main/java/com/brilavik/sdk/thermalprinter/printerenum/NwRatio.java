package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Ratio of a wide bar to a narrow bar, 1 to 4; 3 is the usual default.
 */
public enum NwRatio
{
	WIDE_WIDTH_1(1),
	WIDE_WIDTH_2(2),
	WIDE_WIDTH_3(3),
	WIDE_WIDTH_4(4);
	
	private int mValue;
	
	private NwRatio(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
