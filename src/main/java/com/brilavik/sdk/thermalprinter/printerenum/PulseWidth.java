package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * The value is the drawer kick pulse in milliseconds.
 */
public enum PulseWidth
{
	PULSE_WIDTH_100MS(100),
	PULSE_WIDTH_200MS(200),
	PULSE_WIDTH_300MS(300),
	PULSE_WIDTH_400MS(400),
	PULSE_WIDTH_500MS(500);
	
	private int mValue;
	
	private PulseWidth(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
