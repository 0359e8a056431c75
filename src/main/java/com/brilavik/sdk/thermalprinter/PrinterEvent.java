package com.brilavik.sdk.thermalprinter;

import java.util.EventObject;

/**
 * Event of a port manager. The only event type there is, 1, means that the printer search has
 * finished.
 */
public class PrinterEvent extends EventObject
{
	public PrinterEvent(Object source, int eventType)
	{
		super(source);
	}
}
