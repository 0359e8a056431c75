/*
 * Gives maximum log sizes in bytes, for example 1048576 = 1024 × 1024 for 1 MB.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum LogSizeMax
{
	LOG_SIZE_MAX_1MB(1048576),
	LOG_SIZE_MAX_5MB(5242880),
	LOG_SIZE_MAX_10MB(10485760),
	LOG_SIZE_MAX_50MB(52428800);
	
	private int mValue;
	
	private LogSizeMax(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
