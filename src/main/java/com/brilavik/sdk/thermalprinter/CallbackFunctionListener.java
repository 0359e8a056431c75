package com.brilavik.sdk.thermalprinter;

/**
 * Told of each change of the printer status: 0 is online, 0x80000000 offline, any other value
 * the printer's own status word.
 */
public interface CallbackFunctionListener
{
	void onStatusChanged(int status);
}
