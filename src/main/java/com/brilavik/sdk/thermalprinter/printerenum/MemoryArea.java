/*
 * Has a single memory area, whose getValue returns code 0.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum MemoryArea
{
	MEMORY_DISPLAY_USERMEMORY(0);
	
	private int mValue;
	
	private MemoryArea(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
