/*
 * Pairs each alignment with a fixed integer that the constructor stores and getValue returns
 * unchanged.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Values 0 to 2: left, centre and right.
 */
public enum PrintAlignment
{
	ALIGNMENT_LEFT(0),
	ALIGNMENT_CENTER(1),
	ALIGNMENT_RIGHT(2);
	
	private int mValue;
	
	private PrintAlignment(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
