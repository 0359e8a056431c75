package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Maps the two choices for pending output to codes 0 and 1 through getValue.
 */
public enum OutputPendingData
{
	PENDING_DATA_OUTPUT_FIRST(0),
	PENDING_DATA_OUTPUT_TOGETHER(1);
	
	private int mValue;
	
	private OutputPendingData(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
