package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * 0 drives connector pin 2 and 1 drives pin 5.
 */
public enum DrawerNum
{
	DRAWER_1(0),
	DRAWER_2(1);
	
	private int mValue;
	
	private DrawerNum(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
