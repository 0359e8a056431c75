package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Where the human readable characters go: none, above, below or both.
 */
public enum HriPosition
{
	HRI_POSITION_NONE(0),
	HRI_POSITION_ABOVE(1),
	HRI_POSITION_BELOW(2),
	HRI_POSITION_ABOVE_BELOW(3);
	
	private int mValue;
	
	private HriPosition(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
