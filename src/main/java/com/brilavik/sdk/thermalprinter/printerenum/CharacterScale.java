package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * The value is the character size byte: width factor minus one in the high nibble, height
 * factor minus one in the low nibble.
 */
public enum CharacterScale
{
	VERTICAL_1_HORIZONTAL_1(0x00),
	VERTICAL_1_HORIZONTAL_2(0x10),
	VERTICAL_2_HORIZONTAL_1(0x01),
	VERTICAL_2_HORIZONTAL_2(0x11);
	
	private int mValue;
	
	private CharacterScale(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
