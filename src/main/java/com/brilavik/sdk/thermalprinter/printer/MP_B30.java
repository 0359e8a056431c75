/*
 * Sets the fixed settings for model ID 36 in the constructor and inherits all other behaviour from
 * EscPosPrinter. Its capability flags and parameter types match MP_B20.
 */
package com.brilavik.sdk.thermalprinter.printer;

public class MP_B30 extends EscPosPrinter
{
	public MP_B30(int portType, int portSetting, int sendTimeout, int receiveTimeout, int retryCount)
	{
		super(portType, portSetting, sendTimeout, receiveTimeout, retryCount);
		MAX_QRCODE_SIZE = 1725;
		PRINTER_ID = 36;
		// These values differ from MP_B20: 220 against 330 here, and 576 against 384 for the width
		// on the next line.
		REAL_TIME_COMMAND_SETTING_WAY = 220;
		PAPER_WIDTH_VARIABILITY = 576;

		// Autounboxing turns this false into each boolean field below.
		Boolean Model_Capability = false;
		DRAWER_OPEN_CAPABILITY              = Model_Capability;
		BUZZER_CAPABILITY                   = Model_Capability;
		EXTERNAL_BUZZER_CAPABILITY          = Model_Capability;
		REGISTER_STYLE_SHEET_CAPABILITY     = Model_Capability;
		UNREGISTER_STYLE_SHEET_CAPABILITY   = Model_Capability;
		BATTERY_EQUIPPED                    = true;
		HTML_FILE_CAPABILITY                = Model_Capability;
		RLE_CAPABILITY                      = true;
		BARCODE_PARAMETER_TYPE              = 2;
		QRCODE_PARAMETER_TYPE               = 2;
		PDF417_PARAMETER_TYPE               = 2;
		DATAMATRIX_PARAMETER_TYPE           = 2;
		GS1_STACKED_PARAMETER_TYPE          = 2;
		GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE = 2;
		GS1_EXPANDED_STACKED_PARAMETER_TYPE = 2;
		STATUS_ERROR_MASK                   = 0x17;
		PRINT_CAPABILITY                    = true;
		DISPLAY_CAPABILITY                  = Model_Capability;
	}
}
