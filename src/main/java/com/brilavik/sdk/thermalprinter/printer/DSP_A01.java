/*
 * Configures a display-only model: the constructor sets PRINTER_ID to DISPLAY_ID, turns every
 * printing feature off and turns DISPLAY_CAPABILITY on. initializePrinter sends SEND_DISPLAY_ID,
 * parses the reply with analyzeReceiveData and checks the reported ID against PRINTER_ID. If the
 * first attempt throws a PrinterException, a USB port is reset, the thread pauses 50 ms and the
 * same request is made once more. Any failure on that second attempt goes to the caller.
 */
package com.brilavik.sdk.thermalprinter.printer;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

public class DSP_A01 extends EscPosPrinter {

    /**
     * Constants
     */
    /* Class name */
    private static final String CLASS_NAME = "DSP_A01";
    /* Display ID */
    public static final int DISPLAY_ID = 0x26;

    /* Display ID request command */
    protected static final byte[] SEND_DISPLAY_ID = {
        0x1f, 0x4c, 0x44, 0x31, 0x04, 0x00, 0x00, 0x00, 0x49, 0x44, 0x54, 0x01
    };

    /* Display ID size */
    protected static final int DISPLAY_ID_SIZE = 0x01;

    /**
     * コンストラクタ
     * Constructor
     *
     * @param portType         ポートタイプ
     * @param portSetting      ポート詳細
     * @param sendTimeout      送信タイムアウト時間
     * @param receiveTimeout   受信タイムアウト時間
     * @param retryCount       リトライ回数
     */
    public DSP_A01(int portType, int portSetting, int sendTimeout, int receiveTimeout, int retryCount) {
        super(portType, portSetting, sendTimeout, receiveTimeout, retryCount);
        // The ID check in initializePrinter compares the device's reply against this value, 0x26.
        PRINTER_ID = DISPLAY_ID;
        REAL_TIME_COMMAND_SETTING_WAY = 0x14a;
        PAPER_WIDTH_VARIABILITY = 0x180;

        // One false flag feeds every unsupported feature, including PRINT_CAPABILITY, so
        // DISPLAY_CAPABILITY is the only capability set true.
        Boolean Model_Capability = false;
        DRAWER_OPEN_CAPABILITY              = Model_Capability;
        BUZZER_CAPABILITY                   = Model_Capability;
        EXTERNAL_BUZZER_CAPABILITY          = Model_Capability;
        REGISTER_STYLE_SHEET_CAPABILITY     = Model_Capability;
        UNREGISTER_STYLE_SHEET_CAPABILITY   = Model_Capability;
        BATTERY_EQUIPPED                    = Model_Capability;
        HTML_FILE_CAPABILITY                = Model_Capability;
        RLE_CAPABILITY                      = Model_Capability;
        BARCODE_PARAMETER_TYPE              = 2;
        QRCODE_PARAMETER_TYPE               = 2;
        PDF417_PARAMETER_TYPE               = 2;
        DATAMATRIX_PARAMETER_TYPE           = 2;
        GS1_STACKED_PARAMETER_TYPE          = 2;
        GS1_STACKED_OMNI_DIRECTIONAL_PARAMETER_TYPE = 2;
        GS1_EXPANDED_STACKED_PARAMETER_TYPE = 2;
        STATUS_ERROR_MASK                   = 0x17;
        PRINT_CAPABILITY                    = Model_Capability;
        DISPLAY_CAPABILITY                  = true;
    }

    /**
     * プリンタの初期化
     * Initialize the printer
     *
     * @param retryInterval リトライ間隔 Retry interval
     * @param retryTimeLimit リトライタイムリミット Retry time limit
     * @throws PrinterException
     *             初期化に失敗した場合にスローされる throw on fail initialize
     */
    @Override
    public void initializePrinter(
            int retryInterval,
            int retryTimeLimit) throws PrinterException {
        /* Method name (initialize printer) */
        final String METHOD_NAME = "initializePrinter";

        /** 表示ID Display ID */
        int[] receiveDataId = new int[1];
        /* Receive data */
        byte[] receiptData = null;

        // The model-mismatch exception thrown inside this try is caught by the catch below, so a
        // wrong ID also gets one retry before it reaches the caller.
        try {
            /* Request the display ID */
            receiptData = writeAndWaitResponse(
                    SEND_DISPLAY_ID,
                    (byte) 16,
                    (byte) 0,
                    3000,
                    3000
                    );
            // A null reply skips the ID check, and the method then returns without error.
            if (null != receiptData) {
                /* Extract the display ID from the response */
                analyzeReceiveData(receiveDataId, receiptData, 0x4b0);

                LogCatUtil.debug(CLASS_NAME, METHOD_NAME, 2, "analyzeReceiveData End");

                if (receiveDataId[0] != PRINTER_ID) {
                    throw new PrinterException(-9999,
                            "Parameter is invalid.:Printer model does not match.");
                }
            }
        } catch (PrinterException e) {
            // The instanceof test is also false when mPortManager is null, so only an existing USB
            // port is reset.
            if (mPortManager != null && mPortManager instanceof UsbManager) {
                /* Reset the USB port before retrying */
                mPortManager.reset(mSendTimeout);
            }

            // An interruption is only printed, and the retry goes ahead anyway.
            try {
                Thread.sleep(50L);
            } catch (InterruptedException localInterruptedException) {
                localInterruptedException.printStackTrace();
            }

            /* Request the display ID */
            receiptData = writeAndWaitResponse(
                    SEND_DISPLAY_ID,
                    (byte) 16,
                    (byte) 0,
                    3000,
                    3000
                    );
            // This retry is outside any try, so a second mismatch or a write failure propagates as
            // a PrinterException.
            if (null != receiptData) {
                /* Extract the display ID from the response */
                analyzeReceiveData(receiveDataId, receiptData, 0x4b0);

                LogCatUtil.debug(CLASS_NAME, METHOD_NAME, 2, "analyzeReceiveData End");

                if (receiveDataId[0] != PRINTER_ID) {
                    throw new PrinterException(-9999,
                            "Parameter is invalid.:Printer model does not match.");
                }
            }
        }
    }

}
