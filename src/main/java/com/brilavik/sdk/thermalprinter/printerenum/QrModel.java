/*
 * Pairs each QR model with its model number, stored once and returned by getValue.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * QR code model 1 or 2.
 */
public enum QrModel
{
	QR_MODEL_1(1),
	QR_MODEL_2(2);
	
	private int mValue;
	
	private QrModel(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
