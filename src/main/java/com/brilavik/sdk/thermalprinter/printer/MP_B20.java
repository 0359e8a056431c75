/*
 * Sets the fixed settings for model ID 33 in the constructor and keeps all other behaviour from
 * EscPosPrinter. It is battery-equipped and supports RLE. Drawer, buzzer, style-sheet, HTML and
 * display support are off. Every symbology parameter type is 2, and the error mask is 23 (0x17).
 */
package com.brilavik.sdk.thermalprinter.printer;

public class MP_B20 extends EscPosPrinter
{
	public MP_B20(int portType, int portSetting, int sendTimeout, int receiveTimeout, int retryCount)
	{
		super(portType, portSetting, sendTimeout, receiveTimeout, retryCount);
		MAX_QRCODE_SIZE = 1725;
		PRINTER_ID = 33;
		REAL_TIME_COMMAND_SETTING_WAY = 330;
		PAPER_WIDTH_VARIABILITY = 384;
		// The boxed false is unboxed for each boolean field, so all of these get plain false.
		Boolean Model_Capability = Boolean.valueOf(false);
		DRAWER_OPEN_CAPABILITY = Model_Capability.booleanValue();
		BUZZER_CAPABILITY = Model_Capability.booleanValue();
		EXTERNAL_BUZZER_CAPABILITY = Model_Capability.booleanValue();
		REGISTER_STYLE_SHEET_CAPABILITY = Model_Capability.booleanValue();
		UNREGISTER_STYLE_SHEET_CAPABILITY = Model_Capability.booleanValue();
		BATTERY_EQUIPPED = true;
		HTML_FILE_CAPABILITY = Model_Capability.booleanValue();
		RLE_CAPABILITY = true;
		BARCODE_PARAMETER_TYPE = 2;
		QRCODE_PARAMETER_TYPE = 2;
		PDF417_PARAMETER_TYPE = 2;
		DATAMATRIX_PARAMETER_TYPE = 2;
		GS1_STACKED_PARAMETER_TYPE = 2;
		GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE = 2;
		GS1_EXPANDED_STACKED_PARAMETER_TYPE = 2;
		STATUS_ERROR_MASK = 23;
		PRINT_CAPABILITY = true;
		DISPLAY_CAPABILITY = Model_Capability.booleanValue();
	}
}
