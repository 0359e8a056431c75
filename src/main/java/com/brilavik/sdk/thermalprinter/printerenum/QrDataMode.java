package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Maps each QR data mode to the fixed int that getValue returns, from 65 to 78.
 */
public enum QrDataMode
{
	QRDATAMODE_NUMERIC(78),
	QRDATAMODE_ALPHANUMERIC(65),
	QRDATAMODE_8BITBYTE(66),
	QRDATAMODE_KANJI(75),
	QRDATAMODE_MIXTURE(77);
	
	private int mValue;
	
	private QrDataMode(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
