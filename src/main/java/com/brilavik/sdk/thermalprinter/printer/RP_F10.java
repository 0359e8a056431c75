/*
 * Sets up model ID 37, which can both print and display. It uses an external buzzer instead of a
 * built-in one, and has no style-sheet or HTML support. It supports RLE, uses parameter type 2 for
 * every symbology and has error mask 223.
 */
package com.brilavik.sdk.thermalprinter.printer;

public class RP_F10 extends EscPosPrinter
{
	public RP_F10(int portType, int portSetting, int sendTimeout, int receiveTimeout, int retryCount)
	{
		super(portType, portSetting, sendTimeout, receiveTimeout, retryCount);
		PRINTER_ID = 37;
		REAL_TIME_COMMAND_SETTING_WAY = 1331;
		PAPER_WIDTH_VARIABILITY = 1;
		DRAWER_OPEN_CAPABILITY = true;
		BUZZER_CAPABILITY = false;
		EXTERNAL_BUZZER_CAPABILITY = true;
		REGISTER_STYLE_SHEET_CAPABILITY = false;
		UNREGISTER_STYLE_SHEET_CAPABILITY = false;
		BATTERY_EQUIPPED = false;
		HTML_FILE_CAPABILITY = false;
		RLE_CAPABILITY = true;
		BARCODE_PARAMETER_TYPE = 2;
		QRCODE_PARAMETER_TYPE = 2;
		PDF417_PARAMETER_TYPE = 2;
		DATAMATRIX_PARAMETER_TYPE = 2;
		GS1_STACKED_PARAMETER_TYPE = 2;
		GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE = 2;
		GS1_EXPANDED_STACKED_PARAMETER_TYPE = 2;
		STATUS_ERROR_MASK = 223;
		PRINT_CAPABILITY = true;
		DISPLAY_CAPABILITY = true;
	}
}
