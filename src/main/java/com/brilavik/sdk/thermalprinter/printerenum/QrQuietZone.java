package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Maps quiet zone present to 49 and absent to 48 through getValue.
 */
public enum QrQuietZone
{
	QRQUIETZONE_EXIST(49),
	QRQUIETZONE_NONE(48);
	
	private int mValue;
	
	private QrQuietZone(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
