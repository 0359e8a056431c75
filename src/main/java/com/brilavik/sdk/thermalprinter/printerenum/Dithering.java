package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * 0 thresholds each pixel at half brightness and 1 spreads the error over the neighbours
 * (Floyd-Steinberg).
 */
public enum Dithering
{
	DITHERING_DISABLE(0),
	DITHERING_ERRORDIFFUSION(1);
	
	private int mValue;
	
	private Dithering(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
