/*
 * Pairs each bold setting with a fixed integer that the constructor stores and getValue returns.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * 0 cancels bold and 1 sets it.
 */
public enum CharacterBold
{
	BOLD_CANCEL(0),
	BOLD(1);
	
	private int mValue;
	
	private CharacterBold(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
