/*
 * Sets up a model that can print, open a drawer, sound a buzzer, register style sheets and print
 * HTML. Its symbology parameter types are 1 and its error mask is 223. The printer ID depends on
 * the constructor's extra argument.
 */
package com.brilavik.sdk.thermalprinter.printer;

public class RP_D10 extends EscPosPrinter
{
	public RP_D10(int portType, int portSetting, int sendTimeout, int receiveTimeout, int retryCount, int displayCapability)
	{
		super(portType, portSetting, sendTimeout, receiveTimeout, retryCount);
		// Any nonzero displayCapability, for example 1 or -1, selects ID 28, and zero selects 30.
		// DISPLAY_CAPABILITY is still set false in both cases.
		if (displayCapability != 0) {
			PRINTER_ID = 28;
		} else {
			PRINTER_ID = 30;
		}
		REAL_TIME_COMMAND_SETTING_WAY = 1331;
		PAPER_WIDTH_VARIABILITY = 1;
		DRAWER_OPEN_CAPABILITY = true;
		BUZZER_CAPABILITY = true;
		EXTERNAL_BUZZER_CAPABILITY = false;
		REGISTER_STYLE_SHEET_CAPABILITY = true;
		UNREGISTER_STYLE_SHEET_CAPABILITY = true;
		BATTERY_EQUIPPED = false;
		HTML_FILE_CAPABILITY = true;
		RLE_CAPABILITY = false;
		BARCODE_PARAMETER_TYPE = 1;
		QRCODE_PARAMETER_TYPE = 1;
		PDF417_PARAMETER_TYPE = 1;
		DATAMATRIX_PARAMETER_TYPE = 1;
		GS1_STACKED_PARAMETER_TYPE = 1;
		GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE = 1;
		GS1_EXPANDED_STACKED_PARAMETER_TYPE = 1;
		STATUS_ERROR_MASK = 223;
		PRINT_CAPABILITY = true;
		DISPLAY_CAPABILITY = false;
	}
}
