package com.brilavik.sdk.thermalprinter.printer;

/**
 * ESC/P mobile printer, 2-inch paper (384 dots a line). The seven values are those PrinterManager
 * passes: the current and the last mobile international character set and code page become
 * the current settings and the fallbacks that EscPPrinter uses.
 */
public class DPU_S245 extends EscPPrinter
{
	public DPU_S245(int sendTimeout, int receiveTimeout, int socketKeepingTime, int internationalCharacter,
			int lastInternationalCharacter, int codePage, int lastCodePage)
	{
		super(sendTimeout, receiveTimeout, socketKeepingTime, internationalCharacter,
				lastInternationalCharacter, codePage, lastCodePage);
		setRasterBitImageMaxWidth(384);
		setRasterBitImageMaxHeight(0xFFFF);
		setMaxPrintSpan(384);
		// Code page fonts are there from this CPU ID on.
		setMinimumCodePageCpuId(0x10);
		BATTERY_EQUIPPED = true;
		// An ESC/P status byte is good when it reads 80h.
		STATUS_ERROR_MASK = 0xFF;
		PRINT_CAPABILITY = true;
		DISPLAY_CAPABILITY = false;
	}
}
