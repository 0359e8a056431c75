package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * 0 selects font A and 1 font B.
 */
public enum CharacterFont
{
	FONT_A(0),
	FONT_B(1);
	
	private int mValue;
	
	private CharacterFont(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
