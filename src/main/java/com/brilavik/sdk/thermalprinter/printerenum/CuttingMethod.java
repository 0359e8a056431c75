package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * 0 feeds to the cutter and cuts fully, 1 leaves one point uncut.
 */
public enum CuttingMethod
{
	CUT_FULL(0),
	CUT_PARTIAL(1);
	
	private int mValue;
	
	private CuttingMethod(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
