/*
 * Pairs each underline setting with its integer, which the constructor stores once and getValue
 * returns unchanged.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Underline thickness in dots: 0 (none), 1 or 2.
 */
public enum CharacterUnderline
{
	UNDERLINE_CANCEL(0),
	UNDERLINE_1(1),
	UNDERLINE_2(2);
	
	private int mValue;
	
	private CharacterUnderline(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
