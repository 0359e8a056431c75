/*
 * Maps four buzzer patterns to the codes 0 through 3, which getValue returns.
 */
package com.brilavik.sdk.thermalprinter.printerenum;

public enum BuzzerPattern
{
	BUZZER_PATTERN_1(0),
	BUZZER_PATTERN_2(1),
	BUZZER_PATTERN_3(2),
	BUZZER_PATTERN_4(3);
	
	private int mValue;
	
	private BuzzerPattern(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
