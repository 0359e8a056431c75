package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * 0 cancels white-on-black printing and 1 sets it.
 */
public enum CharacterReverse
{
	REVERSE_CANCEL(0),
	REVERSE(1);
	
	private int mValue;
	
	private CharacterReverse(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
