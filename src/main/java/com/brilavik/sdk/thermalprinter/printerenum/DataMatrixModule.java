package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * 0 prints a square symbol and 1 a rectangular one.
 */
public enum DataMatrixModule
{
	DATAMATRIX_SQUARE(0),
	DATAMATRIX_RECTANGLE(1);
	
	private int mValue;
	
	private DataMatrixModule(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
