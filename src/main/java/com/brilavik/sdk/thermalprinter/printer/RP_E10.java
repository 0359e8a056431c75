/*
 * Sets up model ID 26. Its flags, parameter types and error mask are the same as RP_D10, but
 * REAL_TIME_COMMAND_SETTING_WAY is 1 instead of 1331. It has no constructor argument that changes
 * the ID, so the values are fixed.
 */
package com.brilavik.sdk.thermalprinter.printer;

public class RP_E10 extends EscPosPrinter
{
	public RP_E10(int portType, int portSetting, int sendTimeout, int receiveTimeout, int retryCount)
	{
		super(portType, portSetting, sendTimeout, receiveTimeout, retryCount);
		PRINTER_ID = 26;
		REAL_TIME_COMMAND_SETTING_WAY = 1;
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
