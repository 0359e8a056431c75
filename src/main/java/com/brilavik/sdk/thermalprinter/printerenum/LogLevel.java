/*
 * Maps log levels to codes through getValue. NONE is -1, and the codes skip 1.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum LogLevel
{
	LOG_LEVEL_NONE(-1),
	LOG_LEVEL_ERROR(0),
	LOG_LEVEL_INFO(2),
	LOG_LEVEL_DEBUG(3);
	
	private int mValue;
	
	private LogLevel(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
