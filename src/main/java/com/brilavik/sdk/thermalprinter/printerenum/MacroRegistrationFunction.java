/*
 * Maps the start, register and clear macro-registration steps to codes 0, 1 and 2 through
 * getValue.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum MacroRegistrationFunction
{
	MACRO_REGISTRATION_START(0),
	MACRO_REGISTRATION_REGIST(1),
	MACRO_REGISTRATION_CLEAR(2);
	
	private int mValue;
	
	private MacroRegistrationFunction(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
