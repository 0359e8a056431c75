/*
 * Builds the byte commands for one printer family and parses its replies, as a subclass of
 * PrinterBase. initializePrinter sends a setup batch, asks for the function setting response and
 * decodes it into 254 values, then stores the CPU and ROM IDs taken from them. Those IDs decide
 * whether isCodePageFontPackage holds, which in turn changes which code pages and international
 * character sets the checks accept and which byte getCommandCharacterCode sends. getPrinterCommand
 * maps numeric command types to private builders that each return a fresh array of prefix plus
 * parameter bytes, or a shared constant array. checkPrinterResponse parses received bytes for each
 * command type, using mReceiveData and mReceiveOffset as a buffer that the two analyzeReceiveData
 * overloads reset first. The parameter checks throw PrinterException with -9999 or -102, and the
 * many operations this printer lacks throw code -1 at once.
 */
package com.brilavik.sdk.thermalprinter.printer;

import android.util.Log;

import com.brilavik.sdk.thermalprinter.PrinterException;
import com.brilavik.sdk.thermalprinter.port.UsbManager;
import com.brilavik.sdk.thermalprinter.printerenum.BarcodeSymbol;
import com.brilavik.sdk.thermalprinter.printerenum.BuzzerPattern;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterBold;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterFont;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterReverse;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterScale;
import com.brilavik.sdk.thermalprinter.printerenum.CharacterUnderline;
import com.brilavik.sdk.thermalprinter.printerenum.CuttingMethod;
import com.brilavik.sdk.thermalprinter.printerenum.DataMatrixModule;
import com.brilavik.sdk.thermalprinter.printerenum.Dithering;
import com.brilavik.sdk.thermalprinter.printerenum.DrawerNum;
import com.brilavik.sdk.thermalprinter.printerenum.ErrorCorrection;
import com.brilavik.sdk.thermalprinter.printerenum.HriPosition;
import com.brilavik.sdk.thermalprinter.printerenum.MacroRegistrationFunction;
import com.brilavik.sdk.thermalprinter.printerenum.MemoryArea;
import com.brilavik.sdk.thermalprinter.printerenum.ModuleSize;
import com.brilavik.sdk.thermalprinter.printerenum.NwRatio;
import com.brilavik.sdk.thermalprinter.printerenum.OutputPendingData;
import com.brilavik.sdk.thermalprinter.printerenum.Pdf417Symbol;
import com.brilavik.sdk.thermalprinter.printerenum.PrintAlignment;
import com.brilavik.sdk.thermalprinter.printerenum.PulseWidth;
import com.brilavik.sdk.thermalprinter.printerenum.QrDataMode;
import com.brilavik.sdk.thermalprinter.printerenum.QrModel;
import com.brilavik.sdk.thermalprinter.printerenum.QrQuietZone;
import com.brilavik.sdk.thermalprinter.printerenum.RegisteredFont;
import com.brilavik.sdk.thermalprinter.util.LogCatUtil;

import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * IDs start at the unsupported marker, so character code, code page and international character
 * handling behave as if no code page font package were present until initializePrinter has read
 * the IDs from the printer.
 */
public class EscPPrinter extends PrinterBase {
	private static final String CLASS_NAME                   = "EscPPrinter";

    // Size of the null data sent before the function setting request
    private static final int NULL_DATA_SIZE                  = 2560 * 4;

    // Const value
    private static final int CODE_PAGE_JAPAN_DEFAULT         = 0x01; // Shift_JIS
    private static final int CODE_PAGE_OTHER_DEFAULT         = 0x10; // Code Page 1252
    /**
     * Both constructors set the defaults. initializePrinter falls back to them when
     * checkInternationalCharacter or checkCodePage rejects the current mInternationalCharacter or
     * mCodePage.
     */
    private static final int INTERNATIONAL_CHARACTER_JAPAN_DEFAULT  = 0x08; // Japan
    private static final int INTERNATIONAL_CHARACTER_OTHER_DEFAULT  = 0x00; // USA(ASCII)

    /**
     * checkImageFileSize applies these limits to image type 10. A 1016-pixel-wide stamp takes 127
     * bytes per row, which still fits the single width byte that getCommandRegisterStamp writes.
     */
    private static final int REGISTER_STAMP_MAX_WIDTH        = 1016;
    private static final int REGISTER_STAMP_MAX_HEIGHT       = 2047;
    /**
     * checkImageFileSize compares this limit with the estimate width / 8 * height + 11. For 1016 x
     * 500 that gives 127 * 500 + 11 = 63511, which passes, while 1016 x 520 gives 66051 and fails.
     */
    private static final int REGISTER_STAMP_MAX_SIZE         = 65535;
    private static final int REGISTER_STAMP_MAX_NUM          = 127;

    /**
     * These are not checked here. checkParamPrintPDF417 passes them on, together with the 1023
     * data limit, to checkParameterPrintPDF417.
     */
    private static final int PDF417_MODULE_HEIGHT_MIN        = 2;
    private static final int PDF417_MODULE_HEIGHT_MAX        = 85;
    private static final int PDF417_DATA_SIZE_MAX            = 1023;

    /**
     * The function setting reply arrives as 508 nibble bytes, and checkPrinterResponse pairs them
     * into these 254 values. The CPU ID sits at index 253 and the ROM ID at index 248 of that
     * decoded array.
     */
    private static final int DIP_BATCH_RESPONSE_SIZE         = 254;
    private static final int DIP_BATCH_RESPONSE_CPU_ID_INDEX = 253;
    private static final int DIP_BATCH_RESPONSE_ROM_ID_INDEX = 248;

    /**
     * Passed as both timeout arguments of writeAndWaitResponse on the first function setting
     * attempt and on the single USB retry. The non-USB retry loop uses 200 for both instead.
     */
    private static final int TIMEOUT_BEFORE_RECOVERY    = 500;

    /**
     * These stay 0 until the protected setters give them values. Until then checkImageFileSize
     * rejects every raster image with a positive width or height.
     */
    private int mRasterBitImageMaxWidth;
    private int mRasterBitImageMaxHeight;
    private int mMaxPrintSpan;

    /**
     * This marker is the starting value of both mCpuId and mRomId. isCodePageFontPackage returns
     * false while mCpuId still holds it.
     */
    private static final int CPU_ID_UNSUPPORTED              = 0xFF;
    /**
     * Of the two ROM IDs, isCodePageFontPackage accepts only ROM_ID_CODE_PAGE_FONTS. A printer
     * reporting the original fonts value, or any other value, is treated as having no code page
     * font package.
     */
    private static final int ROM_ID_ORIGINAL_FONTS           = 0x00;
    private static final int ROM_ID_CODE_PAGE_FONTS          = 0x08;
    protected int mCpuId           = CPU_ID_UNSUPPORTED;
    protected int mRomId           = CPU_ID_UNSUPPORTED;
    /**
     * Defaults to 0, so any CPU ID other than the unsupported marker meets the minimum unless
     * setMinimumCodePageCpuId raises it.
     */
    private   int mMinimumCodePageCpuId;

    private static final int ANALYZE_SPAN = 100;


    ////////////////////////////////////////
    //
    // Command Data
    //
    ////////////////////////////////////////
    private static final byte[] INITIALIZE_PRINTER                           = { 0x1B, 0x40 };
    /**
     * Most commands below are a prefix array followed by parameter bytes. The one-byte arrays that
     * follow a prefix are the parameters the builders choose among.
     */
    private static final byte[] SELECT_IMAGE_LSB_MSB                         = { 0x12, 0x3D };
    private static final byte[] IMAGE_MSB                                    = { 0x01 };
    private static final byte[] IMAGE_LSB                                    = { 0x00 };
    /**
     * getCommandAutoStatusResponse combines this prefix with the OFF and ON parameters.
     * initializePrinter follows it only with ON.
     */
    private static final byte[] AUTO_STATUS_RESPONSE                         = { 0x12, 0x65 };
    private static final byte[] AUTO_STATUS_RESPONSE_ON                      = { 0x01 };
    private static final byte[] AUTO_STATUS_RESPONSE_OFF                     = { 0x00 };
    /**
     * The function setting request. initializePrinter sends it through writeAndWaitResponse, and
     * getPrinterCommand returns it unchanged for command type 8. checkPrinterResponse case 8
     * parses the reply.
     */
    private static final byte[] DIP_BATCH_RESPONSE                           = { 0x11, 0x40, (byte)0xAA, 0x55, 0x00, (byte)0xFF, (byte)0xAA, 0x55, 0x00, (byte)0xFF, (byte)0xAA, 0x55, 0x00, (byte)0xFF, (byte)0xAA, 0x55, 0x00, (byte)0xFF, 0x44, 0x41, 0x52 };
    private static final byte[] SELECT_INTERNATIONAL_CHARACTER               = { 0x1B, 0x52 };
    private static final byte[] SELECT_CHARA_CODE_TABLE                      = { 0x1B, 0x74 };
    /**
     * getCommandCharacterCode sends one of these three parameters only when no code page font
     * package is detected. It picks katakana for code page 1, code page 1252 for 16, and the
     * ignore value for anything else.
     */
    private static final byte[] CHARA_CODE_TABLE_KATAKANA                    = { 0x01 };
    private static final byte[] CHARA_CODE_TABLE_CODE_PAGE_1252              = { 0x02 };
    private static final byte[] CHARA_CODE_TABLE_IGNORE                      = { 0x03 };
    private static final byte[] SELECT_KANJI_CODE_SYSTEM                     = { 0x1C, 0x43 };
    /**
     * getCommandKanjiCodeSystem picks SJIS only when mCodePage is 1 and JIS for every other code
     * page.
     */
    private static final byte[] KANJI_CODE_SYSTEM_JIS                        = { 0x00 };
    private static final byte[] KANJI_CODE_SYSTEM_SJIS                       = { 0x01 };
    private static final byte[] CANCEL_KANJI_MODE                            = { 0x1C, 0x2E };
    private static final byte[] SET_DOUBLE_HEIGHT                            = { 0x1B, 0x77 };
    private static final byte[] DOUBLE_HEIGHT                                = { 0x01 };
    private static final byte[] DEFAULT_HEIGHT                               = { 0x00 };
    /**
     * The kanji batch parameters are bit values that are added together. A double height and
     * double width scale therefore sends 0x08 + 0x04 = 0x0C.
     */
    private static final byte[] KANJI_BATCH_SPECIFICATION                    = { 0x1C, 0x21 };
    private static final byte[] KANJI_DOUBLE_HEIGHT                          = { 0x08 };
    private static final byte[] KANJI_DOUBLE_WIDTH                           = { 0x04 };
    /**
     * BOLD, DOUBLE_WIDTH and UNDERLINE are bits summed into the single byte that follows this
     * prefix. For example, bold with double width and underline gives 0x08 + 0x20 + 0x80 = 0xA8.
     */
    private static final byte[] BATCH_SPECIFICATION                          = { 0x1B, 0x21 };
    private static final byte[] BOLD                                         = { 0x08 };
    private static final byte[] DOUBLE_WIDTH                                 = { 0x20 };
    private static final byte[] UNDERLINE                                    = { (byte)0x80 };
    private static final byte[] SET_KANJI_UNDERLINE                          = { 0x1C, 0x2D };
    private static final byte[] KANJI_UNDERLINE_DEFAULT                      = { 0x00 };
    private static final byte[] KANJI_UNDERLINE_1                            = { 0x01 };
    private static final byte[] KANJI_UNDERLINE_2                            = { 0x02 };
    /**
     * getPrinterCommandTextDecoration maps FONT_A to the 24 parameter and FONT_B to the 16
     * parameter.
     */
    private static final byte[] SELECT_FONT_SIZE                             = { 0x12, 0x46 };
    private static final byte[] FONT_SIZE_16                                 = { 0x00 };
    private static final byte[] FONT_SIZE_24                                 = { 0x01 };
    /**
     * Four bytes follow this header: the row width in bytes and the height in dots, each as a low
     * then high byte.
     */
    private static final byte[] PRINT_RASTER_BIT_IMAGE                       = { 0x1D, 0x76, 0x30, 0x00 };
    /**
     * Stamp registration carries number, width bytes and height. Printing sends a select followed
     * by the print prefix. Unregistering carries only the number.
     */
    private static final byte[] REGISTER_STAMP                               = { 0x12, 0x54 };
    private static final byte[] SELECT_STAMP                                 = { 0x12, 0x53 };
    private static final byte[] PRINT_STAMP                                  = { 0x12, 0x56 };
    private static final byte[] UNREGISTER_STAMP                             = { 0x12, 0x55 };
    private static final byte[] EXECUTION_RESPONSE_REQUEST                   = { 0x12, 0x6A };
    private static final byte[] USER_AREA_REMAINING_CAPACITY_RESPONSE        = { 0x12, 0x2A, 0x32 };
    private static final byte[] EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE     = { 0x12, 0x72 };
    private static final byte[] USER_AREA_DATA_RESISTRATION_CLEARS           = { 0x12, 0x7B };
    private static final byte[] PRINT_BARCODE                                = { 0x1D, 0x6B };
    private static final byte[] BARCODE_HORIZONTAL_SIZE                      = { 0x1D, 0x77 };
    private static final byte[] BARCODE_HEIGHT                               = { 0x1D, 0x68 };
    private static final byte[] BARCODE_POSITION                             = { 0x1D, 0x50 };
    private static final byte[] HRI_CHARACTER_SIZE                           = { 0x1D, 0x66 };
    private static final byte[] HRI_PRINT_POSITION                           = { 0x1D, 0x48 };
    /**
     * All four symbol print prefixes share their first two bytes and differ in the third. Each
     * builder appends its own parameters.
     */
    private static final byte[] PRINT_PDF417                                 = { 0x1D, 0x70, 0x00 };
    private static final byte[] PDF_ROW_HEIGHT                               = { 0x1D, 0x6F };
    private static final byte[] PDF_NARROW_WIDTH                             = { 0x1D, 0x6E };
    private static final byte[] PRINT_QRCODE                                 = { 0x1D, 0x70, 0x01 };
    private static final byte[] QRCODE_MODULE_SIZE                           = { 0x12, 0x3B };
    private static final byte[] PRINT_DATAMATRIX                             = { 0x1D, 0x70, 0x02 };
    private static final byte[] PRINT_MAXICODE                               = { 0x1D, 0x70, 0x03 };
    /**
     * Only the constructors set these. Nothing validates them before initializePrinter uses them
     * as the fallback.
     */
    private int mDefaultCodePage;
    private int mDefaultInternationalCharacter;

    ////////////////////////////////////////
    //
    // Constructor
    //
    ////////////////////////////////////////
    public EscPPrinter(int portType, int portSettings, int speed, int timeout, int retryWaitTime)
    {
        // Locale.equals compares language, country, script and variant. Only a default locale
        // exactly equal to Locale.JAPAN selects the Japanese defaults; for instance, a plain
        // Japanese locale with no country gets the other defaults.
        super(portType, portSettings, speed, timeout, retryWaitTime);

        Locale locale = Locale.getDefault();
        if(Locale.JAPAN.equals(locale)){
            mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_JAPAN_DEFAULT;
            mDefaultCodePage               = CODE_PAGE_JAPAN_DEFAULT;
        }
        else{
            mDefaultInternationalCharacter = INTERNATIONAL_CHARACTER_OTHER_DEFAULT;
            mDefaultCodePage               = CODE_PAGE_OTHER_DEFAULT;
        }
    }

    /**
     * Constructor
     * Multilingual support
     */
    public EscPPrinter(int portType, int portSettings, int speed, int timeout,
    		   int internationalCharacter, int retryWaitTime, int codePage)
    {
        // The given values are stored as is. initializePrinter uses them as the fallback without
        // passing them through checkInternationalCharacter or checkCodePage.
        super(portType, portSettings, speed, timeout, retryWaitTime);

        mDefaultInternationalCharacter = internationalCharacter;
        mDefaultCodePage               = codePage;
    }

    ////////////////////////////////////////
    //
    //  Override and call public functions of Printer Class
    //
    ////////////////////////////////////////

    /**
     * Initialize printer (Esc/P)
     * Sends the initialization command, reads the function setting response to get the CPU ID and ROM ID,
     * and then sends the character settings.
     *
     */
    @Override
    public void initializePrinter(int initializeMode, int timeout) throws PrinterException {
         final String METHOD_NAME = "initializePrinter";

         LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "initialize Start");

         long now;
         long limit;
         // checkPrinterResponse case 8 fills this buffer. If no reply is ever parsed, every entry
         // stays 0, so CPU ID and ROM ID both become 0, and isCodePageFontPackage is then false
         // because the ROM ID does not match.
         int data[] = new int [DIP_BATCH_RESPONSE_SIZE];
         now = (new Date()).getTime();
         // The deadline is computed before the first send, so the initial attempt and every
         // non-USB retry share one budget of mReceiveTimeout milliseconds.
         limit = now + mReceiveTimeout;

         byte[] send1 = null;

         // The first batch initializes the printer, selects MSB image order and turns on auto
         // status response before the function setting request is made.
         send1 = joinByteArrays(send1, INITIALIZE_PRINTER);
         send1 = joinByteArrays(send1, SELECT_IMAGE_LSB_MSB);
         send1 = joinByteArrays(send1, IMAGE_MSB);
         send1 = joinByteArrays(send1, AUTO_STATUS_RESPONSE);
         send1 = joinByteArrays(send1, AUTO_STATUS_RESPONSE_ON);

         LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "send Start");
         mPortManager.send(1, send1, mSendTimeout);
         LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "send End");
         boolean isAvalable = true;

         try{
             // After the initialization command sent, received function setting command.
             LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "analyzeReceiveData Start");
             // writeAndWaitResponse sends the request, and its result goes to analyzeReceiveData
             // with type 8, which resets the 508-byte buffer before parsing. Any PrinterException
             // from either call only marks the printer as not yet answering.
             analyzeReceiveData(data, writeAndWaitResponse(DIP_BATCH_RESPONSE, (byte) 0xF0,
                                                           (byte) 0x00, 508,
                                                           TIMEOUT_BEFORE_RECOVERY,TIMEOUT_BEFORE_RECOVERY), 8);
         }catch(PrinterException ex){
        	isAvalable = false;
         }finally{
        	LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "analyzeReceiveData End");
         } 

        if(!isAvalable){
		     // Non-USB ports recover by flushing: zeros followed by a fresh request, repeated
		     // until a reply parses or the deadline passes.
		     if (!(mPortManager instanceof UsbManager)){
		        byte[] nulldata = null;                                   // buffer area
	            nulldata = new byte[NULL_DATA_SIZE];
	            Arrays.fill(nulldata, (byte)0x00);

                 // Send null data followed by the function setting request
                 // until the response arrives or the receive timeout passes.
                 now = (new Date()).getTime();
                 // Each pass rebuilds the block of 10240 zeros plus the request and sends it using
                 // the time left as the send timeout. It then waits with the shorter 200 timeouts
                 // and leaves the loop as soon as a reply parses.
                 while(now < limit){
                     send1 = null;
                     send1 = joinByteArrays(send1, nulldata);
                     send1 = joinByteArrays(send1, DIP_BATCH_RESPONSE);

                     // Recomputed on every pass so that a later send is given only the time still
                     // left before the shared deadline.
                     long responseTimeout = (limit - (new Date()).getTime());

                     LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "sendForRelease Start");
                     mPortManager.send(1, send1, (int) responseTimeout);
                     LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "sendForRelease End");

                     try{
                         LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "analyzeAfterRelease Start");
                         analyzeReceiveData(data, writeAndWaitResponse(DIP_BATCH_RESPONSE, (byte) 0xF0,
                                                                  (byte) 0x00, 508,
                                                                  200, 200), 8);

                         LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "analyzeSucceeded! End");
                         break;
                     }catch(PrinterException ex2){
                         // A failed pass refreshes now and throws -201 once the deadline has
                         // passed. Otherwise the loop tries again, so it ends only through a
                         // parsed reply or that exception.
                         now = (new Date()).getTime();
                         if(now >= limit){
                             throw new PrinterException(-201, "Receive timeout.");
                         }
                    }finally{
                        LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "analyzeAfterRelease End");
                     }
                }
	         } else {
		         // USB: reset the printer and request the function setting response again.
		         LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "resetPrinter Start");
	             // USB ports are reset instead and asked once more. A failure here is swallowed,
	             // and data then keeps whatever the earlier attempts left in it.
	             resetPrinter(false);
	             LogCatUtil.debug(CLASS_NAME, METHOD_NAME, Log.VERBOSE, "resetPrinter End");
	             try{
	                 analyzeReceiveData(data, writeAndWaitResponse(DIP_BATCH_RESPONSE, (byte) 0xF0,
	                                                               (byte) 0x00, 508,
	                                                               TIMEOUT_BEFORE_RECOVERY,TIMEOUT_BEFORE_RECOVERY), 8);
	             }catch(PrinterException ex){
	             } 
	        }
         }

        // checkPrinterResponse stores each decoded value through a byte cast, so values above 127
        // arrive negative, and the mask restores the range 0 to 255. For example, 0xF3 is stored
        // as -13, and -13 & 0xff gives 243.
        setCpuId(data[DIP_BATCH_RESPONSE_CPU_ID_INDEX] & 0xff);
        setRomId(data[DIP_BATCH_RESPONSE_ROM_ID_INDEX] & 0xff);
        
        // The character setup is sent only after the IDs are stored, because the checks and
        // getCommandCharacterCode depend on isCodePageFontPackage. The batch repeats the
        // initialize, image order and auto status commands first.
        send1 = joinByteArrays(send1, INITIALIZE_PRINTER);
        send1 = joinByteArrays(send1, SELECT_IMAGE_LSB_MSB);
        send1 = joinByteArrays(send1, IMAGE_MSB);
        send1 = joinByteArrays(send1, AUTO_STATUS_RESPONSE);
        send1 = joinByteArrays(send1, AUTO_STATUS_RESPONSE_ON);

        // A value that the current font package does not accept is replaced by the constructor
        // default before the command byte is built from it.
        if(!checkInternationalCharacter(mInternationalCharacter)){
            mInternationalCharacter = mDefaultInternationalCharacter;
        }
        send1 = joinByteArrays(send1, getCommandInternationalCharacter());

        if(!checkCodePage(mCodePage)) {
            mCodePage = mDefaultCodePage;
        }

        // This must come after the code page fallback. Otherwise an unsupported mCodePage would go
        // into the character code table parameter.
        send1 = joinByteArrays(send1, getCommandCharacterCode());

        // The kanji code system follows the code page just settled: SJIS for code page 1 and JIS
        // for any other value.
        send1 = joinByteArrays(send1, getCommandKanjiCodeSystem());
        send1 = joinByteArrays(send1, getCommanCancelKanjiMode());

        mPortManager.send(1, send1, mSendTimeout);
    }

    // method to get the command for each function
    /**
     * Returns the command for the given command type.
     * An empty command is returned for unknown command types.
     */
    @Override
    public byte[] getPrinterCommand(int commandType, int parameter1, int parameter2, int parameter3,
                                    int parameter4)
    {
        byte[] send = null;

        // Each command type calls exactly one builder, and any parameters the builder does not
        // take are ignored. Callers must pass the raw integers each builder expects, because none
        // of them are checked here.
        switch (commandType)
        {
            case 1:
                send = getCommandAutoStatusResponse();
                break;
            case 100:
                send = getCommandInternationalCharacter();
                break;
            case 101:
                send = getCommandCharacterCode();
                break;
            case 102:
                send = getCommandKanjiCodeSystem();
                break;
            case 103:
                send = getCommanCancelKanjiMode();
                break;
            case 500:
                send = getCommandPrintBarcode(parameter1);
                break;
            case 501:
                send = getCommandBarcodeHorizontalSize(parameter1, parameter2);
                break;
            case 502:
                send = getCommandBarcodeHeight(parameter1);
                break;
            case 503:
                send = getCommandBarcodePosition(parameter1);
                break;
            case 600:
                send = getCommandPrintPdf417(parameter1, parameter2, parameter3, parameter4);
                break;
            case 601:
                send = getCommandPdfRowHeight(parameter1);
                break;
            case 602:
                send = getCommandPdfNarrowWidth(parameter1);
                break;
            case 700:
                send = getCommandPrintQrcode(parameter1, parameter2, parameter3);
                break;
            case 701:
                send = getCommandQrcodeModuleSize(parameter1);
                break;
            case 900:
                send = getCommandDataMatrix(parameter1);
                break;
            case 1000:
                send = getCommandPrintMaxiCode(parameter1);
                break;
            case 200:
                send = getCommandPrintRasterBitImage(parameter1, parameter2);
                break;
            case 10:
                send = getCommandRegisterStamp(parameter1, parameter2, parameter3);
                break;
            case 12:
                send = getCommandPrintStamp(parameter1);
                break;
            case 11:
                send = getCommandUnregisterStamp(parameter1);
                break;
            case 2:
                send = getCommandExecutionResponseRequest(parameter1);
                break;
            case 3:
                send = getCommandUserAreaRemainingCapacityResponse();
                break;
            case 7:
                send = getCommandExternalRamRemainingCapacityResponse();
                break;
            case 201:
                send = getCommandUserAreaDataResistrationClears(parameter1, parameter2, parameter3);
                break;
            case 400:
                send = getCommandSelectImageMsb();
                break;
            case 505:
                send = getCommandHriCharacterSize(parameter1);
                break;
            case 506:
                send = getCommandHriPrintPosition(parameter1);
                break;
            case 8:
                send = getCommandFunctionSettingResponse();
                break;
            // An unknown command type gives an empty array rather than null, so callers can append
            // the result without a null check.
            default:
                send = new byte[0];
                break;
        }
        return send;
    }

    /**
     * Set auto status response
     * Save both commands in the returned command.
     *
     * @return command
     */
    private byte[] getCommandAutoStatusResponse() {
        // Six bytes in the layout prefix, OFF, prefix, ON, at offsets 0, 2, 3 and 5. The command
        // turns the response off and then on again.
        byte data[] = new byte [AUTO_STATUS_RESPONSE.length + AUTO_STATUS_RESPONSE_OFF.length + AUTO_STATUS_RESPONSE.length + AUTO_STATUS_RESPONSE_ON.length];

        System.arraycopy(AUTO_STATUS_RESPONSE, 0, data, 0, AUTO_STATUS_RESPONSE.length);
        System.arraycopy(AUTO_STATUS_RESPONSE_OFF, 0, data, AUTO_STATUS_RESPONSE.length + 0, AUTO_STATUS_RESPONSE_OFF.length);
        System.arraycopy(AUTO_STATUS_RESPONSE, 0, data, AUTO_STATUS_RESPONSE.length + AUTO_STATUS_RESPONSE_OFF.length, AUTO_STATUS_RESPONSE.length);
        System.arraycopy(AUTO_STATUS_RESPONSE_ON, 0, data, AUTO_STATUS_RESPONSE.length + AUTO_STATUS_RESPONSE_OFF.length + AUTO_STATUS_RESPONSE.length, AUTO_STATUS_RESPONSE_ON.length);

        return data;
    }

    /**
     * Set international character
     *
     * @return command
     */
    private byte[] getCommandInternationalCharacter() {
        // Three bytes: the prefix followed by the low 8 bits of mInternationalCharacter. For
        // example, 8 is sent as 0x08.
        byte data[] = new byte [SELECT_INTERNATIONAL_CHARACTER.length + 1];

        System.arraycopy(SELECT_INTERNATIONAL_CHARACTER, 0, data, 0, SELECT_INTERNATIONAL_CHARACTER.length);
        data[0 + SELECT_INTERNATIONAL_CHARACTER.length] = (byte)(mInternationalCharacter & 0xff);
        return data;
    }

    /**
     * Set character code
     *
     * @return command
     */
    private byte[] getCommandCharacterCode() {
        // Three bytes. With a code page font package, the code page number itself is the
        // parameter; for example, 46 is sent as 0x2E. Otherwise only 1 and 16 have their own table
        // parameter, and every other value sends the ignore parameter.
        byte data[] = new byte [SELECT_CHARA_CODE_TABLE.length + CHARA_CODE_TABLE_KATAKANA.length];

        System.arraycopy(SELECT_CHARA_CODE_TABLE, 0, data, 0, SELECT_CHARA_CODE_TABLE.length);

        if (isCodePageFontPackage()) { // Code page character set
            data[0 + SELECT_CHARA_CODE_TABLE.length] = (byte)(mCodePage & 0xff);
        } else { // Original font
        	switch (mCodePage) {
	            case 1:
	            	System.arraycopy(CHARA_CODE_TABLE_KATAKANA, 0, data, 0 + SELECT_CHARA_CODE_TABLE.length, CHARA_CODE_TABLE_KATAKANA.length);
	            break;
	            case 16:
	            	System.arraycopy(CHARA_CODE_TABLE_CODE_PAGE_1252, 0, data, 0 + SELECT_CHARA_CODE_TABLE.length, CHARA_CODE_TABLE_CODE_PAGE_1252.length);
	            break;
	            default:
	            	System.arraycopy(CHARA_CODE_TABLE_IGNORE, 0, data, 0 + SELECT_CHARA_CODE_TABLE.length, CHARA_CODE_TABLE_IGNORE.length);

	            break;
            }
        }
        return data;
    }

    /**
     * Set kanji code system
     *
     * @return command
     */
    private byte[] getCommandKanjiCodeSystem() {
        byte data[] = new byte [SELECT_KANJI_CODE_SYSTEM.length + KANJI_CODE_SYSTEM_SJIS.length];

        System.arraycopy(SELECT_KANJI_CODE_SYSTEM, 0, data, 0, SELECT_KANJI_CODE_SYSTEM.length);
        if (mCodePage != 1) {
            System.arraycopy(KANJI_CODE_SYSTEM_JIS, 0, data, 0 + SELECT_KANJI_CODE_SYSTEM.length, KANJI_CODE_SYSTEM_JIS.length);
        }else{
            System.arraycopy(KANJI_CODE_SYSTEM_SJIS, 0, data, 0 + SELECT_KANJI_CODE_SYSTEM.length, KANJI_CODE_SYSTEM_SJIS.length);
        }

        return data;
    }

    /**
     * Set canceling kanji mode
     *
     * @return command
     */
    private byte[] getCommanCancelKanjiMode() {
        // This returns the shared constant array itself, so callers must not write into the
        // result.
        return CANCEL_KANJI_MODE;
    }

    /**
     * Generate barcode type command
     *
     * @param barcodeSymbol
     * @return command
     */
    private byte[] getCommandPrintBarcode(int barcodeSymbol) {
        // CODE128 is sent with the fixed parameter 0x07. Any other symbol sends its enum value
        // masked to 7 bits; a value of 130, for example, would be sent as 2.
        byte data[] = new byte [PRINT_BARCODE.length + 1];

        System.arraycopy(PRINT_BARCODE, 0, data, 0, PRINT_BARCODE.length);
        if(barcodeSymbol == BarcodeSymbol.BARCODE_SYMBOL_CODE128.getValue()){
            data[0 + PRINT_BARCODE.length]                      = 0x07;
        }
        else{
            data[0 + PRINT_BARCODE.length]                      = (byte)(barcodeSymbol & 0x7f);
        }
        return data;
    }

    /**
     * Generate barcode horizontal size command
     *
     * @param  moduleSize
     * @param  wideThinRatio
     * @return command
     */
    private byte[] getCommandBarcodeHorizontalSize(int moduleSize, int wideThinRatio) {
        // Both values are shifted down before masking: module size 3 with ratio 3 becomes the
        // bytes 1 and 2. The enum-based getPrinterCommandBarcodeModuleSize uses the same encoding.
        byte data[] = new byte [BARCODE_HORIZONTAL_SIZE.length + 2];

        System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, data, 0, BARCODE_HORIZONTAL_SIZE.length);
        data[0 + BARCODE_HORIZONTAL_SIZE.length]                = (byte)((moduleSize - 2) & 0x7f);
        data[1 + BARCODE_HORIZONTAL_SIZE.length]                = (byte)((wideThinRatio - 1) & 0x7f);
        return data;
    }

    /**
     * Generate barcode height command
     *
     * @param  barcodeHeight
     * @return command
     */
    private byte[] getCommandBarcodeHeight(int barcodeHeight) {
        byte data[] = new byte [BARCODE_HEIGHT.length + 1];

        System.arraycopy(BARCODE_HEIGHT, 0, data, 0, BARCODE_HEIGHT.length);
        // Only the low 8 bits go out. checkParamPrintBarcode limits height to 1 through 255, so a
        // checked value always fits.
        data[0 + BARCODE_HEIGHT.length]                         = (byte)(barcodeHeight & 0xff);
        return data;
    }

    /**
     * Generate barcode position command
     *
     * @param position
     * @return command
     */
    private byte[] getCommandBarcodePosition(int position) {
        byte data[] = new byte [BARCODE_POSITION.length + 1];

        System.arraycopy(BARCODE_POSITION, 0, data, 0, BARCODE_POSITION.length);
        // The position is sent as its low 8 bits, whereas the HRI builders below mask to 7 bits.
        data[0 + BARCODE_POSITION.length]                       = (byte)(position & 0xff);
        return data;
    }

    /**
     * Generate hri character size command
     *
     * @param  size
     * @return command
     */
    private byte[] getCommandHriCharacterSize(int size) {
        byte data[] = new byte [HRI_CHARACTER_SIZE.length + 1];

        System.arraycopy(HRI_CHARACTER_SIZE, 0, data, 0, HRI_CHARACTER_SIZE.length);
        // The 7-bit mask means values of 128 or more wrap around; 130 becomes 2.
        data[0 + HRI_CHARACTER_SIZE.length]                      = (byte)(size & 0x7f);
        return data;
    }

    /**
     * Generate hri print position command
     *
     * @param  position
     * @return command
     */
    private byte[] getCommandHriPrintPosition(int position) {
        byte data[] = new byte [HRI_PRINT_POSITION.length + 1];

        System.arraycopy(HRI_PRINT_POSITION, 0, data, 0, HRI_PRINT_POSITION.length);
        data[0 + HRI_PRINT_POSITION.length]                        = (byte)(position & 0x7f);
        return data;
    }

    /**
     * Generate print PDF417 command
     *
     * @param  pdf417SymbolSize
     * @param  pdf417DataSize
     * @param  ErrorCorrectionLevel
     * @param  pdfRowHeight
     * @return command
     */
    private byte[] getCommandPrintPdf417(int pdf417SymbolSize, int pdf417DataSize, int ErrorCorrectionLevel, int pdfRowHeight) {
        // Seven bytes. Each of the four parameters keeps only its low 7 bits, so a data size of
        // 200 is sent as 72.
        byte data[] = new byte [PRINT_PDF417.length + 4];

        System.arraycopy(PRINT_PDF417, 0, data, 0, PRINT_PDF417.length);
        data[0 + PRINT_PDF417.length] = (byte)(pdf417SymbolSize & 0x7f);
        data[1 + PRINT_PDF417.length] = (byte)(pdf417DataSize & 0x7f);
        data[2 + PRINT_PDF417.length] = (byte)(ErrorCorrectionLevel & 0x7f);
        data[3 + PRINT_PDF417.length] = (byte)(pdfRowHeight & 0x7f);

        return data;
    }

    /**
     * Generate PDF417 row height command
     *
     * @param  pdfRowHeight
     * @return command
     */
    private byte[] getCommandPdfRowHeight(int pdfRowHeight) {
        byte data[] = new byte [PDF_ROW_HEIGHT.length + 1];

        System.arraycopy(PDF_ROW_HEIGHT, 0, data, 0, PDF_ROW_HEIGHT.length);
        data[0 + PDF_ROW_HEIGHT.length] = (byte)(pdfRowHeight & 0x7f);

        return data;
    }

    /**
     * Generate PDF417 narrow width command
     *
     * @param  pdfNarrowWidth
     * @return command
     */
    private byte[] getCommandPdfNarrowWidth(int pdfNarrowWidth) {
        byte data[] = new byte [PDF_NARROW_WIDTH.length + 1];

        System.arraycopy(PDF_NARROW_WIDTH, 0, data, 0, PDF_NARROW_WIDTH.length);
        data[0 + PDF_NARROW_WIDTH.length] = (byte)(pdfNarrowWidth & 0x7f);

        return data;
    }

    /**
     * Generate print QRcode command
     *
     * @param  qrcodeSymbolSize
     * @param  errorCorrectionLevel
     * @param  dataLength
     * @return command
     */
    private byte[] getCommandPrintQrcode(int qrcodeSymbolSize, int errorCorrectionLevel, int dataLength) {
        // Seven bytes. The symbol size and error correction level are masked to 7 bits, and the
        // last two bytes are the fixed constants written below.
        byte data[] = new byte [PRINT_QRCODE.length + 4];

        System.arraycopy(PRINT_QRCODE, 0, data, 0, PRINT_QRCODE.length);
        data[0 + PRINT_QRCODE.length]= (byte)(qrcodeSymbolSize & 0x7f);
        data[1 + PRINT_QRCODE.length]= (byte)(errorCorrectionLevel & 0x7f);

        data[2 + PRINT_QRCODE.length]= 0x00;
        data[3 + PRINT_QRCODE.length]= 0x4D;

        return data;
    }

    /**
     * Generate QRcode Module size command
     *
     * @param  qrcodeModuleSize
     * @return command
     */
    private byte[] getCommandQrcodeModuleSize(int qrcodeModuleSize) {
        byte data[] = new byte [QRCODE_MODULE_SIZE.length + 1];

        System.arraycopy(QRCODE_MODULE_SIZE, 0, data, 0, QRCODE_MODULE_SIZE.length);
        data[0 + QRCODE_MODULE_SIZE.length] = (byte)(qrcodeModuleSize & 0x7f);

        return data;
    }

    /**
     * Generate print Data matrix command
     *
     * @param  dataMatrixSymbolSize
     * @return command
     */
    private byte[] getCommandDataMatrix(int dataMatrixSymbolSize) {
        // Six bytes: the prefix, a zero byte, then two size bytes taken from the table. Sizes 1 to
        // 24 give equal pairs from 10 up to 144, and 25 to 30 give unequal pairs; 27, for example,
        // gives 12 and 26. Any other number leaves both bytes 0.
        byte data[] = new byte [PRINT_DATAMATRIX.length + 3];

        System.arraycopy(PRINT_DATAMATRIX, 0, data, 0, PRINT_DATAMATRIX.length);
        data[0 + PRINT_DATAMATRIX.length]                       = 0x00;

        int datamatrixx = 0;
        int datamatrixy = 0;

        switch(dataMatrixSymbolSize){
            case 1:
                datamatrixx = 10;
                datamatrixy = 10;
                break;
            case 2:
                datamatrixx = 12;
                datamatrixy = 12;
                break;
            case 3:
                datamatrixx = 14;
                datamatrixy = 14;
                break;
            case 4:
                datamatrixx = 16;
                datamatrixy = 16;
                break;
            case 5:
                datamatrixx = 18;
                datamatrixy = 18;
                break;
            case 6:
                datamatrixx = 20;
                datamatrixy = 20;
                break;
            case 7:
                datamatrixx = 22;
                datamatrixy = 22;
                break;
            case 8:
                datamatrixx = 24;
                datamatrixy = 24;
                break;
            case 9:
                datamatrixx = 26;
                datamatrixy = 26;
                break;
            case 10:
                datamatrixx = 32;
                datamatrixy = 32;
                break;
            case 11:
                datamatrixx = 36;
                datamatrixy = 36;
                break;
            case 12:
                datamatrixx = 40;
                datamatrixy = 40;
                break;
            case 13:
                datamatrixx = 44;
                datamatrixy = 44;
                break;
            case 14:
                datamatrixx = 48;
                datamatrixy = 48;
                break;
            case 15:
                datamatrixx = 52;
                datamatrixy = 52;
                break;
            case 16:
                datamatrixx = 64;
                datamatrixy = 64;
                break;
            case 17:
                datamatrixx = 72;
                datamatrixy = 72;
                break;
            case 18:
                datamatrixx = 80;
                datamatrixy = 80;
                break;
            case 19:
                datamatrixx = 88;
                datamatrixy = 88;
                break;
            case 20:
                datamatrixx = 96;
                datamatrixy = 96;
                break;
            case 21:
                datamatrixx = 104;
                datamatrixy = 104;
                break;
            case 22:
                datamatrixx = 120;
                datamatrixy = 120;
                break;
            case 23:
                datamatrixx = 132;
                datamatrixy = 132;
                break;
            case 24:
                datamatrixx = 144;
                datamatrixy = 144;
                break;
            case 25:
                datamatrixx = 8;
                datamatrixy = 18;
                break;
            case 26:
                datamatrixx = 8;
                datamatrixy = 32;
                break;
            case 27:
                datamatrixx = 12;
                datamatrixy = 26;
                break;
            case 28:
                datamatrixx = 12;
                datamatrixy = 36;
                break;
            case 29:
                datamatrixx = 16;
                datamatrixy = 36;
                break;
            case 30:
                datamatrixx = 16;
                datamatrixy = 48;
                break;
        }

        data[1 + PRINT_DATAMATRIX.length]                        = (byte)(datamatrixx & 0xff);
        data[2 + PRINT_DATAMATRIX.length]                        = (byte)(datamatrixy & 0xff);

        return data;
    }

    /**
     * Generate print MaxiCode command
     *
     * @param  data
     * @return command
     */
    private byte[] getCommandPrintMaxiCode(int data) {
        // Four bytes: the MaxiCode prefix and the low 8 bits of the parameter.
        byte com[] = new byte [PRINT_MAXICODE.length + 1];

        System.arraycopy(PRINT_MAXICODE, 0, com, 0, PRINT_MAXICODE.length);
        com[0 + PRINT_MAXICODE.length]                           = (byte)(data & 0xff);

        return com;
    }

    /**
     * Generate print raster bit image command
     *
     * @param  width
     * @param  height
     * @return command
     */
    private byte[] getCommandPrintRasterBitImage(int width, int height) {
        // The width is rounded up to whole bytes, and both values are written low byte first.
        // Width 385 becomes 48 + 1 = 49 bytes, sent as 49 and 0. Height 600 is sent as 88 and 2.
        byte data[] = new byte [PRINT_RASTER_BIT_IMAGE.length + 4];

        System.arraycopy(PRINT_RASTER_BIT_IMAGE, 0, data, 0, PRINT_RASTER_BIT_IMAGE.length);

        data[0 + PRINT_RASTER_BIT_IMAGE.length]         = (byte)(((width / 8 + (width % 8 != 0 ? 1 : 0)) % 256) & 0xff);
        data[1 + PRINT_RASTER_BIT_IMAGE.length]         = (byte)(((width / 8 + (width % 8 != 0 ? 1 : 0)) / 256) & 0xff);
        data[2 + PRINT_RASTER_BIT_IMAGE.length]         = (byte)((height % 256) & 0xff);
        data[3 + PRINT_RASTER_BIT_IMAGE.length]         = (byte)((height / 256) & 0xff);

        return data;
    }

    /**
     * Generate register stamp command
     *
     * @param  stampNumber
     * @param  width
     * @param  height
     * @return command
     */
    private byte[] getCommandRegisterStamp(int stampNumber, int width, int height) {
        // The row width in bytes has only one byte, while the height takes two. The stamp maximum
        // of 1016 x 2047 therefore gives 127, then 255 and 7.
        byte data[] = new byte [REGISTER_STAMP.length + 4];

        System.arraycopy(REGISTER_STAMP, 0, data, 0, REGISTER_STAMP.length);

        data[0 + REGISTER_STAMP.length] = (byte)(stampNumber & 0xff);
        data[1 + REGISTER_STAMP.length] = (byte)((width / 8 + (width % 8 != 0 ? 1 : 0)) & 0xff);
        data[2 + REGISTER_STAMP.length] = (byte)((height % 256) & 0xff);
        data[3 + REGISTER_STAMP.length] = (byte)((height / 256) & 0xff);

        return data;
    }

    /**
     * Generate print stamp command
     *
     * @param  stampNumber
     * @return command
     */
    private byte[] getCommandPrintStamp(int stampNumber) {
        // Six bytes: the select prefix, the stamp number masked to 7 bits, a zero byte, then the
        // print prefix written at offset 4.
        byte data[] = new byte [SELECT_STAMP.length + 2 + PRINT_STAMP.length];

        System.arraycopy(SELECT_STAMP, 0, data, 0, SELECT_STAMP.length);
        data[0 + SELECT_STAMP.length]            = (byte)(stampNumber & 0x7f);
        data[1 + SELECT_STAMP.length]            = 0x00;
        System.arraycopy(PRINT_STAMP, 0, data, SELECT_STAMP.length + 2, PRINT_STAMP.length);

        return data;
    }

    /**
     * Generate unregister stamp command
     *
     * @param  stampNumber
     * @return command
     */
    private byte[] getCommandUnregisterStamp(int stampNumber) {
        byte data[] = new byte [UNREGISTER_STAMP.length + 1];

        System.arraycopy(UNREGISTER_STAMP, 0, data, 0, UNREGISTER_STAMP.length);
        data[0 + UNREGISTER_STAMP.length]                        = (byte)(stampNumber & 0xff);

        return data;
    }

    /**
     * Generate execution response request command
     *
     * @param  data request data
     * @return command
     */
    private byte[] getCommandExecutionResponseRequest(int data) {
        // Three bytes: the prefix and the low 8 bits of the request data. The caller's value is
        // expected back in the low nibble of the reply, which checkPrinterResponse case 2 matches.
        byte com[] = new byte [EXECUTION_RESPONSE_REQUEST.length + 1];

        System.arraycopy(EXECUTION_RESPONSE_REQUEST, 0, com, 0, EXECUTION_RESPONSE_REQUEST.length);
        com[0 + EXECUTION_RESPONSE_REQUEST.length]               = (byte)(data & 0xff);

        return com;
    }

    /**
     * Generate user area remaining capacity response command
     *
     * @return command
     */
    private byte[] getCommandUserAreaRemainingCapacityResponse() {
        // Both capacity requests return their shared constant arrays. Their six-hex-digit replies
        // are parsed by checkPrinterResponse cases 3 and 7.
        return USER_AREA_REMAINING_CAPACITY_RESPONSE;
    }

    /**
     * Generate external ram remaining capacity response command
     *
     * @return command
     */
    private byte[] getCommandExternalRamRemainingCapacityResponse() {
        return EXTERNAL_RAM_REMAINING_CAPACITY_RESPONSE;
    }

    /**
     * Generate user area data resistration clears command
     *
     * @param  codePage
     * @param  internationalCharacterSet
     * @param  kanjiFlag
     * @return command
     */
    private byte[] getCommandUserAreaDataResistrationClears(int codePage, int internationalCharacterSet, int kanjiFlag) {
        // The masks keep 3, 7 and 1 bits. For example, a code page of 16 is sent as 16 & 0x07 = 0,
        // and a kanji flag of 2 is sent as 0.
        byte data[] = new byte [USER_AREA_DATA_RESISTRATION_CLEARS.length + 3];

        System.arraycopy(USER_AREA_DATA_RESISTRATION_CLEARS, 0, data, 0, USER_AREA_DATA_RESISTRATION_CLEARS.length);

        data[0 + USER_AREA_DATA_RESISTRATION_CLEARS.length]                        = (byte)(codePage & 0x07);
        data[1 + USER_AREA_DATA_RESISTRATION_CLEARS.length]                        = (byte)(internationalCharacterSet & 0x7f);
        data[2 + USER_AREA_DATA_RESISTRATION_CLEARS.length]                        = (byte)(kanjiFlag & 0x01);

        return data;
    }

    /**
     * Generate select image MSB command
     *
     * @return command
     */
    private byte[] getCommandSelectImageMsb() {
        return getCommandSelectImageLsbMsb(true);
    }

    /**
     * Generate select image LSB or MSB command
     *
     * @return command
     */
    private byte[] getCommandSelectImageLsbMsb(Boolean isMsb) {
        // The parameter is a boxed Boolean, so passing null would throw a NullPointerException on
        // unboxing. getPrinterCommand only reaches this through getCommandSelectImageMsb with
        // true.
        byte data[] = new byte [SELECT_IMAGE_LSB_MSB.length + (isMsb ? IMAGE_MSB.length : IMAGE_LSB.length)];

        System.arraycopy(SELECT_IMAGE_LSB_MSB, 0, data, 0, SELECT_IMAGE_LSB_MSB.length);
        System.arraycopy(isMsb ? IMAGE_MSB : IMAGE_LSB, 0, data, 0 + SELECT_IMAGE_LSB_MSB.length, isMsb ? IMAGE_MSB.length : IMAGE_LSB.length);

        return data;
    }

    /**
     *
     * Command creation
     * @param  bold                             bold
     * @param  underline                        underline
     * @param  reverse                          not supported
     * @param  font                             font
     * @param  scale                            scale
     * @param  alignment                        not supported
     * @param  lineBreak                        not used
     * @return command
     * @exception PrinterException
     */
    @Override
    public byte[] getPrinterCommandTextDecoration(CharacterBold bold,
                                                  CharacterUnderline underline, CharacterReverse reverse, CharacterFont font,
                                                  CharacterScale scale, PrintAlignment alignment, OutputPendingData lineBreak)
            throws PrinterException
    {
        // Fixed 15-byte layout: double height, kanji batch, batch, kanji underline and font size,
        // each a 2-byte prefix with one parameter byte. Only bold, underline, font and scale
        // affect the bytes.
        byte data[] = new byte [SET_DOUBLE_HEIGHT.length + KANJI_BATCH_SPECIFICATION.length + BATCH_SPECIFICATION.length + SET_KANJI_UNDERLINE.length + SELECT_FONT_SIZE.length + 1 + 1 + 1 + 1 + 1];
        int offset = 0;

        System.arraycopy(SET_DOUBLE_HEIGHT, 0, data, 0, SET_DOUBLE_HEIGHT.length);
        offset += SET_DOUBLE_HEIGHT.length;

        // A scale with vertical factor 1 selects default height, and vertical factor 2 selects
        // double height. Any other scale throws before anything is returned.
        if(scale.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_1.getValue() || scale.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_2.getValue()){
            data[0 + offset]                 = DEFAULT_HEIGHT[0];
            offset += 1;
        }else if(scale.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_1.getValue() || scale.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_2.getValue()){
            data[0 + offset]                 = DOUBLE_HEIGHT[0];
            offset += 1;
        }else{
            throw new PrinterException(-9999, "Parameter is invalid.");
        }

        System.arraycopy(KANJI_BATCH_SPECIFICATION, 0, data, offset, KANJI_BATCH_SPECIFICATION.length);
        offset += KANJI_BATCH_SPECIFICATION.length;

        // The kanji byte is 0 for 1x1, 0x04 for horizontal 2, 0x08 for vertical 2, and their sum
        // 0x0C for 2x2.
        byte kanjicom = 0;

        if(scale.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_2.getValue()){
            kanjicom                                    = KANJI_DOUBLE_WIDTH[0];
        } else if(scale.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_1.getValue()){
            kanjicom                                    = KANJI_DOUBLE_HEIGHT[0];
        } else if(scale.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_2.getValue()){
            kanjicom                                    = (byte)(KANJI_DOUBLE_HEIGHT[0] + KANJI_DOUBLE_WIDTH[0]);
        }

        data[0 + offset]                              = kanjicom;
        offset += 1;

        System.arraycopy(BATCH_SPECIFICATION, 0, data, offset, BATCH_SPECIFICATION.length);
        offset += BATCH_SPECIFICATION.length;

        // Bits are summed into one byte. Bold with VERTICAL_2_HORIZONTAL_2 and UNDERLINE_2 gives
        // 0x08 + 0x20 + 0x80 = 0xA8. Both underline levels set the same single bit here.
        byte command = 0;

        // Only the BOLD value adds its bit. Any other bold value leaves the bit clear without an
        // error.
        switch (bold)
        {
            case BOLD:
                command += BOLD[0];
                break;
            default:
                break;
        }

        if(scale.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_2.getValue() || scale.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_2.getValue()){
            command += DOUBLE_WIDTH[0];
        }

        // An underline value other than the three listed throws here, before the kanji underline
        // byte is written.
        switch (underline)
        {
            case UNDERLINE_1:
                command += UNDERLINE[0];
                break;
            case UNDERLINE_2:
                command += UNDERLINE[0];
                break;
            case UNDERLINE_CANCEL:
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.");
        }
        data[0 + offset]                                    = command;
        offset +=1;

        System.arraycopy(SET_KANJI_UNDERLINE, 0, data, offset, SET_KANJI_UNDERLINE.length);
        offset += SET_KANJI_UNDERLINE.length;

        // The kanji underline keeps the two levels apart. The earlier switch has already thrown
        // for any other value, so one of these three cases always writes the byte.
        switch (underline)
        {
            case UNDERLINE_1:
                data[0 + offset]                             = KANJI_UNDERLINE_1[0];
                offset += 1;
                break;
            case UNDERLINE_2:
                data[0 + offset]                             = KANJI_UNDERLINE_2[0];
                offset += 1;
                break;
            case UNDERLINE_CANCEL:
                data[0 + offset]                             = KANJI_UNDERLINE_DEFAULT[0];
                offset += 1;
                break;
            default:
                break;
        }

        System.arraycopy(SELECT_FONT_SIZE, 0, data, offset, SELECT_FONT_SIZE.length);
        offset += SELECT_FONT_SIZE.length;

        // The font byte is the last of the 15, so offset is not advanced. Any font other than A or
        // B throws instead of returning a command with a zero byte at the end.
        switch (font)
        {
            case FONT_A:
                data[0 + offset] = FONT_SIZE_24[0];
                break;
            case FONT_B:
                data[0 + offset] = FONT_SIZE_16[0];
                break;
            default:
                throw new PrinterException(-9999, "Parameter is invalid.");
        }

        return data;
    }

    @Override
    protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleSize)
            throws PrinterException
    {
        // Without an explicit ratio, WIDE_WIDTH_3 is used, the same ratio printBarcode always
        // passes.
        return getPrinterCommandBarcodeModuleSize(moduleSize, NwRatio.WIDE_WIDTH_3);
    }

    @Override
    protected byte[] getPrinterCommandBarcodeModuleSize(ModuleSize moduleSize, NwRatio nwRatio)
            throws PrinterException
    {
        // Encodes like getCommandBarcodeHorizontalSize, but takes the numbers from the enums;
        // module size 2 with ratio 1 gives bytes 0 and 0.
        byte data[] = new byte [BARCODE_HORIZONTAL_SIZE.length + 2];

        System.arraycopy(BARCODE_HORIZONTAL_SIZE, 0, data, 0, BARCODE_HORIZONTAL_SIZE.length);
        data[0 + BARCODE_HORIZONTAL_SIZE.length]                = (byte)((moduleSize.getValue() - 2) & 0x7f);
        data[1 + BARCODE_HORIZONTAL_SIZE.length]                = (byte)((nwRatio.getValue() - 1) & 0x7f);

        return data;
    }

    /**
     * Generate function setting response command
     *
     * @return command
     */
    private byte[]  getCommandFunctionSettingResponse() {
        return DIP_BATCH_RESPONSE;
    }

    @Override
    protected void analyzeReceiveData(int[] data, byte[] receiveData, int commandType)
            throws PrinterException
    {
    	// Each call treats receiveData as the start of a fresh reply: types 3 and 7 get a new
    	// 6-byte buffer and type 8 a new 508-byte buffer. A reply split across two calls is
    	// therefore not joined here. Other types leave the buffer as it was.
    	if (commandType == 3 || commandType == 7){
                mReceiveData   = new byte[6];
                mReceiveOffset = 0;
            } else if(commandType == 8) {
                // The function setting response may arrive split, so it is buffered.
                mReceiveData = new byte[508];
                mReceiveOffset = 0;
            }
            checkPrinterResponse(data, receiveData, commandType);
    	
    }
       
    /**
     * Receives data until a complete response for the command type has been analyzed.
     *
     * @exception PrinterException
     */
    protected void analyzeReceiveData(int[] data, int commandType, int limit) throws PrinterException {
        // Receive mode 1 is used only for type 8, and only type 8 resets the buffer here, so types
        // 3 and 7 continue from the existing mReceiveData and mReceiveOffset. The loop ends only
        // on a parsed reply or an exception from receive.
        byte[] receiveData;
        long   now;
        int receiveMode = 0;

        if (commandType == 8) {
        	mReceiveData   = new byte[508];
            mReceiveOffset = 0;
            receiveMode = 1;
        }

        long   timeOut = (new Date()).getTime() + limit;

        while (true) {
            now = (new Date()).getTime();
            // The timeout passed is the time left before the deadline set at entry, so later reads
            // get less time; the value can reach zero or below.
            receiveData = mPortManager.receive(receiveMode, (int) (timeOut - now));

            if (checkPrinterResponse(data, receiveData, commandType)) {
                break;
            }
        }
    }

    /**
     * Returns true once a complete reply for the command type has been written into data, and
     * false when receiveData is null, empty or incomplete.
     */
    private boolean checkPrinterResponse(int[] data, byte[] receiveData, int commandType) throws PrinterException
    {
        boolean isResponseData = false;

        if(receiveData != null && receiveData.length != 0) {
            switch (commandType) {
                // Any byte with the high bit set is taken as a status byte, and the last one in
                // the chunk wins. Bytes 0x81 then 0x90 leave data[0] at 0x90.
                case 1: {
                    for (int i = 0; i < receiveData.length; i++) {
                        if ((receiveData[i] & 0x80) > 0) {
                    	    data[0] = receiveData[i] & 0x00ff;
                            isResponseData = true;
                        }
                    }
                    break;
                }
                // Only bytes 0x50 to 0x5F count, and only when their low nibble equals the low
                // nibble the caller preloaded in data[0]. A request of 0x03 followed by the byte
                // 0x53 sets data[0] to 0x53.
                case 2: {
                    for (int i = 0; i < receiveData.length; i++) {
                        if (receiveData[i] >= 0x50
                            && receiveData[i] <= 0x5F) {

                            if ((data[0] & 0x0f) == (receiveData[i] & 0x0f)) {
                                data[0] = (receiveData[i] & 0x00ff);
                                isResponseData = true;
                            }
                        }
                    }
                    break;
                }
                case 3:
                case 7: {
                    // Collects six ASCII hex digits, upper or lower case. Any other byte restarts
                    // collection, and six in a row are parsed as hex; for example, 00A3F0 gives
                    // 41968.
                    for (int i = 0; i < receiveData.length; i++) {
                        boolean num = 48 <= receiveData[i] && receiveData[i] <= 57;
                        boolean lhex = 65 <= receiveData[i] && receiveData[i] <= 70;
                        boolean uhex = 97 <= receiveData[i] && receiveData[i] <= 102;

                        if(num || lhex || uhex) {
                            mReceiveData[mReceiveOffset] = receiveData[i];
                            mReceiveOffset++;
                        }else{
                            mReceiveOffset = 0; // In case of invalid value, restart from the beginning of the buffer
                        }
                        if(mReceiveOffset == 6) {
                            String data2 = new String(mReceiveData);
                            try {
                                data[0] = Integer.parseInt(data2, 16);
                                // mReceiveOffset is left at 6 on return, so the next use needs the
                                // reset that analyzeReceiveData performs first.
                                return true;
                            }catch(NumberFormatException ex){
                            	data[0] = 0;
                                return true;
                            }
                        }
                    }
                    break;
                }
                case 8: {
                    // Only bytes with a zero high nibble are data nibbles. Any other byte throws
                    // away everything collected so far and starts again at offset 0.
                    for (int i = 0; i < receiveData.length; i++) {
                        if ((receiveData[i] & 0xf0) == 0x00) {
                            mReceiveData[mReceiveOffset++] = (byte) (receiveData[i] & 0x0f);

                            // Check receive size.
                            if (mReceiveOffset == 508) {
                                int index = 0;

                                // Combine two nibbles into one value.
                                for (int ii = 0; ii < mReceiveOffset; ii=ii+2) {
                                    // Each pair is stored low nibble first, then high. The nibbles
                                    // 0x03 and 0x0F give (0x0F << 4) + 0x03 = 0xF3, which the byte
                                    // cast stores as -13.
                                    data[index] = (byte) (((mReceiveData[ii + 1]) << 4) + mReceiveData[ii]);
                                    index++;
                                }
                                return true;
                            }
                        } else {
                            mReceiveOffset = 0;
                        }
                    }
                    break;
                }
            }
        }
        return isResponseData;
    }

    @Override
    protected boolean checkImageFileSize(int imgType, int width, int height)
    {
        // Because && binds tighter than ||, a type 200 image passes on the raster limits plus at
        // least one side within mMaxPrintSpan. Otherwise the result is true only for type 10
        // within the stamp limits, with one side within the span and the size estimate below
        // 65535.
        return ((imgType == 200 &&
                ((width <= mRasterBitImageMaxWidth && height <= mRasterBitImageMaxHeight) &&
                 (width <= mMaxPrintSpan || height <= mMaxPrintSpan))) ||
                ((imgType == 10) && width <= REGISTER_STAMP_MAX_WIDTH && height <= REGISTER_STAMP_MAX_HEIGHT) &&
                 (width <= mMaxPrintSpan || height <= mMaxPrintSpan) &&
                 ((width / 8 * height + 11) < REGISTER_STAMP_MAX_SIZE));
    }

    /**
     * Print simplified Text
     * Not supported by this printer.
     *
     * @exception PrinterException
     */
    public void sendTextEx(String text, CharacterBold bold,
                           CharacterUnderline underline, CharacterReverse reverse, CharacterFont font,
                           CharacterScale scale, PrintAlignment alignment)
            throws PrinterException
    {
        // Always throws -1, so simplified text is never sent by this printer.
        throw new PrinterException(-1, "Failed to get handle.");
    }

    @Override
    protected boolean checkParamSendTextEx(CharacterUnderline underline, CharacterScale scale) {
        // Returns true only for the three underline values combined with one of the four scales.
        // Any other pair, such as an unlisted underline value, returns false.
        boolean ret = false;

        switch (underline)
        {
        case UNDERLINE_CANCEL:
        case UNDERLINE_1:
        case UNDERLINE_2:
            ret = scale.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_1.getValue()
                || scale.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_1.getValue()
                || scale.getValue() == CharacterScale.VERTICAL_1_HORIZONTAL_2.getValue()
                || scale.getValue() == CharacterScale.VERTICAL_2_HORIZONTAL_2.getValue();
            break;
        default:
            break;
        }

        return ret;
    }

    /**
     * Barcode print
     *
     * @param  symbol
     * @param  data
     * @param  moduleSize
     * @param  height
     * @param  position
     * @param  hriCharacterSetType
     * @param  alignment
     * @exception PrinterException
     */
    @Override
    public void printBarcode(BarcodeSymbol symbol, String data,
                             ModuleSize moduleSize, int height, HriPosition position,
                             CharacterFont hriCharacterSetType, PrintAlignment alignment)
            throws PrinterException
    {
        // A closed port fails with -12 before any checking. The narrow/wide ratio is always
        // WIDE_WIDTH_3, since the caller cannot choose one for this printer.
        if (!isConnect()) {
            throw new PrinterException(-12, "Port closed.");
        }

        NwRatio nwRatio = NwRatio.WIDE_WIDTH_3;

        // Check param.
        checkParamPrintBarcode(symbol, data, moduleSize, height, nwRatio);

        printBarcodeProcess(symbol, data, moduleSize, height, position, hriCharacterSetType, alignment, nwRatio);
    }

    /**
     * Check parameter in printBarcode
     *
     * @param  symbol
     * @param  data
     * @param  moduleSize
     * @param  height
     * @param  nwRatio
     * @exception PrinterException
     */
    @Override
    protected void checkParamPrintBarcode(BarcodeSymbol symbol,
            String data, ModuleSize moduleSize, int height, NwRatio nwRatio)
                    throws PrinterException
    {
        // Checks run in this order: module width 2 to 4, height 1 to 255, ratio, length limit,
        // then symbol pattern. The first failure throws, so later checks never run on bad input.
        switch (moduleSize)
        {
            case BARCODE_MODULE_WIDTH_2:
            case BARCODE_MODULE_WIDTH_3:
            case BARCODE_MODULE_WIDTH_4:
                break;
            default:
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
        }

        if (height < 1 || 255 < height) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.:%s is invalid.", "height"));
        }

        switch (nwRatio)
        {
            case WIDE_WIDTH_1:
            case WIDE_WIDTH_2:
            case WIDE_WIDTH_3:
            case WIDE_WIDTH_4:
                break;
            default:
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is invalid.", "nwRatio"));
        }

        // At this time, barcode symbol byte size equals data String length.
        int dataSize = data.length();

        // CODE39, ITF and CODABAR allow 254 characters, and every other symbol allows 255. The
        // count is data.length(), so multi-byte characters are counted as one.
        switch (symbol)
        {
            case BARCODE_SYMBOL_CODE39:
            case BARCODE_SYMBOL_ITF:
            case BARCODE_SYMBOL_CODABAR:
                if (254 < dataSize)
                {
                    throw new PrinterException(-102, String.format("Barcode data size is over %d bytes.", 254));
                }
                break;
            default:
                if (255 < dataSize)
                {
                    throw new PrinterException(-102, String.format("Barcode data size is over %d bytes.", 255));
                }
                break;
        }

        Pattern pattern;

        // Set pattern of charactor
        switch (symbol)
        {
            case BARCODE_SYMBOL_CODE39:
                // Allows space, $ % + - . /, digits and upper-case letters only. A lower-case
                // letter or an empty string fails, since the pattern needs at least one character.
                pattern = Pattern.compile("^[ \\$%\\+\\-\\./0-9A-Z]+$");
                if(!pattern.matcher(data).matches())
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data"));
                }
                break;
            case BARCODE_SYMBOL_ITF:
                // ITF needs an even number of digits: 1234 passes, while 123 fails with the data
                // length message before the digit pattern is tried.
                if(dataSize % 2 != 0)
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data length"));
                }

                pattern = Pattern.compile("^[0-9]+$");
                if(!pattern.matcher(data).matches())
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data"));
                }
                break;
            case BARCODE_SYMBOL_CODABAR:
                // Needs a start and stop letter from A to D around at least one digit or symbol:
                // A123B passes, A12 fails.
                pattern = Pattern.compile("^[A-D][0-9\\+\\./:\\$\\-]+[A-D]$");
                if(!pattern.matcher(data).matches())
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data"));
                }
                break;
            case BARCODE_SYMBOL_UPC_A:
            case BARCODE_SYMBOL_UPC_E:
                // UPC needs exactly 11 digits, EAN8 and JAN8 exactly 7, and EAN13 and JAN13
                // exactly 12. Symbols not listed, including CODE128 given as a String, reach the
                // default branch and throw.
                if(dataSize != 11)
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data length"));
                }
                pattern = Pattern.compile("^[0-9]+$");
                if(!pattern.matcher(data).matches())
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data"));
                }
                break;
            case BARCODE_SYMBOL_EAN8:
            case BARCODE_SYMBOL_JAN8:
                if(dataSize != 7)
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data length"));
                }
                pattern = Pattern.compile("^[0-9]+$");
                if(!pattern.matcher(data).matches())
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data"));
                }
                break;
            case BARCODE_SYMBOL_EAN13:
            case BARCODE_SYMBOL_JAN13:
                if(dataSize != 12)
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data length"));
                }
                pattern = Pattern.compile("^[0-9]+$");
                if(!pattern.matcher(data).matches())
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data"));
                }
                break;
            default:
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is invalid.", "barcode Symbol"));
        }
    }

    /**
     * Check parameter in printBarcode
     *
     * @param  symbol
     * @param  data
     * @param  moduleSize
     * @param  height
     * @exception PrinterException
     */
    @Override
    protected void checkParamPrintBarcode(BarcodeSymbol symbol,
            byte[] data, ModuleSize moduleSize, int height)
                    throws PrinterException
    {
        // The byte array form accepts only CODE128. It checks module width and height exactly like
        // the String form but skips the ratio, and allows up to 255 bytes.
        switch (moduleSize)
        {
            case BARCODE_MODULE_WIDTH_2:
            case BARCODE_MODULE_WIDTH_3:
            case BARCODE_MODULE_WIDTH_4:
                break;
            default:
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
        }

        if (height < 1 || 255 < height) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.:%s is invalid.", "height"));
        }

        // Check data(byte[]) size
        int dataSize = data.length;

        if (255 < dataSize)
        {
            throw new PrinterException(-102, String.format("Barcode data size is over %d bytes.", 255));
        }

        // Set pattern of charactor
        switch (symbol)
        {
            case BARCODE_SYMBOL_CODE128:
                // Check start code
                int dat = data[0] & 0xff;

                if( 103 > dat || dat > 105)
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data"));
                }

                for(int i=1;i<data.length-1;i++)
                {
                    if( 0 <= (data[i] & 0xff) && (data[i] & 0xff) <= 102)
                    {
                        continue;
                    }
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data length"));
                }
                if( (data[data.length-1] & 0xff) < 103)
                {
                    throw new PrinterException(-9999,
                            String.format("Parameter is invalid.:%s is invalid.", "data"));
                }
                break;

            default:
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is invalid.", "barcode Symbol"));
        }
    }

    /**
     * Check parameter in printQRcode
     *
     * @param  qrcodeSymbolSize
     * @param  errorCorrectionLevel
     * @param  moduleSize
     * @param  qrModel
     * @exception PrinterException
     */
    @Override
    protected void checkParamPrintQRcode(int qrcodeSymbolSize,
            ErrorCorrection errorCorrectionLevel, ModuleSize moduleSize, QrModel qrModel)
                    throws PrinterException
    {
        // The model-independent checks run first. After that only module sizes 2 to 11 are
        // accepted.
        checkModelIndependentParamPrintQRcode(qrcodeSymbolSize, errorCorrectionLevel, qrModel);

        switch (moduleSize)
        {
            case QR_MODULE_SIZE_2:
            case QR_MODULE_SIZE_3:
            case QR_MODULE_SIZE_4:
            case QR_MODULE_SIZE_5:
            case QR_MODULE_SIZE_6:
            case QR_MODULE_SIZE_7:
            case QR_MODULE_SIZE_8:
            case QR_MODULE_SIZE_9:
            case QR_MODULE_SIZE_10:
            case QR_MODULE_SIZE_11:
                break;
            default:
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
        }
    }

    /**
     * Check parameter in printDataMatrix
     *
     * @param dataMatrixSymbolSize Data Matrix Symbol Size
     * @param isQrlink             Set QRlink
     * @param moduleSize           Module size
     * @exception PrinterException
     */
    @Override
    protected void checkParamPrintDataMatrix(int dataMatrixSymbolSize, DataMatrixModule isQrlink, ModuleSize moduleSize)
            throws PrinterException
    {

        // Shared Data Matrix checks run first. After that only module sizes 2 to 11 are accepted.
        checkParameterPrintDataMatrix(dataMatrixSymbolSize, isQrlink);

        switch (moduleSize)
        {
            case DATAMATRIX_MODULE_SIZE_2:
            case DATAMATRIX_MODULE_SIZE_3:
            case DATAMATRIX_MODULE_SIZE_4:
            case DATAMATRIX_MODULE_SIZE_5:
            case DATAMATRIX_MODULE_SIZE_6:
            case DATAMATRIX_MODULE_SIZE_7:
            case DATAMATRIX_MODULE_SIZE_8:
            case DATAMATRIX_MODULE_SIZE_9:
            case DATAMATRIX_MODULE_SIZE_10:
            case DATAMATRIX_MODULE_SIZE_11:
                break;
            default:
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
        }
    }

    /**
     * Check parameter in printPDF417
     *
     * @param  dataLength
     * @param  errorCorrectionLevel
     * @param  symbolWidthModuleNumber
     * @param  symbolWidthModuleNumberNum
     * @param  symbolWidth
     * @param  pdfRowHeight
     * @param  selectVerticalPrintingHorizontalPrinting
     * @exception PrinterException
     */
    @Override
    protected void checkParamPrintPDF417(int dataLength, ErrorCorrection errorCorrectionLevel,
            int symbolWidthModuleNumber, int symbolWidthModuleNumberNum, ModuleSize symbolWidth,
            int pdfRowHeight, Pdf417Symbol selectVerticalPrintingHorizontalPrinting)
                    throws PrinterException
    {
        // Passes this printer's limits, a data size of 1023 and a module height of 2 to 85, along
        // with the message used when the size limit is exceeded.
        checkParameterPrintPDF417(dataLength, errorCorrectionLevel, symbolWidthModuleNumber, symbolWidthModuleNumberNum, pdfRowHeight, selectVerticalPrintingHorizontalPrinting, String.format("PDF417 data size is over %d bytes.", PDF417_DATA_SIZE_MAX), PDF417_DATA_SIZE_MAX, PDF417_MODULE_HEIGHT_MIN, PDF417_MODULE_HEIGHT_MAX);

        // Only module widths 2 to 8 are accepted for PDF417 here.
        switch (symbolWidth)
        {
            case PDF417_MODULE_WIDTH_2:
            case PDF417_MODULE_WIDTH_3:
            case PDF417_MODULE_WIDTH_4:
            case PDF417_MODULE_WIDTH_5:
            case PDF417_MODULE_WIDTH_6:
            case PDF417_MODULE_WIDTH_7:
            case PDF417_MODULE_WIDTH_8:
                break;
            default:
                throw new PrinterException(-9999,
                        String.format("Parameter is invalid.:%s is invalid.", "moduleSize"));
        }

    }

    /**
     * Cutting, drawer, buzzer and external buzzer all throw -1 at once without sending anything.
     */
    @Override
    public void cutPaper(CuttingMethod cut)
            throws PrinterException
    {
        throw new PrinterException(-1, "Failed to get handle.");
    }

    @Override
    public void openDrawer(DrawerNum drawerNum, PulseWidth pulseWidth)
            throws PrinterException
    {
        throw new PrinterException(-1, "Failed to get handle.");
    }

    @Override
    public void buzzer(int onTime, int repeatCount)
            throws PrinterException
    {
        throw new PrinterException(-1, "Failed to get handle.");
    }

    @Override
    public void externalBuzzer(BuzzerPattern buzzerPattern, int timerControl)
            throws PrinterException
    {
        throw new PrinterException(-1, "Failed to get handle.");
    }

    @Override
    public void sendDataFile(String filePath, PrintAlignment imageAlignment)
            throws PrinterException
    {
        // File, logo, style sheet, memory, template, slide, macro and display operations below all
        // throw -1 with the same message, so callers must expect that exception on this printer.
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void sendDataFile(String filePath, PrintAlignment imageAlignment,
            Dithering ditheringType) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void printLogo(String registeredLogoPath, PrintAlignment radixPoint)
    		throws PrinterException {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterLogo(String registeredLogoPath) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void registerStyleSheet(String stylesheetPath, int id)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterStyleSheet(int id) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    private boolean checkInternationalCharacter(int internationalCharacterSet) {
        // Sets 0 to 12 are always valid. Set 17 is valid only with a code page font package;
        // without one it falls through to the default and returns false.
        switch (internationalCharacterSet) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
            return true;
        case 17:
            if (isCodePageFontPackage()) {
                return true;
            }
        default:
            return false;
        }
    }
    
    /**
     * Sets a character set corresponding to definition of country or region specified as International characters.
     *
     * @param characterSet international character set
     * @return currently international character set
     */
    @Override
    public int setInternationalCharacter(int characterSet) {
        // Accepts the same values as checkInternationalCharacter and ignores the rest. It always
        // returns the current value: with 8 set, a call with 20 returns 8.
        switch (characterSet) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
            mInternationalCharacter = characterSet;
            break;
        case 17:
            if (isCodePageFontPackage()) {
                mInternationalCharacter = characterSet;
            }
        default:
            break;
        }

        return mInternationalCharacter;
    }

    private boolean checkCodePage(int codePage) {
        boolean ret = false;

        // Code pages 1 and 16 are always valid. Pages 37 and 45 to 48 are valid only with a code
        // page font package, and any other value is rejected.
        switch (codePage) {
        case 1:
        case 16:
            ret = true;
            break;
        case 37:
        case 45:
        case 46:
        case 47:
        case 48:
            ret = isCodePageFontPackage();
            break;

        default:
            break;
        }
        return ret;
    }

     /**
      * These three limits feed checkImageFileSize and must be set before image sizes are checked.
      */
     protected  void setRasterBitImageMaxWidth(int rasterBitImageMaxWidth) {
        this.mRasterBitImageMaxWidth = rasterBitImageMaxWidth;
    }

     protected void setRasterBitImageMaxHeight(int rasterBitImageMaxHeight) {
        this.mRasterBitImageMaxHeight = rasterBitImageMaxHeight;
    }

     protected void setMaxPrintSpan(int maxPrintSpan) {
        this.mMaxPrintSpan = maxPrintSpan;
    }

     /**
      * initializePrinter calls setCpuId and setRomId with values from the function setting reply.
      */
     protected void setCpuId(int cpuId) {
        this.mCpuId = cpuId;
    }

     protected void setMinimumCodePageCpuId(int minimumCodePageCpuId) {
        this.mMinimumCodePageCpuId = minimumCodePageCpuId;
    }

     protected void setRomId(int romId) {
        this.mRomId = romId;
    }

    private boolean isCodePageFontPackage() {
        // For example, CPU ID 0x12 with minimum 0x10 and ROM ID 0x08 gives true. ROM ID 0x00, or a
        // CPU ID still at 0xFF, gives false.
        return mCpuId != CPU_ID_UNSUPPORTED
                && mCpuId >= mMinimumCodePageCpuId
                && mRomId != ROM_ID_ORIGINAL_FONTS
                && mRomId == ROM_ID_CODE_PAGE_FONTS;
    }

    @Override
    protected void setFunctionSettingValue(byte[] buffer, int[] data)
            throws PrinterException
    {
        // buffer must have at least 254 entries, and a null or shorter buffer throws -9999.
        // Entries past 254 keep their values.
        if((buffer == null) || buffer.length < 254 ) {
            throw new PrinterException(-9999,
                    String.format("Parameter is invalid.:buffer size is less than %d.", DIP_BATCH_RESPONSE_SIZE));
        }

        for (int i=0;i<254;i++) {
            // Each decoded value is copied back as its low 8 bits, so -13 and 243 both become the
            // byte 0xF3.
            buffer[i] = (byte)(data[i] & 0xff);
        }
    }

    @Override
    protected boolean checkFile(String filePath) throws PrinterException {
        return super.checkFiles(filePath, false);
    }

    @Override
    public void defragment(MemoryArea memoryArea)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    protected byte getPrinterId() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void initializeMemoryArea(MemoryArea area)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    protected int getUserDefinedCharacterID() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    protected int getOptionFontID() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void showTemplate(int area) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void showSlide(int fileRegistrationNum, int timePerSlide)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void enterStandbyMode() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void executeMacro(int macroNumber, int executionNumber)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void turnOnScreen(boolean isTurnedOnScreen) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void selectTemplate(int area, int slide) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void selectTemplate(int fileRegistrationNum)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateImageData(int cacheNum, int fileRegistrationNum)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void selectTemplateTextObject(int cacheNum) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextAlignment(PrintAlignment alignment)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextLeftMargin(int margin)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextLineSpacing(int lineSpacing)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextBold(CharacterBold bold)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextUnderline(CharacterUnderline underline)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextSize(CharacterScale size)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextFont(CharacterFont font)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextRegisteredFont(RegisteredFont registeredFont)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextRightSpacing(int kerning)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextColor(int color)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateTextData(String text) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateBarcodeData(int cacheNum, String data)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateBarcodeData(int cacheNum, byte[] data)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateQrCodeData(int cacheNum, ModuleSize moduleSize,
            ErrorCorrection errorCorrectionLevel, QrDataMode secondaryCharacterSet,
            QrQuietZone lowBorderSetting, String data)
                    throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateQrCodeData(int cacheNum, String data)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateQrCodeData(int cacheNum, ModuleSize moduleSize,
                                      ErrorCorrection errorCorrectionLevel, QrDataMode secondaryCharacterSet,
                                      QrQuietZone lowBorderSetting, byte[] data) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void setTemplateQrCodeData(int cacheNum, byte[] data)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void registerTemplate(int fileRegistrationNumber, String name,
                                 String filePath)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterTemplate(int fileRegistrationNumber)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void registerImageData(int fileRegistrationNumber, String name,
                                  String filePath)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterImageData(int fileRegistrationNumber) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void registerSlideData(int fileRegistrationNumber, String name,
                                  String filePath)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterSlideData(int fileRegistrationNumber)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void registerUserDefinedCharacter(String filePath)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterUserDefinedCharacter() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void registerOptionFont(int registeredFontNumber, int fontSizeVertical,
            int fontSizeHorizontal, int specifyRegisteredFont, String filePath)
                    throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void unregisterOptionFont() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public void controlMacroRegistration(int macroNum,
                                         MacroRegistrationFunction macroRegistrationFunction)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    /*
     * This API is not supported for ESC/P printers
     */
    public void getDisplayResponse(int commandType, Object data) throws PrinterException {
        // The display queries are not available here and always throw -1.
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    protected int getDisplayRomID() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    protected int getDisplayIDResponse(byte[] receiveData)
            throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    protected int getDisplayPrinterID() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    protected int getDisplayFwVersionID() throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @Override
    public byte[] getMacroData(int macroIndex) throws PrinterException
    {
        throw new PrinterException(-1, "The port which cannot be used was specified.");
    }

    @SuppressWarnings("unused")
    private String convertCharsetName(int codePage) {
        // Maps each code page number that checkCodePage can accept to a Java charset name. A
        // number outside the switch keeps the initial value.
        String charset = "";

        switch(codePage) {
            case 1:
                charset = "SJIS"; // Shift_JIS
                break;
            case 37:
                charset = "Cp864";
                break;
            case 45:
                charset = "Cp1250";
                break;
            case 46:
                charset = "Cp1251";
                break;
            case 16:
                charset = "Cp1252";
                break;
            case 47:
                charset = "Cp1253";
                break;
            case 48:
                charset = "Cp1254";
                break;
            default:
                break;
        }
        return charset;
    }

    @Override
    public boolean checkLogoId(int logoId) {
        // Logo IDs 0 through 127 inclusive are accepted: 127 passes, while 128 and -1 fail.
        return (0 <= logoId) && (logoId <= 127);
    }

    @Override
    protected boolean isStatusError(int status, int Value) {
        // Returns true unless the masked status equals exactly 128. For example, status 0x88 with
        // Value 0x80 gives 0x80 and false, while with Value 0x88 it gives 0x88 and true.
        return (status & Value) != 128;
    }
}
