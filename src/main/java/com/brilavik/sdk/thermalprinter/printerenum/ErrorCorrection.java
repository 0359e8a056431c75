package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * QR levels L, M, Q and H are 0 to 3; PDF417 levels are 0 to 8 and share the same numbers.
 */
public enum ErrorCorrection
{
	QR_ERROR_CORRECTION_L(0),
	QR_ERROR_CORRECTION_M(1),
	QR_ERROR_CORRECTION_Q(2),
	QR_ERROR_CORRECTION_H(3),
	PDF417_ERROR_CORRECTION_0(0),
	PDF417_ERROR_CORRECTION_1(1),
	PDF417_ERROR_CORRECTION_2(2),
	PDF417_ERROR_CORRECTION_3(3),
	PDF417_ERROR_CORRECTION_4(4),
	PDF417_ERROR_CORRECTION_5(5),
	PDF417_ERROR_CORRECTION_6(6),
	PDF417_ERROR_CORRECTION_7(7),
	PDF417_ERROR_CORRECTION_8(8);
	
	private int mValue;
	
	private ErrorCorrection(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
