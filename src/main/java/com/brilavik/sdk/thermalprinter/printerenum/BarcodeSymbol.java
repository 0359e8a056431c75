package com.brilavik.sdk.thermalprinter.printerenum;

/**
 * Values 0 to 6 are the ESC/POS barcode system numbers; CODE128 takes 73, its function B
 * number, and EAN and JAN share a value.
 */
public enum BarcodeSymbol
{
	BARCODE_SYMBOL_UPC_A(0),
	BARCODE_SYMBOL_UPC_E(1),
	BARCODE_SYMBOL_EAN13(2),
	BARCODE_SYMBOL_JAN13(2),
	BARCODE_SYMBOL_EAN8(3),
	BARCODE_SYMBOL_JAN8(3),
	BARCODE_SYMBOL_CODE39(4),
	BARCODE_SYMBOL_ITF(5),
	BARCODE_SYMBOL_CODABAR(6),
	BARCODE_SYMBOL_CODE128(73);
	
	private int mValue;
	
	private BarcodeSymbol(int value)
	{
		this.mValue = value;
	}
	
	public int getValue()
	{
		return this.mValue;
	}
}
