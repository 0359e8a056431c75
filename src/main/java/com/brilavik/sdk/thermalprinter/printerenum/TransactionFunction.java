package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Maps the start, print and clear transaction steps to codes 0, 1 and 2 through getValue.
 */
public enum TransactionFunction
{
	TRANSACTION_START(0),
	TRANSACTION_PRINT(1),
	TRANSACTION_CLEAR(2);
	
	private int mValue;
	
	private TransactionFunction(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
