package com.brilavik.sdk.thermalprinter;

/**
 * Told when a printer search ends; getFoundPrinter then holds what was found.
 */
public interface PrinterListener
{
	void finishEvent(PrinterEvent event);
}
